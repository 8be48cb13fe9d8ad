/*
 * Shows the player's loyalty-event history in a list fragment built on RewardsFragment. Events
 * come from WSKE.getLoyaltyEvents and are turned into YourPointsItem rows by setLoyaltyEventData.
 * They are kept in a static list that loadLoyaltyEvents can fill ahead of time and
 * clearCachedItems empties. A static adapter reference lets setLoyaltyEventData refresh the rows
 * on screen when new data arrives, and onDestroyView drops that reference.
 */
package com.solberen.soda;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solberen.soda.adapters.YourPointsListAdapter;
import com.solberen.soda.models.YourPointsItem;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.LoyaltyEventResource;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * Lists the player's loyalty events. The event list is static, so it outlives the fragment, and a
 * recreated fragment shows the cached list without a new request.
 */
public class YourPointsFragment extends RewardsFragment {
    final static String TAG = YourPointsFragment.class.getSimpleName();

    /**
     * These fields are static so the static loaders can reach the cache and the adapter on screen;
     * a null or empty event list means nothing is cached.
     */
    private static AtomicReference<List<YourPointsItem>> loyaltyEvents = new AtomicReference<List<YourPointsItem>>();
    private static AtomicReference<YourPointsListAdapter> adapter = new AtomicReference<YourPointsListAdapter>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupListView finds the list through the activity, so it runs here, after onCreateView
        // has put the fragment's views in place.
        super.onActivityCreated(savedInstanceState);
        try {
            setupListView();
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error: " + e.toString());
        } catch (ParseException e) {
            Log.e(TAG, "Parsing Error: " + e.toString());
        } catch (SolberenException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupFooterView(inflater);

        View rootView = inflater.inflate(KR.get("layout/solberen_soda_rewards_points"), container, false);
        setupRewardsPoints(rootView);
        // give the custom empty view the id the list fragment uses for its internal empty view
        View emptyView = rootView.findViewById(KR.get("id/solberen_soda_internalEmpty"));
        emptyView.setId(INTERNAL_EMPTY_ID);

        mList = (ListView) rootView.findViewById(android.R.id.list);
        mListContainer = rootView.findViewById(KR.get("id/solberen_soda_listContainer"));
        mProgressContainer = rootView.findViewById(KR.get("id/solberen_soda_progressContainer"));

        // The list starts marked as shown; setupListView switches to the progress view only when
        // it has to fetch.
        mListShown = true;
        return rootView;
    }

    /**
     * Fetches events ahead of time without a fragment, filling the cache and refreshing any
     * adapter on screen; a failure is only logged and leaves the cache as it was.
     */
    public static void loadLoyaltyEvents(final Activity activity) throws SolberenException{
        WSKE.getLoyaltyEvents(activity, SolberenSession.getSettings(), 0L, null,
                new WSKECallback<List<LoyaltyEventResource>>() {
                    @Override
                    public void onSuccess(List<LoyaltyEventResource> result) {
                        if (result != null) {
                            YourPointsFragment.setLoyaltyEventData(result);
                        }
                    }

                    @Override
                    public void onError(String error, Throwable throwable, int code) {
                        Log.e(TAG, "Callback error: " + error);
                    }
                }, SolberenSession.getPlayerId(), 1);
    }

    /**
     * The next setupListView then fetches again; an adapter on screen keeps its rows.
     */
    public static void clearCachedItems() {
        loyaltyEvents.set(null);
    }

    private void setupListView()
            throws JSONException, ParseException, SolberenException {

        mList = (ListView) getActivity().findViewById(android.R.id.list);
        if (footerView != null) {
            // The footer is added before setAdapter runs in either branch below.
            mList.addFooterView(footerView);
        }
        // An empty cached list is treated like none, so a player with no events gets a new request
        // each time the list is set up.
        if ((loyaltyEvents.get() != null) && (!loyaltyEvents.get().isEmpty())) {
            // we already have items loaded to display
            setAdapter();
        } else { // load items
            // Shows the progress view while the request runs; the callbacks switch back to the
            // list if the fragment is still attached.
            setListShownNoAnimation(false);
            WSKE.getLoyaltyEvents(getActivity(), SolberenSession.getSettings(), 0L, null,
                    new WSKECallback<List<LoyaltyEventResource>>() {
                        @Override
                        public void onSuccess(List<LoyaltyEventResource> result) {
                            if (YourPointsFragment.this.getActivity() == null) {
                                // The fragment is no longer attached to an activity.
                                Log.i(TAG, "getActivity() == null; did screen rotate?");
                                return;
                            }
                            // A non-null but empty result is still cached and shown; a null one
                            // shows the list's empty view.
                            if (result != null) {
                                YourPointsFragment.setLoyaltyEventData(result);
                                setAdapter();
                            }
                            setListShownNoAnimation(true);
                        }

                        @Override
                        public void onError(String error, Throwable throwable, int code) {
                            Log.e(TAG, "Callback error: " + error);
                            if (YourPointsFragment.this.getActivity() != null) {
                                // the list's empty view tells the player nothing could be shown
                                setListShownNoAnimation(true);
                            }
                        }
                    }, SolberenSession.getPlayerId(), 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter holds this fragment's activity; the next fragment makes its own.
        adapter.set(null);
    }

    /**
     * Builds a new adapter over the cached list and publishes it, so later setLoyaltyEventData
     * calls refresh the rows on this screen.
     */
    private void setAdapter() {
        adapter.set(new YourPointsListAdapter(getActivity(), android.R.id.list, loyaltyEvents.get()));
        mList.setAdapter(adapter.get());
    }

    /**
     * Parses the created time with English day and month names in UTC, whatever the device locale;
     * a time that fails to parse is logged and the item gets a null date. The activity text joins
     * the message and the game with one space.
     */
    private static YourPointsItem createItem(LoyaltyEventResource resultItem) {
        DateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        YourPointsItem ypi = new YourPointsItem();
        String dateStr = resultItem.getCreated();
        Date ypiDate = null;
        try {
            ypiDate = sdf.parse(dateStr);
        } catch (ParseException e) {
            Log.e(TAG, "Parsing Error: " + e.toString());
        }
        ypi.setDate(ypiDate);
        ypi.setActivity(resultItem.getMessage() + " " + resultItem.getGame());
        ypi.setPoints(resultItem.getPoints());
        return ypi;
    }

    /**
     * Converts events in their given order; an empty result gives an empty cached list.
     */
    private static void setLoyaltyEventData (List<LoyaltyEventResource> result) {
        List<YourPointsItem> items = new ArrayList<YourPointsItem>();

        for (int i = 0; i < result.size(); i++) {
            items.add(createItem(result.get(i)));
        }
        loyaltyEvents.set(items);
        // The list is replaced first; the adapter of the fragment showing, if any, is then emptied
        // and refilled from it so it shows the new data.
        YourPointsListAdapter tempAdapter = adapter.get();
        if (tempAdapter != null) {
            tempAdapter.clear();
            for (YourPointsItem item : loyaltyEvents.get()) {
                tempAdapter.add(item);
            }
            tempAdapter.notifyDataSetChanged();
            adapter.set(tempAdapter);
        }
    }
}
