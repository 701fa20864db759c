package com.appodeal.ads.services;

import app.lessons.o90;
import app.lessons.v80;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the lazily created, shared service registry instance.
 */
public final class ServiceLocator {

    /**
     * Casts the object held by analyticsServiceLazy, so registryLazy and eventStoreLazy both hand
     * out that one shared instance.
     */
    @NotNull
    public static final v80 registryLazy =
            o90.a(() -> (ServiceRegistryImpl) ServiceLocator.analyticsServiceLazy.getValue());

    @NotNull
    public static final v80 eventStoreLazy =
            o90.a(() -> (ServiceRegistryImpl) ServiceLocator.analyticsServiceLazy.getValue());

    @NotNull
    public static final v80 analyticsServiceLazy = o90.a(() -> new ServiceRegistryImpl());

    @NotNull
    public static final ServiceRegistry getServiceRegistry() {
        return (ServiceRegistry) registryLazy.getValue();
    }
}
