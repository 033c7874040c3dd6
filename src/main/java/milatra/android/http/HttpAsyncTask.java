/*
 * Runs one HTTP request off the UI thread and passes the response body to a subclass. onPreExecute
 * shows the activity's indeterminate progress indicator, doInBackground executes the request
 * through HttpClientUtil, and onPostExecute hides the indicator. It then either shows the
 * server-error dialog for a null body or calls postExecute with the bytes.
 */
package milatra.android.http;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import milatra.android.R;
import milatra.android.dialog.DefAlertDialog;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpAsyncTask extends AsyncTask<HttpUriRequest, Void, byte[]> {
  
  private FragmentActivity activity;

  public HttpAsyncTask(final FragmentActivity activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  protected void onPreExecute() {
    activity.setProgressBarIndeterminateVisibility(true);
  }

  @Override
  protected byte[] doInBackground(final HttpUriRequest... params) {
    byte[] ret = null;
    // Only the first request is executed; any further params are ignored.
    final HttpUriRequest req = params[0];
    try {
      ret = HttpClientUtil.execute(req);
    } catch (Exception e) {
      // a null result is reported to the user in onPostExecute
    }
    return ret;
  }

  @Override
  protected void onPostExecute(final byte[] result) {
    try {
      activity.setProgressBarIndeterminateVisibility(false);
      if (result == null) {
        DefAlertDialog.newInstance(R.string.serverErrorText).show(activity.getSupportFragmentManager(), "AlertDialog");
      } else {
        postExecute(result);
      }
    } catch (Exception e) {
    }
  }
  
  public abstract void postExecute(byte[] result);
  
}
