/*
 * Robolectric tests drive the app through its screens, tapping views by their label text and
 * reading results from view text, toasts, dialogs and the shared-preferences key "rewardAmount".
 * The app starts through the launcher intent (launch), and each next screen opens from the intent
 * recorded for it (open). Ad loads are posted to the main looper, so idle must run before any
 * ad-dependent label or reward appears. Network state comes from the shadow ConnectivityManager,
 * which lets a test turn a load into a failure.
 */
package com.ixmeria.freemembership

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the store the app reads and writes, so tests seed a balance here before launching.
     * saved() stays null until a reward is credited.
     */
    private val prefs = app.getSharedPreferences("com.getreward.freemembership", Context.MODE_PRIVATE)
    /**
     * The ad load reads activeNetworkInfo when its posted task runs, so setting it to null makes
     * that load fail.
     */
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    /**
     * Matches whole numbers or one or two decimals: "17.25" passes and "17.255" fails.
     */
    private val twoDecimals = Regex("\\d+(\\.\\d{1,2})?")

    /**
     * Runs main-looper tasks due within the given time, including delayed ones. With 0 it runs
     * only tasks already due, such as a just-posted ad load.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun saved() = prefs.getString("rewardAmount", null)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Clicks the first view, depth first, whose text equals the word exactly. The assertion needs
     * performClick to return true, meaning a click listener ran.
     */
    private fun Activity.tap(word: String) = assertTrue(find(window.decorView, word)!!.performClick())
    private fun find(view: View, word: String): View? = when {
        view is TextView && view.text == word -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), word) }
        else -> null
    }

    /** The activity that the last tap started, opened from its intent. */
    private fun started() = open(shadowOf(app).nextStartedActivity).get()

    /**
     * Opens the quiz from home and idles so the quiz's own ad load finishes before the test
     * answers.
     */
    private fun quiz(): Activity {
        launch().get().tap("MIND GAME")
        return started().also { idle() }
    }

    /**
     * Parses a question such as "3 + 4" into 7.
     */
    private fun Activity.sum() = text(R.id.question_text).split(" + ").sumOf { it.toInt() }

    @Test
    fun startShowsBalanceAndVideoOnceLoaded() {
        val home = launch().get()
        // Reads the balance before idling, so no load has run yet.
        assertEquals("0", home.text(R.id.amount_text))
        idle()
        assertEquals("WATCH VIDEO", home.text(R.id.watch_video))
    }

    @Test
    fun watchingVideoAddsRewardKeptToTwoDecimals() {
        // Seeds 7.5 so the check can add the toast's reward. The 0.011 tolerance allows for
        // two-decimal rounding, e.g. 7.5 + 8.37 = 15.87.
        prefs.edit().putString("rewardAmount", "7.5").commit()
        val home = launch().get()
        idle()
        home.tap("WATCH VIDEO")
        val reward = toast().removePrefix("You Won : ").removeSuffix(" COINS")
        assertTrue(reward, reward.matches(twoDecimals) && reward.toDouble() in 7.0..10.0)
        val balance = saved()!!
        assertEquals(balance, home.text(R.id.amount_text))
        assertTrue(balance, balance.matches(twoDecimals))
        assertEquals(7.5 + reward.toDouble(), balance.toDouble(), 0.011)
    }

    @Test
    fun failedLoadRetriesAfterTwoThenFourSeconds() {
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // The first load, at 0 s, fails. A retry at 2 s also fails because the network is still
        // off, which schedules the next one at 2 + 4 = 6 s. At 5 s the label is unchanged, and at
        // 6 s the load succeeds.
        connectivity.setActiveNetworkInfo(null)
        val home = launch().get()
        idle()
        assertEquals("Check Your Internet", home.text(R.id.watch_video))
        idle(2)
        connectivity.setActiveNetworkInfo(online)
        idle(3)
        assertEquals("Check Your Internet", home.text(R.id.watch_video))
        idle(1)
        assertEquals("WATCH VIDEO", home.text(R.id.watch_video))
    }

    @Test
    fun tapsBeforeAnAdLoadsAskToWait() {
        connectivity.setActiveNetworkInfo(null)
        val home = launch().get()
        idle()
        home.tap("Check Your Internet")
        assertEquals("Video Loading..", toast())
        val quiz = quiz()
        quiz.type(R.id.answer, quiz.sum().toString())
        quiz.tap("SUBMIT")
        // Claiming with no ready ad must leave the dialog open and credit nothing.
        dialog().findViewById<View>(R.id.alert_claim_btn).performClick()
        assertEquals("Video Loading..", toast())
        assertTrue(dialog().isShowing)
        assertNull(saved())
    }

    @Test
    fun screensOpenFromHomeAndBackReturns() {
        val home = launch()
        home.get().tap("MIND GAME")
        val quiz = started()
        assertTrue(quiz is MathgameActivity)
        quiz.tap("BACK")
        assertTrue(quiz.isFinishing)
        home.get().tap("REDEEM")
        val redeem = started()
        assertTrue(redeem is RedeemActivity)
        redeem.tap("BACK")
        assertTrue(redeem.isFinishing)
        prefs.edit().putString("rewardAmount", "12.5").commit()
        // Pausing and resuming must re-read the stored balance.
        home.pause().resume()
        assertEquals("12.5", home.get().text(R.id.amount_text))
    }

    @Test
    fun rightSumCreditsRewardOnlyOnceTheAdRewards() {
        val quiz = quiz()
        quiz.type(R.id.answer, quiz.sum().toString())
        quiz.tap("SUBMIT")
        val alert = dialog()
        assertEquals("You Won!!", alert.findViewById<TextView>(R.id.top).text)
        val reward = alert.findViewById<TextView>(R.id.alert_reward_point_text).text.removeSuffix(" COINS").toString()
        assertNull(saved())
        // Nothing is saved before the claim. showAd calls onUserRewarded synchronously, so the
        // credit is visible right after the click.
        alert.findViewById<View>(R.id.alert_claim_btn).performClick()
        assertEquals(reward, saved())
        assertEquals("Successfully Claim", toast())
        assertFalse(alert.isShowing)
    }

    @Test
    fun wrongSumShowsAnswerAndEmptyBoxAsksForOne() {
        val quiz = quiz()
        val sum = quiz.sum()
        // One more than the sum is always wrong.
        quiz.type(R.id.answer, (sum + 1).toString())
        quiz.tap("SUBMIT")
        val alert = dialog()
        assertEquals("Right Answer is :", alert.findViewById<TextView>(R.id.top).text)
        assertEquals("$sum", alert.findViewById<TextView>(R.id.alert_reward_point_text).text)
        alert.findViewById<View>(R.id.alert_claim_btn).performClick()
        assertFalse(alert.isShowing)
        quiz.type(R.id.answer, "")
        quiz.tap("SUBMIT")
        assertEquals("Type Answer", toast())
        assertNull(saved())
    }

    @Test
    fun redeemNeedsUidOfEightCharacters() {
        prefs.edit().putString("rewardAmount", "3.25").commit()
        launch().get().tap("REDEEM")
        val redeem = started()
        assertEquals("3.25", redeem.text(R.id.amount_text))
        redeem.tap("MONTHLY")
        val alert = dialog()
        assertEquals("MONTHLY MEMBERSHIP", alert.findViewById<TextView>(R.id.monthly_or_weekly_status).text)
        // Seven characters are rejected, and the dialog stays open. With eight characters the UID
        // check passes, but a balance of 3.25 fails the coin check, which closes the dialog.
        alert.findViewById<EditText>(R.id.uid_editext).setText("1234567")
        alert.findViewById<View>(R.id.alert_redeem_claim_btn).performClick()
        assertEquals("Enter valid UID", toast())
        assertTrue(alert.isShowing)
        // The same dialog object updates its title, so WEEKLY reuses the open alert.
        redeem.tap("WEEKLY")
        assertEquals("WEEKLY MEMBERSHIP", alert.findViewById<TextView>(R.id.monthly_or_weekly_status).text)
        assertEquals("3.25", alert.findViewById<TextView>(R.id.redeem_alert_mycoin_balance_text).text)
        alert.findViewById<EditText>(R.id.uid_editext).setText("12345678")
        alert.findViewById<View>(R.id.alert_redeem_claim_btn).performClick()
        assertEquals("Need More Coins", toast())
        assertFalse(alert.isShowing)
    }

    @Test
    fun luckyPicksFromTheBandOfTheRoundedValue() {
        // Picks are random, so each band is checked 20 times. 49.4 and 49.5 fall in different
        // bands, which shows the band follows the rounded value.
        repeat(20) {
            assertTrue(lucky("0") in 7.0..10.0)
            assertTrue(lucky("49.4") in 7.0..10.0)
            assertTrue(lucky("49.5") in 1.0..3.0)
            assertTrue(lucky("1579") in 0.01..0.02)
        }
        assertEquals(0.01, lucky("1579.5"), 0.0)
    }
}
