/*
 * Holds the no-events placeholder row; it binds no data, hence its Void type.
 */
package com.garnoren.rex.ui.activities.accounts.viewholders;

import android.view.View;

import com.garnoren.rex.ui.viewholders.BaseViewHolder;

public class AccountNoEventViewHolder extends BaseViewHolder<Void> {
    public AccountNoEventViewHolder(View itemView) {
        super(itemView);
    }
}
