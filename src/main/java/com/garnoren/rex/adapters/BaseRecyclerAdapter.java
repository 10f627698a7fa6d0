package com.garnoren.rex.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.garnoren.rex.ui.activities.events.models.EventModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a plain (unmanaged) list of rows. The rows are replaced as a whole with setData.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<EventModel> data;

    public BaseRecyclerAdapter(ArrayList<EventModel> data) {
        this.data = data;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Shows the given rows in place of the current ones.
     */
    public void setData(ArrayList<EventModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
