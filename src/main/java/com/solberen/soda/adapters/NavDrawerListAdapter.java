/*
 * Fills each navigation drawer row from a NavDrawerItem, inflating the row layout only when no
 * view is handed in and otherwise overwriting the recycled one.
 */
package com.solberen.soda.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberen.soda.KR;
import com.solberen.soda.models.NavDrawerItem;

import java.util.List;

public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

    public NavDrawerListAdapter(Context context, int textViewResourceId, List<NavDrawerItem> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        final NavDrawerItem item = getItem(position);

        // A view passed in is reused, and gets this entry's title and icon.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(KR.get("layout/solberen_soda_navdrawer_listitem"),
                    null);
        }
        ImageView icon = (ImageView) v.findViewById(KR.get("id/solberen_soda_navImageView1"));
        TextView title = (TextView) v.findViewById(KR.get("id/solberen_soda_navTextView1"));
        title.setText(item.getTitle());
        title.setContentDescription(item.getTitle());
        // The title serves as the content description of both the text and the icon, so either one
        // is announced with the same label.
        icon.setImageResource(item.getIconId());
        icon.setContentDescription(item.getTitle());
        return v;
    }

}
