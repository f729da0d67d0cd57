/*
 * Login screen that sends the typed e-mail and password as JSON to the login endpoint. On an OK
 * reply it stores the logged-in flag and user id in shared preferences, then opens AlertsActivity
 * and finishes. The progress bar shown on the click is hidden again only after a failed call or an
 * error reply, since a successful login closes the screen.
 */
package cse.sr.whatsupp

import android.content.*
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.*

import cse.sr.whatsupp.utils.Constants

import okhttp3.*

import org.json.*

import java.io.IOException

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, after construction, so it is nullable and read with safe calls.
     */
    var pBar : ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val emailField = findViewById<EditText>(R.id.et_email)
        val passwordField = findViewById<EditText>(R.id.et_password)
        pBar = findViewById<ProgressBar>(R.id.pbar)

        findViewById<View>(R.id.btn_login).setOnClickListener({
            pBar?.setVisibility(View.VISIBLE)
            login(emailField.editableText.toString(), passwordField.editableText.toString())
        })

        findViewById<View>(R.id.btn_forgot_password).setOnClickListener({
            startActivity(Intent(this@MainActivity, ForgotPasswordActivity::class.java))
        })
    }

    private fun login(email: String, password: String) {
        val json = JSONObject().put("email", email).put("password", password)

        val request = Request.Builder()
                .url(MyApplication.apiRoot(this) + "members/login/")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()))
                .build()

        OkHttpClient().newCall(request).enqueue(object: Callback {
            // Runs on an OkHttp thread, so the toast and the change to the bar go through
            // runOnUiThread.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread({
                    Toast.makeText(this@MainActivity, "Fout bij het inloggen", Toast.LENGTH_SHORT).show()
                    pBar?.setVisibility(View.GONE)
                })
            }

            override fun onResponse(call: Call, response: Response) {
                val responseObj = JSONObject(response.body().string())
                val rStatus = responseObj.getString("status")

                if (rStatus == "OK") {
                    // apply writes to disk later but updates the in-memory preferences at once, so
                    // AlertsActivity, started just after, already finds USERID when it posts.
                    getSharedPreferences(Constants.MY_PREFS_NAME, Context.MODE_PRIVATE).edit()
                            .putBoolean(Constants.LOGGEDIN, true)
                            .putString(Constants.USERID, responseObj.getString("userid"))
                            .apply()
                    runOnUiThread({
                        startActivity(Intent(this@MainActivity, AlertsActivity::class.java))
                        // finish removes the login screen, so Back from the alerts list does not
                        // return here.
                        finish()
                    })
                } else if (rStatus == Constants.ERROR_STATUS) {
                    runOnUiThread({
                        Toast.makeText(this@MainActivity, responseObj.getString("message"), Toast.LENGTH_SHORT).show()
                        pBar?.setVisibility(View.GONE)
                    })
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Same visibility bookkeeping as the other screens: resuming sets the shared flag and
        // pausing clears it.
        MyApplication.activityResumed()
    }

    override fun onPause() {
        super.onPause()
        MyApplication.activityPaused()
    }
}
