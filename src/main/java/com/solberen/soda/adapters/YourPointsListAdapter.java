/*
 * Renders one points-history row per YourPointsItem: a short date in the session's locale, the
 * activity text and a signed point count colored by its sign.
 */
package com.solberen.soda.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solberen.soda.KR;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.models.YourPointsItem;

import java.text.DateFormat;
import java.util.List;

public class YourPointsListAdapter extends ArrayAdapter<YourPointsItem> {

    public YourPointsListAdapter(Context context, int textViewResourceId, List<YourPointsItem> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        final YourPointsItem item = getItem(position);

        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(KR.get("layout/solberen_soda_rewards_listitem"),
                    null);
        }

        TextView tvDate = (TextView) v.findViewById(KR.get("id/solberen_soda_itemDate"));
        TextView tvActivity = (TextView) v.findViewById(KR.get("id/solberen_soda_itemActivity"));
        TextView tvPoints = (TextView) v.findViewById(KR.get("id/solberen_soda_itemPoints"));

        // A new short-style date formatter is created per row from SolberenSession's locale.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, SolberenSession.getLocale());
        // A missing date clears the field, so a recycled row does not keep the previous entry's
        // date.
        if(item.getDate() != null) {
            tvDate.setText(df.format(item.getDate()));
        } else {
            tvDate.setText("");
        }
        // Content descriptions are fixed English labels, not the row's values.
        tvDate.setContentDescription("Your Points list entry - date");
        tvActivity.setText(item.getActivity());
        tvActivity.setContentDescription("Your Points list entry - activity");

        int posPointsColor = getContext().getResources().getColor(KR.get("color/solberen_soda_gold"));
        int negPointsColor = getContext().getResources().getColor(KR.get("color/solberen_soda_red"));
        // Zero counts as a credit and is gold. Only negative values are red, e.g. -50 shows "-50"
        // in red.
        if(item.getPoints() >= 0) {
            tvPoints.setTextColor(posPointsColor);
        } else {
            tvPoints.setTextColor(negPointsColor);
        }
        tvPoints.setText(String.valueOf(item.getPoints()));
        tvPoints.setContentDescription("Your Points list entry - debit/credit");

        return v;
    }

}
