// Stand-in for the Fabric SDK's task type io.fabric.sdk.android.services.concurrency.l (not served by any
// registry); h.java only names it.
package io.fabric.sdk.android.services.concurrency;

public interface l {
}
