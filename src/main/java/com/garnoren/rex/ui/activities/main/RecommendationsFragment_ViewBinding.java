/*
 * Connects RecommendationsFragment's annotated fields to views in the inflated layout and routes
 * scroll-up button clicks to onScrollUpFabClick; unbind reverses both and may be called only once.
 */
package com.garnoren.rex.ui.activities.main;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnoren.rex.R;

public class RecommendationsFragment_ViewBinding implements Unbinder {
  private RecommendationsFragment target;

  private View scrollUpFabView;

  public RecommendationsFragment_ViewBinding(final RecommendationsFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.eventsRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.noEventsRelativeLayout = Utils.findRequiredViewAsType(source, R.id.noEventsRelativeLayout, "field 'noEventsRelativeLayout'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The button is looked up once as a plain View, so one reference fills the field and carries
    // the click listener; keeping it in scrollUpFabView lets unbind detach the listener after the
    // field is nulled.
    view = Utils.findRequiredView(source, R.id.scrollUpFab, "field 'scrollUpFab' and method 'onScrollUpFabClick'");
    target.scrollUpFab = Utils.castView(view, R.id.scrollUpFab, "field 'scrollUpFab'", FloatingActionButton.class);
    scrollUpFabView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before passing one to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScrollUpFabClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RecommendationsFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noEventsRelativeLayout = null;
    target.swipeRefreshLayout = null;
    target.scrollUpFab = null;

    scrollUpFabView.setOnClickListener(null);
    scrollUpFabView = null;
  }
}
