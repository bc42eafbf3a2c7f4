package com.xinmei365.fontsdk;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.CloudFontCallBack;
import com.xinmei365.fontsdk.callback.FontDownloadCallBack;
import com.xinmei365.fontsdk.callback.FontPackChangeFontCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the font SDK's FontCenter. There is no font cloud here: the server list request
 * reports an error and a download fails; the downloaded fonts are the font files (.ttf, .otf) in
 * the font folder on this device, whose typefaces it loads and which it can delete.
 */
public class FontCenter {

    public static final int ERROR_NO_SERVER = -1;

    private static FontCenter sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<FontDownloadCallBack>> downloadCallbacks = new HashMap<>();
    private String folderFont;
    private FontPackChangeFontCallBack fontPackChangeFontCallBack;

    private FontCenter() {
    }

    /** Sets the SDK up; the font folder defaults to "fonts" in the app's files. */
    public static void initFontCenter(String apiKey, Context context) {
        FontCenter center = getInstance();
        if (center.folderFont == null && context != null) {
            center.folderFont = new File(context.getFilesDir(), "fonts").getAbsolutePath();
        }
    }

    public static synchronized FontCenter getInstance() {
        if (sInstance == null) {
            sInstance = new FontCenter();
        }
        return sInstance;
    }

    public String getFolder_font() {
        return folderFont;
    }

    public void setFolder_font(String folder) {
        folderFont = folder;
    }

    public void setFontPackChangeFontCallBack(FontPackChangeFontCallBack callBack) {
        fontPackChangeFontCallBack = callBack;
    }

    /** The font files in the font folder, by name. */
    public List<Font> getDownloadedFonts() {
        List<Font> fonts = new ArrayList<>();
        File[] files = folderFont == null ? null : new File(folderFont).listFiles();
        if (files == null) {
            return fonts;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            String lower = name.toLowerCase();
            if (file.isFile() && (lower.endsWith(".ttf") || lower.endsWith(".otf"))) {
                String key = name.substring(0, name.length() - 4);
                fonts.add(new Font(key, key, file.getAbsolutePath()));
            }
        }
        return fonts;
    }

    /** There is no font server here: reports an error on the main thread. */
    public void getCateFontListFromServer(final IHttpCallBack callBack, String categoryId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onErr("Font server not available");
                }
            }
        });
    }

    /** The fonts in a server answer. */
    public List<Font> getFonts(List data) {
        List<Font> fonts = new ArrayList<>();
        if (data != null) {
            for (Object item : data) {
                if (item instanceof Font) {
                    fonts.add((Font) item);
                }
            }
        }
        return fonts;
    }

    public Font getFontById(String fontKey) {
        for (Font font : getDownloadedFonts()) {
            if (font.getFontKey().equals(fontKey)) {
                return font;
            }
        }
        return null;
    }

    /** Loads the typeface of a downloaded font and reports it on the main thread. */
    public void getTypeface(final Font font, String previewText, final CloudFontCallBack callBack) {
        Typeface typeface = null;
        String path = font == null ? null : font.getEnLocalPath();
        if (path != null && new File(path).isFile()) {
            try {
                typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        final Typeface result = typeface;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                if (result != null) {
                    callBack.onSuccess(font.getFontKey(), result);
                } else {
                    callBack.onFailure(new FailureInfo(ERROR_NO_SERVER, "Font not downloaded"));
                }
            }
        });
    }

    /** There is no font server here: the download fails at once, told to every listener. */
    public void downloadFont(final FontDownloadCallBack callBack, final Font font) {
        if (font == null) {
            return;
        }
        final List<FontDownloadCallBack> listeners = new ArrayList<>();
        if (callBack != null) {
            listeners.add(callBack);
        }
        synchronized (downloadCallbacks) {
            List<FontDownloadCallBack> registered = downloadCallbacks.get(font.getFontKey());
            if (registered != null) {
                for (FontDownloadCallBack listener : registered) {
                    if (!listeners.contains(listener)) {
                        listeners.add(listener);
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (FontDownloadCallBack listener : listeners) {
                    listener.onFailed(font.getFontKey(), ERROR_NO_SERVER, "Font server not available");
                }
            }
        });
    }

    public void addFontDownloadCallBack(FontDownloadCallBack callBack, Font font) {
        if (callBack == null || font == null) {
            return;
        }
        synchronized (downloadCallbacks) {
            List<FontDownloadCallBack> list = downloadCallbacks.get(font.getFontKey());
            if (list == null) {
                list = new ArrayList<>();
                downloadCallbacks.put(font.getFontKey(), list);
            }
            if (!list.contains(callBack)) {
                list.add(callBack);
            }
        }
    }

    public void removeFontDownloadCallBack(FontDownloadCallBack callBack, Font font) {
        if (font == null) {
            return;
        }
        synchronized (downloadCallbacks) {
            List<FontDownloadCallBack> list = downloadCallbacks.get(font.getFontKey());
            if (list != null) {
                list.remove(callBack);
            }
        }
    }

    /** No download ever runs here. */
    public boolean isDownloading(Font font) {
        return false;
    }

    /** Deletes a downloaded font's file. */
    public boolean deleteFont(Font font) {
        String path = font == null ? null : font.getEnLocalPath();
        return path != null && new File(path).delete();
    }
}
