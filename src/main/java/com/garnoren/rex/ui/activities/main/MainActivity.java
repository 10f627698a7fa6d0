/*
 * Hosts the signed-in main screen. onCreate sends a user without a session to LoginActivity and
 * finishes; otherwise it links a three-page ViewPager to the tabs. A sign-out broadcast triggers
 * the same redirect later. MyEventsFragment runs Realm queries for the current account and passes
 * them to EventsAdapter. It watches the account's Attendance and Saved rows and re-runs the
 * queries that depend on them when they change. Query field names ("accountId", "id",
 * "startDateUtc") must match the Realm models.
 */
package com.garnoren.rex.ui.activities.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.garnoren.rex.R;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.event.Attendance;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.event.Saved;
import com.garnoren.rex.ui.activities.BaseActivity;
import com.garnoren.rex.ui.activities.login.LoginActivity;
import com.garnoren.rex.ui.activities.main.adapters.EventsAdapter;
import com.garnoren.rex.ui.dialogs.BaseFragment;
import com.garnoren.rex.ui.views.CustomViewPager;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen: recommended events, the user's own events and the settings, one page each,
 * switched by tabs. A signed-out user is sent to the login screen.
 */
public class MainActivity extends BaseActivity {

    /**
     * Private action string, used both for the filter and for the comparison in
     * onBroadcastReceived.
     */
    private static final String ACTION_ACCOUNT_SIGNED_OUT = "com.garnoren.rex.AccountSignedOut";

    private CustomViewPager viewPager;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK with NEW_TASK makes this the only activity in its task, so Back from here
        // leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any view lookup, and the return skips the pager setup for a finishing
        // activity.
        if (!SessionManager.isLoggedIn()) {
            LoginActivity.start(this);
            finish();
            return;
        }

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagesAdapter(this, getSupportFragmentManager()));
        // With three pages, a limit of 2 keeps every page alive, so switching tabs does not
        // rebuild MyEventsFragment and its Realm listeners.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void addLocalFilters(List<IntentFilter> filters) {
        // Adds the sign-out action to the filters this activity listens on; onBroadcastReceived
        // below acts on it.
        filters.add(new IntentFilter(ACTION_ACCOUNT_SIGNED_OUT));
    }

    @Override
    protected void onBroadcastReceived(String action, Bundle extras) {
        if (ACTION_ACCOUNT_SIGNED_OUT.equals(action)) {
            LoginActivity.start(this);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of screens started by a fragment go on to that fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission answers for a fragment's request go on to that fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The three pages, in tab order.
     */
    private static class PagesAdapter extends FragmentPagerAdapter {

        /**
         * Order matters: index 0 is recommended, 1 my events, 2 settings, matching the switch in
         * getItem. getCount comes from this array's length.
         */
        private static final int[] TITLES = {R.string.label_recommended, R.string.label_my_events,
                R.string.label_settings};

        private final Context context;

        PagesAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return RecommendationsFragment.newInstance();
                case 1:
                    return new MyEventsFragment();
                default:
                    // Any position other than 0 or 1 gives settings, which with three titles means
                    // position 2.
                    return SettingsFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(TITLES[position]);
        }
    }

    /**
     * The user's events from Realm in four sections: hosting, attending, saved and past. Attending
     * and saved follow the stored Attendance and Saved rows of the user; past holds the hosted and
     * attended events that have started.
     */
    public static class MyEventsFragment extends BaseFragment {

        private RecyclerView recyclerView;
        private EventsAdapter adapter;

        /**
         * Kept as fields because the live results must stay referenced for their listeners to
         * fire. The helper queries below also iterate them.
         */
        private RealmResults<Attendance> attendances;
        private RealmResults<Saved> saves;
        /**
         * Lambdas held in final fields, so onDestroyView removes the same instances it added.
         */
        private final OrderedRealmCollectionChangeListener<RealmResults<Attendance>> attendancesListener =
                (results, changeSet) -> onAttendancesChanged();
        private final OrderedRealmCollectionChangeListener<RealmResults<Saved>> savesListener =
                (results, changeSet) -> onSavesChanged();

        @Override
        protected int getLayoutResId() {
            return R.layout.fragment_my_events;
        }

        @Override
        protected boolean usesRealm() {
            return true;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            long accountId = SessionManager.getAccountId();
            attendances = realm.where(Attendance.class).equalTo("accountId", accountId).findAll();
            saves = realm.where(Saved.class).equalTo("accountId", accountId).findAll();

            // Hosting means events owned by the account that start after the moment of this query.
            // The date is fixed here, so an event that starts later stays in this result until it
            // is queried again.
            RealmResults<Event> hosting = realm.where(Event.class)
                    .equalTo("accountId", accountId)
                    .greaterThan("startDateUtc", new Date())
                    .sort("startDateUtc", Sort.ASCENDING)
                    .findAll();
            // The attending and saved sections may be null when the user has no such rows.
            adapter = new EventsAdapter(hosting, queryAttending(), querySaved(), queryPast());

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            // Section headers (view type 0) span both columns.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Any non-zero view type takes one of the two columns, giving two event cells
                    // per row.
                    return adapter.getItemViewType(position) == 0 ? 2 : 1;
                }
            });

            recyclerView = view.findViewById(R.id.eventsRecyclerView);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Listeners are added only after adapter exists, because their callbacks call into it.
            attendances.addChangeListener(attendancesListener);
            saves.addChangeListener(savesListener);
        }

        @Override
        public void onDestroyView() {
            // Detaching the adapter first lets it release its own attach-time hooks before the
            // Realm listeners go.
            recyclerView.setAdapter(null);
            attendances.removeChangeListener(attendancesListener);
            saves.removeChangeListener(savesListener);
            super.onDestroyView();
        }

        /**
         * Both attending and past are built from attendedIds, so an attendance change must refresh
         * both.
         */
        private void onAttendancesChanged() {
            adapter.setAttending(queryAttending());
            adapter.setPast(queryPast());
        }

        private void onSavesChanged() {
            adapter.setSaved(querySaved());
        }

        /**
         * The LinkedHashSet drops duplicate event ids from repeated Attendance rows and keeps
         * first-seen order. Order does not matter for the in() query.
         */
        private Long[] attendedIds() {
            Set<Long> ids = new LinkedHashSet<>();
            for (Attendance attendance : attendances) {
                ids.add(attendance.getEventId());
            }
            return ids.toArray(new Long[0]);
        }

        private RealmResults<Event> queryAttending() {
            Long[] ids = attendedIds();
            // With no attendances, null is returned instead of running a query with an empty id
            // list.
            if (ids.length == 0) {
                return null;
            }
            return realm.where(Event.class)
                    .in("id", ids)
                    .greaterThan("startDateUtc", new Date())
                    .sort("startDateUtc", Sort.ASCENDING)
                    .findAll();
        }

        /**
         * Same shape as queryAttending but over Saved rows. It returns null when nothing is saved
         * and otherwise returns upcoming saved events, soonest first.
         */
        private RealmResults<Event> querySaved() {
            Set<Long> set = new LinkedHashSet<>();
            for (Saved saved : saves) {
                set.add(saved.getEventId());
            }
            if (set.isEmpty()) {
                return null;
            }
            return realm.where(Event.class)
                    .in("id", set.toArray(new Long[0]))
                    .greaterThan("startDateUtc", new Date())
                    .sort("startDateUtc", Sort.ASCENDING)
                    .findAll();
        }

        /**
         * Example: account 7 attended events {3, 9}, giving (accountId = 7 OR id in {3, 9}) AND
         * start < now, newest first. With no attendances, the group holds only the ownership test.
         */
        private RealmResults<Event> queryPast() {
            Long[] ids = attendedIds();
            RealmQuery<Event> query = realm.where(Event.class)
                    .beginGroup()
                    .equalTo("accountId", SessionManager.getAccountId());
            if (ids.length > 0) {
                query = query.or().in("id", ids);
            }
            // endGroup closes the OR so the date bound applies to both branches, not just the
            // last.
            return query.endGroup()
                    .lessThan("startDateUtc", new Date())
                    .sort("startDateUtc", Sort.DESCENDING)
                    .findAll();
        }
    }
}
