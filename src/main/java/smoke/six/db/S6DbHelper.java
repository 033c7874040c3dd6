/*
 * Opens the database named in S6Db, creates both tables when it is new and adds the missing
 * columns when an older version is opened.
 */
package smoke.six.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bugsense.trace.BugSenseHandler;

public class S6DbHelper extends SQLiteOpenHelper {
	
	public S6DbHelper(Context context) {
	    super(context, S6Db.DATABASE_NAME, null, S6Db.DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(S6Db.UserTable.TABLE_CREATE);
		db.execSQL(S6Db.MessageTable.TABLE_CREATE);
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs only if the upgrade crosses its threshold, so going from 15 to 18 skips
		// IMAGE and runs AVATAR_ID, UNREAD and UUID in that order. A failing ALTER, for example on
		// a column that already exists, is reported and the next block still runs.
		if (oldVersion <= 14 && newVersion > 14) {
			try {
				db.execSQL(S6Db.MessageTable.ALTER_4_IMAGE);
			} catch (SQLException exc) {
				BugSenseHandler.sendException(exc);
			}
		}
		if (oldVersion <= 15 && newVersion > 15) {
			try {
				db.execSQL(S6Db.UserTable.ALTER_4_AVATAR_ID);
			} catch (SQLException exc) {
				BugSenseHandler.sendException(exc);
			}
		}
		if (oldVersion <= 16 && newVersion > 16) {
			try {
				db.execSQL(S6Db.UserTable.ALTER_4_UNREAD);
			} catch (SQLException exc) {
				BugSenseHandler.sendException(exc);
			}
		}
		if (oldVersion <= 17 && newVersion > 17) {
			try {
				db.execSQL(S6Db.MessageTable.ALTER_4_UUID);
			} catch (SQLException exc) {
				BugSenseHandler.sendException(exc);
			}
		}
	}

}
