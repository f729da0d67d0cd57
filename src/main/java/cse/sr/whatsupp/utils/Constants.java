/*
 * Shared string constants. Being static final literals, they are inlined into every class that
 * reads them.
 */
package cse.sr.whatsupp.utils;

public class Constants {

    public static final String MY_PREFS_NAME = "MyPrefsFile";
    public static final String LOGGEDIN = "LoggedIn";
    public static final String USERID = "userid";
    public static final String ERROR_STATUS = "ERROR";
    public static final String LOGI = "LogI";
    public static final String API_ROOT = "ApiRoot";

}
