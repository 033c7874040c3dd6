package smoke.six.ad;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpGet;

import smoke.six.S6PrefStore;
import smoke.six.util.HttpClientUtil;

/**
 * Reads the share of screens that show an ad from the backend and keeps it; without an answer the
 * kept share stays.
 */
public class AdDistributionReader extends AsyncTask<Void, Void, Void> {

  private final Context context;

  public AdDistributionReader(final Context context) {
    this.context = context;
  }

  @Override
  protected Void doInBackground(final Void... params) {
    try {
      final String result = HttpClientUtil.execute(new HttpGet(HttpClientUtil.APPSPOT_URL + "/adDistribution"));
      if (result != null) {
        S6PrefStore.getInstance().updateAdDistribution(context, Float.parseFloat(result.trim()));
      }
    } catch (Exception e) {
      // the kept share stays
    }
    return null;
  }

}
