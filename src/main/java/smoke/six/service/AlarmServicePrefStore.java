/*
 * Singleton preference store that holds, for each service class name, the flag deciding whether an
 * alarm run goes ahead.
 */
package smoke.six.service;

import milatra.android.pref.PrefStore;

public class AlarmServicePrefStore extends PrefStore {

	private static final AlarmServicePrefStore INSTANCE = new AlarmServicePrefStore();

	public static AlarmServicePrefStore getInstance() {
		return INSTANCE;
	}

	private AlarmServicePrefStore() {
		super("s6-alarm-service");
	}

}
