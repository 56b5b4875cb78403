/*
 * Shows the coin balance that the math game saved under rewardAmount and opens a redeem dialog for
 * a weekly or monthly membership. Each membership button sets weekly and then calls showAlert,
 * which reads that flag to label the dialog and reloads the balance on every call.
 */
package com.ixmeria.freemembership

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class RedeemActivity : AppCompatActivity() {


    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var mainText: TextView
    private lateinit var dialog : Dialog
    /**
     * Set by whichever membership button was tapped last; showAlert reads it.
     */
    private var weekly = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem)

        sharedPreferences = getSharedPreferences("com.getreward.freemembership", MODE_PRIVATE)
        mainText = findViewById(R.id.amount_text)
        dialog = Dialog(this)
        dialog.setContentView(R.layout.redeem_alert)


        // Stored as text, so it appears exactly as saved, already truncated by the game.
        mainText.text = sharedPreferences.getString("rewardAmount", "0")
    }

    fun backBtn(view: View) {
        onBackPressed()
    }

    fun monthlyMembership(view: View) {

        weekly = false
        showAlert()
    }
    fun weeklyMembership(view: View) {
        weekly = true
        showAlert()
    }

    /**
     * Every call sets a fresh claim listener on the single dialog, replacing the previous one.
     */
    private fun showAlert(){
        dialog.setCancelable(false)
        val myBalance = dialog.findViewById<TextView>(R.id.redeem_alert_mycoin_balance_text)
        val status = dialog.findViewById<TextView>(R.id.monthly_or_weekly_status)
        val uid = dialog.findViewById<EditText>(R.id.uid_editext)
        val claim = dialog.findViewById<TextView>(R.id.alert_redeem_claim_btn)
        myBalance.text = sharedPreferences.getString("rewardAmount", "0")
        if (weekly){
            status.text = "WEEKLY MEMBERSHIP"
        }
        else{
            status.text = "MONTHLY MEMBERSHIP"
        }

        claim.setOnClickListener {
            // Only the UID length is checked: 8 or more characters shows the coins message and
            // closes the dialog, while fewer keeps it open.
            if (uid.text.toString().length >= 8) {
                Toast.makeText(this,"Need More Coins",Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
            else {
                Toast.makeText(this,"Enter valid UID",Toast.LENGTH_SHORT).show()
            }
        }


        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
