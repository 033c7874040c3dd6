/*
 * Holds the fixed alarm settings for one service: its class-name key, the PendingIntent request
 * code and the repeat interval in milliseconds.
 */
package smoke.six.service;

public class AlarmService {

	private final String serviceKey;
	private final int index;
	private final Long alarmDelay;

	public AlarmService(int index, String serviceKey, long alarmDelay) {
		this.serviceKey = serviceKey;
		this.index = index;
		this.alarmDelay = alarmDelay;
	}

	public String getServiceKey() {
		return serviceKey;
	}

	public Long getAlarmDelay() {
		return alarmDelay;
	}

	public int getIndex() {
		return index;
	}
}
