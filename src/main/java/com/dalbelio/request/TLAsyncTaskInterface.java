package com.dalbelio.request;

/**
 * A task that runs off the main thread and hands its result back to a {@link Requestable}.
 */
public interface TLAsyncTaskInterface {

    /**
     * Told of each step of a run: onPreExecute and onPostExecute on the main thread,
     * onStartBackground and onEndBackground on the worker thread.
     */
    public interface ProgressListener {
        public void onPreExecute(int tag);

        public void onStartBackground(int tag);

        public void onEndBackground(int tag);

        public void onPostExecute(int tag);
    }

    /**
     * tag comes back with the result, so one Requestable can tell several requests apart.
     */
    public void runThread(Requestable requestable, int tag);

    public void runAsyncDialog(Requestable requestable, int tag);

    public void setProgressListener(ProgressListener listener);

    /**
     * After cancel, the Requestable hears nothing from this run.
     */
    public void cancel();
}
