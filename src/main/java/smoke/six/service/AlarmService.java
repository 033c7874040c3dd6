package smoke.six.service;

public class AlarmService {

	private final String serivceKey;
	private final int index;
	private final Long alarmDelay;

	public AlarmService(int index, String serivceKey, long alarmDelay) {
		this.serivceKey = serivceKey;
		this.index = index;
		this.alarmDelay = Long.valueOf(alarmDelay);
	}

	public String getSerivceKey() {
		return serivceKey;
	}

	public Long getAlarmDelay() {
		return alarmDelay;
	}

	public int getIndex() {
		return index;
	}
}
