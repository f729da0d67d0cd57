/*
 * Lists the alerts from the server and posts new ones for the stored user. loadAlerts fetches them
 * in the background and swaps a new list into `alerts` and the adapter on the main thread.
 * postAlert shows the new alert before the server replies, and removes it again if the post fails
 * or is refused. All view and adapter work is posted to the main thread, because OkHttp calls back
 * on its own threads.
 */
package cse.sr.whatsupp

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.*
import android.view.View
import android.widget.*

import cse.sr.whatsupp.adapter.AdapterAlert
import cse.sr.whatsupp.model.*
import cse.sr.whatsupp.utils.Constants

import okhttp3.*

import org.json.*

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class AlertsActivity : AppCompatActivity(), AdapterAlert.OnItemClickListener {

    val adapter = AdapterAlert(this)
    /**
     * Replaced, not mutated, by loadAlerts; onItemClick indexes this list by adapter position, so
     * it must stay in the adapter's row order.
     */
    var alerts = ArrayList<Alert>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)

        val recyclerView = findViewById<RecyclerView>(R.id.rv_alerts)
        val alertField = findViewById<EditText>(R.id.et_alert)

        adapter.setOnClickListener(this)
        adapter.setData(alerts)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        loadAlerts()

        findViewById<View>(R.id.btn_send_alert).setOnClickListener({ postAlert(alertField) })
    }

    private fun loadAlerts() {
        OkHttpClient().newCall(Request.Builder().url(MyApplication.apiRoot(this) + "alerts/").build()).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread({
                    Toast.makeText(this@AlertsActivity, "Fout bij het laden van de meldingen", Toast.LENGTH_SHORT).show()
                })
            }

            override fun onResponse(call: Call, response: Response) {
                // The list is built here, off the main thread, and handed over whole, so the
                // adapter never sees a half-filled list.
                val jsonArray = JSONArray(response.body().string())
                val loaded = ArrayList<Alert>()
                for (i in 0 until jsonArray.length()) {
                    val o = jsonArray.getJSONObject(i)
                    loaded.add(Alert(o.getInt("id"), o.getString("melding"), o.getString("gebruiker"), o.getString("datum")))
                }
                runOnUiThread({
                    alerts = loaded
                    adapter.setData(alerts)
                })
            }
        })
    }

    private fun postAlert(alertField: EditText) {
        // Null when no login has stored a user id.
        val userid = getSharedPreferences(Constants.MY_PREFS_NAME, Context.MODE_PRIVATE).getString(Constants.USERID, null)
        // The pattern uses 24-hour hours, so a quarter past two in the afternoon is written
        // 14:15:00 after the date.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val pAlert = PostedAlert(alertField.editableText.toString(), userid, now)
        adapter.addData(pAlert)

        // These are the keys the server reads: the alert text, the poster's id and the timestamp.
        val json = JSONObject().put("melding", pAlert.melding).put("gebruiker", pAlert.gebruiker)
                .put("currentDateTime", pAlert.currentDateTime)

        val request = Request.Builder()
                .url(MyApplication.apiRoot(this) + "alerts/")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()))
                .build()

        OkHttpClient().newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                removeAlert("Fout bij het versturen van uw melding")
            }

            override fun onResponse(call: Call, response: Response) {
                val responseObj = JSONObject(response.body().string())
                // Only success clears the field, so after a refusal or a failure the typed text
                // stays for another try.
                if (responseObj.getString("status") == "OK") {
                    runOnUiThread({ alertField.setText("") })
                } else {
                    removeAlert(responseObj.getString("message"))
                }
            }
        })
    }

    private fun removeAlert(message: String) {
        runOnUiThread({
            adapter.removeData()
            Toast.makeText(this@AlertsActivity, message, Toast.LENGTH_SHORT).show()
        })
    }

    override fun onItemClick(v: View, position: Int) {
        // RecyclerView reports NO_POSITION (-1) for a row with no bound position yet; without this
        // check alerts[-1] would throw.
        if (position != RecyclerView.NO_POSITION) Toast.makeText(this, alerts[position].melding, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        // Sets MyApplication's shared visibility flag while this screen is in front; onPause
        // clears it.
        MyApplication.activityResumed()
    }

    override fun onPause() {
        super.onPause()
        MyApplication.activityPaused()
    }
}
