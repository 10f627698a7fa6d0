/*
 * Binds RecommendationLocationsActivity's views and click handlers. Each required view is looked
 * up under the given root, cast, and assigned to the target's public fields. The add button and
 * the back button get debounced listeners that call onFabClick and onBackImageButtonClick. The
 * description strings name the field or method in the error that is raised when a required view is
 * missing.
 */
package com.garnoren.rex.ui.activities.tools;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class RecommendationLocationsActivity_ViewBinding extends BaseActivity_ViewBinding {
    private RecommendationLocationsActivity target;

    /**
     * References to the two views that this binding sets click listeners on.
     */
    private View addFabView;
    private View backButtonView;

    public RecommendationLocationsActivity_ViewBinding(RecommendationLocationsActivity target, View view) {
        super(target, view);

        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.messageTextView = Utils.findRequiredViewAsType(view, R.id.messageTextView, "field 'messageTextView'", TextView.class);
        target.backTextView = Utils.findRequiredViewAsType(view, R.id.backTextView, "field 'backTextView'", TextView.class);

        // One lookup serves both the addFab field and its click handler, so the description names
        // both.
        View fabView = Utils.findRequiredView(view, R.id.addFab, "field 'addFab' and method 'onFabClick'");
        target.addFab = Utils.castView(fabView, R.id.addFab, "field 'addFab'", FloatingActionButton.class);
        addFabView = target.addFab;
        // DebouncingOnClickListener calls doClick on a click, which forwards to the activity handler.
        addFabView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFabClick(clickedView);
            }
        });

        // The back button gets no field on the activity, only a click handler.
        backButtonView = Utils.findRequiredView(view, R.id.backImageButton, "method 'onBackImageButtonClick'");
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackImageButtonClick(clickedView);
            }
        });
    }

}
