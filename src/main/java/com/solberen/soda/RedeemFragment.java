/*
 * Shows the loyalty rewards the player can redeem, built in the same view structure as a
 * ListFragment so that the RewardsFragment base can switch between the list, progress and empty
 * views. onCreateView inflates the layout and binds the containers, then onActivityCreated calls
 * setupListView. That method reuses the static cached items when any exist; otherwise it fetches
 * them from WSKE while showing progress. setLoyaltyRedeemData turns server resources into
 * RedeemItem objects, replaces the cache and refreshes the adapter currently showing.
 * loadRedeemables fills the cache with no UI.
 */
package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solberen.soda.adapters.RedeemListAdapter;
import com.solberen.soda.models.RedeemItem;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.LoyaltyRedeemableResource;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * Displays available rewards.
 */
public class RedeemFragment extends RewardsFragment {

	final static String TAG = RedeemFragment.class.getSimpleName();

	/**
	 * These are static, so the cached list is shared by all instances and outlives a recreated
	 * fragment; the adapter is the one of the fragment showing. clearCachedItems resets only the
	 * list.
	 */
	private static AtomicReference<List<RedeemItem>> redeemables = new AtomicReference<List<RedeemItem>>();
	private static AtomicReference<RedeemListAdapter> adapter = new AtomicReference<>();


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated - savedInstanceState is " + savedInstanceState);

		super.onActivityCreated(savedInstanceState);

		try {
			// Headers, footer and list setup run on every creation, since onCreateView inflated a
			// new list also when restoring from saved state.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setupFooterView(inflater);

		// Mimic stock ListFragment's internal structure,
		// so we can use the same base class internals [shock, horror] in much
		// the same way as ListFragment itself
		final View root = inflater.inflate(KR.get("layout/solberen_soda_redeem"), container, false);
		setupRewardsPoints(root);

		View emptyView = root.findViewById(KR.get("id/solberen_soda_internalEmpty"));
		// The base class looks the empty view up by INTERNAL_EMPTY_ID, so the layout's own id is
		// replaced with it.
		emptyView.setId(INTERNAL_EMPTY_ID);

		mList = (ListView) root.findViewById(android.R.id.list);
		mListContainer = root.findViewById(KR.get("id/solberen_soda_listContainer"));
		mProgressContainer = root
				.findViewById(KR.get("id/solberen_soda_progressContainer"));

		// Starts in the shown state; setupListView switches to the progress view only when it has
		// to fetch.
		mListShown = true;

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter holds this fragment's activity; the next fragment makes its own.
		adapter.set(null);
	}

	private void setupListView() throws JSONException, ParseException,
			SolberenException {
		final TextView headerReward = (TextView) getActivity().findViewById(KR.get("id/solberen_soda_headerReward"));
		final TextView headerCost = (TextView) getActivity().findViewById(KR.get("id/solberen_soda_headerCost"));

		Xlate.setTextAndContentDescription(headerReward,
				"solberen.soda.rewards.listheader1", getActivity().getApplicationContext());
		Xlate.setTextAndContentDescription(headerCost,
				"solberen.soda.rewards.listheader2", getActivity().getApplicationContext());

		// The footer is added before any adapter is set, because older ListView versions accept
		// footers only before setAdapter.
		mList = (ListView) getActivity().findViewById(android.R.id.list);
		if (footerView != null) {
			mList.addFooterView(footerView);
		}


		// A cache with at least one item is shown at once. A null or empty cache triggers a fetch,
		// so an empty server answer is fetched again each time the fragment is created.
		if (redeemables.get() != null && !redeemables.get().isEmpty()) {
			setAdapter();
		} else {
			setListShownNoAnimation(false);

			WSKE.getLoyaltyRedeemables(
					getActivity(),
					SolberenSession.getSettings(),
					false,
					new WSKECallback<List<LoyaltyRedeemableResource>>() {

						@Override
						public void onSuccess(List<LoyaltyRedeemableResource> result) {
							// The callback can arrive after the fragment has left its activity; it
							// then returns without touching any views.
							if (getActivity() == null) {
								Log.i(TAG, "getActivity() == null; did screen rotate?");
								return;
							}
							// A null or empty result shows the list's empty view.
							if (result != null && !result.isEmpty()) {
								setLoyaltyRedeemData(result);
								setAdapter();
							}
							setListShownNoAnimation(true);
						}

						@Override
						public void onError(String errorMessage, Throwable error, int errorCode) {
							Log.e(TAG, "Get redeemables from WSKE failure. Error: "
									+ errorMessage);
							if (getActivity() == null) {
								Log.i(TAG, "getActivity() == null; did screen rotate?");
								return;
							}

							// On failure an error dialog is shown. Cancelling it or pressing close
							// both reveal the list area again, which shows the empty view because
							// the cache is still empty.
							View view = DialogBuilder.getDialog(
									Xlate.getTranslation("solberen.soda.error.noconnectiontitle", getActivity()),
									Xlate.getTranslation("solberen.soda.error.noconnection", getActivity()),
									DialogBuilder.DialogType.ERROR,
									getActivity());

							AlertDialog.Builder submitBuilder = DialogBuilder.getDialogBuilder(view, getActivity());
							submitBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									setListShownNoAnimation(true);
								}
							});
							submitBuilder.setNegativeButton(
									Xlate.getTranslation("solberen.soda.login.errorclose", getActivity()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											setListShownNoAnimation(true);
										}
									});
							submitBuilder.show();
						}
					}, SolberenSession.getPlayerId(), 1);
		}
	}

	/**
	 * Copies the price, description, product id and redeemable flag; the icon is set only for a
	 * non-empty URL and otherwise keeps the item's default.
	 */
	private static RedeemItem createItem(LoyaltyRedeemableResource resultItem) {
		RedeemItem item = new RedeemItem();

		item.setCost(resultItem.getPrice());
		item.setTitle(resultItem.getDescription());

		String iconUrl = resultItem.getIconUrl();
		if(iconUrl != null && iconUrl.length() > 0){
			item.setIcon(iconUrl);
		}
		item.setProductId(resultItem.getProductId());
		item.setCanRedeem(resultItem.getCanRedeem());

		return item;
	}

	/**
	 * Builds a fresh adapter over the cached list and publishes it in the static reference, so
	 * later setLoyaltyRedeemData calls update this fragment's rows.
	 */
	private void setAdapter() {
		adapter.set(new RedeemListAdapter(getActivity(), android.R.id.list, redeemables.get()));
		mList.setAdapter( adapter.get() );
	}

	/**
	 * Fetches the same data without touching any view; a null result leaves the cache unchanged,
	 * and errors are only logged.
	 */
	public static void loadRedeemables(Activity activity) throws SolberenException {
		WSKE.getLoyaltyRedeemables(
				activity,
				SolberenSession.getSettings(),
				false,
				new WSKECallback<List<LoyaltyRedeemableResource>>() {

					@Override
					public void onSuccess(List<LoyaltyRedeemableResource> result) {
						if (result != null) {
							setLoyaltyRedeemData(result);
						}
					}

					@Override
					public void onError(String errorMessage, Throwable error, int errorCode) {
						Log.e(TAG, "Get redeemables from WSKE failure. Error: "
								+ errorMessage);
					}
				}, SolberenSession.getPlayerId(), 1);


	}

	/**
	 * Replaces the cache, keeping the result's order; e.g. three resources give three items at the
	 * same positions. If an adapter is live, it is cleared, refilled from the new list and
	 * notified; with no live adapter only the cache changes.
	 */
	private static void setLoyaltyRedeemData(List<LoyaltyRedeemableResource> result) {
		List<RedeemItem> items = new ArrayList<RedeemItem>();

		for (int i = 0; i < result.size(); i++) {
			items.add(createItem(result.get(i)));
		}

		redeemables.set(items);

		RedeemListAdapter tempAdapter = adapter.get();
		if(tempAdapter != null){
			tempAdapter.clear();
			for (RedeemItem item : redeemables.get()){
				tempAdapter.add(item);
			}

			tempAdapter.notifyDataSetChanged();
			adapter.set(tempAdapter);
		}

	}

	/**
	 * Only the item list is reset; a live adapter keeps its rows until the next data load.
	 */
	public static void clearCachedItems() {
		redeemables.set(null);
	}
}
