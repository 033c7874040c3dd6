/*
 * Keeps the current user's profile, search range, points and counters in one preference store
 * named "s6-user", reached through a single shared instance. Each field has a read and an update
 * method that pass a fixed key to the inherited typed accessors, so a key must be read with the
 * same type it was written with. Counter methods read a value and write back a changed one, and
 * the completeness checks combine several reads into one answer. Adding points also sends a points
 * broadcast so listeners can refresh.
 */
package smoke.six.user;

import android.content.Context;

import milatra.android.pref.PrefStore;

import smoke.six.util.UserUtil;

public class UserPrefStore extends PrefStore {
	
	/**
	 * Created eagerly when the class loads; with the private constructor every caller shares this
	 * object and its store name.
	 */
	private final static UserPrefStore INSTANCE = new UserPrefStore();
	
	private final static String USER_ID = "USER_ID"; //fuer aktuellen user
	public final static String REG_ID = "REG_ID"; //fuer aktuellen user
	public final static String POINTS = "POINTS"; //fuer aktuellen user 
	public final static String OPEN_CONTACT_REQUESTS = "OPEN_CONTACT_REQUESTS"; //fuer aktuellen user
	public final static String NAME = "NAME"; //fuer aktuellen user
	public final static String GENDER = "GENDER"; //fuer aktuellen user
	public final static String AVATAR_ID = "AVATAR_ID";	//fuer aktuellen user
	public final static String FROM = "FROM"; 	//fuer aktuellen user
	public final static String TO = "TO"; 	//fuer aktuellen user
	public final static String AGE = "AGE"; 	//fuer aktuellen user
	public final static String MAIL = "MAIL"; 	//fuer aktuellen user
	public final static String LAST_POINT_UPDATE = "LAST_POINT_UPDATE"; 	//fuer aktuellen user
	/**
	 * Unlike the other keys this one is private and only used by isAvatarSelectTime together with
	 * DAY.
	 */
	private final static String AVATAR_SELECT_TIME = "AVATAR_SELECT_TIME";
	public final static String SEARCH_GENDER = "SEARCH_GENDER"; //fuer aktuellen user
	
	/**
	 * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, computed as a long.
	 */
	private static final long DAY = 1000L * 60 * 60 * 24;
	
	public static UserPrefStore getInstance() {
		return INSTANCE;
	}
	
	private UserPrefStore() {
		super("s6-user");
	}

	public String readRegId(Context c) {
		return readValueAsString(c, REG_ID);
	}
	public void updateRegId(Context c, String p) {
		updateValue(c, REG_ID, p);
	}

	public String readMail(Context c) {
		return readValueAsString(c, MAIL);
	}
	public void updateMail(Context c, String p) {
		updateValue(c, MAIL, p);
	}
	
	public String readName(Context c) {
		return readValueAsString(c, NAME);
	}
	public void updateName(Context c, String p) {
		updateValue(c, NAME, p);
	}
	
	public int readOpenContactRequests(Context c) {
		return readValueAsInt(c, OPEN_CONTACT_REQUESTS);
	}
	public void updateOpenContactRequests(Context c, int p) {
		updateValue(c, OPEN_CONTACT_REQUESTS, p);
	}
	public void addContactRequest(Context c) {
		int oldValue = readOpenContactRequests(c);
		updateOpenContactRequests(c, oldValue + 1);
	}
	/**
	 * Clamped at zero, so removing from a count of 0 gives max(-1, 0) = 0 rather than a negative
	 * count.
	 */
	public void removeContactRequest(Context c) {
		int oldValue = readOpenContactRequests(c);
		int newValue = Math.max(oldValue - 1, 0);
		updateOpenContactRequests(c, newValue);
	}
	
	public String readGender(Context c) {
		return readValueAsString(c, GENDER);
	}
	public void updateGender(Context c, String p) {
		updateValue(c, GENDER, p);
	}

	public int readAge(Context c) {
		return readValueAsInt(c, AGE);
	}
	public void updateAge(Context c, int p) {
		updateValue(c, AGE, p);
	}
	
	public int readFrom(Context c) {
		return readValueAsInt(c, FROM);
	}
	public void updateFrom(Context c, int p) {
		updateValue(c, FROM, p);
	}
	

	public int readPoints(Context c) {
		return readValueAsInt(c, POINTS);
	}
	public void updatePoints(Context c, int p) {
		updateValue(c, POINTS, p);
	}
	
	public long readUserId(Context c) {
		return readValueAsLong(c, USER_ID);
	}
	public void updateUserId(Context c, long p) {
		updateValue(c, USER_ID, p);
	}

	public long readAvatarId(Context c) {
		return readValueAsLong(c, AVATAR_ID);
	}
	public void updateAvatarId(Context c, long p) {
		updateValue(c, AVATAR_ID, p);
	}
	
	public int readTo(Context c) {
		return readValueAsInt(c, TO);
	}
	public void updateTo(Context c, int p) {
		updateValue(c, TO, p);
	}
	
	public long readLastPointUpdate(Context c) {
		return readValueAsLong(c, LAST_POINT_UPDATE);
	}
	public void updateLastPointUpdate(Context c, long val) {
		updateValue(c, LAST_POINT_UPDATE, val);
	}
	
	public String readSearchGender(Context c) {
		return readValueAsString(c, SEARCH_GENDER);
	}
	public void updateSearchGender(Context c, String p) {
		updateValue(c, SEARCH_GENDER, p);
	}

	/**
	 * True only when gender and name are both non-null and non-empty and age is above zero; for
	 * example an empty name with age 30 gives false.
	 */
	public boolean isAmComplete(Context c) {
		String gender = readGender(c);
		String name = readName(c);
		int age = readAge(c);
		return gender != null && name != null 
			&& gender.length() > 0
			&& name.length() > 0
			&& age > 0;
	}

	/**
	 * Both stored range bounds must be above zero; a bound still at 0 or below makes this false.
	 */
	public boolean isSearchComplete(Context c) {
		int from = readFrom(c);
		int to = readTo(c);
		return from > 0 && to > 0;
	}

	/**
	 * The sum is written before the broadcast, so receivers of UPDATE_POINTS that reread the store
	 * see the new total.
	 */
	public void addPoints(Context c, int num) {
		int points = readPoints(c);
		points += num;
		updatePoints(c, points);
		UserUtil.broadcastPoints(c);
	}

	public boolean isAvatarSelectTime(Context c) {
		return isTime(c, AVATAR_SELECT_TIME, DAY);
	}
}
