/*
 * Collects an email address, applies a loose format check, and posts it as JSON to the members
 * forgot-password endpoint, reporting the outcome with toasts. The click listener shows the
 * progress bar and either calls parseAndSendJSON or hides the bar again. The OkHttp callback runs
 * off the main thread, so each UI change inside it is posted through runOnUiThread. pBar is shared
 * between the listener and those callbacks. A successful reset closes the screen; the error paths
 * hide the bar so the user can try again.
 */
package cse.sr.whatsupp

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException

class ForgotPasswordActivity : AppCompatActivity() {

    var pBar : ProgressBar? = null
    /**
     * The request body is encoded with this media type, so the JSON string is sent as UTF-8.
     */
    val JSON = MediaType.parse("application/json; charset=utf-8")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        val emailField = findViewById<EditText>(R.id.et_forgot_email)
        val requestEmail = findViewById<Button>(R.id.btn_send_forgot_password)

        pBar = findViewById<ProgressBar>(R.id.pbar)
        // Fails right away if the layout has no progress bar
        pBar as ProgressBar

        requestEmail.setOnClickListener({
            (pBar as ProgressBar).setVisibility(View.VISIBLE)

            val email = emailField.editableText.toString()
            // The check only needs an '@' and a '.' anywhere in the text, so "a.b@c" passes while
            // "a@b" is rejected.
            if(email.contains("@") && email.contains(".")) {
                parseAndSendJSON(MyApplication.apiRoot(this) + "members/forgot-password/", emailField.editableText.toString())
            }else{
                Toast.makeText(this@ForgotPasswordActivity,"Fout in uw e-mailadres", Toast.LENGTH_SHORT).show()
                pBar?.setVisibility(View.GONE)
            }

        })
    }

    private fun parseAndSendJSON(url: String, email: String) {
        val json = JSONObject()
        json.put("email", email)

        val request = Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json.toString()))
                .build()

        OkHttpClient().newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread({
                    Toast.makeText(this@ForgotPasswordActivity, "Fout in het aanvragen van uw wachtwoord", Toast.LENGTH_SHORT).show()
                    pBar?.setVisibility(View.GONE)
                })
            }

            override fun onResponse(call: Call, response: Response) {
                // Only a 200 response is parsed. Any other code becomes an IOException carrying
                // the HTTP status message and goes to onFailure, and response.use closes the body.
                if(response.code() == 200) try {
                    val responseString = response.body().string()
                    val responseObj = JSONObject(responseString)
                    val rStatus = responseObj.getString("status")
                    val message = responseObj.getString("message")

                    // A body such as {"status":"OK","message":"..."} leads to success. Any other
                    // status shows the server's message instead.
                    if (rStatus == "OK") {
                        runOnUiThread({
                            Toast.makeText(this@ForgotPasswordActivity, "Bekijk uw e-mail om uw wachtwoord te wijzigen", Toast.LENGTH_SHORT).show()
                            finish()
                        })
                    } else {
                        runOnUiThread({
                            Toast.makeText(this@ForgotPasswordActivity, message, Toast.LENGTH_SHORT).show()
                            pBar?.setVisibility(View.GONE)
                        })
                    }
                } catch (e: JSONException) {
                    // A malformed body or a missing "status" or "message" key throws
                    // JSONException, which is wrapped and sent down the same failure path.
                    onFailure(call, IOException(e))
                } else response.use { onFailure(call, IOException(it.message())) }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with activityPaused in onPause, so MyApplication is told each time this screen
        // resumes and pauses.
        MyApplication.activityResumed()
    }

    override fun onPause() {
        super.onPause()
        MyApplication.activityPaused()
    }
}
