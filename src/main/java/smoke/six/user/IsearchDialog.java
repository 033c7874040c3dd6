/*
 * Edits the user's search settings, partner gender and age range, in a dialog that Back cannot
 * close. init fills the fields from UserPrefStore and derives a default range from the user's own
 * age. onClick checks and saves the entries. When the range is complete, it adds and broadcasts a
 * contact request if none is open, starts UpdateUserService and dismisses.
 */
package smoke.six.user;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import smoke.six.R;
import smoke.six.service.ServiceReceiver;
import smoke.six.util.UserUtil;

public class IsearchDialog extends Dialog implements View.OnClickListener {

	private TextView fromView;

	private TextView toView;

	private RadioButton female;

	private RadioButton male;

	private RadioButton same;
		
	public IsearchDialog(Context context) {
		super(context);
		setContentView(R.layout.i_search_dialog);
		setTitle(R.string.i_search);

		female = (RadioButton) findViewById(R.id.searchFemale);
		male = (RadioButton) findViewById(R.id.searchMale);
		same = (RadioButton) findViewById(R.id.same);

		fromView = (TextView) findViewById(R.id.from);
		toView = (TextView) findViewById(R.id.to);

		init(context);

		Button okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
	}

	public void init(Context context) {

		UserPrefStore userPrefStore = UserPrefStore.getInstance();

		int age = userPrefStore.readAge(context);

		int from = userPrefStore.readFrom(context);
		// A bound of 0 counts as unset and gets a default ten years around the user's age, with
		// the lower bound floored at 16. Age 20 gives 16 to 30; age 30 gives 20 to 40.
		if (from == 0) {
			from = Math.max(age - 10,16);
		}
		fromView.setText(Integer.toString(from));

		int to = userPrefStore.readTo(context);
		if (to == 0) {
			to = age + 10;
		}
		toView.setText(Integer.toString(to));

		String searchGenderStr = userPrefStore.readSearchGender(context);
		if (searchGenderStr != null && searchGenderStr.length() > 0) {
			Gender filterGender = Gender.valueOf(searchGenderStr);
			if (filterGender == Gender.FEMALE) {
				female.setChecked(true);
			} else if (filterGender == Gender.MALE) {
				male.setChecked(true);
			}
		} else {
			same.setChecked(true);
		}
	}

	public void onClick(View v) {
		UserPrefStore userPrefStore = UserPrefStore.getInstance();

		Gender gender = null;
		if (female.isChecked()) {
			gender = Gender.FEMALE;
		} else if (male.isChecked()) {
			gender = Gender.MALE;
		}
		// The search gender is stored before any validation, so it is saved even when the age
		// check below returns early.
		userPrefStore.updateSearchGender(getContext(), gender != null ? gender
				.toString() : null);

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
			// A reversed range is swapped, so entering 40 and 25 gives 25 to 40. After this, from
			// is the smaller bound.
			if (from > to) {
				int help = from;
				from = to;
				to = help;
			}
		}

		// A missing, unparsable or under-16 lower bound stops here, before either bound is saved.
		if(from == null || from < 16){
			Toast.makeText(getContext(), R.string.ageLimit,
					Toast.LENGTH_SHORT).show();
			return;
		}
		else{
			if (from != null) {
				userPrefStore.updateFrom(getContext(), from);
			}
			if (to != null) {
				userPrefStore.updateTo(getContext(), to);
			}
		}
		// to can still be null here if its field was empty or invalid. In that case from has been
		// saved, but the incomplete toast is shown.
		if (from != null && to != null) {
			int openRequests = userPrefStore.readOpenContactRequests(getContext());
			// A request is added only when none is open, so pressing OK repeatedly does not stack
			// requests.
			if(openRequests==0){
				userPrefStore.addContactRequest(getContext());
				UserUtil.broadcastOpenContactRequests(getContext());
			}			
			ServiceReceiver.startAlarmService(getContext(), UpdateUserService.class);
			dismiss();
		} else {
			Toast.makeText(getContext(), R.string.doComplete,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The empty override ignores Back.
	 */
	@Override
	public void onBackPressed() {
		//dont allow back
	}

}
