package com.ellaza.android.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small AsyncTask: execute() runs doInBackground on a worker thread named after the task's tag;
 * cancel() calls onCancelled at once and can interrupt the running worker.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

	/**
	 * The pool may ask for threads from several callers at once; newThread is synchronized so the
	 * numbers stay unique.
	 */
	private static final ExecutorService EXECUTOR = Executors
			.newCachedThreadPool(new ThreadFactory() {
				private int count;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AsyncTaskEx #" + (++count));
					// Daemon workers never keep the JVM alive on their own.
					t.setDaemon(true);
					return t;
				}
			});

	private final String mTag;
	private volatile boolean mCancelled = false;
	private volatile boolean mStarted = false;
	private Thread mWorker;

	public AsyncTaskEx(String tag) {
		mTag = tag;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onCancelled() {
	}

	/**
	 * Runs the task once; a second call throws, as AsyncTask does.
	 */
	public AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
		synchronized (this) {
			if (mStarted) {
				throw new IllegalStateException("Cannot execute task " + mTag
						+ ": the task has already been executed");
			}
			mStarted = true;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Checked under the task's lock, which cancel() also takes: a cancel either comes
				// first and the body never runs, or it sees mWorker and can interrupt it.
				synchronized (AsyncTaskEx.this) {
					if (mCancelled) {
						return;
					}
					mWorker = Thread.currentThread();
				}
				String name = mWorker.getName();
				mWorker.setName(mTag);
				try {
					doInBackground(params);
				} finally {
					synchronized (AsyncTaskEx.this) {
						mWorker = null;
						// Clears an interrupt from cancel() before the pooled thread takes another
						// task; once mWorker is null no later cancel can reach this thread.
						Thread.interrupted();
					}
					Thread.currentThread().setName(name);
				}
			}
		});
		return this;
	}

	/**
	 * Marks the task cancelled and calls onCancelled once; with mayInterruptIfRunning a running
	 * worker is interrupted. Returns false when the task was already cancelled.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			if (mCancelled) {
				return false;
			}
			mCancelled = true;
			if (mayInterruptIfRunning && mWorker != null) {
				mWorker.interrupt();
			}
		}
		onCancelled();
		return true;
	}
}
