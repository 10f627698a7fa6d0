/*
 * Shows an event's website, taken from the model's description and displayed in formatted form. A
 * tap opens the raw description as a URL. A long press copies it to the clipboard and confirms
 * with a snackbar. Both handlers read the `model` field that `bind()` sets, so they rely on
 * `bind()` having run first.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.events.models.EventDescriptionModel;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.ClipboardUtils;
import com.garnoren.rex.utils.SnackbarHelper;

public class EventModelUrlViewHolder extends BaseViewHolder<EventDescriptionModel> {
    private static final String TAG = EventModelUrlViewHolder.class.getSimpleName();

    @BindView(R.id.urlTextView)
    public TextView urlTextView;

    public EventModelUrlViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    private EventDescriptionModel model;

    @Override
    public void bind(EventDescriptionModel model) {
        this.model = model;

        // The visible text is the formatted form. The click and copy handlers below work from the
        // raw description.
        urlTextView.setText(AppUtils.formatUrl(this.model.getDescription()));
    }

    @OnClick
    public void onUrlClick(View view) {
        AppUtils.openUrl(view.getContext(), model.getDescription());
    }

    @OnLongClick
    public boolean onUrlLongClick(View view) {
        // Both the raw description and its formatted form are passed to the clipboard helper.
        ClipboardUtils.copyToClipboard(view.getContext(), model.getDescription(), AppUtils.formatUrl(model.getDescription()));

        // The snackbar is anchored to the screen's `coordinatorLayout` when the root view has one.
        // Otherwise it falls back to the platform content root `android.R.id.content`.
        View coordinatorLayout = view.getRootView().findViewById(R.id.coordinatorLayout);
        SnackbarHelper.showInfo((coordinatorLayout != null) ? coordinatorLayout : view.getRootView().findViewById(android.R.id.content),
                R.string.label_website_copied, 0);

        // Returning true consumes the long press, so Android does not also deliver a click and
        // open the URL on release.
        return true;
    }
}
