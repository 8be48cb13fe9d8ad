/*
 * Runs a set of remote operations (tokens, accounts, translations, feature config, loyalty data,
 * redemptions, revenue events) as static methods that each build one task and start it on the
 * Activity's UI thread. Every call goes through the same chain: the public method wraps task
 * creation in a Runnable, runOnUiThread posts it and may hold the caller on a latch, and
 * executeTask starts the task and, when asked, waits a bounded time for its value. The callback
 * goes to the task itself, while the method's own return value comes back through an
 * AtomicReference. A timeout, interruption or task failure yields the method's default value
 * rather than an exception.
 */
package com.solberen.soda.wske;

import android.app.Activity;
import android.util.Log;

import com.solberen.soda.Settings;
import com.solberen.soda.auth.AuthSource;
import com.solberen.wske.model.LoyaltyEventResource;
import com.solberen.wske.model.LoyaltyInformationResource;
import com.solberen.wske.model.LoyaltyRedeemableResource;
import com.solberen.wske.model.LoyaltyRedemptionInput;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;
import com.solberen.wske.model.PlayerConfigResource;
import com.solberen.wske.model.RevenueEventResource;
import com.solberen.wske.model.SupportLinkResource;
import com.solberen.wske.model.Translation;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * All members are static and the class keeps no state between calls; each call makes its own
 * latch, reference and task, so concurrent calls do not share results.
 */
public class WSKE {

	/**
	 * Log tag for every message written here; it equals the class's simple name, WSKE.
	 */
	public static final String TAG = WSKE.class.getSimpleName();

    // Universal Errors
	public static final int GENERIC_ERROR = 0;

    // Auth Token Errors
	public static final int INVALID_AUTH_TOKEN = 1001;

    // Third Party Token errors
	public static final int INVALID_EXTERNAL_AUTH_TOKEN = 1012;

    public static final int EXPIRED_CERTIFICATE = 1010;


    public static final int ACC_WITHOUT_ASSOC = 1006;


    public static final int INVALID_TOKEN = 1005;

	/**
	 * All public methods here follow the same pattern: build the task inside a Runnable on the UI
	 * thread, run it through executeTask, and hand the value back through an AtomicReference. The
	 * reference is needed because the Runnable cannot assign to a local of this method, and a
	 * caller on another thread that waits is held until the Runnable has set it.
	 */
	public static Set<AuthSource> listAuthenticatedNetworks(Activity activity, final Settings settings,
                                                            final boolean waitForResult, final WSKECallback<Set<AuthSource>> callback,
                                                            final String playerId) {
        // A new empty set per call, declared final outside the Runnable so the Runnable can
        // capture it. It is what a caller gets when the task fails, times out or is not awaited on
        // the UI thread.
        final Set<AuthSource> defaultValue = new LinkedHashSet<AuthSource>();
        final AtomicReference<Set<AuthSource>> result = new AtomicReference<Set<AuthSource>>();

        // runOnUiThread runs the Runnable at once if the caller is already on the UI thread. From
        // any other thread it queues the Runnable, so the task is always built and started on the
        // UI thread.
        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                // The task gets playerId as its only parameter.
                ListAuthenticatedNetworksAsyncTask task = new ListAuthenticatedNetworksAsyncTask(settings, callback);
                Set<AuthSource> data = executeTask(waitForResult, task, defaultValue, playerId);
                result.set(data);
            }
        });

        // Without waitForResult, a caller on another thread may read this before the queued
        // Runnable has run, and gets null.
        return result.getAndSet(null);
    }

	/**
	 * Uses the same SendTokenData bundle as sendToken, so only the task type tells removal from
	 * sending apart. The default is false, so a timed-out or failed removal reads as not removed,
	 * unlike the methods whose null default marks that no answer arrived.
	 */
	public static Boolean removeToken(Activity activity, final Settings settings, final boolean waitForResult,
                                      final WSKECallback<Boolean> callback, final String playerId,
                                      final AuthSource authSource, final String authToken) {
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                RemoveTokenAsyncTask task = new RemoveTokenAsyncTask(settings, callback);
                Boolean data = executeTask(waitForResult, task, false, new SendTokenData(playerId, authSource, authToken));
                result.set(data);
            }
        });

		return result.getAndSet(null);
	}
	
	/**
	 * Here too false covers a failure, a timeout or an interruption as well as a negative answer
	 * from the task, so false alone does not tell the caller which happened.
	 */
	public static Boolean sendToken(Activity activity, final Settings settings, final boolean waitForResult,
                                    final WSKECallback<Boolean> callback,  final String playerId,
                                    final AuthSource authSource, final String authToken) {

        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                SendTokenAsyncTask task = new SendTokenAsyncTask(settings, callback);
                Boolean data = executeTask(waitForResult, task, false, new SendTokenData(playerId, authSource, authToken));
                result.set(data);
            }
        });
		return result.getAndSet(null);
	}

	/**
	 * optIn travels as a String, not a boolean, and is bundled unchanged with the email and
	 * playerId.
	 */
	public static Boolean updateMarketingEmail(Activity activity, final Settings settings, final boolean waitForResult,
                                               final WSKECallback<Boolean> callback, final String playerId,
                                               final String email, final String optIn) {

        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                UpdateMarketingEmailAsyncTask task = new UpdateMarketingEmailAsyncTask(settings, callback);
                Boolean data = executeTask(waitForResult, task, false,
                                            new UpdateMarketingEmailData(playerId, email, optIn));
                result.set(data);
            }
        });

		return result.getAndSet(null);
	}

    /**
     * The default is null, so a caller gets a String only when the task answered within the wait.
     */
    public static String createAccount(Activity activity, final Settings settings, final boolean waitForResult,
                                       final WSKECallback<String> callback,  final String playerId,
                                       final String playerCertificate) {

        final AtomicReference<String> result = new AtomicReference<String>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                CreateAccountAsyncTask task = new CreateAccountAsyncTask(settings, callback);
                String data = executeTask(waitForResult, task, null,
                                           new CreateAccountData(playerId, playerCertificate));
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    public static List<Translation> getTranslations(Activity activity, final Settings settings,
                                                    final boolean waitForResult,
                                                    final WSKECallback<List<Translation>> callback) {
        // Collections.emptyList() rejects add and remove, so a caller that receives the default
        // cannot fill it in place.
        final List<Translation> defaultValue = Collections.emptyList();
        final AtomicReference<List<Translation>> result = new AtomicReference<List<Translation>>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                GetTranslationsAsyncTask task = new GetTranslationsAsyncTask(settings, callback);
                // No params are passed; the varargs array is empty.
                List<Translation> data = executeTask(waitForResult, task, defaultValue);
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    /**
     * A null return means no config came back within the wait, or the caller did not wait.
     */
    public static PlayerConfigResource getFeatureConfig(Activity activity, final Settings settings,
                                                         final boolean waitForResult,
                                                         final WSKECallback<PlayerConfigResource> callback,
                                                         final String playerId) {
        final AtomicReference<PlayerConfigResource> result = new AtomicReference<PlayerConfigResource>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                GetFeatureConfigAsyncTask task = new GetFeatureConfigAsyncTask(settings, callback);
                PlayerConfigResource data = executeTask(waitForResult, task, null, playerId);
                result.set(data);
            }
        });


        return result.getAndSet(null);
    }

    /**
     * millis2Sleep is handed to the task's constructor unchanged; it plays no part in how long
     * this code waits, which stays at UI_THREAD_WAIT_SECONDS.
     */
    public static LoyaltyInformationResource getLoyaltyInformation(Activity activity, final Settings settings,
                                                                   final long millis2Sleep, final boolean waitForResult,
                                                                   final WSKECallback<LoyaltyInformationResource> callback,
                                                                   final String playerId) {
        final AtomicReference<LoyaltyInformationResource> result = new AtomicReference<LoyaltyInformationResource>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                GetLoyaltyInformationAsyncTask task =
                    new GetLoyaltyInformationAsyncTask(settings, millis2Sleep, callback);
                LoyaltyInformationResource data = executeTask(waitForResult, task, null, playerId);
                result.set(data);
            }
        });


        return result.getAndSet(null);
    }

    /**
     * Same shape as getFeatureConfig: playerId is the only param and null is the default.
     */
    public static SupportLinkResource getSupportLink(Activity activity, final Settings settings,
                                                     final boolean waitForResult,
                                                     final WSKECallback<SupportLinkResource> callback,
                                                     final String playerId) {
        final AtomicReference<SupportLinkResource> result = new AtomicReference<SupportLinkResource>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                GetSupportLinkAsyncTask task = new GetSupportLinkAsyncTask(settings, callback);
                SupportLinkResource data = executeTask(waitForResult, task, null, playerId);
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    public static List<LoyaltyEventResource> getLoyaltyEvents(Activity activity, final Settings settings,
                                                              final long millis2Sleep,
                                                              final Date since,
                                                              final WSKECallback<List<LoyaltyEventResource>> callback,
                                                              final String playerId, final int page) {
        final AtomicReference<List<LoyaltyEventResource>> result =
                new AtomicReference<List<LoyaltyEventResource>>();

        // Unlike its neighbours this has no waitForResult and calls activity.runOnUiThread
        // directly, so it never holds the caller on a latch.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetLoyaltyEventsAsyncTask task =
                    new GetLoyaltyEventsAsyncTask(settings, millis2Sleep, callback);
                // executeTask is told not to wait and the default is null, so the value stored
                // here is always null. The events reach the caller only through the callback, and
                // this method always returns null.
                List<LoyaltyEventResource> data =
                        executeTask(false, task, null, new GetLoyaltyEventsData(playerId, page, since));
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    public static Boolean sendPlayEvent(Activity activity, final Settings settings, final boolean waitForResult,
                                        final WSKECallback<Boolean> callback, final String playerId) {

        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();

        // The default is null rather than the false that sendToken uses, so here a null return
        // marks that no answer arrived, while false can only come from the task.
        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                SendPlayEventAsyncTask task = new SendPlayEventAsyncTask(settings, callback);
                Boolean data = executeTask(waitForResult, task, null, playerId);
                result.set(data);
            }
        });
        return result.getAndSet(null);
    }

    public static Boolean sendLoyaltyFTEViewedEvent(Activity activity, final Settings settings,
                                                    final boolean waitForResult,
                                                    final WSKECallback<Boolean> callback,  final String playerId) {
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                // Same shape as sendPlayEvent, including the null default; only the task type
                // differs.
                SendLoyaltyFTEViewedEventAsyncTask task = new SendLoyaltyFTEViewedEventAsyncTask(settings, callback);
                Boolean data = executeTask(waitForResult, task, null, playerId);
                result.set(data);
            }
        });
        return result.getAndSet(null);
    }

    public static List<LoyaltyRedeemableResource> getLoyaltyRedeemables(Activity activity, final Settings settings,
                                                                        final boolean waitForResult,
                                                                        final WSKECallback<List<LoyaltyRedeemableResource>> callback,
                                                                        final String playerId, final int page) {

        final AtomicReference<List<LoyaltyRedeemableResource>> result =
                new AtomicReference<List<LoyaltyRedeemableResource>>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                GetLoyaltyRedeemablesAsyncTask task =
                    new GetLoyaltyRedeemablesAsyncTask(settings, callback);
                // Both params share the task's parameter type with playerId, so the page goes as
                // its decimal String, e.g. page 2 becomes "2".
                List<LoyaltyRedeemableResource> data =
                        executeTask(waitForResult, task, null, playerId, Integer.toString(page));
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    public static List<LoyaltyRedemptionReceipt> createLoyaltyRedemption(Activity activity, final Settings settings,
                                                                         final boolean waitForResult,
                                                                         final WSKECallback<List<LoyaltyRedemptionReceipt>> callback,
                                                                         final String playerId, final LoyaltyRedemptionInput input) {

        final AtomicReference<List<LoyaltyRedemptionReceipt>> result =
                new AtomicReference<List<LoyaltyRedemptionReceipt>>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                CreateLoyaltyRedemptionAsyncTask task =
                        new CreateLoyaltyRedemptionAsyncTask(settings, callback);
                // The redemption input is bundled with playerId; null comes back unless the task
                // answered in time.
                List<LoyaltyRedemptionReceipt> data =
                        executeTask(waitForResult, task, null, new CreateRedemptionData(playerId, input));
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    public static List<LoyaltyRedemptionReceipt> getLoyaltyRedemptionReceipt(Activity activity, final Settings settings,
                                                                             final boolean waitForResult,
                                                                             final WSKECallback<List<LoyaltyRedemptionReceipt>> callback,
                                                                             final String playerId, final String transactionId) {

        final AtomicReference<List<LoyaltyRedemptionReceipt>> result =
                new AtomicReference<List<LoyaltyRedemptionReceipt>>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                GetLoyaltyRedemptionReceiptAsyncTask task =
                        new GetLoyaltyRedemptionReceiptAsyncTask(settings, callback);
                // One transactionId still yields a list of receipts, or null when no answer
                // arrived.
                List<LoyaltyRedemptionReceipt> data =
                        executeTask(waitForResult, task, null,
                                   new GetLoyaltyRedemptionReceiptData(playerId, transactionId));
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    public static Boolean patchLoyaltyRedemptionReceipt(Activity activity, final Settings settings,
                                                        final boolean waitForResult,
                                                        final WSKECallback<Boolean> callback,
                                                        final String playerId, final String transactionId) {

        final AtomicReference<Boolean> result =
                new AtomicReference<Boolean>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                // Reuses GetLoyaltyRedemptionReceiptData, the same player and transaction bundle
                // as the get call; only the task type decides the operation.
                PatchLoyaltyRedemptionReceiptAsyncTask task =
                        new PatchLoyaltyRedemptionReceiptAsyncTask(settings, callback);
                Boolean data =
                        executeTask(waitForResult, task, null,
                                    new GetLoyaltyRedemptionReceiptData(playerId, transactionId));
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    public static List<LoyaltyRedemptionReceipt> listLoyaltyRedemptionReceipts(Activity activity,
                                                                               final Settings settings,
                                                                               final boolean waitForResult,
                                                                               final WSKECallback<List<LoyaltyRedemptionReceipt>> callback,
                                                                               final String playerId,
                                                                               final String fulfillmentStatus) {

        final AtomicReference<List<LoyaltyRedemptionReceipt>> result =
                new AtomicReference<List<LoyaltyRedemptionReceipt>>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                ListLoyaltyRedemptionReceiptsAsyncTask task =
                        new ListLoyaltyRedemptionReceiptsAsyncTask(settings, callback);
                // fulfillmentStatus is passed through as given, with no check here.
                List<LoyaltyRedemptionReceipt> data =
                        executeTask(waitForResult, task, null,
                                    new ListLoyaltyRedemptionReceiptData(playerId, fulfillmentStatus));
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    public static Boolean createRevenueEvent(Activity activity, final Settings settings,
                                             final boolean waitForResult,
                                             final WSKECallback<Boolean> callback,
                                             final String playerId,
                                             final RevenueEventResource event) {

        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();

        runOnUiThread(activity, waitForResult, new Runnable() {
            @Override
            public void run() {
                // The event is bundled with playerId; the default is null, so a null return means
                // no answer came within the wait.
                CreateRevenueEventAsyncTask task = new CreateRevenueEventAsyncTask(settings, callback);
                Boolean data = executeTask(waitForResult, task, null,
                                           new CreateRevenueEventData(playerId, event));
                result.set(data);
            }
        });

        return result.getAndSet(null);
    }

    //-----------------------------------------------------------------------------------------------------------------
    //
    // Utility Methods
    //

    /**
     * How long a wait on the UI thread lasts, below the five seconds after which Android reports
     * the app as not responding.
     */
    private static final long UI_THREAD_WAIT_SECONDS = 4L;

    /**
     * Runs the Runnable on the UI thread. A caller on another thread that waits for the result is
     * held until the Runnable has run.
     */
    private static void runOnUiThread(Activity activity, boolean waitForResult, final Runnable runnable) {
        // One count, released once the wrapped Runnable has finished; it is only awaited when
        // waitForResult is true.
        final CountDownLatch ran = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // countDown sits in finally so a Runnable that throws still releases a waiting
                    // caller instead of leaving it blocked.
                    ran.countDown();
                }
            }
        });
        // On the UI thread activity.runOnUiThread has already run the Runnable, so the count is
        // zero and await returns at once; without that, the UI thread would wait on work queued
        // behind itself.
        if (waitForResult) {
            try {
                // The await has no timeout: the caller is held for as long as the UI thread takes
                // to reach the Runnable and finish it, and that time includes the task wait of up
                // to four seconds.
                ran.await();
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while waiting for a result", e);
                // Restores the interrupt flag so callers further up still see it. The method then
                // returns early, and the caller reads whatever the reference holds, which is null
                // if the Runnable has not run yet.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Fixes the bound at UI_THREAD_WAIT_SECONDS and turns a timeout into the default, so callers
     * deal with no checked exception. With waitForResult false no bound applies and the default
     * comes back at once.
     */
    protected static <Params, Result> Result executeTask(boolean waitForResult, WSKEAsyncTask<Params, ?, Result> task,
                                                         Result defaultValue, Params... params) {
        // Kept when the inner call throws; e.g. a task still running after four seconds leaves
        // defaultValue as the answer.
        Result result = defaultValue;
        try {
            // Called on the UI thread (each method's Runnable), so a wait is bounded and the
            // screen does not freeze on a slow network.
            result = executeTask(task, waitForResult, UI_THREAD_WAIT_SECONDS, TimeUnit.SECONDS, defaultValue, params);
        } catch (TimeoutException e) {
            // The task goes on, and its callback still hears the outcome.
            Log.e(TAG, "No result within " + UI_THREAD_WAIT_SECONDS + " seconds; answering the default.");
        }

        return result;
    }

    /**
     * Starts the task with params, then picks how to wait: not at all, for at most timeout units,
     * or with no limit when timeout is zero or negative or unit is null. From the wrapper above,
     * timeout is always 4 and unit SECONDS, so the unlimited branch is not taken on that path.
     */
    protected static <Params, Result> Result executeTask(WSKEAsyncTask<Params, ?, Result> task,
                                                         boolean waitForResult, long timeout, TimeUnit unit,
                                                         Result defaultValue, Params... params) throws TimeoutException {
        // Returned unchanged when not waiting, on interruption or when the task failed.
        Result result = defaultValue;
        try {
            task.execute(params);
            if (!waitForResult) {
                Log.d(TAG, "Not Waiting for a Result");
            } else if ((timeout > 0L) && (unit != null)) {
                Log.d(TAG, String.format("Waiting for a Result for %d %s", timeout, unit));
                // A TimeoutException from this get is not caught in this method; it passes to the
                // caller and no value is returned from here.
                result = task.get(timeout, unit);
            } else {
                Log.d(TAG, "Waiting for a Result");
                result = task.get();
            }

            // Reached on every path that did not throw, including not waiting, where it logs the
            // default value.
            Log.d(TAG, String.format("Result: %s", result));
            // An error the task reports is only logged; the value from get is still returned as it
            // is.
            if (task.hasError()) {
                Log.e(TAG, task.getErrorMessage() + " - " + task.getError().getMessage());
            }

        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while waiting for a result", e);
            // Restores the interrupt flag for the calling thread, which is the UI thread when the
            // call comes through the wrapper.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // An exception thrown inside the task arrives here wrapped by get; the default is
            // returned.
            Log.e(TAG, "The task failed", e);
        }

        return result;
    }

}
