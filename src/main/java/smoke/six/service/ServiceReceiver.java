/*
 * Starts the alarm-driven background services and schedules their alarms. Each service's class
 * name is both its map key and the broadcast action its alarm fires, so onReceive restarts a known
 * service when that broadcast arrives. Starting a service sets its flag, launches it at once and
 * installs a repeating wakeup alarm.
 */
package smoke.six.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import smoke.six.message.SendMessageService;
import smoke.six.user.DeleteUserService;
import smoke.six.user.ShareUserService;
import smoke.six.user.UpdateUserService;

public class ServiceReceiver extends BroadcastReceiver {

	private static AlarmServiceMap SERVICE_MAP = new AlarmServiceMap();

	static {
		// Each index becomes the request code of that service's PendingIntent, and 1000*60*15 ms
		// equals 15 minutes.
		SERVICE_MAP.put(new AlarmService(0, UpdateUserService.class.getName(), 1000*60*15l));
		SERVICE_MAP.put(new AlarmService(1, SendMessageService.class.getName(), 1000*60*15l));
		SERVICE_MAP.put(new AlarmService(2, ShareUserService.class.getName(), 1000*60*15l));
		SERVICE_MAP.put(new AlarmService(3, DeleteUserService.class.getName(), 1000*60*15l));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (SERVICE_MAP.containsKey(action)) {
			startAlarmService(context, action);
		}
	}

	public static void startAlarmService(Context context, Class<? extends AlarmIntentService> serviceClass) {
		startAlarmService(context, serviceClass.getName());
	}

	public static void startAlarmService(Context context, String serviceKey) {
		AlarmService alarmService = SERVICE_MAP.get(serviceKey);
		if (alarmService != null) {
			Context applicationContext = context.getApplicationContext();
			try {
				// The flag is set before the start so that the service's own enabled check lets
				// the run proceed.
				AlarmServicePrefStore.getInstance().updateValue(applicationContext, serviceKey, true);
				applicationContext.startService(new Intent(applicationContext, Class.forName(serviceKey)));
				addAlarm(applicationContext, alarmService);
			} catch (ClassNotFoundException e) {
				Log.e("S6", "ClassNotFoundException", e);
			}
		}
	}

	public static PendingIntent stopAlarm(Context context, String serviceKey) {
		PendingIntent ret = null;
		AlarmService alarmService = SERVICE_MAP.get(serviceKey);
		if (alarmService != null) {
			Intent ali = new Intent(serviceKey);
			// An intent rebuilt with the same action and request code matches the scheduled
			// PendingIntent, so cancel removes that alarm. An unknown key returns null.
			ret = PendingIntent.getBroadcast(context, alarmService.getIndex(), ali, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(ret);
		}
		return ret;
	}

	public static void addAlarm(Context context, AlarmService alarmService) {
		PendingIntent api = stopAlarm(context, alarmService.getServiceKey());
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long interval = alarmService.getAlarmDelay();
		// The first trigger comes one interval from now, for example 900000 ms later, and then
		// repeats every interval. The alarm counts time since boot and wakes the device.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, api);
	}

}
