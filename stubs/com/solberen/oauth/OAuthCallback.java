// Part of the stand-in for the sign-in services, which can't be had here: what OAuth.authorize
// needs from its caller (show the sign-in page, run a Task, take the outcome).
package com.solberen.oauth;

import com.google.api.client.auth.oauth2.Credential;

public interface OAuthCallback {
    /** Called on the main thread (from Task.onPostExecute); never with null. */
    void onError(Exception e);

    /** Called on the main thread (from Task.onPostExecute). */
    void onSuccess(Credential credential);

    /** Show url and hand the valueKey parameter of the first address starting with redirect to callback. */
    void getAuthCode(String url, String redirect, String valueKey, AuthorizationCodeCallback callback);

    /** Run task.doInBackground() off the main thread, then task.onPostExecute() on it (e.g. OAuthTask). */
    void execute(Task task);
}
