/*
 * Abstract base whose instances are first set up by the package-private a(...) with a context,
 * host object, callback and ID manager. They are then started by p(), which hands fabric.e() to
 * initializationTask, so setup must come before p(). Ordering between instances comes from the
 * optional dependsOnAnnotation on the runtime class. An instance sorts after any instance whose
 * class it lists, and annotated instances sort after unannotated ones.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.b.p;

import java.io.File;
import java.util.Collection;

public abstract class h<Result> implements Comparable {
    Context context;
    c fabric;
    p idManager;
    /**
     * Read once in the constructor from the runtime class, so a subclass declares its dependencies
     * by annotating itself; it stays null when the annotation is absent.
     */
    final io.fabric.sdk.android.services.concurrency.d dependsOnAnnotation;
    f<Result> initializationCallback;
    g<Result> initializationTask = new g<>(this);

    public abstract String b();

    public abstract String a();

    public h() {
        this.dependsOnAnnotation = this.getClass().getAnnotation(io.fabric.sdk.android.services.concurrency.d.class);
    }

    /**
     * The stored context is not the given one but a new d built from it together with b() and t().
     */
    void a(Context context, c fabricHost, f<Result> callback, p idManager) {
        this.fabric = fabricHost;
        this.context = new d(context, this.b(), this.t());
        this.initializationCallback = callback;
        this.idManager = idManager;
    }

    final void p() {
        this.initializationTask.a(this.fabric.e(), new Void[]{null});
    }

    protected p q() {
        return this.idManager;
    }

    public Context r() {
        return this.context;
    }

    public c s() {
        return this.fabric;
    }

    /**
     * With a Unix separator and b() returning "x", this gives ".Fabric/x".
     */
    public String t() {
        return ".Fabric" + File.separator + this.b();
    }

    protected boolean a_() {
        return true;
    }

    protected abstract Result f();

    protected Collection<io.fabric.sdk.android.services.concurrency.l> v() {
        return this.initializationTask.c();
    }

    protected void a(Result result) {
    }

    protected void b(Result result) {
    }

    @Override
    public int compareTo(Object another) {
        return this.a((h) another);
    }

    // Instances that depend on another come after it; instances with declared dependencies come last.
    public int a(h another) {
        // Direct dependency is checked both ways before annotation presence breaks the tie. Two
        // unrelated instances compare equal when both are annotated or both are not.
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
        // An unannotated instance lists nothing, so this is false for it. isAssignableFrom also
        // matches subclasses of a listed class.
        if(this.u()) {
            Class[] dependencies = this.dependsOnAnnotation.a();
            int length = dependencies.length;

            for(int i = 0; i < length; ++i) {
                Class dependency = dependencies[i];
                if(dependency.isAssignableFrom(kit.getClass())) {
                    return true;
                }
            }
        }

        return false;
    }

    boolean u() {
        return this.dependsOnAnnotation != null;
    }
}
