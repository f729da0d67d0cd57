/*
 * Keeps a process-wide flag that the screens set on resume and clear on pause, and resolves the
 * API root.
 */
package cse.sr.whatsupp

import android.app.Application
import android.content.Context
import cse.sr.whatsupp.utils.Constants

class MyApplication : Application() {

    companion object {
        var activityVisible = false

        fun activityResumed() {
            activityVisible = true
        }

        fun activityPaused() {
            activityVisible = false
        }

        /**
         * A stored API_ROOT overrides the built-in default; callers append paths to it.
         */
        fun apiRoot(context: Context) = context.getSharedPreferences(Constants.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(Constants.API_ROOT, "https://members-api.example/api/")
    }
}
