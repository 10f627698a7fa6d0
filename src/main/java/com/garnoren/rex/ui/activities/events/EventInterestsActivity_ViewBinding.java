/*
 * Connects the activity's layout to its fields and click handlers. Each view is looked up in
 * source by id and assigned to the matching public field of the activity, and each button gets a
 * click listener that forwards to the activity's handler. The source view must hold every one of
 * these ids, because findRequiredView fails with the given description when an id is missing.
 */
package com.garnoren.rex.ui.activities.events;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class EventInterestsActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Kept so that the listeners, created once here, can call back into the activity.
     */
    private EventInterestsActivity target;
    /**
     * References to the clicked views, held for the life of the binding.
     */
    private View notInterestedImageButtonView;
    private View interestedImageButtonView;
    private View backImageButtonView;
    private View infoImageButtonView;

    public EventInterestsActivity_ViewBinding(EventInterestsActivity targetActivity, View source) {
        super(targetActivity, source);

        target = targetActivity;

        // eventGridLayout is bound as a plain View. The two layouts are cast to RelativeLayout,
        // and the lookup fails if the inflated view has a different type.
        targetActivity.eventGridLayout = Utils.findRequiredView(source, R.id.eventGridLayout, "field 'eventGridLayout'");
        targetActivity.eventActionsRelativeLayout = Utils.findRequiredViewAsType(source, R.id.eventActionsRelativeLayout, "field 'eventActionsRelativeLayout'", RelativeLayout.class);
        targetActivity.messageRelativeLayout = Utils.findRequiredViewAsType(source, R.id.messageRelativeLayout, "field 'messageRelativeLayout'", RelativeLayout.class);

        View view = Utils.findRequiredView(source, R.id.notInterestedImageButton, "field 'notInterestedImageButton' and method 'onNotInterestedImageButtonClick'");
        targetActivity.notInterestedImageButton = Utils.castView(view, R.id.notInterestedImageButton, "field 'notInterestedImageButton'", ImageButton.class);
        notInterestedImageButtonView = view;
        // DebouncingOnClickListener drops a click that arrives before the previous one has been
        // handled, so a fast double tap does not skip an extra card.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNotInterestedImageButtonClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.interestedImageButton, "field 'interestedImageButton' and method 'onInterestedImageButtonClick'");
        targetActivity.interestedImageButton = Utils.castView(view, R.id.interestedImageButton, "field 'interestedImageButton'", ImageButton.class);
        interestedImageButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onInterestedImageButtonClick(v);
            }
        });

        // The back and info buttons have no field in the activity, only handlers, so only the
        // listener is attached.
        view = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
        backImageButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackImageButtonClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.infoImageButton, "method 'onInfoImageButtonClick'");
        infoImageButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onInfoImageButtonClick(v);
            }
        });
    }
}
