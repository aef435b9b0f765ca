package com.qihoo360.accounts.sso;

import android.os.AsyncTask;

/**
 * Work off the calling thread with its result handed back on the main thread: Android's AsyncTask.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
