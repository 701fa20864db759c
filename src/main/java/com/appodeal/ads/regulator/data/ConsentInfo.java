/*
 * Immutable pair of a consent object and a flag saying whether consent is required, both fixed at
 * construction.
 */
package com.appodeal.ads.regulator.data;

import com.appodeal.consent.Consent;

import org.jetbrains.annotations.NotNull;

public final class ConsentInfo {
    @NotNull
    public final Consent consent;
    public final boolean consentRequired;

    public ConsentInfo(@NotNull Consent consent, boolean consentRequired) {
        this.consent = consent;
        this.consentRequired = consentRequired;
    }
}
