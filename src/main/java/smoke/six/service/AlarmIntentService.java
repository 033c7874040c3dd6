package smoke.six.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.bugsense.trace.BugSenseHandler;

public abstract class AlarmIntentService extends IntentService {

	public AlarmIntentService(String name) {
		super(name);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			
			if (isRun(context)) {
				if (run(context)) {
					ServiceReceiver.stopAlarm(context, getClass().getName());
				}
			} else {
				ServiceReceiver.stopAlarm(context, getClass().getName());
			}
		} catch(Exception exc) {
			BugSenseHandler.sendException(exc);
		}
	}
	
	private boolean isRun(Context context) {
		return AlarmServicePrefStore.getInstance().readValueAsBoolean(context, getClass().getName());
	}
	
	/**
	 * Runs the service.
	 * 
	 * @param context the application context
	 * @return true if the service has finished the task. If false is returned then the service will be run again on the next alarm.
	 */
	protected abstract boolean run(Context context) throws Exception;
	
}
