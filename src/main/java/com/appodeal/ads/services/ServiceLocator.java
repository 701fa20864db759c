/*
 * Builds one ServiceRegistryImpl on first use and exposes it through three lazy holders and a
 * static getter.
 */
package com.appodeal.ads.services;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the lazily created, shared service registry instance.
 */
public final class ServiceLocator {

    /**
     * This holder and eventStoreLazy both delegate to analyticsServiceLazy, so they yield the same
     * instance; kotlin's default lazy is synchronized, so concurrent first calls still create only
     * one.
     */
    @NotNull
    public static final Lazy registryLazy =
            LazyKt.lazy(() -> (ServiceRegistryImpl) ServiceLocator.analyticsServiceLazy.getValue());

    @NotNull
    public static final Lazy eventStoreLazy =
            LazyKt.lazy(() -> (ServiceRegistryImpl) ServiceLocator.analyticsServiceLazy.getValue());

    @NotNull
    public static final Lazy analyticsServiceLazy = LazyKt.lazy(() -> new ServiceRegistryImpl());

    @NotNull
    public static final ServiceRegistry getServiceRegistry() {
        return (ServiceRegistry) registryLazy.getValue();
    }
}
