/*
 * Sends the device's last known network-provider location to the share URL as a GET with the
 * device ID, latitude, longitude and update=true. run returns true even when no location is cached
 * and nothing is sent. The server response is ignored, and exceptions propagate out of run.
 */
package smoke.six.user;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.apache.http.client.methods.HttpGet;

import smoke.six.service.AlarmIntentService;
import smoke.six.util.DeviceUtil;
import smoke.six.util.HttpClientUtil;

public class ShareUserService extends AlarmIntentService {
	public ShareUserService() {
        super(ShareUserService.class.getName());
    }

    @Override
    protected boolean run(Context context) throws Exception {
        boolean ret = true;
        
        String deviceId = DeviceUtil.getDeviceID(context);

        LocationManager manager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            // %s formats each double by its toString, so 48.137 is sent as 48.137 rather than
            // rounded as %f would do.
            String url = String.format(HttpClientUtil.SHARE_USER_URL + "?deviceId=%s&lat=%s&lon=%s&update=true", deviceId, lat, lon);
            HttpGet get = new HttpGet(url); 

            HttpClientUtil.execute(get);
        }
        
        return ret;
	}		
}
