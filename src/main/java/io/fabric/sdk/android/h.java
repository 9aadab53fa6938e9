package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.b.p;

import java.io.File;
import java.util.Collection;

/**
 * Ordered so that instances come after those they declare as dependencies.
 */
public abstract class h<Result> implements Comparable {
    Context g;
    c e_3;
    p i_2;
    final io.fabric.sdk.android.services.concurrency.d j;
    f<Result> h;
    g<Result> f = new g<>(this);

    public abstract String b();

    public abstract String a();

    public h() {
        // Null when the class lacks the annotation; u() reports this.
        this.j = this.getClass().getAnnotation(io.fabric.sdk.android.services.concurrency.d.class);
    }

    /**
     * Must run before p(), r() or s() are used, since they read the fields set here.
     */
    void a(Context context, c fabricHost, f<Result> callback, p idManager) {
        this.e_3 = fabricHost;
        this.g = new d(context, this.b(), this.t());
        this.h = callback;
        this.i_2 = idManager;
    }

    final void p() {
        this.f.a(this.e_3.e(), new Void[]{null});
    }

    protected p q() {
        return this.i_2;
    }

    public Context r() {
        return this.g;
    }

    public c s() {
        return this.e_3;
    }

    public String t() {
        // Gives ".Fabric" plus the separator plus b(), e.g. ".Fabric/name" on Android.
        return ".Fabric" + File.separator + this.b();
    }

    protected boolean a_() {
        return true;
    }

    protected abstract Result f();

    protected Collection<io.fabric.sdk.android.services.concurrency.l> v() {
        return this.f.c();
    }

    protected void a(Result result) {
    }

    protected void b(Result result) {
    }

    @Override
    public int compareTo(Object another) {
        // A non-h argument fails the cast with ClassCastException.
        return this.a((h) another);
    }

    // Instances that depend on another come after it; instances with declared dependencies come last.
    public int a(h another) {
        if(this.b(another)) {
            return 1;
        } else if(another.b(this)) {
            return -1;
        } else if(this.u() && !another.u()) {
            return 1;
        } else {
            return !this.u() && another.u()?-1:0;
        }
    }

    // Whether one of the declared dependency classes matches the given instance.
    boolean b(h kit) {
        if(this.u()) {
            Class[] dependencies = this.j.a();
            int length = dependencies.length;

            for(int i = 0; i < length; ++i) {
                Class dependency = dependencies[i];
                // isAssignableFrom lets subclasses of a declared class count too.
                if(dependency.isAssignableFrom(kit.getClass())) {
                    return true;
                }
            }
        }

        return false;
    }

    boolean u() {
        return this.j != null;
    }
}
