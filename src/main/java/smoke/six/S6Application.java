/*
 * Creates one S6DbHelper when the process starts and hands out its databases through static
 * accessors, so any component with a Context reaches the same helper; it also starts an
 * AdDistributionReader task at startup.
 */
package smoke.six;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import smoke.six.ad.AdDistributionReader;
import smoke.six.db.S6DbHelper;

public class S6Application extends Application {

	private S6DbHelper s6DbHelper;

	@Override
	public void onCreate() {
		final Context context = getApplicationContext();

		s6DbHelper = new S6DbHelper(context);

		new AdDistributionReader(context).execute();
	}

	public static SQLiteDatabase getWritableDb(Context context) {
		return readDbHelper(context).getWritableDatabase();
	}

	public static SQLiteDatabase getReadableDb(Context context) {
		return readDbHelper(context).getReadableDatabase();
	}

	/**
	 * The cast only succeeds when the application object is an S6Application, and the helper is
	 * set once onCreate has run.
	 */
	private static S6DbHelper readDbHelper(Context context) {
		final S6Application app = (S6Application) context.getApplicationContext();
		return app.s6DbHelper;
	}
}
