package com.dalbelio.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbelio.R;
import com.dalbelio.configuration.AppInfoFactory;
import com.dalbelio.configuration.MPConfiguration;
import com.dalbelio.managers.UserManager;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Base of the app's server requests. performRequest does the work; runThread and
 * runAsyncDialog run it on a worker thread and hand the result (or the exception) to a
 * Requestable on the main thread. Requests are "signed": they carry the user's token.
 */
public abstract class TLHttpRequest implements TLAsyncTaskInterface {

    private final Context context;
    private ProgressListener progressListener;
    /**
     * Only the latest run started. cancel() reaches that run alone.
     */
    private AsyncTask<Void, Void, Object> task;
    /**
     * Replaced by every getSignedRequest call, so getResponseCode tells of the latest request
     * built; that is 0 if it has not been sent yet.
     */
    private TLRequest signedRequest;
    /**
     * When true, signed requests ask for a fresh answer instead of a cached one.
     */
    protected boolean refresh;

    public TLHttpRequest(Context context) {
        this.context = context;
    }

    /**
     * Whatever this throws, runThread and runAsyncDialog hand it to setException instead of
     * letting it escape.
     */
    protected abstract Object performRequest() throws Exception;

    public Context getContext() {
        return context;
    }

    /**
     * Runs the request on the calling thread.
     */
    public Object request() throws Exception {
        // No dialog, no listener and no switch to the main thread. Exceptions reach the caller
        // directly.
        return performRequest();
    }

    /**
     * Status of the last signed exchange, 0 before any.
     */
    public int getResponseCode() {
        return signedRequest == null ? 0 : signedRequest.getResponseCode();
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void runThread(Requestable requestable, int tag) {
        start(requestable, tag, null);
    }

    /**
     * Like runThread, with a progress dialog over the activity meanwhile. Cancelling the dialog
     * cancels the request.
     */
    public void runAsyncDialog(Requestable requestable, int tag) {
        ProgressDialog dialog = null;
        // A ProgressDialog needs an activity window. With any other context, the run goes on
        // without a dialog.
        if (context instanceof Activity) {
            dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setMessage(context.getString(R.string.loading));
            // cancel() stops delivery of the result; onCancelled then dismisses the dialog.
            dialog.setOnCancelListener(d -> cancel());
        }
        start(requestable, tag, dialog);
    }

    /**
     * Drops the running request: its result is not handed on.
     */
    public void cancel() {
        if (task != null) {
            // true interrupts the worker thread. AsyncTask then calls onCancelled instead of
            // onPostExecute.
            task.cancel(true);
        }
    }

    private void start(final Requestable requestable, final int tag, final ProgressDialog dialog) {
        // A new task for every start, and the field points to the newest one.
        task = new AsyncTask<Void, Void, Object>() {
            // Written on the worker thread and read in onPostExecute. AsyncTask makes the write
            // visible there.
            private Exception failure;

            @Override
            protected void onPreExecute() {
                if (progressListener != null)
                    progressListener.onPreExecute(tag);
                if (dialog != null)
                    dialog.show();
            }

            @Override
            protected Object doInBackground(Void... params) {
                if (progressListener != null)
                    progressListener.onStartBackground(tag);
                Object result = null;
                try {
                    result = performRequest();
                } catch (Exception e) {
                    failure = e;
                }
                // Called on failure as well as on success.
                if (progressListener != null)
                    progressListener.onEndBackground(tag);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Dismissed before the callback, so the callback can show its own UI over the
                // activity.
                dismiss(dialog);
                if (failure != null) {
                    Log.i("MPLOG", "request failed: " + failure);
                    requestable.setException(tag, failure);
                } else {
                    requestable.setData(tag, result);
                }
                // Called only after the Requestable has the result.
                if (progressListener != null)
                    progressListener.onPostExecute(tag);
            }

            @Override
            protected void onCancelled(Object result) {
                // A cancelled run gets neither a Requestable call nor the listener's
                // onPostExecute.
                dismiss(dialog);
            }
        };
        // On the thread pool, so requests run side by side instead of one after another as with
        // execute().
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * A GET of url carrying the user's token (when logged in) and the app's language; not sent
     * yet.
     */
    protected TLRequest getSignedRequest(String url) {
        TLRequest request = new TLRequest(url);
        UserManager user = UserManager.getInstance(context);
        if (user.isUserLoggedIn())
            request.addHeader("x-mobile-token", user.getToken());
        // The language code alone, for example "en".
        request.addHeader("x-app-language", Locale.getDefault().getLanguage());
        request.addHeader("x-mp-version", "2");
        if (refresh)
            request.addHeader("Cache-Control", "no-cache");
        // Kept so that getResponseCode can report this exchange.
        signedRequest = request;
        return request;
    }

    /**
     * Body of a signed GET whatever its status; getResponseCode() tells the status.
     */
    protected String sendSignedRequest(String url) {
        TLRequest request = getSignedRequest(url);
        request.send(false);
        // An error body comes back just like a normal answer. A failed connection throws a
        // RuntimeException from send.
        return request.getResponseString();
    }

    /**
     * A signed GET whose JSON answer is read into type; an error status throws.
     */
    protected <T> T sendSignedRequest(String url, Class<T> type) {
        return sendSignedRequest(url, null, type);
    }

    /**
     * Posts body as JSON (a GET when body is null) and reads the JSON answer into type; an error
     * status throws.
     */
    protected <T> T sendSignedRequest(String url, Object body, Class<T> type) {
        TLRequest request = getSignedRequest(url);
        if (body != null)
            request.setBody("application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        // A POST exactly when there is a body.
        request.send(body != null);
        // Only 400 and above throw. An empty 2xx body makes Gson return null rather than throw.
        if (request.getResponseCode() >= 400)
            throw new IllegalStateException("HTTP " + request.getResponseCode() + " from " + url);
        return new Gson().fromJson(request.getResponseString(), type);
    }

    /**
     * Feed URL built the way the badge feed's is: provider host + "/feed/<appId>/" + name + "/".
     */
    protected String feedUrl(String name) {
        return hostUrl("feed", name);
    }

    /**
     * URL of a server action: provider host + "/api/<appId>/" + name + "/".
     */
    protected String apiUrl(String name) {
        return hostUrl("api", name);
    }

    private String hostUrl(String kind, String name) {
        // For example, host H and app id A with "feed" and "link" give "H/feed/A/link/", always
        // with a trailing slash.
        return AppInfoFactory.getAppInfo(context).getProviderHost() + "/" + kind + "/"
                + MPConfiguration.getInstance().getAppId(context) + "/" + name + "/";
    }
}
