// Stand-in for Crashlytics Answers' LoginEvent, which no registry serves: it records what it is given.
package com.crashlytics.android.answers;

public class LoginEvent {
    public boolean success;

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
