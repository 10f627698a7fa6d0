/*
 * Third signup screen: it takes the password, checks it with AppUtils.isValidPassword, stores it
 * in the shared SignUpRequest, and opens SignupFinishActivity. The request arrives under
 * "arg_signup" and, together with the typed text, survives recreation through the saved-state
 * bundle. Keyboard actions and the Next button both lead to onNextFabClick.
 */
package com.garnoren.rex.ui.activities.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.garnoren.rex.utils.AppUtils;

public class SignupPasswordActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = SignupPasswordActivity.class.getSimpleName();

	@BindView(R.id.passwordEditText)
	public EditText passwordEditText;

	@BindView(R.id.passwordTextInputLayout)
	public TextInputLayout passwordTextInputLayout;

	private SignUpRequest signupInfo;

	public static Intent newIntent(Context context, SignUpRequest signupInfo) {
		Bundle args = new Bundle();
		args.putParcelable("arg_signup", signupInfo);

		Intent intent = new Intent(context, SignupPasswordActivity.class);
		intent.putExtras(args);

		return intent;
	}

	public static void start(Context context, SignUpRequest signupInfo) {
		context.startActivity(newIntent(context, signupInfo));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing request stops creation with an exception, as there is nothing to pass on.
		signupInfo = (SignUpRequest) getParcelableArg("arg_signup");

		if (signupInfo == null) {
			throw new IllegalArgumentException("No signup info found.");
		}

		// Pre-fills any password the request already holds.
		passwordEditText.setText(signupInfo.getPassword());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("arg_signup", signupInfo);
		outState.putString("arg_password", passwordEditText.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			signupInfo = savedInstanceState.getParcelable("arg_signup");
			// Runs after onCreate, so the saved text replaces the value taken from the request.
			passwordEditText.setText(savedInstanceState.getString("arg_password"));
		}
	}

	@OnClick(R.id.backImageButton)
	public void onBackImageButtonClick(View view) {
		finish();
	}

	@OnEditorAction(R.id.passwordEditText)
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
		// Clears the previous error so that only the outcome of this check is shown.
		passwordTextInputLayout.setError(null);

		// Not trimmed, so leading and trailing spaces count as part of the password.
		String password = passwordEditText.getText().toString();

		if (!AppUtils.isValidPassword(password)) {
			// The message is formatted with the value 6; on failure nothing is stored and no
			// screen opens.
			passwordTextInputLayout.setError(String.format(getString(R.string.label_error_invalid_password_length), 6));
			return;
		}

		// Set before the finish screen starts, because that screen reads both email and password
		// from this request for signUp and the follow-up login.
		signupInfo.setPassword(password);

		SignupFinishActivity.start(this, signupInfo);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_signup_password;
	}
}
