/*
 * Shows a stored coin balance and lets the user add to it by watching a rewarded video from the
 * AppLovin MAX SDK, with two buttons that open other screens. The balance is kept as a string
 * under "rewardAmount" in private shared preferences. onCreate and onResume copy it into mainText,
 * and giveReward adds the pending rewardPoint to that text and writes the sum back. rewardPoint is
 * drawn by lucky from the current balance at start and again after each reward. The ad is reloaded
 * after it is hidden or fails to display, and failed loads retry with a growing delay.
 */
package com.ixmeria.freemembership

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class HomepageActivity : AppCompatActivity(), MaxRewardedAdListener {

    private lateinit var rewardedAd: MaxRewardedAd
    /**
     * Counts consecutive load failures and is reset to zero on a successful load; it is a Double
     * so it can feed pow directly.
     */
    private var retryAttempt = 0.0

    private lateinit var mainText : TextView
    private lateinit var watchVideo : TextView
    private lateinit var sharedPreferences : SharedPreferences

    /**
     * Reward for the next completed video, computed ahead of time so the same value can be both
     * added and announced.
     */
    private var rewardPoint = 0.0
    /**
     * Runs the delayed reload retries; its pending callbacks are cleared in onDestroy.
     */
    private val handler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homepage)

        AppLovinSdk.getInstance(this).setMediationProvider("max")
        AppLovinSdk.getInstance(this).initializeSdk {  }

        rewardedAd = MaxRewardedAd.getInstance("f8c4eefeac7e5d63", this)
        rewardedAd.setListener(this)
        rewardedAd.loadAd()


        mainText = findViewById(R.id.amount_text)
        watchVideo = findViewById(R.id.watch_video)

        sharedPreferences = getSharedPreferences("com.getreward.freemembership", Context.MODE_PRIVATE)

        mainText.text = sharedPreferences.getString("rewardAmount", "0")

        rewardPoint = lucky(mainText.text.toString())


    }

    override fun onAdLoaded(maxAd: MaxAd) {
        retryAttempt = 0.0
        watchVideo.text = "WATCH VIDEO"
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        retryAttempt += 1

        // Exponential backoff, capped at 2^6 seconds
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttempt)).toLong())

        // Example: the third consecutive failure waits 2^3 = 8 s, and from the sixth failure on
        // the wait stays at 64 s.
        handler.postDelayed(
            { rewardedAd.loadAd() },
            delayMillis
        )

        watchVideo.text = "Check Your Internet"
    }

    override fun onAdDisplayed(maxAd: MaxAd) {

    }

    override fun onAdClicked(maxAd: MaxAd) {

    }

    override fun onAdHidden(maxAd: MaxAd) {
        rewardedAd.loadAd()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        rewardedAd.loadAd()
    }

    override fun onRewardedVideoStarted(maxAd: MaxAd) {

    }

    override fun onRewardedVideoCompleted(maxAd: MaxAd) {

    }

    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {

        // Order matters: giveReward adds the current rewardPoint, the toast reports that same
        // value, and only then is a new one drawn from the updated balance.
        giveReward()
        Toast.makeText(this,"You Won : ${amountFilter(rewardPoint.toString())} COINS" , Toast.LENGTH_SHORT).show()
        rewardPoint = lucky(mainText.text.toString())
    }


    fun mindGame(view: View){
        val intent = Intent(this@HomepageActivity, MathgameActivity::class.java )
        startActivity(intent)
    }

    fun redeem(view: View){
        val intent = Intent(this@HomepageActivity, RedeemActivity::class.java )
        startActivity(intent)
    }

    fun watchVideo(view: View){
        if(rewardedAd.isReady){
            rewardedAd.showAd()
        }

        else{
            Toast.makeText(this,"Video Loading..",Toast.LENGTH_SHORT).show()
        }
    }

    private fun giveReward(){

        // The old balance is read from the displayed text rather than the preference, so that text
        // must hold a parseable number.
        val newPoint = mainText.text.toString().toDouble() + rewardPoint
        val stringNewPoint = amountFilter(newPoint.toString())
        sharedPreferences.edit().putString("rewardAmount",stringNewPoint).apply()
        mainText.text = stringNewPoint

    }

    // Truncates the decimal part to at most two digits
    private fun amountFilter(str: String): String{

        val parts = str.split(".")

        // Example: "12.3456" splits into "12" and "3456" and becomes "12.34" with no rounding,
        // while "12.5" is returned unchanged.
        if(parts[1].length > 2){
            val amount = parts[1].subSequence(0,2)
            return "${parts[0]}.$amount"
        }

        else{
            return str
        }

    }

    override fun onResume() {
        super.onResume()
        mainText.text = sharedPreferences.getString("rewardAmount", "0")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending retry loads so none run after the screen is gone.
        handler.removeCallbacksAndMessages(null)
        rewardedAd.destroy()
    }


}
