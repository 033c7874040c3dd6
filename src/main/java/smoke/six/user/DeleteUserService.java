/*
 * Asks the server to delete this device's user. run posts the device ID as a URL-encoded form to
 * the delete URL, and reports success only when the response body is exactly "OK".
 */
package smoke.six.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import smoke.six.service.AlarmIntentService;
import smoke.six.util.DeviceUtil;
import smoke.six.util.HttpClientUtil;

public class DeleteUserService extends AlarmIntentService {
	public DeleteUserService() {
        super(DeleteUserService.class.getName());
    }

    @Override
    protected boolean run(Context context) throws Exception {
        boolean ret = false;
        
        String deviceId = DeviceUtil.getDeviceID(context);

        HttpPost post = new HttpPost(HttpClientUtil.DELETE_USER_URL);
        
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
        nvps.add(new BasicNameValuePair("deviceId", deviceId));

		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps);
        post.setEntity(formEntity);
        
        // Any other body leaves ret false, and so does a null result, because "OK".equals(null) is
        // false. Exceptions from building the entity or executing the request leave run unhandled.
        String result = HttpClientUtil.execute(post);
        if ("OK".equals(result)) {
        	ret = true;
        }
                
        return ret;
	}
}
