/*
 * Last signup screen: it shows the terms text, and the sign-up button runs three AccountsService
 * calls in turn: signUp, then login with the same email and password, then getAccountInfo. Each
 * call starts from the previous call's success callback, and any failure ends the chain. A failed
 * signUp keeps the user here with a connectivity error, while a failed login or profile load sends
 * them to LoginActivity. A non-cancelable progress dialog covers the whole chain. On full success
 * the account goes into SessionManager and Realm, and RecommendationLocationsSetupActivity starts.
 */
package com.garnoren.rex.ui.activities.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.models.session.AuthToken;
import com.garnoren.rex.api.models.session.LoginRequest;
import com.garnoren.rex.api.models.session.SignUpRequest;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.activities.login.LoginActivity;
import com.garnoren.rex.ui.activities.onboarding.RecommendationLocationsSetupActivity;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.AppUtils;

import io.realm.Realm;

import retrofit2.Response;

public class SignupFinishActivity extends BaseActivity implements ApiCallback<Void> {
	private static final String TAG = SignupFinishActivity.class.getSimpleName();

	@BindView(R.id.detailsTextView)
	public TextView detailsTextView;

	/**
	 * Non-null only while the dialog is shown; every path that ends the chain, and onPause,
	 * dismisses it and resets it to null.
	 */
	private ProgressDialogFragment progressDialog;

	private SignUpRequest signupInfo;

	public static Intent newIntent(Context context, SignUpRequest signupInfo) {
		Bundle args = new Bundle();
		args.putParcelable("arg_signup", signupInfo);

		Intent intent = new Intent(context, SignupFinishActivity.class);
		intent.putExtras(args);

		return intent;
	}

	public static void start(Context context, SignUpRequest signupInfo) {
		context.startActivity(newIntent(context, signupInfo));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		signupInfo = (SignUpRequest) getParcelableArg("arg_signup");

		if (signupInfo == null) {
			throw new IllegalArgumentException("No signup info found.");
		}

		// The terms label is parsed as HTML, and LinkMovementMethod makes the links in it respond
		// to taps.
		detailsTextView.setText(AppUtils.fromHtml(getString(R.string.label_signup_terms_privacy)));
		detailsTextView.setClickable(true);
		detailsTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the request is saved, since this screen has no input of its own.
		outState.putParcelable("arg_signup", signupInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			signupInfo = savedInstanceState.getParcelable("arg_signup");
		}
	}

	@OnClick(R.id.backImageButton)
	public void onBackImageButtonClick(View view) {
		finish();
	}

	@OnClick(R.id.signUpButton)
	public void onSignupButtonClick(View view) {
		progressDialog = new ProgressDialogFragment();
		progressDialog.setCancelable(false);
		progressDialog.show(getSupportFragmentManager(), "progressDialog");

		AccountsService.signUp(this, signupInfo, this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// If the activity pauses mid-chain the dialog is dismissed now, and the null checks in the
		// callbacks then skip dismissing it again.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// Logs in with the credentials that were just registered
	private void registerUser() {
		AccountsService.login(this, new LoginRequest(signupInfo.getEmail(), signupInfo.getPassword()), new ApiCallback<AuthToken>() {
			@Override
			public void onSuccess(final Response<AuthToken> response) {
				SessionManager.updateTokens(SignupFinishActivity.this, response.body());
				loadUserProfile();
			}

			@Override
			public void onFailure(SentireApiException exception, final Response<AuthToken> response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				logApiError(TAG, response, exception);

				// registerUser runs only after signUp succeeded, so the account exists and the
				// user continues from the login screen.
				LoginActivity.start(SignupFinishActivity.this);

				finish();
			}
		});
	}

	private void loadUserProfile() {
		AccountsService.getAccountInfo(this, new ApiCallback<Account>() {
			@Override
			public void onSuccess(final Response<Account> response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				SessionManager.setAccount(response.body());
				SessionManager.saveSession(SignupFinishActivity.this);

				// try-with-resources closes the Realm instance on both paths, and the account row
				// is written in a single transaction.
				try (Realm realm = Realm.getDefaultInstance()) {
					realm.beginTransaction();
					realm.insertOrUpdate(response.body());
					realm.commitTransaction();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());

					AppUtils.reportException(e);

					// If the local save fails, the session stored just above is logged out and the
					// activity closes without starting onboarding.
					SessionManager.logout(SignupFinishActivity.this);

					finish();

					return;
				}

				RecommendationLocationsSetupActivity.start(SignupFinishActivity.this);

				finish();
			}

			@Override
			public void onFailure(SentireApiException exception, final Response<Account> response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				Log.e(TAG, exception.getMessage());

				// Tokens from the login were already stored, so the session is logged out before
				// returning to the login screen.
				SessionManager.logout(SignupFinishActivity.this);

				AppUtils.reportException(exception);

				LoginActivity.start(SignupFinishActivity.this);

				finish();
			}
		});
	}

	@Override
	public void onSuccess(final Response<Void> response) {
		registerUser();
	}

	@Override
	public void onFailure(SentireApiException exception, final Response<Void> response) {
		// Any signUp failure shows the connectivity error, and the user can press the button
		// again.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		showConnectivityError();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_signup_finish;
	}
}
