/*
 * Wires the EventActivity layout to the activity: after the base binding, it assigns the
 * swipe-refresh layout, event layout, RecyclerView and bottom bar as plain fields, and binds five
 * buttons as fields that also forward debounced clicks to their handlers. The back button is bound
 * for its click alone, with no field on the activity. Each clicked view is kept in a field of this
 * class.
 */
package com.garnoren.rex.ui.activities.events;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.BaseActivity_ViewBinding;
import com.garnoren.rex.ui.views.ExtendedButton;

public class EventActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EventActivity target;

  private View viewEditButton;

  private View viewCalendarImageButton;

  private View viewSaveExtendedButton;

  private View viewInterestImageButton;

  private View viewAttendExtendedButton;

  private View viewBackImageButton;

  public EventActivity_ViewBinding(final EventActivity target, View source) {
    // The base binding runs first on the same source view.
    super(target, source);

    this.target = target;

    View view;
    // Fields only, with no listeners; each lookup fails if the id is missing from the layout or
    // the view has another type.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.eventRelativeLayout = Utils.findRequiredViewAsType(source, R.id.eventRelativeLayout, "field 'eventRelativeLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.editButton, "field 'editButton' and method 'onEditButtonClick'");
    target.editButton = Utils.castView(view, R.id.editButton, "field 'editButton'", Button.class);
    viewEditButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendarImageButton, "field 'calendarImageButton' and method 'onCalendarImageButtonClick'");
    target.calendarImageButton = Utils.castView(view, R.id.calendarImageButton, "field 'calendarImageButton'", ImageButton.class);
    viewCalendarImageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCalendarImageButtonClick(v);
      }
    });
    target.eventBottomLinearLayout = Utils.findRequiredViewAsType(source, R.id.eventBottomLinearLayout, "field 'eventBottomLinearLayout'", LinearLayout.class);
    // The save and attend buttons are cast to the custom ExtendedButton class, so the layout must
    // use that class for these ids.
    view = Utils.findRequiredView(source, R.id.saveExtendedButton, "field 'saveExtendedButton' and method 'onSaveButtonClick'");
    target.saveExtendedButton = Utils.castView(view, R.id.saveExtendedButton, "field 'saveExtendedButton'", ExtendedButton.class);
    viewSaveExtendedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveButtonClick(v);
      }
    });
    // The handler name differs from the field name: taps go to onInterestedImageButtonClick.
    view = Utils.findRequiredView(source, R.id.interestImageButton, "field 'interestImageButton' and method 'onInterestedImageButtonClick'");
    target.interestImageButton = Utils.castView(view, R.id.interestImageButton, "field 'interestImageButton'", ImageButton.class);
    viewInterestImageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInterestedImageButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.attendExtendedButton, "field 'attendExtendedButton' and method 'onAttendButtonClick'");
    target.attendExtendedButton = Utils.castView(view, R.id.attendExtendedButton, "field 'attendExtendedButton'", ExtendedButton.class);
    viewAttendExtendedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttendButtonClick(v);
      }
    });
    // The activity keeps no field for the back button; only its click is wired.
    view = Utils.findRequiredView(source, R.id.backImageButton, "method 'onBackImageButtonClick'");
    viewBackImageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackImageButtonClick(v);
      }
    });
  }
}
