// Part of the stand-in for the sign-in services, which can't be had here: a unit of work split
// into a background part and a main-thread part (run by OAuthTask or by a test directly).
package com.solberen.oauth;

public interface Task {
    /** Worker-thread part (network); touches no views and throws nothing. */
    void doInBackground();

    /** Main-thread part, run after doInBackground: hands the outcome to the OAuthCallback. */
    void onPostExecute();
}
