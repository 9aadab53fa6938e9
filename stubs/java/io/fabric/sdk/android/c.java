// Stand-in for the Fabric SDK's host type io.fabric.sdk.android.c (not served by any registry), with the one
// member h.java uses: e(), the executor kits start on (here it runs them at once on the calling thread).
package io.fabric.sdk.android;

import java.util.concurrent.Executor;

public class c {
    Executor e() {
        return Runnable::run;
    }
}
