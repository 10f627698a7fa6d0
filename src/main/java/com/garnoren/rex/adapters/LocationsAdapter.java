/*
 * Rows for a RecyclerView drawn from a live RealmResults of Location, each bound through
 * RecommendationLocationViewHolder. A change listener is added when the adapter is attached to a
 * RecyclerView and removed when it is detached, so the rows only refresh while attached. Every
 * change triggers a full redraw.
 */
package com.garnoren.rex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnoren.rex.R;
import com.garnoren.rex.api.entities.Location;
import com.garnoren.rex.ui.viewholders.RecommendationLocationViewHolder;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

/**
 * Rows of the favourite locations screen over live Realm results: the list redraws whenever the
 * results change, while it is attached to a RecyclerView.
 */
public class LocationsAdapter extends RecyclerView.Adapter<RecommendationLocationViewHolder> {

    private final RealmResults<Location> locations;

    /**
     * The change set is ignored and every kind of change redraws all rows. It is one field
     * instance, so the same object is passed to both add and remove.
     */
    private final OrderedRealmCollectionChangeListener<RealmResults<Location>> listener =
            new OrderedRealmCollectionChangeListener<RealmResults<Location>>() {
                @Override
                public void onChange(RealmResults<Location> results, OrderedCollectionChangeSet changeSet) {
                    notifyDataSetChanged();
                }
            };

    public LocationsAdapter(RealmResults<Location> locations) {
        this.locations = locations;
    }

    @Override
    public RecommendationLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_recommendation_location, parent, false);
        return new RecommendationLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendationLocationViewHolder holder, int position) {
        holder.bind(locations.get(position));
    }

    @Override
    public int getItemCount() {
        // Once the results are invalid, for example after their Realm is closed, the list reports
        // zero rows instead of reading them.
        return locations.isValid() ? locations.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering here rather than in the constructor means an adapter that never reaches a
        // RecyclerView never gets callbacks.
        locations.addChangeListener(listener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removal is skipped when the results are no longer valid.
        if (locations.isValid()) {
            locations.removeChangeListener(listener);
        }
    }
}
