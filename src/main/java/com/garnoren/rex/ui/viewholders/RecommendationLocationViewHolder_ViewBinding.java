/*
 * Connects the holder to its layout: the constructor looks up the two text views and the delete
 * button by id, assigns the text views onto the holder's fields and routes button clicks to
 * onDeleteButtonClick. unbind clears those references and the click listener, and it works once; a
 * second call throws IllegalStateException.
 */
package com.garnoren.rex.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

public class RecommendationLocationViewHolder_ViewBinding implements Unbinder {

    private RecommendationLocationViewHolder target;

    private View deleteButton;

    public RecommendationLocationViewHolder_ViewBinding(final RecommendationLocationViewHolder target, View view) {
        this.target = target;

        target.locationNameTextView = Utils.findRequiredViewAsType(view, R.id.locationName, "field 'locationNameTextView'", TextView.class);
        target.locationAddressTextView = Utils.findRequiredViewAsType(view, R.id.locationAddress, "field 'locationAddressTextView'", TextView.class);
        // The button is kept in a field so unbind can detach its listener later.
        deleteButton = Utils.findRequiredView(view, R.id.deleteButton, "method 'onDeleteButtonClick'");

        // ButterKnife's debouncing listener drops taps that arrive before the previous tap has
        // been handled, so one burst of taps opens one dialog.
        deleteButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteButtonClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        RecommendationLocationViewHolder target = this.target;
        // target is nulled on the first unbind, which is how a repeated unbind is detected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.locationNameTextView = null;
        target.locationAddressTextView = null;

        deleteButton.setOnClickListener(null);
        deleteButton = null;
    }


}
