package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers analytics SDK (not served here): it sends no event outside the app.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }
}
