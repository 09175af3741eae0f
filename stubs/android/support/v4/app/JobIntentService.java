package android.support.v4.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Android support library's android.support.v4.app.JobIntentService.
 * enqueueWork makes an instance of the service class on the application context and runs
 * onHandleWork on one worker thread, one piece of work after another in the order enqueued.
 */
public abstract class JobIntentService extends Service {

    private static final ExecutorService WORK_QUEUE = Executors.newSingleThreadExecutor();

    /**
     * Queues the work; jobId is kept for the real library's signature, every job shares the one
     * queue.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        final JobIntentService service;
        try {
            // onCreate never runs here, unlike in the support library.
            service = (JobIntentService) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName(), e);
        }
        service.attachBaseContext(context.getApplicationContext());
        WORK_QUEUE.execute(() -> {
            try {
                service.onHandleWork(work);
            } catch (RuntimeException e) {
                Log.e("JobIntentService", "work of job " + jobId + " failed", e);
            }
        });
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
