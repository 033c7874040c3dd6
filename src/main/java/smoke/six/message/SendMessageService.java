/*
 * Runs on each alarm to post every unsent outgoing message to the server, with one HTTP form post
 * per row. If the stored age is below 16, nothing is sent and the service reports itself finished.
 * For each row, it builds the form fields and, if an image is attached, uploads that image first.
 * An OK reply marks the row sent and broadcasts the changed list, while any other reply makes run
 * return false so the alarm stays and the run is retried later.
 */
package smoke.six.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import smoke.six.R;
import smoke.six.S6Application;
import smoke.six.db.S6Db;
import smoke.six.service.AlarmIntentService;
import smoke.six.user.UserPrefStore;
import smoke.six.util.DeviceUtil;
import smoke.six.util.HttpClientUtil;
import smoke.six.util.ImageUtil;
import smoke.six.util.MessageUtil;

public class SendMessageService extends AlarmIntentService {

	public SendMessageService() {
		super(SendMessageService.class.getName());
	}

	@Override
	protected boolean run(Context context) throws Exception {
		
		boolean ret;
		
		if (UserPrefStore.getInstance().readAge(context) < 16) {
			ret = true;
		} else {
			final String deviceId = DeviceUtil.getDeviceID(context);
			
	        SQLiteDatabase db = S6Application.getReadableDb(context);
	        String[] projection = { S6Db.MessageTable._ID, S6Db.MessageTable.USER_ID, S6Db.MessageTable.TEXT, S6Db.MessageTable.IMAGE };
	        String selection = S6Db.MessageTable.INCOME + "=? AND " + S6Db.MessageTable.SENT + "=?";
	        String[] selectionArgs = { "0","0" };
	        // Selects rows with INCOME=0 and SENT=0, so a row marked sent by an earlier run is not
	        // posted again.
	        Cursor cursor = db.query(S6Db.MessageTable.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
	        try {
		        cursor.moveToFirst();
		        
		        // Starts as finished and turns false on any non-OK reply. The loop still tries the
		        // remaining rows, so one failure does not hold back later messages.
		        ret = true;
		        
		        while(!cursor.isAfterLast()) {
		        	HttpPost post = new HttpPost(HttpClientUtil.SEND_MESSAGE_URL);  
		        	
		        	long id = cursor.getLong(cursor.getColumnIndex(S6Db.MessageTable._ID));
		        	long userId = cursor.getLong(cursor.getColumnIndex(S6Db.MessageTable.USER_ID));
		        	String text = cursor.getString(cursor.getColumnIndex(S6Db.MessageTable.TEXT));
		        	String image = cursor.getString(cursor.getColumnIndex(S6Db.MessageTable.IMAGE));
		        	
			        List<NameValuePair> params = new ArrayList<NameValuePair>();
			        params.add(new BasicNameValuePair("deviceId", deviceId));
			        params.add(new BasicNameValuePair("toKey", Long.toString(userId)));
			        
			        final ContentValues values = new ContentValues();
			        
			        // IMAGE holds a URI string. If the upload returns no id, a toast is shown and
			        // the original text is sent without an imageId.
			        if (image != null) {
			        	Uri uri = Uri.parse(image);
			        	
			        	// Uploads the image; on success the message text becomes a link to it
			        	String imageId = ImageUtil.postImage(context, uri);
			        	if (imageId != null) {
			        		params.add(new BasicNameValuePair("imageId", imageId));
				        	// The rewritten link text is written to the row only in the OK branch,
				        	// because values is applied only there.
				        	text = "<a href=\"smoke.six.image://" + imageId + "\">" + ImageUtil.getImageLabel(this, imageId) + "</a>";
				        	values.put(S6Db.MessageTable.TEXT, text);
			        	} else {
			        		Toast.makeText(context, R.string.processImageError, Toast.LENGTH_LONG).show();
			        	}
			        }
			        
			        params.add(new BasicNameValuePair("text", text));
			        
			        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
			        post.setEntity(formEntity);
		        
			        String result = HttpClientUtil.execute(post);
	        		if ("OK".equals(result)) {
	        			values.put(S6Db.MessageTable.SENT, true);
	        			String whereClause = S6Db.MessageTable._ID + "=?";
	        			String[] whereArgs = { Long.toString(id) };
	        			db.update(S6Db.MessageTable.TABLE_NAME, values, whereClause, whereArgs);
	        			
	        			MessageUtil.broadcastMessageList(this);
	        			
	        		} else {
	        			ret = false;
	        		}
	        		
		        	cursor.moveToNext();
		        }
	        } finally {
	        	// If any call in the loop throws, the cursor is still closed and the exception
	        	// leaves run.
	        	cursor.close();
	        }
		
		}
		
		return ret;
	}

}
