/*
 * Connects the location setup screen to its layout: after the base binding runs, it looks up the
 * four place switches and stores them on the activity, then attaches a click listener to the next
 * button that calls onNextFabClick. Every lookup is required, so a missing view stops
 * construction.
 */
package com.garnoren.rex.ui.activities.onboarding;

import android.view.View;
import android.widget.Switch;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;

public class RecommendationLocationsSetupActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RecommendationLocationsSetupActivity target;

  private View nextFabView;

  public RecommendationLocationsSetupActivity_ViewBinding(final RecommendationLocationsSetupActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.waterlooSwitch = Utils.findRequiredViewAsType(source, R.id.waterlooSwitch, "field 'waterlooSwitch'", Switch.class);
    target.torontoSwitch = Utils.findRequiredViewAsType(source, R.id.torontoSwitch, "field 'torontoSwitch'", Switch.class);
    target.mississaugaSwitch = Utils.findRequiredViewAsType(source, R.id.mississaugaSwitch, "field 'mississaugaSwitch'", Switch.class);
    target.kitchenerSwitch = Utils.findRequiredViewAsType(source, R.id.kitchenerSwitch, "field 'kitchenerSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.nextFab, "method 'onNextFabClick'");
    nextFabView = view;
    // DebouncingOnClickListener ignores a tap that arrives while an earlier one is still being
    // handled, so quick double taps do not start two uploads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextFabClick(v);
      }
    });
  }
}
