// Stand-in for the Fabric SDK's kit initialization task io.fabric.sdk.android.g (not served by any
// registry): a(executor, params) runs the kit's a_() / f() / a(result) steps on the executor; c() gives
// the task's dependencies (none).
package io.fabric.sdk.android;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

import io.fabric.sdk.android.services.concurrency.l;

class g<Result> {
    final h<Result> kit;

    g(h<Result> kit) {
        this.kit = kit;
    }

    void a(Executor executor, Void... params) {
        executor.execute(() -> {
            if (kit.a_()) {
                kit.a(kit.f());
            }
        });
    }

    Collection<l> c() {
        return Collections.emptyList();
    }
}
