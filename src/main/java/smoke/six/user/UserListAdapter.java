/*
 * Binds rows of a user cursor to single TextViews. The NAME column fills R.id.name, then bindView
 * marks blocked users with red strike-through text and adds an unread count. The cursor needs the
 * BLOCKED and UNREAD columns, as listed in PROJECTION.
 */
package smoke.six.user;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import smoke.six.R;

public class UserListAdapter extends SimpleCursorAdapter {
	/**
	 * _ID is included because CursorAdapter requires an _id column in its cursor.
	 */
	public static final String[] PROJECTION = new String[] {
		BaseColumns._ID,
		"ID",
		"NAME",
		"BLOCKED",
		"UNREAD"
	};
	

	public UserListAdapter(Context context, Cursor cursor) {
		super(context, R.layout.list_item, cursor, new String[]{"NAME"}, new int[]{R.id.name});
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		
		int blocked = cursor.getInt(cursor.getColumnIndex("BLOCKED"));
		
		// Casting the row view to TextView needs the item layout's root to be that TextView.
		TextView textView = (TextView) view;
		
		int paintFlags = textView.getPaintFlags();
		
		// Both branches set or clear the strike flag and color, because recycled views keep the
		// previous row's style.
		if(blocked == 1){
		  textView.setPaintFlags(paintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
		  textView.setTextColor(Color.RED);
		}
		else{
		  textView.setPaintFlags(paintFlags & ~Paint.STRIKE_THRU_TEXT_FLAG);
		  textView.setTextColor(Color.parseColor("#4682B4"));
		}
		
		int unread = cursor.getInt(cursor.getColumnIndex("UNREAD"));
		
		if (unread > 0) {
			// A name X with 3 unread shows as "X (3)". super.bindView has just reset the text, so
			// the count does not pile up on reuse.
			textView.setText(textView.getText() + " (" + unread + ")");
		}
	}
}
