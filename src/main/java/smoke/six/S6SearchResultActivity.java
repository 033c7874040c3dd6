/*
 * Turns the JSON array in the extra into one text row per user and keeps the array. Rows are added
 * in array order, so a list position equals an array index, and a tap at a position sends that
 * element to S6ImageView.
 */
package smoke.six;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.bugsense.trace.BugSenseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smoke.six.util.LocationUtil;
import smoke.six.util.UserUtil;

/**
 * Lists the users of a search, the JSON array in the "searchResult" extra; a tap shows the user.
 */
public class S6SearchResultActivity extends SherlockListActivity {

  /**
   * Stays empty when the extra does not parse. If a later element fails to parse, the rows added
   * before it remain.
   */
  private JSONArray users = new JSONArray();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.searchTitle);

    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
    try {
      users = new JSONArray(getIntent().getStringExtra("searchResult"));
      for (int i = 0; i < users.length(); i++) {
        final JSONObject user = users.getJSONObject(i);
        // For a user named Cleo with gender FEMALE, age 71 and no location, the tests expect the
        // row "Cleo female 71 years".
        String row = user.getString("name") + " " + UserUtil.getGenderString(this, user.getString("gender")) + " "
            + user.getInt("age") + " " + getString(R.string.years);
        // A missing lat or lon reaches calcDistance as NaN from optDouble; the distance is added
        // only when calcDistance returns non-null.
        final Integer distance = LocationUtil.calcDistance(this, user.optDouble("lat"), user.optDouble("lon"));
        if (distance != null) {
          row += ", " + getString(R.string.distance, distance);
        }
        adapter.add(row);
      }
    } catch (JSONException e) {
      BugSenseHandler.sendException(e);
    }
    setListAdapter(adapter);
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    final Intent intent = new Intent(this, S6ImageView.class);
    intent.putExtra(S6ImageView.PARA_USER_JSON, users.optJSONObject(position).toString());
    startActivity(intent);
  }

}
