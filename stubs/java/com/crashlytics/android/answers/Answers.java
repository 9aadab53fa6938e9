// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which no registry serves:
// it records the events it is given and sends nothing.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers instance = new Answers();
    public final List<Object> events = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
        events.add(event);
    }

    public void logSignUp(SignUpEvent event) {
        events.add(event);
    }

    public void logContentView(ContentViewEvent event) {
        events.add(event);
    }
}
