package com.jalralin.baseutils.cache;

import android.os.AsyncTask;

/**
 * Work run off the main thread with its result delivered on the main thread; the cache tasks
 * extend it.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
