package smoke.six.util;

import android.app.Activity;
import android.content.Intent;

import smoke.six.R;

public class S6Util {

	/**
	 * Opens a share chooser with a recommendation that holds the app's store link.
	 */
	public static void recommend(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommendText));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.recommend)));
	}
}
