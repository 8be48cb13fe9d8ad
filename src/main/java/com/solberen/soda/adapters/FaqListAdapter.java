/*
 * Binds FAQ items to list rows, each showing a question and its HTML answer, where a tap on the
 * question opens or closes the answer. The open flag lives on each FaqItem rather than on the row.
 * getView therefore restores it through initializeViewState whenever a recycled row is bound. A
 * tap flips it through startAnimation and setViewState, animates the answer, then scrolls the list
 * to that row.
 */
package com.solberen.soda.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solberen.soda.Analytics;
import com.solberen.soda.ExpandCollapseAnimation;
import com.solberen.soda.KR;
import com.solberen.soda.models.FaqItem;

import java.util.List;

public class FaqListAdapter extends ArrayAdapter<FaqItem>{
	private final static String TAG = FaqListAdapter.class.getSimpleName();
	/**
	 * Row state is cached in the view's tag. position starts at -1 and is reset by every getView
	 * call, so the single click listener made per inflated row always acts on the item the row
	 * currently shows.
	 */
	private class ViewHolder {
		TextView aTv;
		TextView qTv;
		int position = -1;
		
		/**
		 * Sets the answer's layout directly, with no animation, from the stored flag when a row is
		 * bound, then paints the selection through setViewState.
		 */
		void initializeViewState(boolean viewOpen) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) aTv.getLayoutParams();
		    if ( viewOpen ) {
		        params.bottomMargin = 0;
		        aTv.setVisibility(View.VISIBLE);
		    } else {
		    	params.bottomMargin = Integer.MIN_VALUE;
		    	aTv.setVisibility(View.INVISIBLE);
		    }
			setViewState(viewOpen);
		}
		
		/**
		 * Writes the flag back to the FaqItem and marks the question and its parent: dark gray
		 * when open, light gray when closed.
		 */
		void setViewState(boolean viewOpen) {
			list.get(position).setSelected(viewOpen);
			qTv.setSelected(viewOpen);
			View p = (View) qTv.getParent();
			if ( viewOpen ) {
				p.setBackgroundColor(getContext().getResources().getColor(
						KR.get("color/solberen_soda_darkgray")));
			} else {
				p.setBackgroundColor(getContext().getResources().getColor(
						KR.get("color/solberen_soda_lightgray")));
			}
		}
		void startAnimation(final ViewGroup parent) {
			Animation animation = aTv.getAnimation();
			// A tap is ignored when the answer already carries an animation that has started or
			// ended.
			if ( animation!=null && (animation.hasStarted() || animation.hasEnded())) {
				return;
			}
				// The new state is the inverse of the stored flag, e.g. a closed item (false)
				// becomes open (true).
				boolean selected = !list.get(position).isSelected();
				if ( selected ) {
					//make the collapsed view invisible since it is the one animating
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) aTv.getLayoutParams();
			        params.bottomMargin = -aTv.getHeight();
				}
				setViewState(selected);
                Animation a = new ExpandCollapseAnimation(aTv, DURATION);
                // When the animation ends, the parent, which must be a ListView or the cast fails,
                // scrolls smoothly to this row.
                a.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						((ListView)parent).smoothScrollToPosition(position);
					}
					@Override
					public void onAnimationRepeat(Animation animation) { }
					@Override
					public void onAnimationStart(Animation animation) { }});
				aTv.startAnimation(a);
		}
	
	}
	
	private final int DURATION = 350;
	private List<FaqItem> list = null;
	
	public FaqListAdapter(Context context, int textViewResourceId, List<FaqItem> objects) {
		super(context, textViewResourceId, objects);
		list = objects;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final FaqItem item = getItem(position);
		ViewHolder viewHolder;
		if ( convertView == null ) { 
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(KR.get("layout/solberen_soda_faq_listitem"), 
					null);
			viewHolder.qTv = (TextView) convertView.findViewById(KR.get("id/solberen_soda_faq_q_textView"));
			viewHolder.aTv = (TextView) convertView.findViewById(KR.get("id/solberen_soda_faq_a_textView"));
			
			final ViewHolder holder = viewHolder;
			viewHolder.qTv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Sends one analytics event per tap, labelled with the row index, e.g.
					// "Question3" for the fourth row.
					Analytics.sendEvent("FAQ", "Show", "Question" + String.valueOf(holder.position), getContext());
					holder.startAnimation(parent);
				}	
			});
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;

		viewHolder.qTv.setText(Html.fromHtml(item.getQuestion()));
		viewHolder.qTv.setContentDescription(item.getQuestion());
		viewHolder.aTv.setText(Html.fromHtml(item.getAnswer()));
		viewHolder.aTv.setContentDescription(item.getAnswer());
		viewHolder.aTv.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.initializeViewState(list.get(position).isSelected());
		return convertView;
	}
	

}
