package smoke.six.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import smoke.six.S6PrefStore;

public class DeviceUtil {
	/**
	 * The id is worked out once and then read back from the store, so it stays the same across
	 * launches.
	 */
	public static String getDeviceID(Context c) {
		S6PrefStore store = S6PrefStore.getInstance();
		String ret = store.readDeviceId(c);

		if (ret == null) {
			ret = Settings.Secure.getString(c.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// this ANDROID_ID is shared by many devices, use a random id instead
			if ("9774d56d682e549c".equals(ret)) {
				ret = UUID.randomUUID().toString();
			}
			store.updateDeviceId(c, ret);
		}

		return ret;
	}
}
