/*
 * Builds one row per reward: a remote icon loaded by Picasso with a placeholder, the title, a
 * translated button label and the point cost. Whether the item can be redeemed picks one of two
 * looks for the button and price. Only a redeemable row gets a click listener, which opens a
 * ConfirmRedeemFragment carrying the item.
 */
package com.solberen.soda.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberen.soda.ConfirmRedeemFragment;
import com.solberen.soda.KR;
import com.solberen.soda.Xlate;
import com.solberen.soda.models.RedeemItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RedeemListAdapter extends ArrayAdapter<RedeemItem> {

    public RedeemListAdapter(Context context, int textViewResourceId, List<RedeemItem> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        final RedeemItem item = getItem(position);

        // The platform level is read once per row and chooses between newer and older View methods
        // below.
        int currentApiVersion = Build.VERSION.SDK_INT;

        if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(
                        KR.get("layout/solberen_soda_redeem_listitem"), null);
        }
        boolean canRedeem = item.getCanRedeem();
        ImageView imgViewIcon = (ImageView) v.findViewById(KR.get("id/solberen_soda_itemImageView1"));
        TextView title = (TextView) v
                .findViewById(KR.get("id/solberen_soda_itemTextView1"));
        Button button = (Button) v
                .findViewById(KR.get("id/solberen_soda_itemBtnSubmit"));
        TextView priceTxt = (TextView) v
                .findViewById(KR.get("id/solberen_soda_itemTextView2"));

        final Picasso picasso = Picasso.with(getContext());
        // fit() scales the image to the ImageView's size, and the placeholder shows until the
        // download completes.
        picasso.load(item.getIcon()).placeholder(
                KR.get("drawable/solberen_soda_redeem_item_placeholder")).fit().into(imgViewIcon);
        title.setText(item.getTitle());

        Xlate.setTextAndContentDescription(button, "solberen.soda.rewards.listitem.button", getContext());
        // The cost is shown as a plain integer, e.g. 250 becomes "250".
        priceTxt.setText(Integer.toString(item.getCost()));

        Drawable activeButtonDrawable = getContext().getResources().getDrawable(
                KR.get("drawable/solberen_soda_redeem_listitem_button"));
        Drawable disabledButtonDrawable = getContext().getResources().getDrawable(
                KR.get("drawable/solberen_soda_redeem_listitem_button_disabled"));
        int activeButtonColor = getContext().getResources().getColor(
                KR.get("color/solberen_soda_white"));
        int disabledButtonColor = getContext().getResources().getColor(
                KR.get("color/solberen_soda_white_translucent"));
        float activePriceAlpha = 1.0f;
        // Disabled prices are drawn at 40% opacity, active ones at full opacity.
        float disabledPriceAlpha = 0.4f;

        // Each branch sets every property it touches, including the click listener, because a
        // recycled row may arrive styled and wired for a different item.
        if (canRedeem) { // This button/price needs to be active
            // Set background color / text
            button.setTextColor(activeButtonColor);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) { // Use a better method if APIv16 or
                // newer
                button.setBackground(activeButtonDrawable);
            } else {
                button.setBackgroundDrawable(activeButtonDrawable);
            }

            // Set price alpha (if possible)
            if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) { // Alpha is possible on APIv11 or
                // newer
                priceTxt.setAlpha(activePriceAlpha);
            }

            // Set onClick listener
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item reaches the dialog twice, through setItem and as the serializable
                    // "item" argument. The context must be a FragmentActivity or the cast throws.
                    ConfirmRedeemFragment newFragment = new ConfirmRedeemFragment();
                    newFragment.setItem(item);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("item", item);

                            newFragment.setArguments(bundle);
                    newFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                            ConfirmRedeemFragment.TAG);
                }
            });
        }
        else { // This button is disabled
            // Set background color
            button.setTextColor(disabledButtonColor);
            if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) { // Use a better method if APIv16 or
                // newer
                button.setBackground(disabledButtonDrawable);
            } else {
                button.setBackgroundDrawable(disabledButtonDrawable);
            }

            // Set price alpha (if possible)
            if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) { // Alpha is possible on APIv11 or
                // newer
                priceTxt.setAlpha(disabledPriceAlpha);
            }

            // Unset onClick listener
            button.setOnClickListener(null);
        }
        return v;
    }
}
