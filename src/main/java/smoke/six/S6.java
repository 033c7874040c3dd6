/*
 * Holds app-wide constants, namely the log tag, the broadcast action names and the sender id, plus
 * a helper that reads the app's version code.
 */
package smoke.six;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bugsense.trace.BugSenseHandler;

public class S6 {

  /* String constants */
  public static final String LOG_TAG = "S6";
  public static final String UPDATE_USER_LIST_ADAPTER = "UPDATE_USER_LIST_ADAPTER";
  public static final String UPDATE_USER_LIST_ERROR = "UPDATE_USER_LIST_ERROR";
  public static final String UPDATE_SMOKESIX_ID = "UPDATE_SMOKESIX_ID";
  public static final String UPDATE_POINTS = "UPDATE_POINTS";
  public static final String UPDATE_OPEN_CONTACT_REQUESTS = "UPDATE_OPEN_CONTACT_REQUESTS";
  public static final String UPDATE_MESSAGE_LIST_ADAPTER = "UPDATE_MESSAGE_LIST_ADAPTER";
  public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
  
  /**
   * Looks up this package's own PackageInfo and returns its versionCode. If the lookup throws
   * NameNotFoundException it reports the exception to BugSense and returns null, so callers must
   * handle null.
   */
  public static Integer getVersionCode(Context context) {
    Integer ret = null;
    try {
      ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      BugSenseHandler.sendException(e);
    }
    return ret;
  }
  
}
