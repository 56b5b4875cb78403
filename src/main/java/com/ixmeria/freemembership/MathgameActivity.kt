/*
 * Runs a repeating addition quiz that pays coins through a rewarded video ad. submitAnswer checks
 * the typed sum against answer. A right answer bumps and saves question_done and opens the shared
 * dialog, whose claim button shows the ad. A wrong answer shows the correct sum with a retry.
 * Coins are added only in onUserRewarded, which credits the shown rewardPoint, saves the balance
 * under rewardAmount and draws the next question and point value, while the ad callbacks reload
 * the ad and relabel the claim button.
 */
package com.ixmeria.freemembership

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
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
import kotlin.random.Random

class MathgameActivity : AppCompatActivity(), MaxRewardedAdListener {

    private lateinit var question: TextView
    private lateinit var answerBox: EditText
    private lateinit var dialog : Dialog
    private lateinit var claimBtn : TextView
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Count of right answers, saved as question_done; its digit count sets the operand range in
     * randomNumber.
     */
    private var questionDone = 0
    /**
     * Expected sum for the question on screen, replaced by each createQuestion call.
     */
    private var answer = 0
    /**
     * Coins offered for the current question; credited by giveReward and redrawn after each
     * reward.
     */
    private var rewardPoint = 0.0
    /**
     * Consecutive failed loads driving the backoff in onAdLoadFailed, kept as Double to feed pow
     * and min.
     */
    private var retryAttempt = 0.0
    private lateinit var rewardedAd: MaxRewardedAd
    /**
     * Running balance in memory; the saved copy is truncated to two decimals by amountFilter.
     */
    private var mainRewardAmount = 0.0
    /**
     * Holds the delayed reload posts so onDestroy can cancel them.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mathgame)

        AppLovinSdk.getInstance( this ).setMediationProvider( "max" )
        AppLovinSdk.getInstance( this ).initializeSdk { }
        rewardedAd = MaxRewardedAd.getInstance( "f8c4eefeac7e5d63", this )
        rewardedAd.setListener( this )
        // Starts the first load; later loads come from the hide, display-failure and retry paths.
        rewardedAd.loadAd()


        sharedPreferences = getSharedPreferences("com.getreward.freemembership", MODE_PRIVATE)
        question = findViewById(R.id.question_text)
        answerBox = findViewById(R.id.answer)

        dialog = Dialog(this)
        dialog.setContentView(R.layout.math_game_alert)
        claimBtn = dialog.findViewById(R.id.alert_claim_btn)

        // Runs before questionDone is read below, so the first question uses the range for a
        // questionDone of 0.
        createQuestion()

        questionDone = sharedPreferences.getInt("question_done", 0)
        mainRewardAmount = sharedPreferences.getString("rewardAmount", "0.0")!!.toDouble()
        // rewardPoint is derived by passing the stored balance, as text, to lucky.
        rewardPoint = lucky(mainRewardAmount.toString())
    }


    override fun onAdLoaded(maxAd: MaxAd) {
        retryAttempt = 0.0
        claimBtn.text = "Claim"
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // Delay doubles per failure, capped at 2^6 seconds: attempt 1 waits 2 s, attempt 3 waits 8
        // s, attempt 7 and later wait 64 s.
        retryAttempt++

        val delayMillis =
            TimeUnit.SECONDS.toMillis( 2.0.pow( min( 6.0, retryAttempt ) ).toLong() )

        handler.postDelayed( { rewardedAd.loadAd() }, delayMillis )
        claimBtn.text = "Check Your Internet"
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        rewardedAd.loadAd()
    }

    override fun onAdDisplayed(maxAd: MaxAd) {

    }

    override fun onAdClicked(maxAd: MaxAd) {

    }

    override fun onAdHidden(maxAd: MaxAd) {
        // Loads the next ad once the current one closes, so the next claim can find one ready.
        rewardedAd.loadAd()
    }

    override fun onRewardedVideoStarted(maxAd: MaxAd) {

    }

    override fun onRewardedVideoCompleted(maxAd: MaxAd) {

    }

    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        createQuestion()
        // giveReward runs before rewardPoint is redrawn, so the credited amount is the one shown
        // in the dialog.
        giveReward()
        rewardPoint = lucky(mainRewardAmount.toString())
        Toast.makeText(this,"Successfully Claim", Toast.LENGTH_SHORT).show()
        claimBtn.text = "LOADING.."
        dialog.dismiss()
    }



    // Creating question function
    private fun createQuestion(){
        // Both operands share one range; with questionDone at 15 each is 10..29, giving sums from
        // 20 to 58.
        val question1 = randomNumber(questionDone.toString())
        val question2 = randomNumber(questionDone.toString())
        question.text = "$question1 + $question2"
        answer = question1 + question2
    }

    //Define random number function
    private fun randomNumber(number:String):Int{
        // Range depends on the digit count of the tally, with exclusive upper bounds: 0-9 gives
        // 1..8, 10-99 gives 10..29, 100 and up gives 30..99.
        return when (number.length){
            1 -> Random.nextInt(1,9)
            2 -> Random.nextInt(10,30)
            else -> Random.nextInt(30,100)
        }
    }


    private fun rightAnswer(){
        // Saved at once so the wider ranges carry over to later launches.
        questionDone++
        sharedPreferences.edit().putInt("question_done", questionDone).apply()
        dialog.setCancelable(false)
        val top = dialog.findViewById<TextView>(R.id.top)
        top?.text = "You Won!!"
        val point = dialog.findViewById<TextView>(R.id.alert_reward_point_text)
        point.text = amountFilter(rewardPoint.toString()) + " COINS"

        claimBtn.text = "CLAIM"
        // The dialog is shared with wrongAnswer, so this replaces any RETRY listener; showing the
        // ad leaves the dialog open until onUserRewarded dismisses it.
        claimBtn.setOnClickListener{
            // If no ad is ready, the non-cancelable dialog stays up until a later tap finds one.
            if (rewardedAd.isReady) {
                rewardedAd.showAd()
            }
            else {
                Toast.makeText(this,"Video Loading..",Toast.LENGTH_SHORT).show()
            }

        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
    /**
     * The parameter shadows the answer field and is only displayed; the question stays until RETRY
     * calls createQuestion.
     */
    private fun wrongAnswer(answer:String){
        dialog.setCancelable(false)
        val top = dialog.findViewById<TextView>(R.id.top)
        top.text = "Right Answer is :"

        val point = dialog.findViewById<TextView>(R.id.alert_reward_point_text)
        point.text = answer

        claimBtn.text = "RETRY"
        claimBtn.setOnClickListener{
            createQuestion()
            dialog.dismiss()
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
    fun backBtn(view: View) {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued loadAd retries so none fire on the destroyed ad.
        handler.removeCallbacksAndMessages(null)
        rewardedAd.destroy()
    }

    /**
     * Truncates rather than rounds: "12.3456" becomes "12.34" and "5.0" stays as it is; the input
     * needs a '.', which Double.toString supplies.
     */
    private fun amountFilter(points: String):String{
        val filterList = points.split(".")
        var filterPoint = points
        if (filterList[1].length>2){
            filterPoint = filterList[0] + "." + filterList[1].subSequence(0,2)
        }
        return filterPoint
    }
    private fun giveReward(){
        // The in-memory sum keeps full precision, while the saved string is truncated.
        mainRewardAmount += rewardPoint
        sharedPreferences.edit().putString("rewardAmount",amountFilter(mainRewardAmount.toString())).apply()
    }
    fun submitAnswer(view: View) {
        // Exact text match against the sum, so "08" or a trailing space counts as wrong for 8.
        if (answer.toString() == answerBox.text.toString()){
            rightAnswer()
        }else{
            if (answerBox.text.toString().isEmpty()) {
                Toast.makeText(this,"Type Answer",Toast.LENGTH_SHORT).show()
            } else {
                wrongAnswer(answer.toString())
            }
        }
    }
}
