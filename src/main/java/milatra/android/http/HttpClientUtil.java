/*
 * Executes a request with a new AndroidHttpClient on each call and returns the whole response body
 * as bytes, or null when sending or reading fails.
 */
package milatra.android.http;

import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

  public static byte[] execute(final HttpUriRequest req) throws ClientProtocolException, IOException {
    byte[] ret = null;
    final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("http-agent");
    try {
      final HttpResponse response = httpClient.execute(req);
      ret = EntityUtils.toByteArray(response.getEntity());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Each call creates its own client, so closing it in finally releases it on both success and
      // failure.
      httpClient.close();
    }
    return ret;
  }

}
