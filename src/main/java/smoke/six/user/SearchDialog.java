/*
 * Runs a one-off user search by gender and age range, then opens the result list. onClick builds a
 * GET URL from the fields and fetches it on an AsyncTask. The response body goes to
 * showSearchResult on the UI thread. OK stays disabled from the click until that result is
 * handled, or is re-enabled at once if the input is incomplete. Nothing is written to preferences.
 */
package smoke.six.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;

import smoke.six.R;
import smoke.six.S6SearchResultActivity;
import smoke.six.util.HttpClientUtil;

public class SearchDialog extends Dialog implements View.OnClickListener {

	private TextView fromView;

	private TextView toView;

	private RadioButton female;

	private RadioButton male;

	private RadioButton same;
	
    private Button okButton;

	public SearchDialog(Context context) {
		super(context);
		setContentView(R.layout.search_dialog);
		setTitle(R.string.searchTitle);

		female = (RadioButton) findViewById(R.id.searchFemale);
		male = (RadioButton) findViewById(R.id.searchMale);
		same = (RadioButton) findViewById(R.id.same);

		fromView = (TextView) findViewById(R.id.from);
		toView = (TextView) findViewById(R.id.to);
		
		// With "same" preselected, no gender parameter is sent unless the user picks female or
		// male.
		same.setChecked(true);

		okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		okButton.setEnabled(true);
	}

	public void onClick(View v) {
		// Disabling first blocks a second request while one is pending. Both branches below lead
		// back to re-enabling it.
		okButton.setEnabled(false);
		
		Gender gender = null;
		if (female.isChecked()) {
			gender = Gender.FEMALE;
		} else if (male.isChecked()) {
			gender = Gender.MALE;
		}

		Integer from = null;
		String fromStr = fromView.getText().toString();
		if (fromStr != null && fromStr.length() > 0) {
			try {
				from = Integer.parseInt(fromStr);
			} catch (NumberFormatException e) {
			}
		}

		Integer to = null;
		String toStr = toView.getText().toString();
		if (toStr != null && toStr.length() > 0) {
			try {
				to = Integer.parseInt(toStr);
			} catch (NumberFormatException e) {
			}
		}

		if (from != null && to != null) {
			// A reversed range is swapped, so entering 40 and 25 gives from=25&to=40.
			if (from > to) {
				int help = from;
				from = to;
				to = help;
			}
		}

		final Context context = getContext();
		if (from != null && to != null) {

	        // For example, 25, 40 and female give "?from=25&to=40&gender=FEMALE", using the enum
	        // name.
	        String url = HttpClientUtil.SEARCH_USER_URL + "?from="+from+"&to="+to;
	        if (gender != null) {
		        url += "&gender="+gender;	        	
	        }
	        new AsyncTask<String, Void, String>() {
	            protected String doInBackground(String... params) {
	             	String result = null;
	        		// Any failure yields null, which showSearchResult reports as a search error.
	        		try{
	    				HttpGet get = new HttpGet(params[0]);
	    				result = HttpClientUtil.execute(get);
	    	        }
	        		catch(Exception e){
	        			//do nothing
	        		}
	        		return result;
	            }
	            // onPostExecute runs on the UI thread, so updating views and starting an activity
	            // here is allowed.
	            protected void onPostExecute(String result) {
                    showSearchResult(result);
	            }
	        }.execute(url);
	        Toast.makeText(context, R.string.pleaseWait, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, R.string.doComplete, Toast.LENGTH_SHORT)
					.show();
			okButton.setEnabled(true);
		}
	}
	
    public void showSearchResult(String result) {
		Context context = getContext();
	    if(result == null){
            Toast.makeText(context, R.string.searchUserError, Toast.LENGTH_SHORT).show();
	    }
	    else{
        try {
        // The body must be a JSON array. A non-empty array is passed as the raw string in the
        // "searchResult" extra, and an empty one shows the no-results toast.
        JSONArray resultArray = new JSONArray(result);
            int resultLength = resultArray.length();
            if(resultLength>0){
                Intent intent = new Intent(context, S6SearchResultActivity.class);
                intent.putExtra("searchResult", result);
                context.startActivity(intent);
                dismiss();
            }
            else{
                Toast.makeText(context, R.string.noSearchResults, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A body that is not a JSON array is only reported to BugSense, with no toast; the
            // button is still re-enabled below.
            BugSenseHandler.sendException(e);
        }
      }
      okButton.setEnabled(true);
    }
}
