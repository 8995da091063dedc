/*
 * Part of the Robolectric host stand-in: the test runner for the app's tests and its start. Android's framework
 * jar holds a cut-down copy of Apache HttpClient's org.apache.http classes, whose SSLSocketFactory can't open the
 * app's https connections; this runner loads org.apache.http from the app's own HttpClient instead, as a device
 * with the full library would.
 */
package com.tallabex.ehealth.stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
