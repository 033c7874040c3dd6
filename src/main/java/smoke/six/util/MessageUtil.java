/*
 * Sends the UPDATE_MESSAGE_LIST_ADAPTER broadcast so registered receivers can refresh the message
 * list.
 */
package smoke.six.util;

import android.content.Context;
import android.content.Intent;

public class MessageUtil {

	public static void broadcastMessageList(Context c) {
		Intent intent = new Intent();
		intent.setAction("UPDATE_MESSAGE_LIST_ADAPTER");
		c.sendBroadcast(intent);
	}
}
