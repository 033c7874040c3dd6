/*
 * Looks up one user by numeric ID. onClick checks the entry parses as a long. searchId then sends
 * a GET with that ID and this device's ID on an AsyncTask and opens S6ImageView with the returned
 * JSON. OK stays disabled while a lookup is in flight.
 */
package smoke.six.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.client.methods.HttpGet;

import smoke.six.R;
import smoke.six.S6ImageView;
import smoke.six.util.DeviceUtil;
import smoke.six.util.HttpClientUtil;

public class SearchIdDialog extends Dialog implements View.OnClickListener {

	private TextView userIdView;

    private Button okButton;

	public SearchIdDialog(Context context) {
		super(context);
		setContentView(R.layout.search_id_dialog);
		setTitle(R.string.searchTitle);

		userIdView = (TextView) findViewById(R.id.userId);

		okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		okButton.setEnabled(true);
	}

	public void onClick(View v) {
		okButton.setEnabled(false);
		
		String idStr = userIdView.getText().toString();
		if (idStr != null && idStr.length() > 0) {
			long id;
			try {
				// Non-numeric input, or a number outside the long range, shows the incomplete
				// toast and re-enables OK without sending anything.
				id = Long.parseLong(idStr);
			} catch (NumberFormatException e) {
				Toast.makeText(getContext(), R.string.doComplete, Toast.LENGTH_SHORT)
				.show();
				okButton.setEnabled(true);
				return;
			}
			searchId(id);
		}
		else{
			Toast.makeText(getContext(), R.string.doComplete, Toast.LENGTH_SHORT)
			.show();
			okButton.setEnabled(true);
		}
	}

	private void searchId(long id){
		final Context context = getContext();
		String deviceId = DeviceUtil.getDeviceID(context);
        String url = HttpClientUtil.SEARCH_ID_URL + "?id="+id+"&deviceId="+deviceId;
        new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... params) {
                String result = null;
	    		// Any exception in the request yields null, which onPostExecute reports as a
	    		// search error.
	    		try{
					HttpGet get = new HttpGet(params[0]);
					result = HttpClientUtil.execute(get);
		        }
	    		catch(Exception e){
	    			//do nothing
	    		}
	    		return result;
            }
            protected void onPostExecute(String result) {
            	// A null result is a failed request, and the literal "ERROR" means the ID was not
            	// found. Anything else is treated as the user's JSON and passed as
            	// "PARA_USER_JSON".
            	if(result==null){
                    Toast.makeText(context, R.string.searchUserError, Toast.LENGTH_SHORT).show();            		
            	}
            	else if("ERROR".equals(result)){
                    Toast.makeText(context, R.string.idNotFound, Toast.LENGTH_SHORT).show();   
            	}
            	else{
            		Intent intent = new Intent(context, S6ImageView.class);
            		intent.putExtra("PARA_USER_JSON", result);
            		context.startActivity(intent);
            		dismiss();
            	}
            	// OK is re-enabled after every outcome, including after dismiss.
            	okButton.setEnabled(true);
            }
        }.execute(url);
        // This toast shows at once, while the request is still running in the background.
        Toast.makeText(context, R.string.pleaseWait, Toast.LENGTH_LONG).show();
	}
}
