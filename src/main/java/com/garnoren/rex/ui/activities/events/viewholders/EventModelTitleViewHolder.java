/*
 * Displays an event header: the model's title, an optional category label, and its photos loaded
 * into a drawee image. The constructor binds the views through ButterKnife first, so `bind()` can
 * fill them in. `bind()` stores the model, then sets the title, the category and the image in that
 * order.
 */
package com.garnoren.rex.ui.activities.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnoren.rex.R;
import com.garnoren.rex.ui.activities.events.models.EventHeaderModel;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;
import com.garnoren.rex.utils.CategoryUtils;
import com.garnoren.rex.utils.ImageUtils;

public class EventModelTitleViewHolder extends BaseViewHolder<EventHeaderModel> {
    private static final String TAG = EventModelTitleViewHolder.class.getSimpleName();

    @BindView(R.id.categoryTextView)
    public TextView categoryTextView;

    @BindView(R.id.titleTextView)
    public TextView titleTextView;

    @BindView(R.id.simpleDraweeView)
    public SimpleDraweeView simpleDraweeView;

    public EventModelTitleViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    private EventHeaderModel model;

    @Override
    public void bind(EventHeaderModel model) {
        this.model = model;

        titleTextView.setText(this.model.getTitle());

        int label = CategoryUtils.getCategoryLabel(this.model.getCount());
        // `getCategoryLabel` yields -1 when there is no label, which hides the category view. Any
        // other value is passed to `setText` as a string resource id. Visibility is set in both
        // branches because a later `bind()` on the same views may need the opposite state.
        if (label == -1) {
            categoryTextView.setVisibility(View.GONE);
        } else {
            categoryTextView.setVisibility(View.VISIBLE);
            categoryTextView.setText(label);
        }

        // `R.drawable.ic_event` is passed with the photos and the target view.
        ImageUtils.loadImage(this.model.getPhotos(), simpleDraweeView, R.drawable.ic_event, 2, 1);
    }
}
