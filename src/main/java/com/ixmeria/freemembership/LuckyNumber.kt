/*
 * Picks a random reward size from the current balance. The balance string is rounded to the
 * nearest whole number, and the band it falls into fixes a base and a width. The result is the
 * base plus a uniform random fraction of the width.
 */
package com.ixmeria.freemembership

import kotlin.math.roundToInt

/**
 * Example: "45.6" rounds to 46, lands in 0..49 and yields a value in [7, 10), while "1600" matches
 * no band and yields exactly 0.01.
 */
fun lucky(value: String) : Double {
    val pointInt = value.toDouble().roundToInt()
    var newPoint = 0.0

    // Bands are checked in order and do not overlap, and negative values fall through to the else
    // case.
    when(pointInt){
        in 0..49 -> {
            newPoint = Math.random()*3 + 7
        }
        in 50..69 -> {
            newPoint = Math.random()*2 + 1
        }
        in 70..99 -> {
            newPoint = Math.random()*2 + 3
        }
        in 100..119 -> {
            newPoint = Math.random()*2 + 1
        }
        in 120..199 -> {
            newPoint = Math.random()*2 + 3
        }
        in 200..229 -> {
            newPoint = Math.random()*1 + 1
        }
        in 230..299 -> {
            newPoint = Math.random()*2 + 3
        }
        in 300..369 -> {
            newPoint = Math.random()*4 + 1
        }
        in 370..399 -> {
            newPoint = Math.random()*1 + 1
        }
        in 400..449 -> {
            newPoint = Math.random()*3 + 2
        }
        in 450..499 -> {
            newPoint = Math.random()*1 + 1
        }
        in 500..504 -> {
            newPoint = Math.random()*0.4 + 0.5
        }
        in 505..599 -> {
            newPoint = Math.random()*2 + 1
        }
        in 600..679 -> {
            newPoint = Math.random()*2 + 1
        }
        in 680..689 -> {
            newPoint = Math.random()*0.4 + 0.5
        }
        in 690..739 -> {
            newPoint = Math.random()*1.5 + 0.5
        }
        in 740..799 -> {
            newPoint = Math.random()*2 + 1
        }
        in 800..819 -> {
            newPoint = Math.random()*0.4 + 0.1
        }
        in 820..899 -> {
            newPoint = Math.random()*1 + 1
        }
        in 900..999 -> {
            newPoint = Math.random()*2 + 1
        }
        in 1000..1099 -> {
            newPoint = Math.random()*1 + 1
        }
        in 1100..1199 -> {
            newPoint = Math.random()*2 + 1
        }
        in 1200..1299 -> {
            newPoint = Math.random()*0.4 + 0.5
        }
        in 1300..1399 -> {
            newPoint = Math.random()*0.9 + 0.1
        }
        in 1400..1449 -> {
            newPoint = Math.random()*0.04 + 0.01
        }
        in 1450..1499 -> {
            newPoint = Math.random()*0.02 + 0.01
        }
        in 1500..1519 -> {
            newPoint = Math.random()*0.01 + 0.01
        }
        in 1520..1579 -> {
            newPoint = Math.random()*0.01 +0.01
        }
        
        else -> {
            // Fixed amount for every balance outside the listed bands.
            newPoint = 0.01
        }
    }

    return newPoint

}
