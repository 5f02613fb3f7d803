package com.MiviVan.CareulDeAsi;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, which records started and bound services instead of starting
 * them: each recorded intent is handed to its service, as the system would, and the main looper
 * runs what the services posted (local broadcasts included).
 */
final class Host {
    /**
     * The running instance of each service that is not an IntentService.
     */
    private static final Map<Class<?>, Service> running = new HashMap<>();

    private Host() {
    }

    /**
     * Creates the service that the app binds to, as the system would on its first bind.
     */
    static <T extends Service> T bind(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        running.put(type, service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type),
                service.onBind(new Intent(RuntimeEnvironment.getApplication(), type)));
        return service;
    }

    static void serve() throws Exception {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            start(intent);
            idle();
        }
    }

    /**
     * An IntentService's work runs here, on this thread, as its worker thread would run it.
     */
    static Service start(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Service.class);
        Service service = running.get(type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create().get();
        } else if (intent.getAction() == null) {
            // Robolectric records a bind as a start too; a bind starts nothing.
            return service;
        }
        if (service instanceof IntentService) {
            Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service, intent);
        } else {
            service.onStartCommand(intent, 0, 1);
        }
        return service;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the work of another thread shows, for at most five seconds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * The first view of a type in the view tree, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The texts the screen shows, one a line, in the order of the view tree.
     */
    static String screen(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    text.append(screen(group.getChildAt(i)));
                }
            }
        }
        return text.toString();
    }
}
