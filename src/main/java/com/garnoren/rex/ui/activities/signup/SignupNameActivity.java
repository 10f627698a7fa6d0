/*
 * First signup screen: it collects the user's name into a new SignUpRequest that already carries
 * the email given to newIntent, then hands that request to SignupEmailActivity. The request and
 * the typed name survive recreation through the saved-state bundle. Leaving by either the back
 * button or the system back first goes through a yes/no dialog.
 */
package com.garnoren.rex.ui.activities.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.material.textfield.TextInputLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.api.models.session.SignUpRequest;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.utils.DialogUtils;

public class SignupNameActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = SignupNameActivity.class.getSimpleName();

	@BindView(R.id.nameEditText)
	public EditText nameEditText;

	@BindView(R.id.nameTextInputLayout)
	public TextInputLayout nameTextInputLayout;

	private SignUpRequest signupInfo;

	/**
	 * Starts the flow with only the email set on the new request; the name is set here, and the
	 * password is set on the password screen.
	 */
	public static Intent newIntent(Context context, String email) {
		SignUpRequest signUpRequest = new SignUpRequest();
		signUpRequest.setEmail(email);

		Bundle args = new Bundle();
		args.putParcelable("arg_signup", signUpRequest);

		Intent intent = new Intent(context, SignupNameActivity.class);
		intent.putExtras(args);

		return intent;
	}

	public static void start(Context context, String email) {
		context.startActivity(newIntent(context, email));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		signupInfo = (SignUpRequest) getParcelableArg("arg_signup");
		// Pre-fills any name the request already carries.
		nameEditText.setText(signupInfo.getName());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("arg_signup", signupInfo);
		outState.putString("arg_name", nameEditText.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			signupInfo = savedInstanceState.getParcelable("arg_signup");
			// Runs after onCreate, so the saved text replaces the value pre-filled from the
			// request.
			nameEditText.setText(savedInstanceState.getString("arg_name"));
		}
	}

	@OnClick(R.id.backImageButton)
	public void onBackImageButtonClick(View view) {
		// The yes action finishes this activity, and the no action only closes the dialog.
		DialogUtils.showYesNoDialog(this, R.string.label_cancel_account_signup, R.string.label_cancel_account_signup_msg,
				(dialog, which) -> {
					finish();
				}, (dialog, which) -> {
					dialog.dismiss();
				}
		);
	}

	@Override
	public void onBackPressed() {
		DialogUtils.showYesNoDialog(this, R.string.label_cancel_account_signup, R.string.label_cancel_account_signup_msg,
				(dialog, which) -> {
					// super.onBackPressed runs from inside the dialog's listener, so the system
					// back waits until the user confirms.
					super.onBackPressed();
				}, (dialog, which) -> {
					dialog.dismiss();
				}
		);
	}

	@OnEditorAction(R.id.nameEditText)
	public boolean onEditorAction(EditText view, int actionId, KeyEvent keyEvent) {
		switch (actionId) {
			case R.integer.continue_button_id:
				onNextFabClick(view);
				return true;

			case EditorInfo.IME_ACTION_UNSPECIFIED:
			case EditorInfo.IME_ACTION_NEXT:
			case EditorInfo.IME_ACTION_DONE:
				// A hardware Enter reports both its key down and its key up; only the down goes on.
				if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
					onNextFabClick(view);
				return true;
		}

		return false;
	}

	@OnClick(R.id.nextFab)
	public void onNextFabClick(View view) {
		// Clears any earlier error first, so a corrected name does not keep the old message.
		nameTextInputLayout.setError(null);

		// Trimmed so that a name of only spaces counts as empty; "  Ann " is stored as "Ann".
		String name = nameEditText.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			nameTextInputLayout.setError(getString(R.string.label_enter_your_name));
			nameEditText.requestFocus();
			return;
		}

		signupInfo.setName(name);

		// The request passed on carries the email from newIntent and this name.
		SignupEmailActivity.start(this, signupInfo);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_signup_name;
	}
}
