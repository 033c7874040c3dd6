/*
 * Holds the SQLite schema as string constants: the database file name and version and, for each of
 * the two tables, its name, its column names, the CREATE TABLE statement for a fresh database and
 * ALTER TABLE statements that add columns to an older one. S6DbHelper runs the CREATE statements
 * when the database is new and the ALTER statements during upgrades, so a column added to a
 * TABLE_CREATE string reaches existing databases only through a matching ALTER constant and a
 * version increase.
 */
package smoke.six.db;

import android.provider.BaseColumns;

public class S6Db {
	public static final String DATABASE_NAME = "s6.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, where the ALTER
	 * steps for the thresholds 14 to 17 run.
	 */
	public static final int DATABASE_VERSION = 18;
	
	private S6Db() {
		
	}
	
	/**
	 * INCOME is 1 for received messages and 0 for outgoing ones, and SENT marks outgoing rows
	 * already posted.
	 */
	public static final class MessageTable implements BaseColumns {

		public static final String TABLE_NAME = "MESSAGE";
		public static final String USER_ID = "USERID";
		public static final String TEXT = "TEXT";
		public static final String DATE = "DATE";
		public static final String SENT = "SENT";
		public static final String INCOME = "INCOME";
		
		public static final String IMAGE = "IMAGE";
		public static final String UUID = "UUID";
		
		/**
		 * IMAGE and UUID are already part of this statement, so a new database has them without
		 * running the ALTER constants.
		 */
		public static final String TABLE_CREATE =
				"CREATE TABLE " + TABLE_NAME + " (" + 
				_ID + " INTEGER PRIMARY KEY," + 
				USER_ID + " INTEGER," + 
				TEXT + " TEXT," + 
				IMAGE + " TEXT," + 
				DATE + " INTEGER," + 
				SENT + " INTEGER," + 
				UUID + " TEXT," +
				INCOME + " INTEGER" + 
				");";
		
		public static final String ALTER_4_IMAGE =
				"ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + 
				IMAGE + " TEXT;";
		
		public static final String ALTER_4_UUID =
				"ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + 
				UUID + " TEXT;";
		
		private MessageTable() {
			
		}
		
	}
	
	public static final class UserTable implements BaseColumns {

		public static final String TABLE_NAME = "USER";
		public static final String NAME = "NAME";
		public static final String ID = "ID";
		public static final String LAST_UPDATE = "LAST_UPDATE";
		public static final String DELETED = "DELETED";
		public static final String BLOCKED = "BLOCKED";
		public static final String AVATAR_ID = "AVATAR_ID";
		public static final String UNREAD = "UNREAD";
		
		/**
		 * Flags such as DELETED and BLOCKED use INTEGER because SQLite has no separate boolean
		 * type.
		 */
		public static final String TABLE_CREATE =
				"CREATE TABLE " + TABLE_NAME + " (" + 
				_ID + " INTEGER PRIMARY KEY," + 
				NAME + " TEXT," + 
				ID + " INTEGER," + 
				LAST_UPDATE + " INTEGER," + 
				DELETED + " INTEGER," + 
				BLOCKED + " INTEGER," + 
				AVATAR_ID + " INTEGER," + 
				UNREAD + " INTEGER" + 
				");";
		
		public static final String ALTER_4_AVATAR_ID =
				"ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + 
				AVATAR_ID + " INTEGER;";
		
		public static final String ALTER_4_UNREAD =
				"ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + 
						UNREAD + " INTEGER;";
		
		private UserTable() {
			
		}
		
	}

}
