/*
 * Stand-in for Fabric (io.fabric.sdk.android), written for this build because no registry serves
 * it. with() accepts the kits the app passes and starts none of them: no crash reporting, nothing
 * is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
