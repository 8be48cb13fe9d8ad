/*
 * Plays the host game's side of the SDK contract. onCreate builds a single hidden button, reads
 * the WSKE base path from its Intent into a Settings, sets the reward payload and starts the
 * session with itself as the callback. The SDK then drives the button's visibility through
 * onVisibilityChange, and each redemption arrives in onReward, which records the receipt and
 * reports it fulfilled to WSKE. SDK calls that fail are logged rather than thrown.
 */
package com.solberen.soda.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.solberen.soda.Settings;
import com.solberen.soda.SolberenCallback;
import com.solberen.soda.SolberenException;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.wske.WSKE;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: it does the host's part and no more. It starts the session with the WSKE
 * address it is given, shows its rewards button while the SDK says so, and grants each reward.
 */
public class GameActivity extends Activity implements SolberenCallback {
	/**
	 * Intent extra key; ExampleGame writes the WSKE base path under it and onCreate reads it back.
	 */
	public static final String EXTRA_WSKE_BASE_PATH = "wskeBasePath";
	public static final String CLIENT_ID = "example-game";
	public static final String PLAYER_ID = "player-1";
	private static final String TAG = "ExampleGame";

	/**
	 * Package-private so ExampleGame can wait for the button and click it.
	 */
	Button rewardsButton;
	/**
	 * Every receipt onReward received, in order; a receipt is kept even when the following report
	 * to WSKE fails.
	 */
	final List<LoyaltyRedemptionReceipt> granted = new ArrayList<LoyaltyRedemptionReceipt>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rewardsButton = new Button(this);
		rewardsButton.setText("Rewards");
		rewardsButton.setVisibility(View.GONE);
		rewardsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Throws when the session has not started, in which case the error is only
					// logged and nothing opens.
					SolberenSession.openRewards();
				} catch (SolberenException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});
		setContentView(rewardsButton);
		// The environment is not "production"; the base path may be null when the Intent lacks the
		// extra.
		Settings settings = new Settings(CLIENT_ID, "development", getIntent().getStringExtra(EXTRA_WSKE_BASE_PATH));
		try {
			// The payload is set before start, so it is already in place for any redemption made
			// during the session.
			SolberenSession.setRewardPayload("level-7");
			SolberenSession.start(this, settings, PLAYER_ID, this);
		} catch (SolberenException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onVisibilityChange(boolean visible) {
		rewardsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Grants the product, then tells WSKE it was fulfilled.
	 */
	@Override
	public void onReward(LoyaltyRedemptionReceipt receipt) {
		// The receipt is recorded before WSKE is told, so the grant stands even if the report
		// fails.
		granted.add(receipt);
		try {
			WSKE.patchLoyaltyRedemptionReceipt(this, SolberenSession.getSettings(), false, null, PLAYER_ID, receipt.getTransactionId());
		} catch (SolberenException e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
