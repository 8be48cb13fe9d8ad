package com.solberen.soda.auth;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.api.client.auth.oauth2.Credential;
import com.solberen.oauth.AuthorizationCodeCallback;
import com.solberen.oauth.FacebookOAuthConfig;
import com.solberen.oauth.GoogleOAuthConfig;
import com.solberen.oauth.OAuth;
import com.solberen.oauth.OAuthCallback;
import com.solberen.oauth.OAuthConfig;
import com.solberen.oauth.Task;
import com.solberen.oauth.android.OAuthDialogFragment;
import com.solberen.oauth.android.OAuthTask;
import com.solberen.soda.SolberenException;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.Xlate;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs Google+ or Facebook OAuth and sends the resulting refresh token to the server through WSKE.
 * A single static flag allows only one login or logout at a time, across all instances.
 */
public class Auth {
	public static final String TAG = Auth.class.getSimpleName();

    //Constant
    public static final String GOOGLE_REDIRECT_URL = "http://localhost/";
    /**
     * OAuth providers require the redirect to match the one registered for the app.
     */
    public static final String FACEBOOK_REDIRECT_URL = "https://www.facebook.com/connect/login_success.html";

    //instance data
    private final Activity activity;
    private AuthCallback authCallback;
    private final ResponseListener googleResponseListener;
    private final ResponseListener facebookResponseListener;

    //Static Configuration Data
    private static final AtomicReference<FacebookConfig> facebookConfig = new AtomicReference<FacebookConfig>();
    private static final AtomicReference<GooglePlusConfig> googlePlusConfig = new AtomicReference<GooglePlusConfig>();
    private static final AtomicReference<OAuth> googleAuth = new AtomicReference<OAuth>();
    private static final AtomicReference<OAuth> facebookAuth = new AtomicReference<OAuth>();

    static {
        //Initialize the Google+/Facebook Configurations
        initGoogleAuth();
        initFacebookAuth();
    }

    /**
     * Shared by every Auth instance. It is set by startAuthenticating() and cleared by
     * stopAuthenticating().
     */
    private static final AtomicBoolean authenticating = new AtomicBoolean(false);
    private static final Map<String, Auth> authMap = new ConcurrentHashMap<String, Auth>();

    private Auth(Activity activity){
        this.activity = activity;
        googleResponseListener = new ResponseListener(AuthSource.GOOGLEPLUS);
        facebookResponseListener = new ResponseListener(AuthSource.FACEBOOK);
    }

    /**
     * Keyed by package name, so one Auth exists per app. It keeps the Activity passed on its first
     * creation, and later Activities are not stored.
     */
    protected static Auth getInstance(Activity activity) {
        String key = activity.getPackageName();
        Auth result = authMap.get(key);
        if ( result == null ) {
            result = new Auth(activity);
            authMap.put(key, result);
        }
        return result;
    }

    public static FacebookConfig getFacebookConfig(){
        return facebookConfig.get();
    }

    /**
     * Rebuilds the Facebook authenticator from the new config. Passing null leaves the previous
     * authenticator in place.
     */
    public static void setFacebookConfig(FacebookConfig facebookConfig){
        Auth.facebookConfig.set(facebookConfig);
        initFacebookAuth();
    }

    public static GooglePlusConfig getGooglePlusConfig(){
        return googlePlusConfig.get();
    }

    public static void setGooglePlusConfig(GooglePlusConfig googlePlusConfig){
        Auth.googlePlusConfig.set(googlePlusConfig);
        initGoogleAuth();
    }

    private static void initGoogleAuth(){
        GooglePlusConfig localConfig = googlePlusConfig.get();
        if(localConfig != null){
            // OAuthConfig takes the permissions as an array, so the collection is copied into one
            // sized to fit.
            String[] permissions = new String[localConfig.getPermissions().size()];
            permissions = localConfig.getPermissions().toArray(permissions);
            OAuthConfig oAuthConfig = new GoogleOAuthConfig(localConfig
                    .getKey(), localConfig.getSecret(), GOOGLE_REDIRECT_URL,
                    permissions);
            OAuth authenticator = new OAuth(oAuthConfig);
            googleAuth.set(authenticator);
        }
    }

    private static void initFacebookAuth(){
        FacebookConfig localConfig = facebookConfig.get();
        if(localConfig != null){
            String[] permissions = new String[localConfig.getPermissions().size()];
            permissions = localConfig.getPermissions().toArray(permissions);
            OAuthConfig oAuthConfig = new FacebookOAuthConfig(
                    localConfig.getKey(), localConfig.getSecret(),
                    FACEBOOK_REDIRECT_URL, permissions);
            OAuth authenticator = new OAuth(oAuthConfig);
            facebookAuth.set(authenticator);
        }
    }

    public static boolean isAuthenticating(){
        return authenticating.get();
    }

    /**
     * Returns true only for the caller that moves the flag from false to true.
     */
    protected boolean startAuthenticating(){
        return authenticating.compareAndSet(false, true);
    }

    /**
     * The callback is cleared only when this call actually ended the session. A repeated stop
     * leaves it alone.
     */
    protected boolean stopAuthenticating(){
        boolean result = authenticating.compareAndSet(true, false);
        if ( result ) {
            authCallback = null;
        }
        return result;
    }

    /**
     * <p>
     * <b>Description:</b> Method to authenticate against a local context
     * </p>
     * 
     * @param activity
     *        the current activity
     * @param authSource
     *        the source to authenticate against (Google+/Facebook)
     * @throws SolberenException
     */
    public static void authenticate(Activity activity, AuthSource authSource) throws SolberenException {
        authenticate(activity, authSource, null);
    }

    /**
     * <p>
     * <b>Description:</b> Method to authenticate against a local context
     * </p>
     * 
     * @param activity
     *        the current activity
     * @param authSource
     *        the source to authenticate against (Google+/Facebook)
     * @param authCallback
     *        the authCallback reference for capturing results
     * @throws SolberenException
     */
    public static void authenticate(Activity activity, AuthSource authSource, AuthCallback authCallback) throws SolberenException {
        authenticate(activity, authSource, authCallback, false);
    }

    /**
     * <p>
     * <b>Description:</b> Method to authenticate against a local context
     * </p>
     * 
     * @param activity
     *        the current activity
     * @param authSource
     *        the source to authenticate against (Google+/Facebook)
     * @param authCallback
     *        the authCallback reference for capturing results
     * @param forceReAuth
     *        authenticate even if the network is already authenticated
     * @throws SolberenException
     */
    public static void authenticate(Activity activity, AuthSource authSource, AuthCallback authCallback, boolean forceReAuth) throws SolberenException {
        Auth auth = getInstance(activity);
        String userId = SolberenSession.getPlayerId();

        if (authSource == null){
            if (authCallback != null){
                authCallback.onError(new AuthException("No Authentication Source Provided"));
            }
            return;
        }

        // Networks already linked complete immediately, with no OAuth round trip.
        if (!forceReAuth && SolberenSession.getAuthenticatedNetworks().contains(authSource)){
            if (authCallback != null){
                authCallback.onComplete();
            }
            return;
        }

        if(userId == null){
            if(authCallback != null){
                authCallback.onError(new AuthException("No User ID Provided"));
            }
            return ;
        }

        //need to check before hand the internet is on or not.
        if(!SolberenSession.isNetworkOnline()){
            if (authCallback != null) {
                authCallback.onError(new AuthException("You Must Be Online to Connect to Google+ or Facebook", "solberen.soda.error.mustbeonline"));
            }
            return;
        }

        // If a login or logout is already running, this call is dropped and its callback is never
        // invoked.
        if(auth.startAuthenticating()){ 
            auth.authCallback = authCallback;
                switch (authSource){
                    case FACEBOOK:
                        auth.doFacebookAuth(activity, userId);
                        break;
                    case GOOGLEPLUS:
                        auth.doGoogleAuth(activity, userId);
                        break;
                    default: //Do Nothing
                }
        }
        //else do nothing the authentication is in progress.
    }

    private void doGoogleAuth(final Activity activity, String userId){
        OAuth authenticator = googleAuth.get(); //Defensive programming so if we modify the config while we are
        //authenticating then the result we are looking for will be what is configured
        if (authenticator != null) {
            authenticator.authorize(userId, googleResponseListener);
        } else {
            googleResponseListener.onError(new AuthException("Google+ is not configured"));
        }
    }

    private void doFacebookAuth(final Activity activity, String userId){
        OAuth authenticator = facebookAuth.get(); //Defensive programming so if we modify the config while we are
        //authenticating then the result we are looking for will be what is configured
    	if (authenticator != null) {
    		authenticator.authorize(userId, facebookResponseListener);
    	} else {
    		facebookResponseListener.onError(new AuthException("Facebook is not configured"));
    	}
    }

    /**
     * <p>
     * <b>Description:</b> Method to log a user out of a specific source
     * </p>
     * 
     * @param activity
     *        the parent activity
     * @param authSource
     *        the source to use for signing out (Google+/Facebook)
     * @param token
     *        the token to remove
     * @param callback
     *        {@link AuthCallback} to be used to be notified of
     *        success/failure
     * @throws SolberenException
     */
    public static void logout(final Activity activity, final AuthSource authSource, final String token, final AuthCallback callback) throws SolberenException {
        logout(activity, authSource, token, callback, false);
    }

    /**
     * <p>
     * <b>Description:</b> Method to log a user out of a specific source
     * </p>
     * 
     * @param activity
     *        the parent activity
     * @param authSource
     *        the source to use for signing out (Google+/Facebook)
     * @param token
     *        the token to remove
     * @param callback
     *        {@link AuthCallback} to be used to be notified of
     *        success/failure
     * @param forceLogout
     *        log out even if an authentication is in progress
     * @throws SolberenException
     */
    public static void logout(Activity activity, final AuthSource authSource, final String token, final AuthCallback callback, final boolean forceLogout) throws SolberenException {
        // Only a missing source or a missing player id is rejected here. There is no online check,
        // unlike authenticate().
        Log.d(Auth.TAG, "logout(): authSource=" + authSource);

        final Auth auth = getInstance(activity);
        String userId = SolberenSession.getPlayerId();
        if (authSource == null || userId == null){
            if (callback != null){
                if (authSource == null){
                    callback.onError(new AuthException("No Authentication Source Provided"));
                } else {
                    callback.onError(new AuthException("No User ID Provided"));
                }
            }
            return;
        }

        // forceLogout skips the in-progress check and replaces the authCallback of any login that
        // is running.
        if(forceLogout || auth.startAuthenticating()){
            auth.authCallback = callback;

            WSKE.removeToken(activity, SolberenSession.getSettings(), false, new WSKECallback<Boolean>(){
                @Override
                public void onSuccess(Boolean result){
                    // Clears the cached network list that authenticate() checks, so the next login
                    // is not short-circuited.
                    SolberenSession.clearCachedAuthenticatedNetworks();
                    auth.stopAuthenticating();
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onError(String error, Throwable exception, int code) {
                    // Errors go through the source's ResponseListener, which forwards them to
                    // authCallback and clears the flag.
                    ResponseListener responseListener = auth.getResponseListener(authSource);
                    if (responseListener != null) {
                        Exception ex = null;
                        // Server code 1012 becomes AuthTokenException. Any other code becomes a
                        // plain Exception, which the listener wraps in an AuthException.
                        if (code == WSKE.INVALID_EXTERNAL_AUTH_TOKEN) {
                            ex = new AuthTokenException(error, exception);
                        } else {
                            ex = new Exception(error, exception);
                        }
                        responseListener.onError(ex);
                    }
                }
            }, userId, authSource, token);
        }
    }

    /**
     * Called while the flag is held. Every path here must end in stopAuthenticating(), directly or
     * in the WSKE callback.
     */
    private void sendToken(Activity activity, final AuthSource authSource, final String token) throws SolberenException {
        Log.d(Auth.TAG, String.format("sendToken(%s)", authSource));

        String userId = SolberenSession.getPlayerId();
        // The token is stored in the session before the checks below, so it is kept even when
        // sending is refused or fails.
        SolberenSession.setAuthToken(token);
        //If the source is null we won't have a response listener so send the error back to whom ever called us
        if (authSource == null){
            if (authCallback != null){
                authCallback.onError(new AuthException("No Authentication Source Provided"));
            }
            stopAuthenticating();
            return;
        }

        if (userId == null){
            if (authCallback != null){
                authCallback.onError(new AuthException("No User ID Provided"));
            }
            stopAuthenticating();
            return;
        }
        WSKE.sendToken(activity, SolberenSession.getSettings(), false, new WSKECallback<Boolean>(){
            @Override
            public void onSuccess(Boolean result){
                AuthCallback callback = authCallback;
                stopAuthenticating();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String error, Throwable exception, int code) {
                ResponseListener responseListener = getResponseListener(authSource);
                if (responseListener != null) {
                    // Server code 1001 replaces the server message with the translated
                    // invalid-token text.
                    if (code == WSKE.INVALID_AUTH_TOKEN) {
                        error = Xlate.getTranslation("solberen.soda.error.invalidauthtoken", Auth.this.activity);
                    }
                    responseListener.onError(new Exception(error, exception));
                }
            }
        }, userId, authSource, token);
    }

    /**
     * <p>
     * <b>Description:</b> Retrieve a response listener associated with the given
     * AuthSource
     * </p>
     * 
     * @param authSource
     *        the auth source to retrieve a listener for
     * @return ResponseListener instance associated with that source
     */
    public ResponseListener getResponseListener(AuthSource authSource) {
        ResponseListener result = null;
        // Switching on a null enum throws NullPointerException, so callers must pass a non-null
        // source.
        switch (authSource) {
            case GOOGLEPLUS:
                result = googleResponseListener;
                break;
            case FACEBOOK:
                result = facebookResponseListener;
                break;
            default: //Do Nothing
        }
        return result;
    }

    /**
     * <p>
     * <b>Description:</b> Response listener for OAuth callbacks
     * </p>
     * 
     */
    private final class ResponseListener implements OAuthCallback {
        /**
         * Tells sendToken() which network the credential came from.
         */
        private AuthSource authSource;

        public ResponseListener(AuthSource authSource) {
            this.authSource = authSource;
        }

        public void onError(Exception e) {
            AuthCallback authCallback = Auth.this.authCallback;
            stopAuthenticating(); //There was an error so we are no longer authenticating.
            if (e == null) { // no exception means the authentication was canceled
                Log.d(Auth.TAG, "Authentication Canceled");
                if (authCallback != null) {
                    authCallback.onCancel();
                }
            } else {
                Log.d(Auth.TAG, "Authentication Error: " + e, e);
                if (authCallback != null) {
                    // An AuthException passes through unchanged. Anything else is wrapped, with
                    // its message after a fixed prefix.
                    if(e instanceof AuthException){
                        authCallback.onError((AuthException) e);
                    } else {
                        authCallback.onError(new AuthException("Could Not Authenticate User.  Reason: " + e.getMessage(), e));
                    }
                }
            }
        }

        public void onSuccess(Credential credential) {
            if (credential != null) {
                try {
                    // Only the refresh token is sent. sendToken() clears the flag itself on every
                    // path, and onError() when it cannot start.
                    sendToken(activity, authSource, credential.getRefreshToken());
                } catch (SolberenException e) {
                    Log.e(TAG, e.getMessage());
                    onError(e); //We couldn't send the token for some reason...
                }
            }
            else{
                stopAuthenticating(); //We did not get a credential for some reason...
            }
        }

        public void getAuthCode(String url, String redirect, String valueKey, final AuthorizationCodeCallback callback) {
            OAuthDialogFragment.Listener listener = new OAuthDialogFragment.Listener() {
                public void onSuccess(String authCode) {
                    Log.d(Auth.TAG, "Auth Code Retrieved");
                    // Cookies are cleared on every dialog outcome: success, error and cancel.
                    OAuthDialogFragment.clearCookies(activity);
                    callback.setAuthorizationCode(authCode);
                }

                public void onError(Exception e) {
                    Log.e(TAG, "OAuth Dialog Error: " + e, e);
                    OAuthDialogFragment.clearCookies(activity);
                    // A dialog error or cancel clears the flag without calling authCallback.
                    stopAuthenticating(); //We had an error in the OAuth dialog.
                }

                public void onCancel() {
                    Log.e(TAG, "OAuth Dialog Canceled");
                    OAuthDialogFragment.clearCookies(activity);
                    stopAuthenticating(); //We canceled so we are no longer authenticating.
                }
            };

            // Colours for the OAuth dialog: a dark gray background with white text.
            int backgroundColor = Color.parseColor("#242424");
            int textColor = Color.WHITE;
            try {
                // The dialog is hosted by the session's activity, not the Activity this Auth was
                // created with.
                FragmentManager fragmentManager = SolberenSession.getSodaActivity().getSupportFragmentManager();
                OAuthDialogFragment oauthDialog = new OAuthDialogFragment();
                oauthDialog.setArguments(url, redirect, valueKey, backgroundColor, textColor, listener);
                oauthDialog.show(fragmentManager, OAuthDialogFragment.TAG);
            } catch (SolberenException e) {
                Log.e(Auth.TAG, e.getMessage());
                onError(e); // no screen to sign in on, so this sign-in ends here
            }

        }

        public void execute(Task task) {
            // Each OAuth Task runs inside a new OAuthTask.
            new OAuthTask(task).execute();
        }
    }
}
