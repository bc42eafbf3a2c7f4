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
 * Stand-in for the font SDK's FontCenter. Its font cloud is the app's stand-in content server
 * (GET fonts?category=ID answers {"font_list": [{key, name, url}]}; the address is the one given
 * to initFontCenter, else the app's server setting, RequestManager.getBaseUrl()). A download
 * fetches the font file into the font folder; the downloaded fonts are the font files (.ttf,
 * .otf) in that folder, whose typefaces it loads and which it can delete.
 */
public class FontCenter {

    public static final int ERROR_NO_SERVER = -1;

    private static FontCenter sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<FontDownloadCallBack>> downloadCallbacks = new HashMap<>();
    private String folderFont;
    private String apiHost;
    private final java.util.Set<String> downloading = new java.util.HashSet<>();
    private FontPackChangeFontCallBack fontPackChangeFontCallBack;

    private FontCenter() {
    }

    /**
     * Sets the SDK up; the font folder defaults to "fonts" in the app's files. apiHost, when given,
     * is the address of the font server ("http://host:port/api/").
     */
    public static void initFontCenter(String apiHost, Context context) {
        FontCenter center = getInstance();
        if (apiHost != null) {
            center.apiHost = apiHost.endsWith("/") ? apiHost : apiHost + "/";
        }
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

    private String getHost() {
        return apiHost != null ? apiHost : com.bralerix.request.RequestManager.getBaseUrl();
    }

    /**
     * Asks the font server for the fonts of a category, off the main thread; the answer (a list
     * of Font) or the error comes on the main thread.
     */
    public void getCateFontListFromServer(final IHttpCallBack callBack, final String categoryId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    String url = getHost() + "fonts?category=" + java.net.URLEncoder.encode(categoryId, "UTF-8");
                    org.json.JSONObject json = new org.json.JSONObject(new String(fetch(url), "UTF-8"));
                    org.json.JSONArray list = json.getJSONObject("data").getJSONArray("font_list");
                    List<Font> fonts = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        org.json.JSONObject item = list.getJSONObject(i);
                        String key = item.getString("key");
                        fonts.add(new Font(key, item.optString("name", key), getLocalPath(key), item.optString("url")));
                    }
                    result = fonts;
                } catch (java.io.IOException | org.json.JSONException e) {
                    result = e.toString();
                }
                final Object answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (answer instanceof List) {
                            callBack.onSuccess(answer);
                        } else {
                            callBack.onErr((String) answer);
                        }
                    }
                });
            }
        }).start();
    }

    private String getLocalPath(String fontKey) {
        return folderFont == null ? null : new File(folderFont, fontKey + ".ttf").getAbsolutePath();
    }

    private static byte[] fetch(String url) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            if (connection.getResponseCode() >= 300) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            java.io.InputStream in = connection.getInputStream();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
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

    /**
     * Downloads a font file from its url into the font folder, off the main thread; the start,
     * success (with the file's path) or failure is told on the main thread to callBack and to the
     * listeners added for the font.
     */
    public void downloadFont(final FontDownloadCallBack callBack, final Font font) {
        if (font == null) {
            return;
        }
        synchronized (downloading) {
            if (!downloading.add(font.getFontKey())) {
                if (callBack != null) {
                    addFontDownloadCallBack(callBack, font);
                }
                return;
            }
        }
        final List<FontDownloadCallBack> listeners = getListeners(callBack, font);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (FontDownloadCallBack listener : listeners) {
                    listener.onStart(font.getFontKey());
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = getLocalPath(font.getFontKey());
                String error = null;
                try {
                    if (path == null || font.getDownloadUrl() == null) {
                        throw new java.io.IOException("no font folder or url");
                    }
                    byte[] data = fetch(font.getDownloadUrl());
                    File file = new File(path);
                    file.getParentFile().mkdirs();
                    File tmp = new File(path + ".tmp");
                    java.io.FileOutputStream out = new java.io.FileOutputStream(tmp);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                    if (!tmp.renameTo(file)) {
                        throw new java.io.IOException("can't write " + path);
                    }
                } catch (java.io.IOException e) {
                    error = e.toString();
                }
                synchronized (downloading) {
                    downloading.remove(font.getFontKey());
                }
                final String failure = error;
                final String localPath = path;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (FontDownloadCallBack listener : getListeners(callBack, font)) {
                            if (failure == null) {
                                listener.onSucceed(font.getFontKey(), localPath);
                            } else {
                                listener.onFailed(font.getFontKey(), ERROR_NO_SERVER, failure);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private List<FontDownloadCallBack> getListeners(FontDownloadCallBack callBack, Font font) {
        List<FontDownloadCallBack> listeners = new ArrayList<>();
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
        return listeners;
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

    public boolean isDownloading(Font font) {
        synchronized (downloading) {
            return font != null && downloading.contains(font.getFontKey());
        }
    }

    /** Deletes a downloaded font's file. */
    public boolean deleteFont(Font font) {
        String path = font == null ? null : font.getEnLocalPath();
        return path != null && new File(path).delete();
    }
}
