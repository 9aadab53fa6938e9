// Stand-in for the Fabric SDK's entry point (io.fabric:fabric), which no registry serves: with() records
// the kits it is given and runs each through its h lifecycle once; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.b.p;

public class Fabric extends c {
    private static Fabric singleton;
    public final h[] kits;

    private Fabric(h[] kits) {
        this.kits = kits;
    }

    /**
     * Kits finish setup before this returns; Fabric runs kit initialization on background threads.
     */
    public static Fabric with(Context context, h... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            for (h kit : kits) {
                kit.a(context, singleton, null, new p());
                kit.p();
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
