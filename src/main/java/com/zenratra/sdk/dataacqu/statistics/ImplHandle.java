/*
 * Hands out one ImprintService for the process and ignores the context, so registrations and
 * imprints always meet in the same instance.
 */
package com.zenratra.sdk.dataacqu.statistics;

import android.content.Context;

public class ImplHandle {
    private static final ImprintService IMPRINT_SERVICE = new ImprintService();

    /** The one imprint service of the process. */
    public static ImprintService getImprintService(Context context) {
        return IMPRINT_SERVICE;
    }
}
