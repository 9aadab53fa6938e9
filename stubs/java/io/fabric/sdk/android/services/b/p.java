// Stand-in for the Fabric SDK's id manager io.fabric.sdk.android.services.b.p (not served by any
// registry); h.java only holds one.
package io.fabric.sdk.android.services.b;

public class p {
}
