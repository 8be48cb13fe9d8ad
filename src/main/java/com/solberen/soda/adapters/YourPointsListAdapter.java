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

/**
 * Rows of the player's points history: date, activity and signed points.
 */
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

        TextView txt1 = (TextView) v.findViewById(KR.get("id/solberen_soda_itemDate"));
        TextView txt2 = (TextView) v.findViewById(KR.get("id/solberen_soda_itemActivity"));
        TextView txt3 = (TextView) v.findViewById(KR.get("id/solberen_soda_itemPoints"));

        // Short date style in the session's locale, not the device locale.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, SolberenSession.getLocale());
        if(item.getDate() != null) {
            txt1.setText(df.format(item.getDate()));
        } else {
            txt1.setText("");
        }
        txt1.setContentDescription("Your Points list entry - date");
        txt2.setText(item.getActivity());
        txt2.setContentDescription("Your Points list entry - activity");

        int posPointsColor = getContext().getResources().getColor(KR.get("color/solberen_soda_gold"));
        int negPointsColor = getContext().getResources().getColor(KR.get("color/solberen_soda_red"));
        // Zero counts as a credit and is shown in gold. Only negative values are red.
        if(item.getPoints() >= 0) {
            txt3.setTextColor(posPointsColor);
        } else {
            txt3.setTextColor(negPointsColor);
        }
        // String.valueOf puts a minus sign on negatives only. Positives get no plus sign.
        txt3.setText(String.valueOf(item.getPoints()));
        txt3.setContentDescription("Your Points list entry - debit/credit");

        return v;
    }

}
