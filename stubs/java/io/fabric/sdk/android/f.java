// Stand-in for the Fabric SDK's kit initialization callback type io.fabric.sdk.android.f (not served by
// any registry); h.java only holds one.
package io.fabric.sdk.android;

interface f<Result> {
}
