/*
 * Records a Google Analytics screen view each time the dialog resumes, and ignores a show request
 * when a fragment with the same tag is already in the manager. onActivityCreated must run before
 * onResume, because it sets the tracker and the two class names that make up the screen label.
 */
package com.solberen.soda;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * Helper to integrate with Google Analytics
 */
public abstract class TrackedDialogFragment extends DialogFragment {

    private static final String TAG  = TrackedDialogFragment.class.getSimpleName();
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
    public void show(FragmentManager manager, String tag) {
        Log.d(TAG, "Show fragment tag: " + tag);
        // A null lookup means no fragment holds this tag yet, so a second show with the same tag
        // is only logged.
        if (null == manager.findFragmentByTag(tag)) {
            super.show(manager, tag);
        } else {
            Log.d(TAG, "Tag already open: " + tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.setTracker(tracker);
        // set the screen name for the app view hit
        tracker.set("&cd", activityName + " > " + fragmentName);
        Log.d(TAG, String.format("GA ScreenView: %s", activityName + " > " + fragmentName));
        // The hit takes the screen label set just above, such as "MainActivity > AboutDialog", so
        // the set must come first.
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog's dismissal
        // during view teardown from calling onDismiss.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
