// Stand-in for Crashlytics Answers' ContentViewEvent, which no registry serves: it records what it is given.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    public String contentId;

    public ContentViewEvent putContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }
}
