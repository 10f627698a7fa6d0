/*
 * Binds SettingsFragment's list view and mute switch from the inflated layout and forwards switch
 * changes to onMuteSwitchCheckedChanged; unbind clears the fields and the listener and may be
 * called only once.
 */
package com.garnoren.rex.ui.activities.main;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View muteSwitchView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    target.settingsListView = Utils.findRequiredViewAsType(source, R.id.settingsListView, "field 'settingsListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.muteSwitch, "field 'muteSwitch' and method 'onMuteSwitchCheckedChanged'");
    target.muteSwitch = Utils.castView(view, R.id.muteSwitch, "field 'muteSwitch'", Switch.class);
    // Kept so unbind can remove the listener after the fragment's field has been cleared; switch
    // changes reach the fragment directly, with no debouncing.
    muteSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onMuteSwitchCheckedChanged(button, isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // Throws if called again after the bindings are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingsListView = null;
    target.muteSwitch = null;

    ((CompoundButton) muteSwitchView).setOnCheckedChangeListener(null);
    muteSwitchView = null;
  }
}
