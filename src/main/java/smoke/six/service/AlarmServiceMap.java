package smoke.six.service;

import java.util.HashMap;

/**
 * The alarm services by their service key.
 */
public class AlarmServiceMap extends HashMap<String, AlarmService> {

	private static final long serialVersionUID = 1L;

	public AlarmService put(AlarmService alarmService) {
		return put(alarmService.getServiceKey(), alarmService);
	}

}
