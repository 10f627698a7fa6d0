package com.garnoren.rex.ui.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Common base type for the app's list view holders; T is the bound item type.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows the item in the holder's views; subclasses override it.
     */
    public void bind(T item) {
    }

}
