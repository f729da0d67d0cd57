/*
 * Robolectric tests that drive the screens against an HTTP server process started from
 * stubs/MembersApi.java. That process runs on a free port, and its printed root is stored as
 * API_ROOT before each test, so the activities' calls reach it. Replies arrive on OkHttp threads
 * and are posted to Robolectric's paused main looper. For that reason the tests poll with waitFor,
 * which keeps idling that looper, instead of asserting right after a click.
 */
package cse.sr.whatsupp

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.*
import com.sun.net.httpserver.HttpServer
import cse.sr.whatsupp.utils.Constants
import okhttp3.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WhatsUppTest {

    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.MY_PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * JUnit makes a new test instance for every test, so each test gets its own process and starts
     * with no alerts stored.
     */
    private val standIn = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MembersApi.java", "0").start()
    /**
     * readLine blocks until the server has printed its root, which it does only after starting, so
     * requests never race its startup.
     */
    private val root = standIn.inputStream.bufferedReader().readLine().substringAfter(" on ")

    @Before
    fun pointAtStandIn() {
        // commit, not apply, so the root is stored before any activity reads it.
        prefs.edit().putString(Constants.API_ROOT, root).commit()
    }

    @After
    fun stopStandIn() {
        standIn.destroy()
    }

    private fun waitFor(done: () -> Boolean) {
        // At most 100 rounds of 50 ms, about five seconds, each one running whatever the callbacks
        // posted to the main thread.
        for (i in 1..100) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("waited in vain")
    }

    /**
     * Robolectric takes the intent off its queue, so each started activity is seen once.
     */
    private fun started(screen: Activity) = shadowOf(screen).nextStartedActivity?.component?.className

    private fun send(screen: Activity, field: Int, text: String, button: Int) {
        screen.findViewById<EditText>(field).setText(text)
        screen.findViewById<View>(button).performClick()
    }

    private fun post(melding: String, gebruiker: String) {
        val json = """{"melding":"$melding","gebruiker":"$gebruiker","currentDateTime":"2026-12-01 14:07:00"}"""
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        OkHttpClient().newCall(Request.Builder().url(root + "alerts/").post(body).build()).execute().close()
    }

    private fun openAlerts(): AlertsActivity {
        val alerts = Robolectric.buildActivity(AlertsActivity::class.java)
        // Taken before setup runs onCreate; loadAlerts replaces this list only after a good reply,
        // so a changed reference means the list has loaded.
        val empty = alerts.get().alerts
        alerts.setup()
        waitFor { alerts.get().alerts !== empty }
        return alerts.get()
    }

    @Test
    fun splashOpensLoginOrAlertsAfterThreeSeconds() {
        for (next in listOf(MainActivity::class.java, AlertsActivity::class.java)) {
            prefs.edit().putBoolean(Constants.LOGGEDIN, next == AlertsActivity::class.java).commit()
            val splash = Robolectric.buildActivity(SpashScreenActivity::class.java).setup().get()
            // Waiting 2900 ms and then 100 more pins the start of the next screen to the
            // three-second mark.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900))
            assertNull(started(splash))
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            assertEquals(next.name, started(splash))
            assertTrue(splash.isFinishing)
        }
    }

    @Test
    fun loginStoresTheMemberAndOpensAlerts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_forgot_password).performClick()
        assertEquals(ForgotPasswordActivity::class.java.name, started(main))

        main.findViewById<EditText>(R.id.et_email).setText("jan@whatsupp.example")
        send(main, R.id.et_password, "fout", R.id.btn_login)
        waitFor { getTextOfLatestToast() == "Onjuist e-mailadres of wachtwoord" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.pbar).visibility)
        assertFalse(prefs.contains(Constants.LOGGEDIN))

        send(main, R.id.et_password, "welkom", R.id.btn_login)
        waitFor { main.isFinishing }
        assertTrue(prefs.getBoolean(Constants.LOGGEDIN, false))
        assertEquals("jan", prefs.getString(Constants.USERID, null))
        assertEquals(AlertsActivity::class.java.name, started(main))
    }

    @Test
    fun forgotPasswordChecksTheAddressAndClosesForAMember() {
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        val ask = { email: String -> send(forgot, R.id.et_forgot_email, email, R.id.btn_send_forgot_password) }
        ask("jan-at-home")
        // Checked without waiting, so the address is rejected before any request.
        assertEquals("Fout in uw e-mailadres", getTextOfLatestToast())
        // A second server that answers 200 with no body (length -1), so an empty reply can be
        // tested as a failure.
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { createContext("/") { it.sendResponseHeaders(200, -1) }; start() }
        val failed = "Fout in het aanvragen van uw wachtwoord"
        // Replacing api in the root gives a path the server has no context for, which the JDK
        // server answers with 404; that case and the empty reply must both give the generic
        // failure toast.
        for ((at, toast) in listOf(root.replace("api", "x") to failed, root to "Onbekend e-mailadres", "http://127.0.0.1:${empty.address.port}/" to failed)) {
            prefs.edit().putString(Constants.API_ROOT, at).commit()
            ask("niemand@whatsupp.example")
            waitFor { getTextOfLatestToast() == toast }
            assertEquals(View.GONE, forgot.findViewById<View>(R.id.pbar).visibility)
        }
        pointAtStandIn()
        ask("jan@whatsupp.example")
        waitFor { forgot.isFinishing }
    }

    @Test
    fun alertsListAdminRedOthersAlternatingAndShowATappedOne() {
        post("Brand", "admin")
        post("Fiets", "jan")
        post("Koffie", "jan")
        val list = openAlerts().findViewById<RecyclerView>(R.id.rv_alerts)
        val rows = (0..2).map { list.getChildAt(it) }

        // Hex literals above Int.MAX_VALUE are Long in Kotlin; toInt keeps their bits, matching
        // the signed Int that ColorDrawable.color returns.
        assertEquals(listOf(0xFFC62828, 0xFFFFFFFF, 0xFFE0E0E0).map { it.toInt() }, rows.map { (it.background as ColorDrawable).color })
        assertEquals(listOf(0xFFFFFFFF, 0xFF000000, 0xFF000000).map { it.toInt() }, rows.map { it.findViewById<TextView>(R.id.row_alert_user).currentTextColor })
        assertEquals("Brand", rows[0].findViewById<TextView>(R.id.row_alert_title).text)
        assertEquals("01/12/2026 2:07 PM", rows[1].findViewById<TextView>(R.id.row_alert_time).text)
        rows[2].performClick()
        assertEquals("Koffie", getTextOfLatestToast())
    }

    @Test
    fun postedAlertShowsAtOnceAndGoesAgainWhenRefusedOrFailed() {
        prefs.edit().putString(Constants.USERID, "jan").commit()
        val alerts = openAlerts()
        send(alerts, R.id.et_alert, "Vergadering", R.id.btn_send_alert)
        // This is read before any reply arrives, so the pending alert must already be first in the
        // list.
        assertEquals("jan", alerts.alerts[0].gebruiker)
        waitFor { alerts.findViewById<EditText>(R.id.et_alert).text.isEmpty() }
        assertEquals(listOf("Vergadering"), openAlerts().alerts.map { it.melding })

        // The first pass clicks with the now empty field, which the server refuses; then the
        // process is killed, so the second pass cannot connect. Both passes must take the pending
        // row out again.
        for (toast in listOf("Een melding mag niet leeg zijn", "Fout bij het versturen van uw melding")) {
            alerts.findViewById<View>(R.id.btn_send_alert).performClick()
            assertEquals(2, alerts.alerts.size)
            waitFor { getTextOfLatestToast() == toast }
            assertEquals(1, alerts.alerts.size)
            standIn.destroyForcibly().waitFor()
        }
    }

    @Test
    fun applicationKnowsWhetherAScreenIsVisible() {
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup()
        assertTrue(MyApplication.activityVisible)
        screen.pause()
        // The flag lives in a companion object and outlives each test, so only its change on
        // resume and pause is checked.
        assertFalse(MyApplication.activityVisible)
    }
}
