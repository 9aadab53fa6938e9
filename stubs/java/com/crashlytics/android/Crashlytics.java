// Stand-in for the Crashlytics kit (com.crashlytics.android:crashlytics), which no registry serves:
// it records what it is given and sends nothing. It extends io.fabric.sdk.android.h so Fabric.with runs it.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.h;

public class Crashlytics extends h<Void> {
    public static final List<Throwable> loggedExceptions = new ArrayList<>();
    public static String userIdentifier;
    public static String userName;

    /**
     * The real logException reports the throwable as a non-fatal issue. This one only appends it
     * to loggedExceptions.
     */
    public static void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    @Override
    public String b() {
        return "com.crashlytics.sdk.android.crashlytics";
    }

    @Override
    public String a() {
        return "stand-in";
    }

    @Override
    protected Void f() {
        return null;
    }
}
