// Stand-in for the Fabric SDK's dependency annotation io.fabric.sdk.android.services.concurrency.d (not
// served by any registry): a() lists the kit classes the annotated kit depends on.
package io.fabric.sdk.android.services.concurrency;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface d {
    Class<?>[] a();
}
