// Stand-in for the Fabric SDK's kit context io.fabric.sdk.android.d (not served by any registry): the
// given context, with the component name and path h.java passes recorded.
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

class d extends ContextWrapper {
    final String componentName;
    final String componentPath;

    d(Context base, String componentName, String componentPath) {
        super(base);
        this.componentName = componentName;
        this.componentPath = componentPath;
    }
}
