package com.MiviVan.CareulDeAsi;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The host's part under Robolectric, which records started services instead of starting them:
 * each recorded intent is handed to a new instance of its service, as the system would, and the
 * main looper runs what the services posted (local broadcasts included).
 */
final class Host {
    private Host() {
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
        Service service = Robolectric.buildService(type, intent).create().get();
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
