// Stand-in for Crashlytics Answers' SignUpEvent, which no registry serves: it records what it is given.
package com.crashlytics.android.answers;

public class SignUpEvent {
    public boolean success;

    public SignUpEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
