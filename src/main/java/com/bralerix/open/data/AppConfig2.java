package com.bralerix.open.data;

/**
 * Flags of the open platform that pick its layout and features: app table or shortcut bar, push
 * header style, automatic full screen, paging between apps, suggestions and push. The values are
 * the platform's defaults.
 */
public class AppConfig2 {
    private static AppConfig2 instance;

    /** 1: newest push item as a card; 2: a "N new" line. */
    private int pushStyle = 1;
    private boolean noAppTable = false;
    private boolean autoFullScreen = false;
    private boolean viewPagerEnabled = true;
    private boolean suggestionEnabled = true;
    private boolean openPlatformEnabled = true;
    private boolean pushEnabled = false;

    public static synchronized AppConfig2 getInstance() {
        if (instance == null) {
            instance = new AppConfig2();
        }
        return instance;
    }

    public int getPushStyle() {
        return pushStyle;
    }

    public boolean isNoAppTable() {
        return noAppTable;
    }

    public boolean isAutoFullScreen() {
        return autoFullScreen;
    }

    public boolean isViewPagerEnabled() {
        return viewPagerEnabled;
    }

    public boolean isSuggestionEnabled() {
        return suggestionEnabled;
    }

    public boolean isOpenPlatformEnabled() {
        return openPlatformEnabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }
}
