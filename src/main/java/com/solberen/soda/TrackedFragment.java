package com.solberen.soda;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * Helper to integrate with Google Analytics
 */
public abstract class TrackedFragment extends Fragment {

    private static final String TAG  = TrackedFragment.class.getSimpleName();
    private Tracker tracker;
    private String activityName;
    private String fragmentName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // look up the tracker and the names used for the screen view
        tracker = EasyTracker.getInstance(getActivity());
        activityName = getActivity().getClass().getSimpleName();
        fragmentName = this.getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated always runs before onResume, so the tracker and both names are set.
        // set() keeps the screen name, e.g. "MainActivity > InboxFragment", on the tracker, so
        // later hits carry it too.
        Analytics.setTracker(tracker);
        // set the screen name for the app view hit
        tracker.set("&cd", activityName + " > " + fragmentName);
        Log.d(TAG, String.format("GA ScreenView: %s", activityName + " > " + fragmentName));
        tracker.send(MapBuilder.createAppView().build());
    }
}
