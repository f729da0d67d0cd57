/*
 * Shows a full-screen splash layout for three seconds. It then opens AlertsActivity if the saved
 * preferences mark the user as logged in, or MainActivity otherwise, and finishes itself so that
 * Back does not return to it.
 */
package cse.sr.whatsupp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager

import cse.sr.whatsupp.utils.Constants

class SpashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_spash_screen)

        Handler().postDelayed({
            // Skips routing if the activity is already finishing, for example when the user left
            // during the 3000 ms wait.
            if (isFinishing) return@postDelayed
            val sharedPreferences = getSharedPreferences(Constants.MY_PREFS_NAME, Context.MODE_PRIVATE)
            // The flag defaults to false when it is absent, so a first launch goes to
            // MainActivity.
            val loggedIn = sharedPreferences.getBoolean(Constants.LOGGEDIN, false)

            if(loggedIn) {
                startActivity(Intent(this@SpashScreenActivity, AlertsActivity::class.java))
            }else{
                startActivity(Intent(this@SpashScreenActivity, MainActivity::class.java))
            }

            finish()
        }, SPLASH_TIME_OUT)
    }

    companion object {
        private const val SPLASH_TIME_OUT = 3000L
    }
}
