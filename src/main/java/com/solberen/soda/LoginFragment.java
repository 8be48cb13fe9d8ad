/*
 * Shows the sign-in dialog of the redeem flow, with Facebook and Google+ buttons, and carries the
 * sign-in result back to the ConfirmRedeemFragment found by its tag. onCreateDialog inflates the
 * auth layout through KR and wires each button. A button click stores the chosen network in the
 * static currentAuthSource and hands authCallback to Auth.authenticate. Every outcome of the
 * callback closes this dialog and unlocks the confirm dialog. Success also records the network,
 * starts a loyalty information load and presses the confirm fragment's redeem button, while an
 * error opens an error dialog with cancel and retry buttons.
 */
package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberen.soda.auth.Auth;
import com.solberen.soda.auth.AuthCallback;
import com.solberen.soda.auth.AuthException;
import com.solberen.soda.auth.AuthSource;

import java.util.concurrent.TimeUnit;

public class LoginFragment extends TrackedDialogFragment
{
    /** Allows a player to authenticate using Facebook or Google+. */
    
    static final String TAG = LoginFragment.class.getSimpleName();
	
	public enum DialogConfirmationResult {
		SUCCESS, FAILURE
	}
	
	/** How long to wait for the loyalty information after a successful login. */
	private static final long SECONDS_TO_GET_INFO = 5;

	
	/**
	 * Kept so that authCallback can dismiss it from outside onCreateDialog, where it is assigned.
	 */
	private Dialog loginDialog = null;
	private View loginView = null;
	/**
	 * Static, so one value is shared by every instance. onComplete and onError read it for
	 * analytics and then clear it. onCancel and onBack leave it set until the next button click
	 * overwrites it.
	 */
	private static AuthSource currentAuthSource;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		// Keeps this same instance, whose authCallback has been handed to Auth, through an
		// activity recreation such as a rotation.
		setRetainInstance(true);
	}

	@Override
	public void onResume(){
		Log.d(TAG, "onResume");
		super.onResume();
	}
	@Override
	public void onDismiss (DialogInterface dialog){
		Log.d(TAG, "onDismiss");
		super.onDismiss(dialog);
		// Releases the confirm dialog however this dialog closes. The close paths also call
		// unlockConfirmDialog themselves, so it can run more than once for a single close.
		unlockConfirmDialog();
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		// Does nothing if a fragment with this tag is already in the manager, which keeps a
		// repeated show call from stacking a second login dialog.
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG, "onCreateDialog");
		super.onCreateDialog(savedInstanceState);

        final Activity activity = getActivity();
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		TextView textAuthorize = null;
				
		// This key is the same as KR.layout_redeem_auth, written out as a literal.
		loginView = inflater.inflate(KR.get("layout/solberen_soda_redeem_auth"), null);
        Analytics.setHardwareBackTracker(loginView, getClass().getSimpleName(), getActivity());
		builder.setView(loginView);
		setupAuthButtons(loginView);
        
        textAuthorize = (TextView)loginView.findViewById(KR.get("id/solberen_soda_redeem_authterms"));
        Xlate.setTextAndContentDescription(textAuthorize, "solberen.soda.redeem.authterms", activity);
        // Without LinkMovementMethod, links in the translated terms text would be shown but would
        // not react to taps.
        textAuthorize.setMovementMethod(LinkMovementMethod.getInstance());
        textAuthorize.setLinksClickable(true);
        
        // Close is the only button that ends the dialog without signing in. It dismisses the
        // dialog, unlocks the confirm dialog and resets that fragment's redeem retry count.
        builder.setNegativeButton( Xlate.getTranslation( "solberen.soda.redeem.authclose", activity ), new DialogInterface.OnClickListener() {               
            @Override
            public void onClick(DialogInterface dialog, int id) {            	
            	Analytics.sendEvent("RedeemFlow", "LoginClose", null, getActivity());
            	dialog.dismiss();
            	
            	unlockConfirmDialog();
                ConfirmRedeemFragment confirmRedeemFragment = (ConfirmRedeemFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ConfirmRedeemFragment.TAG);
                            	
            	if(confirmRedeemFragment != null){
            		confirmRedeemFragment.resetRedeemRetryCount();
            	}
            }
        });
        
        loginDialog = builder.create();
        
        // Back and outside touches do not close the dialog, so it ends only through the close
        // button or an auth outcome.
        loginDialog.setCancelable(false);
        // DialogFragment gives the dialog its own cancelable flag when it starts
        setCancelable(false);

        return loginDialog;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message means that destroying the dialog's
		// view during a configuration change does not send the dismissal that would remove the
		// fragment.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	/**
	 * Each button records its source before starting auth. A SolberenException is only logged, and
	 * the dialog stays open.
	 */
	private void setupAuthButtons(View v) {
		
		// Both buttons are found through KR ids and used without a null check, so the inflated
		// layout must contain both ids.
		Button btnFacebook = (Button) v.findViewById(KR.get("id/solberen_soda_redeem_authbutton_facebook"));
		Xlate.setTextAndContentDescription(btnFacebook, "solberen.soda.settings.buttonfacebook", getActivity());
		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Analytics.sendEvent("RedeemFlow", "LoginFacebook", "Start", getActivity());
					
					currentAuthSource = AuthSource.FACEBOOK;
					Auth.authenticate(SolberenSession.getSodaActivity(), AuthSource.FACEBOOK, authCallback);
				} catch (SolberenException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});
		
		
		Button btnGoogle = (Button) v.findViewById(KR.get("id/solberen_soda_redeem_authbutton_google"));
		Xlate.setTextAndContentDescription(btnGoogle, "solberen.soda.settings.buttongoogle", getActivity());
		btnGoogle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Analytics.sendEvent("RedeemFlow", "LoginGoogle", "Start", getActivity());
					
					currentAuthSource = AuthSource.GOOGLEPLUS;
					Auth.authenticate(SolberenSession.getSodaActivity(), AuthSource.GOOGLEPLUS, authCallback);
				} catch (SolberenException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});		
			
	}
	
    /**
     * Returns the ConfirmRedeemFragment by its tag, or null if the activity is null, the manager
     * is null or no fragment has that tag. Each null case logs a warning that starts with ME,
     * which names the caller.
     */
    private ConfirmRedeemFragment findConfirmRedeemFragment( String ME, FragmentActivity activity ) {
        ConfirmRedeemFragment confirmRedeemFragment = null;

        // P1: activity
        if ( activity == null ) {
            Log.w( LoginFragment.TAG, ME+": activity == null)" );
            return null;
        }

        // P2: fragmentMgr
        FragmentManager fragmentMgr = activity.getSupportFragmentManager();
        if (fragmentMgr == null) {
            Log.w(LoginFragment.TAG, ME+": fragmentMgr == null)");
            return null;
        }

        // P3: ConfirmRedeemFragment
        confirmRedeemFragment = (ConfirmRedeemFragment) fragmentMgr.findFragmentByTag(ConfirmRedeemFragment.TAG);
        if (confirmRedeemFragment == null) {
            Log.w(LoginFragment.TAG, ME+": ConfirmRedeemFragment not found)");
        }

        return confirmRedeemFragment;
    }
    
	/** AuthCallback 
     * 1. void onComplete()
     * 2. void onBack()
     * 3. void onCancel()
     * 4. void onError(AuthException exception) */
	private AuthCallback authCallback = new AuthCallback() {
        /** Close the login dialog. */
		private void closeLoginDialog() {
			// The confirm dialog is unlocked before dismiss. The dismiss then runs onDismiss,
			// which unlocks it a second time.
			Log.d(TAG, "AuthCallback.closeLoginDialog");
			
			unlockConfirmDialog();
			if (loginDialog != null) {
			    try {			
    			    Log.d(TAG, "loginDialog.dismiss()");
    				loginDialog.dismiss();
			    } catch (Exception e) {
			        Log.d(TAG, "Rare edge case where Login Dialog has been closed already yet isShowing returns true. ");
			    }
			} else {
				Log.d(TAG, "AuthCallback.closeLoginDialog - authDialog is null");
			}
		}
		
        /** Callback invoked when an exception has occurred.
         * param: The exception object. */
		public void onError(AuthException exception) {
		    // nameOf reads the source before the next line clears it, so the event records which
		    // network failed.
		    Analytics.sendEvent("RedeemFlow", "Login"+Analytics.nameOf(currentAuthSource), "Fail", getActivity());
		    currentAuthSource = null;
			Log.d(TAG, "AuthCallback.onError(): "+exception);
			closeLoginDialog();
            
            /// Show an alert dialog with the error message to the user.
            if (exception == null) { 
                return;
            } 
            final String message = exception.getLocalizedMessage();
        	try {        	   
        	    // Posts the dialog to the UI thread, whatever thread the callback arrived on. The
        	    // message was copied into a final local so this Runnable can use it.
        	    SolberenSession.getSodaActivity().runOnUiThread(new Runnable() {
    				public void run() {
    					setUpAuthErrorDialog(message);
    				}
    		    });
    		    
        	} catch ( SolberenException e ) {
             	Log.e(TAG, "onError() for " + exception.getMessage() + ": " + e.getMessage());
            }
		}
		
		private void setUpAuthErrorDialog(String message) {
		    final Activity activity = getActivity();
		    // After a rotation or detach there is no activity to build the dialog on, so the error
		    // is only logged.
		    if ( activity == null ) {
		        Log.e(TAG, "setUpAuthErrorDialog(): activity is null; did screen rotate?");
		        return;
		    }
            final View view = DialogBuilder.getDialog( Xlate.getTranslation( "solberen.soda.redeem.failuretitle", activity ), message, DialogBuilder.DialogType.ERROR, activity); 
            final AlertDialog.Builder submitBuilder = DialogBuilder.getDialogBuilder(view, activity);
            submitBuilder.setView(view);
                    
            // Cancel dismisses the whole ConfirmRedeemFragment and ends the redeem attempt. Retry
            // below only closes this error dialog, which returns the player to the confirm dialog
            // that closeLoginDialog already unlocked.
            submitBuilder.setNegativeButton( Xlate.getTranslation( "solberen.soda.redeem.failurecancel", activity ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    final String ME = "AuthErrorDialog:NegativeButton:onClick()";
                    ConfirmRedeemFragment confirmRedeemFragment = findConfirmRedeemFragment( ME, getActivity() );
                    if(confirmRedeemFragment != null){
                        confirmRedeemFragment.dismiss();
                    }
                }
            });

            submitBuilder.setPositiveButton(Xlate.getTranslation( "solberen.soda.redeem.failureretry", activity ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {	                
                    dialog.dismiss();
                }
            });
            
            
            submitBuilder.show();
		}
		
        /** Callback invoked when the authentication process is completed successfully. */
		public void onComplete() {

		    // This line and the analytics event after it must run before currentAuthSource is
		    // cleared, because both read it.
		    SolberenSession.setAuthenticatedNetworks(currentAuthSource);

		    Analytics.sendEvent("RedeemFlow", "Login"+Analytics.nameOf(currentAuthSource), "Success", getActivity());
		    currentAuthSource = null;
			Log.d(TAG, "AuthCallback.onComplete");

	        try {
	        	// Passes 5 seconds converted to milliseconds, so 5000. A SolberenException is only
	        	// logged, and the redeem step below still runs.
	        	RewardsFragment.loadLoyaltyInformation(
	        			getActivity(),
	        			TimeUnit.SECONDS.toMillis(SECONDS_TO_GET_INFO));

	        	
	        } catch (SolberenException e) {
	        	Log.e(TAG, "loadLoyaltyInformation(): " + e.getMessage());
	        }
	        
			closeLoginDialog();
			
            final String ME = "AuthErrorDialog:onComplete()";
            ConfirmRedeemFragment confirmRedeemFragment = findConfirmRedeemFragment( ME, getActivity() );
            if(confirmRedeemFragment != null){
            	// Now that the player is signed in, this presses the confirm fragment's redeem
            	// button again to carry on the redeem flow.
            	confirmRedeemFragment.clickRedeemButton();
            }
		}
		
        /** Callback invoked when the authentication process is canceled by the user. 
         * returns none. */
		public void onCancel() {
			// Cancel and Back only close the dialog. Neither one clears currentAuthSource or sends
			// an analytics event.
			Log.d(TAG, "AuthCallback.onCancel");
			closeLoginDialog();
		}
		
        /** Callback invoked when the Back button was pressed.
         * returns none.*/
		public void onBack() {			
			Log.d(TAG, "AuthCallback.onBack");
			closeLoginDialog();
		}
				
	};
		
	/** Unlocks the dialog of the ConfirmRedeemFragment, if that fragment is present. */
    private void unlockConfirmDialog() {
        // Tags the warnings from findConfirmRedeemFragment when no confirm fragment is present. In
        // that case nothing is unlocked.
        final String ME = "AuthErrorDialog:unlockConfirmDialog()";
        ConfirmRedeemFragment confirmRedeemFragment = findConfirmRedeemFragment( ME, getActivity() );
        if(confirmRedeemFragment != null){
                confirmRedeemFragment.unlockConfirmDialog();
        }
    } 	
        
}
