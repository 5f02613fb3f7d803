package com.MiviVan.CareulDeAsi;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound service in this process to its clients.
 */
public class ServiceBinder<T extends Service> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
