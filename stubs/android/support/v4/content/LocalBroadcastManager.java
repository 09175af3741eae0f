package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Android support library's android.support.v4.content.LocalBroadcastManager:
 * broadcasts inside this process only, delivered on the main thread.
 */
public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new HashMap<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the manager here, dropping every earlier
        // registration; the support library builds one manager on first call and keeps it.
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            List<IntentFilter> filters = receivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>();
                receivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    /**
     * Posts the intent to every receiver with a matching filter; a receiver unregistered before
     * the post runs does not get it. Returns whether any receiver matched.
     */
    public boolean sendBroadcast(Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                            intent.getCategories(), "LocalBroadcastManager") >= 0) {
                        matched.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        for (BroadcastReceiver receiver : matched) {
            mainHandler.post(() -> {
                synchronized (receivers) {
                    if (!receivers.containsKey(receiver)) {
                        return;
                    }
                }
                receiver.onReceive(appContext, intent);
            });
        }
        return !matched.isEmpty();
    }
}
