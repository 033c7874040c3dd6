/*
 * Reads and writes typed values in one private SharedPreferences file per instance, opened again
 * from the given context on each call. Each write commits at once. isTime builds a repeating timer
 * from a long value read and written through the same methods.
 */
package milatra.android.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the SharedPreferences file named by the constructor. Unset values read as null,
 * false or 0.
 */
public class PrefStore {

  private final String name;

  public PrefStore(final String name) {
    this.name = name;
  }

  private SharedPreferences getPrefs(final Context context) {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public String readValueAsString(final Context context, final String key) {
    return getPrefs(context).getString(key, null);
  }

  public boolean readValueAsBoolean(final Context context, final String key) {
    return getPrefs(context).getBoolean(key, false);
  }

  public int readValueAsInt(final Context context, final String key) {
    return getPrefs(context).getInt(key, 0);
  }

  public long readValueAsLong(final Context context, final String key) {
    return getPrefs(context).getLong(key, 0);
  }

  public float readValueAsFloat(final Context context, final String key) {
    return getPrefs(context).getFloat(key, 0);
  }

  public void updateValue(final Context context, final String key, final String value) {
    // commit writes synchronously and returns a success flag, which is dropped here and in the
    // other overloads.
    getPrefs(context).edit().putString(key, value).commit();
  }

  public void updateValue(final Context context, final String key, final boolean value) {
    getPrefs(context).edit().putBoolean(key, value).commit();
  }

  public void updateValue(final Context context, final String key, final int value) {
    getPrefs(context).edit().putInt(key, value).commit();
  }

  public void updateValue(final Context context, final String key, final long value) {
    getPrefs(context).edit().putLong(key, value).commit();
  }

  public void updateValue(final Context context, final String key, final float value) {
    getPrefs(context).edit().putFloat(key, value).commit();
  }

  /**
   * True when the interval has passed since the time kept under the key, or when none is kept; then
   * keeps now.
   */
  public boolean isTime(final Context context, final String key, final long interval) {
    final long now = System.currentTimeMillis();
    // Nothing kept reads as 0, so the first check is true for any interval up to the current epoch
    // time. With 1000 kept and an interval of 500, a call at 1500 gives 500 >= 500, which is true,
    // and 1500 is kept.
    final boolean ret = now - readValueAsLong(context, key) >= interval;
    // When the check is false the kept time stays, so the interval counts from the last true
    // result, not from the last call.
    if (ret) {
      updateValue(context, key, now);
    }
    return ret;
  }

}
