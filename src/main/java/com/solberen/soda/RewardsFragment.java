package com.solberen.soda;

import android.app.Activity;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.LoyaltyInformationResource;

public class RewardsFragment extends CustomListFragment {
	
	static final String TAG = RewardsFragment.class.getSimpleName();
	
	/* this is our cache of the points, shared by all instances of this fragment.
	 * we actively obtain points, on a bg thread, and set them into the current UI, if
	 * the UI is alive, and always set them into the cachedPoints.
	 * thus, if the UI is dead, we set into cachedPoints.
	 * when the UI comes alive (if the fragment is of this class), we can obtain the points
	 * via cachedPoints.
	 */
	private static String cachedPoints = "";

	protected View footerView = null;
	
	@Override
	public void onPause() {
		super.onPause();
		// Reads the points view from the activity, not this fragment's view, so a re-created
		// fragment can show the last displayed points without fetching them again.
		TextView tvPoints = (TextView) getActivity().findViewById(KR.get("id/solberen_soda_tvPoints"));
		if (tvPoints != null) {
			cachedPoints = tvPoints.getText().toString();
		}
	}
	
	protected void setupFooterView(LayoutInflater inflater) {
        footerView = inflater.inflate(KR.get("layout/solberen_soda_rewards_footer"), null);

        TextView tvFooterLinkTerms = (TextView) footerView.findViewById(KR.get("id/solberen_soda_footer_link_terms"));
        String footerLink = Xlate.getTranslation("solberen.soda.rewards.footerlink", getActivity().getApplicationContext());
        Spannable s = (Spannable) Html.fromHtml(footerLink);
        // links keep working but are drawn without an underline
        for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
            s.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, s.getSpanStart(u), s.getSpanEnd(u), 0);
        }
        tvFooterLinkTerms.setText(s);
        tvFooterLinkTerms.setContentDescription(s);
        tvFooterLinkTerms.setMovementMethod(LinkMovementMethod.getInstance());
	}	

	protected void setupRewardsPoints(View rewardsView) {
		TextView summaryTv;
		TextView loadingTv;
		TextView failureTv;
		
		// Strings needing normal translation
		summaryTv = (TextView) rewardsView.findViewById(KR.get("id/solberen_soda_tvSummary"));
		if(summaryTv != null){
			loadingTv = (TextView) rewardsView.findViewById(KR.get("id/solberen_soda_rewardsLoading"));
			if(loadingTv != null){
				failureTv = (TextView) rewardsView.findViewById(KR.get("id/solberen_soda_internalEmpty"));
				if(failureTv != null){
					Xlate.setTextAndContentDescription(summaryTv, "solberen.soda.rewards.summary", getActivity().getApplicationContext());
					Xlate.setTextAndContentDescription(loadingTv, "solberen.soda.rewards.loading", getActivity().getApplicationContext());
					Xlate.setTextAndContentDescription(failureTv, "solberen.soda.rewards.failure", getActivity().getApplicationContext());
				}
			}
		}
		
		TextView dateTv;
		TextView activityTv;
		TextView debitCreditTv;
		
		// Strings needing normal translation from Your Points Fragment
		dateTv = (TextView) rewardsView.findViewById(KR.get("id/solberen_soda_headerDate"));
		if(dateTv != null){
			activityTv = (TextView) rewardsView.findViewById(KR.get("id/solberen_soda_headerActivity"));
			if(activityTv != null){
				debitCreditTv = (TextView) rewardsView.findViewById(KR.get("id/solberen_soda_headerDebitCredit"));
				if(debitCreditTv != null){
					// Translation is the same as Your Points
					Xlate.setTextAndContentDescription(dateTv, "solberen.soda.yourpoints.listheader1", getActivity().getApplicationContext());
					Xlate.setTextAndContentDescription(activityTv, "solberen.soda.yourpoints.listheader2", getActivity().getApplicationContext());
					Xlate.setTextAndContentDescription(debitCreditTv, "solberen.soda.yourpoints.listheader3", getActivity().getApplicationContext());
				}
			}
		}
		
		TextView tvPoints = (TextView) rewardsView.findViewById(KR.get("id/solberen_soda_tvPoints"));
		if (tvPoints != null) {
			/* if the fragment was backgrounded, and cachedPoints is not blank, this sets the
			 * points into the textview.
			 */
			tvPoints.setText(cachedPoints);
		}
		
		// A fetch runs only when the cache is blank; both null (set by clearCachedPoints()) and ""
		// count as blank.
		try {
			/* get points, on another thread. when they arrive, if we are alive, we set them
			 * into the textview shown on the UI and we set all points, into cachedPoints.
			 * if cachedPoints was non-blank here, we already know our last-seen points,
			 * so don't 'hit the server'.
			 */
			if (cachedPoints == null || cachedPoints.isEmpty()) {
				loadLoyaltyInformation(getActivity(), 0);
			} // end of if cachedPoints blank
		} catch (SolberenException kce) {
			Log.e(TAG, "setupRewardsPoints(): " + kce.getMessage(), kce);
		}
	} // end of setupRewardPoints()


	/**
	 * Static, so the callback holds no fragment; it finds the points view through the session's
	 * activity and may find none, yet the cache is still updated. The delay is passed through: 0
	 * here, and 5000 ms from settings after sign-in.
	 */
	public static void loadLoyaltyInformation(final Activity activity, long millis2Sleep) throws SolberenException {
		WSKE.
				getLoyaltyInformation(activity, SolberenSession.getSettings(), millis2Sleep, false, new WSKECallback<LoyaltyInformationResource>() {
					@Override
					public void onSuccess(LoyaltyInformationResource result) {
						// A result without points is ignored and leaves the cache unchanged.
						if (result != null
								&& result.getPoints() != null) {
							TextView tvPoints = null;
							// If one of these throws, the later calls are skipped and tvPoints
							// stays null, but the cache below is still written.
							try {
								// A successful points load also reloads redeemables and loyalty
								// events.
								RedeemFragment.loadRedeemables(activity);
								YourPointsFragment.loadLoyaltyEvents(activity);
								tvPoints = (TextView) SolberenSession.getSodaActivity().findViewById(KR.get("id/solberen_soda_tvPoints"));
							} catch (SolberenException ke) {
								Log.w(TAG, "Not updating points display because: " + ke);
							}
							String currentPoints = result.getPoints().toString();
							if (!currentPoints.equals(cachedPoints)) {
								cachedPoints = currentPoints;
							}
							if (tvPoints != null) {
								tvPoints.setText(currentPoints);
							}
						}
					}
					
					@Override
					public void onError(String errorMessage, Throwable error, int statusCode) {
						Log.e(TAG, "Error on getLOYALTYInformation(): " + errorMessage);
					}
				}, SolberenSession.getPlayerId());
	}
	
	/**
	 * Uses null rather than "" so the next setupRewardsPoints() treats the cache as blank and
	 * fetches again.
	 */
	public static void clearCachedPoints() {
		cachedPoints = null;
	}

}
