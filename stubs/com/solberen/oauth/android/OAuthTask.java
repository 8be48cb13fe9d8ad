// Part of the stand-in for the sign-in services, which can't be had here: runs a Task's background
// part on AsyncTask's worker thread and its onPostExecute part on the main thread.
package com.solberen.oauth.android;

import android.os.AsyncTask;

import com.solberen.oauth.Task;

public class OAuthTask extends AsyncTask<Void, Void, Void> {
    private final Task task;

    public OAuthTask(Task task) {
        this.task = task;
    }

    @Override
    protected Void doInBackground(Void... params) {
        task.doInBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        task.onPostExecute();
    }
}
