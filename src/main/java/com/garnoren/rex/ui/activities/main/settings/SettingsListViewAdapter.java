/*
 * Feeds a ListView with the fixed settings menu held in items, where each entry pairs an id with a
 * label string and an icon resource. getView reuses a recycled row when one is given and keeps its
 * holder in the view's tag, so ButterKnife lookups run once per row view. It then fills the label
 * and icon from the entry at that position.
 */
package com.garnoren.rex.ui.activities.main.settings;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnoren.rex.R;
import com.garnoren.rex.utils.ListUtils;

import java.util.List;

public class SettingsListViewAdapter extends BaseAdapter {

    private static final String logTag = "SettingsListViewAdapter";
    /**
     * List order is display order; the outer first value is the id that getItemId returns, not the
     * position, so position 1 reports id 8 and position 6 reports id 7.
     */
    public static final List<Pair<Integer,Pair<Integer,Integer>>> items = ListUtils.listOf(
            Pair.create(0, Pair.create(R.string.label_edit_profile, R.drawable.ic_account_filled)),
            Pair.create(8, Pair.create(R.string.label_create_event, R.drawable.ic_event)),
            Pair.create(1, Pair.create(R.string.label_interests, R.drawable.ic_interests)),
            Pair.create(2, Pair.create(R.string.label_favourite_locations, R.drawable.ic_favorite)),
            Pair.create(4, Pair.create(R.string.label_terms_of_use, R.drawable.ic_terms)),
            Pair.create(5, Pair.create(R.string.label_privacy_policy, R.drawable.ic_privacy)),
            Pair.create(7, Pair.create(R.string.label_sign_out, R.drawable.ic_power_settings)));

    private final LayoutInflater inflater;

    public SettingsListViewAdapter(Context context) {
        // The inflater is taken once from the context and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).first;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            // With no parent passed, the layout's root layout params are not resolved against the
            // list.
            convertView = inflater.inflate(R.layout.view_holder_settings, null);
        }

        // A recycled view already carries its holder in the tag; a fresh view has none, so a
        // holder is built here and stored below.
        SettingsViewHolder viewHolder = (SettingsViewHolder) convertView.getTag();

        if(viewHolder == null) {
            viewHolder = new SettingsViewHolder(convertView);
        }

        // items are already in the order they should be (probably should
        // change this to a dictionary ...)
        Pair<Integer,Integer> itemResources = items.get(position).second;

        viewHolder.bindItem(itemResources);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).first;
    }


    public class SettingsViewHolder {

        @BindView(R.id.settingsTextView)
        public TextView settingsTextView;

        @BindView(R.id.settingsImageView)
        public ImageView settingsImageView;

        public SettingsViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }

        /**
         * first is a string resource id for the label, and second is a drawable resource id for
         * the icon.
         */
        public void bindItem(Pair<Integer,Integer> resources) {
            settingsTextView.setText(resources.first);
            settingsImageView.setImageResource(resources.second);
        }
    }
}
