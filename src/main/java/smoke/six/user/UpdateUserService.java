/*
 * Uploads the whole local profile and stores the user ID the server assigns. run gathers
 * preference values, the GCM registration ID, partner IDs from the local USER table, the version
 * code, language and location, then posts them as a UTF-8 form. A response that parses as a long
 * counts as success. On success it saves that user ID and the registration ID it sent, then calls
 * the two UserUtil broadcasts. The dialogs start it through ServiceReceiver.startAlarmService
 * after saving their settings.
 */
package smoke.six.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import smoke.six.S6;
import smoke.six.S6Application;
import smoke.six.service.AlarmIntentService;
import smoke.six.util.DeviceUtil;
import smoke.six.util.HttpClientUtil;
import smoke.six.util.LocationUtil;
import smoke.six.util.UserUtil;

public class UpdateUserService extends AlarmIntentService {
	public UpdateUserService() {
        super(UpdateUserService.class.getName());
    }

    @Override
    protected boolean run(Context context) throws Exception {
        boolean ret = false;
        
        UserPrefStore userPrefStore = UserPrefStore.getInstance();

        String deviceId = DeviceUtil.getDeviceID(context);

        // This is the ID stored with updateRegId after a successful post, so the stored value is
        // the one the server last accepted.
        String regId = GCMRegistrar.getRegistrationId(context);
        String mail = UserPrefStore.getInstance().readMail(context);
        String gender = UserPrefStore.getInstance().readGender(context);
        String searchGender = UserPrefStore.getInstance().readSearchGender(context);
        String name = UserPrefStore.getInstance().readName(context);
        int openRequests = UserPrefStore.getInstance().readOpenContactRequests(context);
        int age = UserPrefStore.getInstance().readAge(context);
        int from = UserPrefStore.getInstance().readFrom(context);
        int to = UserPrefStore.getInstance().readTo(context);
        int points = UserPrefStore.getInstance().readPoints(context);
        long avatarId = UserPrefStore.getInstance().readAvatarId(context);
        
        // Stays null when the USER table has no rows, and then the partnerIds parameter is left
        // out.
        String partnerIds = null;
				
		SQLiteDatabase db = S6Application.getReadableDb(context);

		Cursor cursor = db.query("USER", new String[] {"ID"}, null, null, null, null, null);
		try {
            // Joins the IDs with commas in cursor order, so rows 7, 12 and 31 give "7,12,31". The
            // finally block closes the cursor even if reading throws.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {            	
            	String id = Long.toString(cursor.getLong(cursor.getColumnIndex("ID")));
            	if(partnerIds==null){
            		partnerIds = id;
            	}
            	else{
                	partnerIds = partnerIds+","+id;            		
            	}
            }
        } finally {
            cursor.close();
        }
        
        HttpPost post = new HttpPost(HttpClientUtil.UPDATE_USER_URL);

		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
        nvps.add(new BasicNameValuePair("deviceId", deviceId));
        nvps.add(new BasicNameValuePair("regId", regId));
        nvps.add(new BasicNameValuePair("mail", mail));
        nvps.add(new BasicNameValuePair("gender", gender));
        // searchGender and partnerIds are sent only when non-null. The other string values are
        // added exactly as read.
        if(searchGender!=null){
            nvps.add(new BasicNameValuePair("searchGender", searchGender));        	
        }
        nvps.add(new BasicNameValuePair("name", name));
        // Numbers go as decimal strings, including 0, which the dialogs treat as unset for age and
        // the range bounds.
        nvps.add(new BasicNameValuePair("openRequests", Integer.toString(openRequests)));
        nvps.add(new BasicNameValuePair("age", Integer.toString(age)));
        nvps.add(new BasicNameValuePair("from", Integer.toString(from)));
        nvps.add(new BasicNameValuePair("to", Integer.toString(to)));
        nvps.add(new BasicNameValuePair("points", Integer.toString(points)));
        if(partnerIds!=null){
            nvps.add(new BasicNameValuePair("partnerIds", partnerIds));	
        }
        nvps.add(new BasicNameValuePair("avatarId", Long.toString(avatarId)));
        nvps.add(new BasicNameValuePair("versionCode", Long.toString(S6.getVersionCode(context))));
        Locale locale = Locale.getDefault();
        if(locale != null){
           // Only the language code is sent, such as "de", not the country.
           String language = locale.getLanguage();
           if(language!= null){
               nvps.add(new BasicNameValuePair("language", language));             	
           }
        }
        // A failure while reading the location is reported to BugSense and does not stop the
        // update; the form is then sent without lat and lon.
        try{
            Location location = LocationUtil.readLocation(this);
            if(location != null){
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                nvps.add(new BasicNameValuePair("lat",""+lat));             	
                nvps.add(new BasicNameValuePair("lon",""+lon));            	
            }
        }
        catch(Exception e){
        	BugSenseHandler.sendException(e);
        }

        // UTF-8 matters because names may contain non-ASCII letters, which the name filter allows.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
        post.setEntity(formEntity);
        
        String result = HttpClientUtil.execute(post);
        if(result != null){
        	try{
                 // Only a body that parses as a long counts as success, so "1234" stores user ID
                 // 1234. Other text leaves ret false and changes no preference. ret is set before
                 // the later calls, so an exception from them is swallowed and run still reports
                 // success.
                 long userId = Long.parseLong(result);
                 userPrefStore.updateUserId(context, userId);
                 ret = true;
                 userPrefStore.updateRegId(context, regId);
                 UserUtil.broadcastUserList(this);
                 UserUtil.broadcastSmokeSixId(this);                         
        	}
        	catch(Exception e){
        		//not a long, therefore no user id
        	}
        }
        return ret;
	}		
}
