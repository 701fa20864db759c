/*
 * Checks that the registry getter and both lazy handles return one and the same object.
 */
package com.appodeal.ads.services;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ServiceLocatorLibraryTest {

    @Test
    public void allThreeLaziesHandOutOneRegistry() {
        ServiceRegistry registry = ServiceLocator.getServiceRegistry();
        // assertSame compares references, so equal but separate registries would fail.
        assertSame(registry, ServiceLocator.eventStoreLazy.getValue());
        assertSame(registry, ServiceLocator.analyticsServiceLazy.getValue());
        assertSame(registry, ServiceLocator.getServiceRegistry());
    }
}
