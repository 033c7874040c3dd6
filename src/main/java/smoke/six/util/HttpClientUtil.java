/*
 * Holds the backend endpoint URLs and a helper that runs one HTTP request and returns the response
 * body as a string. Callers build a request against one of these URLs and pass it to execute,
 * which creates and closes its own client for each call.
 */
package smoke.six.util;

import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;

public class HttpClientUtil {
	/**
	 * Every endpoint URL is built from this base, so changing it moves every request. The system
	 * property s6.backend.url sets it.
	 */
	public static final String APPSPOT_URL = System.getProperty("s6.backend.url", "https://backend.example");
	/**
	 * These constants are built once at class load, so setting the system property later does not
	 * change them.
	 */
	public static final String SEND_MESSAGE_URL = APPSPOT_URL + "/sendMessage";
	public static final String SEARCH_USER_URL = APPSPOT_URL + "/searchUser";
	public static final String READ_USER_URL = APPSPOT_URL + "/readUser";
	public static final String UPDATE_USER_URL = APPSPOT_URL + "/updateUser";
	public static final String GET_UPLOAD_URL = APPSPOT_URL + "/getUploadUrl";
	public static final String POST_IMAGE_URL = APPSPOT_URL + "/postImage";
	public static final String SEND_IMAGE_URL = APPSPOT_URL + "/sendImage";
	public static final String SHOW_IMAGE_URL = APPSPOT_URL + "/showImage";
	public static final String SHARE_USER_URL = APPSPOT_URL + "/shareUser";
	public static final String SEARCH_URL = APPSPOT_URL + "/search";
	public static final String SEARCH_NEAR_URL = APPSPOT_URL + "/searchNear";
	public static final String SEARCH_LUCKY_URL = APPSPOT_URL + "/searchLucky";
	public static final String SEARCH_ID_URL = APPSPOT_URL + "/searchId";
	public static final String REPORT_SPAM_URL = APPSPOT_URL + "/reportSpam";
	public static final String DELETE_USER_URL = APPSPOT_URL + "/deleteUser";

	/**
	 * Returns the body only for a 2xx response; BasicResponseHandler throws for status 300 and
	 * above, and that or any other exception is caught here, so the caller gets null instead.
	 */
	public static String execute(HttpUriRequest req)
			throws ClientProtocolException, IOException {
		String ret = null;

		try {
			AndroidHttpClient httpClient = AndroidHttpClient
					.newInstance("s6-http-agent");
			try {
				ret = httpClient.execute(req, new BasicResponseHandler());
			} finally {
				// Closing in finally releases the client even when execute throws.
				httpClient.close();
			}
		} catch (Exception ex) {
		}

		return ret;
	}
}
