/*
 * Shows the settings screen: a list of options that open other screens or web pages, a
 * mute-notifications switch tied to app preferences, and a sign-out flow. Item clicks map through
 * the adapter's option ids rather than list positions. Sign-out asks for confirmation, shows a
 * blocking progress dialog while app data is cleared, then opens login and closes the hosting
 * activity. When the create-event screen returns OK, a snackbar confirms the new event.
 */
package com.garnoren.rex.ui.activities.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.garnoren.rex.AppPreferences;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.accounts.EditAccountActivity;
import com.garnoren.rex.ui.activities.events.CreateEventActivity;
import com.garnoren.rex.ui.activities.events.EventInterestsActivity;
import com.garnoren.rex.ui.activities.login.LoginActivity;
import com.garnoren.rex.ui.activities.main.settings.SettingsListViewAdapter;
import com.garnoren.rex.ui.activities.tools.RecommendationLocationsActivity;
import com.garnoren.rex.ui.dialogs.BaseFragment;
import com.garnoren.rex.ui.dialogs.ProgressDialogFragment;
import com.garnoren.rex.utils.AppDataCleaner;
import com.garnoren.rex.utils.AppUtils;

public class SettingsFragment extends BaseFragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    @BindView(R.id.settingsListView)
    public ListView settingsListView;
    @BindView(R.id.muteSwitch)
    public Switch muteSwitch;

    /**
     * Held between onSignOutConfirmed and signOut so the cleaner's callback can dismiss it.
     */
    private ProgressDialogFragment progressDialog;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() { return R.layout.fragment_settings; }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getContext() != null) {
            // The switch starts from the stored preference, with false passed as the fallback.
            muteSwitch.setChecked(AppPreferences.getMuteNotifications(getContext(), false));
        }

        SettingsListViewAdapter adapter = new SettingsListViewAdapter(getContext());
        settingsListView.setAdapter(adapter);
        settingsListView.setOnItemClickListener(this::onSettingItemClick);
    }

    private void onSettingItemClick(AdapterView parent, View view, int position, long id) {
        // Dispatch uses the option id stored in each item's pair, not the row position, so
        // reordering rows does not change what they do; ids with no case below, such as 3 and 6,
        // do nothing.
        int optionId = SettingsListViewAdapter.items.get(position).first;

        switch (optionId) {
            case 0: {
                EditAccountActivity.start(getContext());
                break;
            }

            case 1: {
                EventInterestsActivity.start(getContext());
                break;
            }

            case 2: {
                RecommendationLocationsActivity.start(getContext());
                break;
            }

            case 4: {
                AppUtils.openUrl(getContext(), "https://app.example/legal/terms");
                break;
            }

            case 5: {
                AppUtils.openUrl(getContext(), "https://app.example/legal/privacy");
                break;
            }

            case 7: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.label_sign_out_from_account);
                // Cancelling only dismisses the dialog; confirming starts the sign-out.
                builder.setNegativeButton(android.R.string.cancel, SettingsFragment::onSignOutCancelled);
                builder.setPositiveButton(R.string.label_sign_out, this::onSignOutConfirmed);
                builder.setCancelable(true);
                builder.show();
                break;
            }

            case 8: {
                CreateEventActivity.startCreate(this);
                break;
            }

            default: {
                // do nothing
            }
        }
    }
    private static void onSignOutCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onSignOutConfirmed(DialogInterface dialog, int which) {
        progressDialog = new ProgressDialogFragment();
        // Not cancelable, so the user cannot dismiss it while data is being cleared.
        progressDialog.setCancelable(false);
        progressDialog.show(getChildFragmentManager(), "progressDialog");

        // signOut is handed to the cleaner as the callback that finishes sign-out once clearAll
        // has been started.
        new AppDataCleaner(getContext(), this::signOut).clearAll();
    }

    private void signOut() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Opens login before finishing the host activity, and skips the finish when the fragment
        // is no longer attached.
        LoginActivity.start(getContext());

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnCheckedChanged
    public void onMuteSwitchCheckedChanged(CompoundButton v, boolean checked) {
        // Writes only when the new state differs from the stored one, so setting the switch to the
        // stored value does not rewrite the preference.
        if (getContext() != null && checked != AppPreferences.getMuteNotifications(getContext(), false)) {
            AppPreferences.setMuteNotifications(getContext(), checked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the create-event screen, started by option 8, shows the
        // confirmation.
        if (resultCode == Activity.RESULT_OK && requestCode == CreateEventActivity.CREATE_EVENT) {
            showInfoSnackbar(R.string.label_event_created, 0);
        }
    }
}
