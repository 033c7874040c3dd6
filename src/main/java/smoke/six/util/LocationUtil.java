/*
 * Finds the device's last known position and turns the gap to another point into whole kilometres.
 */
package smoke.six.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtil {
	
	/**
	 * GPS is asked first and the network provider only when GPS has no fix; the result can still
	 * be null.
	 */
	public static Location readLocation(Context c) {
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(
				LocationManager.GPS_PROVIDER);
		if(location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
		
	
	public static Integer calcDistance(double lat1, double lon1, double lat2, double lon2) {
		Integer ret = null;
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		float distance = results[0];
		if(!Double.isNaN(distance)) {
			distance /= 1000f;
			// Metres become kilometres rounded to nearest: 1,600 m gives 2, while 400 m rounds to
			// 0, which is then reported as 1 so a nearby point never shows 0 km.
			distance = Math.round(distance);
			ret = (int) distance;
		}
		if(ret != null && ret == 0) {
			ret = 1;
		}
		return ret;
	}
	
	/**
	 * Null when either coordinate is NaN or no last location is known.
	 */
	public static Integer calcDistance(Context c, double lat, double lon) {
		Integer ret = null;
		if(!Double.isNaN(lat) && !Double.isNaN(lon)) {
			Location loc = readLocation(c);
			if(loc != null) {
				ret = calcDistance(loc.getLatitude(), loc.getLongitude(), lat, lon);
			}
		}
		return ret;
	}
}
