/*
 * Singleton with typed accessors over PrefStore for a registered flag, the device id and the ad
 * distribution value; the parent, built with the name "s6", performs the reads and writes.
 */
package smoke.six;

import android.content.Context;

import milatra.android.pref.PrefStore;

public class S6PrefStore extends PrefStore {

  public static final String REGISTERED = "REGISTERED";

  public static final String DEVICE_ID = "DEVICE_ID";

  /**
   * Stored as a float and accessed through readAdDistribution and updateAdDistribution.
   */
  public static final String AD_DISTRIBUTION = "AD_DISTRIBUTION";

  public static final String CONTACT_REQUEST_POLICY = "CONTACT_REQUEST_POLICY";

  /**
   * Created eagerly, so every caller shares this one instance; the private constructor keeps
   * others from being made.
   */
  private static final S6PrefStore INSTANCE = new S6PrefStore();

  public static S6PrefStore getInstance() {
    return INSTANCE;
  }

  private S6PrefStore() {
    super("s6");
  }

  public boolean readRegistered(Context context) {
    return readValueAsBoolean(context, REGISTERED);
  }

  public void updateRegistered(Context context, boolean registered) {
    updateValue(context, REGISTERED, registered);
  }

  public String readDeviceId(Context context) {
    return readValueAsString(context, DEVICE_ID);
  }

  public void updateDeviceId(Context context, String deviceId) {
    updateValue(context, DEVICE_ID, deviceId);
  }

  public float readAdDistribution(Context context) {
    return readValueAsFloat(context, AD_DISTRIBUTION);
  }

  public void updateAdDistribution(Context context, float adDistribution) {
    updateValue(context, AD_DISTRIBUTION, adDistribution);
  }

}
