/*
 * Binds message rows from a cursor to list items through a custom ViewBinder. The USER_ID view
 * shows a sender name chosen by the INCOME flag rather than the stored id, DATE becomes a short
 * localized date and time, and TEXT is rendered as HTML with clickable links. Name views bound to
 * incoming rows are tracked so that updateAgeGender can rewrite them later.
 */
package smoke.six.message;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import smoke.six.ImageLinkListener;
import smoke.six.R;
import smoke.six.db.S6Db;

public class MessageListAdapter extends SimpleCursorAdapter {
	
	/**
	 * Includes INCOME, which the binder reads to pick the name even though it is not mapped to any
	 * view.
	 */
	public static final String[] PROJECTION = { S6Db.MessageTable._ID, S6Db.MessageTable.USER_ID, 
		S6Db.MessageTable.TEXT, S6Db.MessageTable.DATE, S6Db.MessageTable.INCOME };

	/**
	 * Holds the recycled name views currently bound to incoming rows. Each view is removed before
	 * it is rebound, so it appears at most once and drops out when reused for an outgoing row.
	 */
	private List<TextView> otherTextViewList = new ArrayList<TextView>();
	private String ageGender;
	
	public MessageListAdapter(Context context, Cursor cursor, final String name, final String otherName, final Long avatarId, final ImageLinkListener imageLinkListener) {
		super(context, R.layout.message_list_item, cursor,
				new String[] { S6Db.MessageTable.USER_ID, S6Db.MessageTable.TEXT, S6Db.MessageTable.DATE }, 
				new int[] { R.id.messageName, R.id.messageText, R.id.messageDate } );
		
		ViewBinder viewBinder = new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				
				// Returning false for an unhandled column lets SimpleCursorAdapter apply its
				// default binding.
				boolean ret = false;
				
				int dateId = cursor.getColumnIndex(S6Db.MessageTable.DATE);
				int nameId = cursor.getColumnIndex(S6Db.MessageTable.USER_ID);
				int textId = cursor.getColumnIndex(S6Db.MessageTable.TEXT);
				
				if(columnIndex == dateId) {
					TextView tv = (TextView) view;
					
					long dateTime = cursor.getLong(dateId);
					String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(dateTime));
					
					tv.setText(date);
					ret = true;
				}
				if(columnIndex == nameId) {
					TextView tv = (TextView) view;
					
					// An INCOME of 1 selects otherName, with the age-gender suffix when one is
					// set, and the custom color. Any other value selects name in black.
					boolean income = (cursor.getInt(cursor.getColumnIndex(S6Db.MessageTable.INCOME)) == 1);
				
					String tvName = income ? otherName : name;
					if (income && ageGender != null) {
						tvName += " (" + ageGender + ")";
					}
					tv.setText(tvName);
					
					otherTextViewList.remove(tv);
					if (income) {
						otherTextViewList.add(tv);
					}
					
					tv.setTextColor(income ? Color.parseColor("#4682B4") : Color.BLACK);
					ret = true;
				}
				if(columnIndex == textId) {
					TextView tv = (TextView) view;
					String text = cursor.getString(cursor.getColumnIndex(S6Db.MessageTable.TEXT));
					if (text != null) {
						tv.setMovementMethod(LinkMovementMethod.getInstance());
						tv.setText(Html.fromHtml(text));					
					} else {
						tv.setText("");
					}
					ret = true;
				}

				return ret;
			}
			
		};
		super.setViewBinder(viewBinder);
        
	}
	
	/**
	 * Updates the age-gender combination for the users
	 * 
	 * @param ageGender
	 */
	public void updateAgeGender(final String newName, final String ageGender) {
		this.ageGender = ageGender;
		for (TextView tv : otherTextViewList) {
			tv.setText(newName);
		}
	}

}
