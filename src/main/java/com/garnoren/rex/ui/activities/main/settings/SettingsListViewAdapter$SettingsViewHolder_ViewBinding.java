/*
 * Connects a settings row holder to its layout: the constructor looks up the text and image views
 * by id and stores them on the holder, and unbind clears those fields again. Each lookup is
 * required, so a missing view fails at construction.
 */
package com.garnoren.rex.ui.activities.main.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnoren.rex.R;

public class SettingsListViewAdapter$SettingsViewHolder_ViewBinding implements Unbinder {
  private SettingsListViewAdapter.SettingsViewHolder target;

  public SettingsListViewAdapter$SettingsViewHolder_ViewBinding(
      SettingsListViewAdapter.SettingsViewHolder target, View source) {
    this.target = target;

    target.settingsTextView = Utils.findRequiredViewAsType(source, R.id.settingsTextView, "field 'settingsTextView'", TextView.class);
    target.settingsImageView = Utils.findRequiredViewAsType(source, R.id.settingsImageView, "field 'settingsImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingsListViewAdapter.SettingsViewHolder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingsTextView = null;
    target.settingsImageView = null;
  }
}
