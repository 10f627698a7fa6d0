/*
 * Fills the account header row with the photo, display name and bio of an Account and, when that
 * account's id equals SessionManager's current account id, shows a change-photo icon and lets taps
 * on the photo or icon open the edit-account screen. ButterKnife binds the annotated views and the
 * click method in the constructor, and bind stores the account id that the click handler later
 * compares.
 */
package com.garnoren.rex.ui.activities.accounts.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.ui.activities.accounts.EditAccountActivity;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;
import com.garnoren.rex.utils.ImageUtils;

import io.realm.RealmObject;

public class AccountInfoViewHolder extends BaseViewHolder<Account> {
    private static final String TAG = AccountInfoViewHolder.class.getSimpleName();

    private Account account;
    /**
     * Set in bind and read by onProfilePictureClick; it stays 0 until the first bind with a valid
     * account.
     */
    private long accountId;

    @BindView(R.id.simpleDraweeView)
    public SimpleDraweeView simpleDraweeView;

    @BindView(R.id.changeProfilePhotoImageView)
    public ImageView changeProfilePhotoImageView;

    @BindView(R.id.nameTextView)
    public TextView nameTextView;

    @BindView(R.id.bioTextView)
    public TextView bioTextView;

    public AccountInfoViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Account account) {
        this.account = account;
        // With an invalid account nothing is updated, so the views and accountId keep whatever an
        // earlier bind left in them.
        if (!RealmObject.isValid(this.account)) {
            return;
        }
        this.accountId = account.getAccountId();
        ImageUtils.loadImage(this.account.getMedia(), this.simpleDraweeView, 1, 0);
        this.nameTextView.setText(this.account.getDisplayName());
        this.bioTextView.setText(this.account.getBio());

        if (accountId == SessionManager.getAccountId()) {
            this.changeProfilePhotoImageView.setVisibility(View.VISIBLE);
        } else {
            this.changeProfilePhotoImageView.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.simpleDraweeView, R.id.changeProfilePhotoImageView})
    public void onProfilePictureClick(View view) {
        // Taps on any other account's header do nothing.
        if (accountId == SessionManager.getAccountId()) {
            // open edit account screen
            EditAccountActivity.start(view.getContext());
        }
    }
}
