/*
 * Lets a TrackedFragment with its own layout switch between a list and a progress view the way
 * ListFragment does. The subclass assigns all four view fields in onCreateView; onViewCreated then
 * attaches the empty view, and setListShownNoAnimation flips the two containers' visibility,
 * remembering the current state in mListShown.
 */
package com.solberen.soda;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * A TrackedFragment with ListFragment's list/progress switch, for fragments that inflate their
 * own layout: the subclass fills in the list and the two containers in onCreateView.
 */
public abstract class CustomListFragment extends TrackedFragment {

	/**
	 * The id ListFragment gives its internal empty view; the subclass sets it on its own one.
	 */
	protected static final int INTERNAL_EMPTY_ID = 0x00ff0001;

	/**
	 * Must be non-null by onViewCreated, which calls setEmptyView on it.
	 */
	protected ListView mList;
	protected View mListContainer;
	protected View mProgressContainer;
	protected boolean mListShown;

	/**
	 * Like ListFragment, the view with INTERNAL_EMPTY_ID shows in place of a list that has no rows.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mList.setEmptyView(view.findViewById(INTERNAL_EMPTY_ID));
	}

	/**
	 * Shows the list (true) or the progress view (false) at once. Nothing happens when the state
	 * is already the one asked for; a container that is null is skipped.
	 */
	public void setListShownNoAnimation(boolean shown) {
		// mListShown starts false, so a first call with false changes nothing and the containers
		// keep the visibility their layout gave them.
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;

		if (mProgressContainer != null) {
			// Any running animation is cleared so that it cannot override the visibility set next.
			mProgressContainer.clearAnimation();
			mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
		}
		if (mListContainer != null) {
			mListContainer.clearAnimation();
			mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}
}
