/*
 * Collects the user's own gender, age and name in a dialog that Back cannot close. The constructor
 * prefills the fields from UserPrefStore. onClick writes back each field that holds a valid value.
 * Only when all three are present and the age is at least 16 does it start UpdateUserService and
 * dismiss; otherwise a toast appears and the dialog stays open.
 */
package smoke.six.user;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import smoke.six.R;
import smoke.six.service.ServiceReceiver;

public class IamDialog extends Dialog implements View.OnClickListener {

	private EditText ageView;

	private EditText nameView;

	private RadioButton female;

	private RadioButton male;

	private Context context;
	
	public IamDialog(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.i_am_dialog);
		setTitle(R.string.i_am);

		female = (RadioButton) findViewById(R.id.female);
		male = (RadioButton) findViewById(R.id.male);

		ageView = (EditText) findViewById(R.id.age);
		nameView = (EditText) findViewById(R.id.name);
		// Rejects a whole inserted chunk if any character in it is not a letter or digit.
		// Returning "" drops the insertion and returning null keeps it, so pasting "ab-c" inserts
		// nothing. Non-ASCII letters pass.
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};
		nameView.setFilters(new InputFilter[] { filter });

		UserPrefStore userPrefStore = UserPrefStore.getInstance();

		int age = userPrefStore.readAge(context);
		// A stored age of 0 counts as unset and leaves the field empty.
		if (age != 0) {
			ageView.setText(Integer.toString(age));
		}
		
		String name = userPrefStore.readName(context);
		// Without a saved name, the text before the first "@" of the saved mail address is offered
		// as the name.
		if (name == null || name.length() == 0) {
			String mail = userPrefStore.readMail(context);
			if (mail != null && mail.length() > 0) {
				name = mail.split("@")[0];
			}
		}
		if (name != null && name.length() != 0) {
			nameView.setText(name);
		}

		String genderStr = userPrefStore.readGender(context);
		if (genderStr != null && genderStr.length() > 0) {
			// valueOf throws IllegalArgumentException for any string that is not exactly an enum
			// name.
			Gender gender = Gender.valueOf(genderStr);
			if (gender == Gender.FEMALE) {
				female.setChecked(true);
			} else if (gender == Gender.MALE) {
				male.setChecked(true);
			}
		}
		
		Button okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		UserPrefStore userPrefStore = UserPrefStore.getInstance();

		Gender gender = null;
		if (female.isChecked()) {
			gender = Gender.FEMALE;
		} else if (male.isChecked()) {
			gender = Gender.MALE;
		}
		// Each field is saved on its own, so a partial entry is kept even when the dialog refuses
		// to close.
		if (gender != null) {
			userPrefStore.updateGender(getContext(), gender.toString());
		}

		Integer age = null;
		String ageStr = ageView.getText().toString();
		if (ageStr != null && ageStr.length() > 0) {
			try {
				// Non-numeric or overflowing input leaves age null, which later counts as
				// incomplete.
				age = Integer.parseInt(ageStr);
			}
			catch (NumberFormatException e) {
			}
		}

		if(age!=null){
			userPrefStore.updateAge(getContext(), age);
		}

		String name = nameView.getText().toString();
		if (name != null && name.length()>0) {
			userPrefStore.updateName(getContext(), name);
		}
		else{
			name = null;
		}
		
		if (gender != null && age != null && name != null && name.length() > 0) {
			// Users under 16 only see the age-limit toast. Their values are already saved, but the
			// update service is not started.
			if(age < 16){
				Toast.makeText(context, R.string.ageLimit, Toast.LENGTH_LONG).show();
			}
			else{
				ServiceReceiver.startAlarmService(getContext(), UpdateUserService.class);
				dismiss();
			}
		} else {
			Toast.makeText(getContext(), R.string.doComplete, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * The empty override keeps the dialog open on Back, so a complete OK is the only way out.
	 */
	@Override
	public void onBackPressed() {
		//dont allow back
	}
}
