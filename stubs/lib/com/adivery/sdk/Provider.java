// Stand-in for the Adivery ad SDK (com.adivery.sdk; no registry serves it): the value provider that
// app.attach.AppUtils implements (an SDK lambda merged into that class).
package com.adivery.sdk;

/** Hands over a value when asked. */
public interface Provider {
    Object get();
}
