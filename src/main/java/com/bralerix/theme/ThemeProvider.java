/*
 * Keeps the user's custom themes as one JSON array file and handles load, save and delete against
 * it. Save and delete first load the whole list, change it in memory and write it back through
 * writeThemes, which writes a ".tmp" file and renames it over the real one. The public methods are
 * synchronized on the provider, so on one instance their read-modify-write steps don't interleave.
 * toJson and fromJson are the two halves of the record format and must use the same keys.
 */
package com.bralerix.theme;

import android.content.Context;

import com.bralerix.font.FontInfo;
import com.bralerix.model.CustomTheme2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the user's custom themes: their records in the JSON file "custom_themes.json" in the
 * app's files, their images beside it (see {@link CustomTheme2#getBackgroundFile}).
 */
public class ThemeProvider {

    /**
     * The JSON file under the app's private files directory; its ".tmp" sibling is used only while
     * writing.
     */
    private final File file;

    public ThemeProvider(Context context) {
        file = new File(context.getFilesDir(), "custom_themes.json");
    }

    /**
     * The stored themes, newest first. Empty when none is stored or the file can't be read.
     */
    public synchronized List<CustomTheme2> loadThemes() {
        List<CustomTheme2> themes = new ArrayList<>();
        if (!file.isFile()) {
            return themes;
        }
        try {
            // A read or parse error is printed, and the themes parsed before it are still
            // returned, so a broken record loses only itself and the records after it.
            JSONArray array = new JSONArray(readFile());
            for (int i = 0; i < array.length(); i++) {
                themes.add(fromJson(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return themes;
    }

    /**
     * Adds the theme, or replaces the stored one with the same time stamp.
     */
    public synchronized boolean saveTheme(CustomTheme2 theme) {
        // Loading inside the synchronized method keeps another save or delete from writing between
        // this read and the write below.
        List<CustomTheme2> themes = loadThemes();
        // The time stamp identifies a theme here: a theme saved again with the same stamp replaces
        // its record and keeps its place, while a new one goes to the front.
        int index = indexOf(themes, theme.timeStamp);
        if (index >= 0) {
            themes.set(index, theme);
        } else {
            themes.add(0, theme);
        }
        return writeThemes(themes);
    }

    /**
     * Removes the theme's record and its image files.
     */
    public synchronized boolean deleteTheme(Context context, CustomTheme2 theme) {
        List<CustomTheme2> themes = loadThemes();
        int index = indexOf(themes, theme.timeStamp);
        if (index >= 0) {
            themes.remove(index);
        }
        // The image files are deleted whether or not a record was found, and their delete results
        // are ignored; only the write decides the return value.
        theme.getBackgroundFile(context).delete();
        theme.getPreviewFile(context).delete();
        return writeThemes(themes);
    }

    /**
     * Linear search by time stamp, returning -1 when no theme has it; if two records share a
     * stamp, the first one wins.
     */
    private static int indexOf(List<CustomTheme2> themes, long timeStamp) {
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).timeStamp == timeStamp) {
                return i;
            }
        }
        return -1;
    }

    private boolean writeThemes(List<CustomTheme2> themes) {
        JSONArray array = new JSONArray();
        try {
            for (CustomTheme2 theme : themes) {
                array.put(toJson(theme));
            }
        } catch (JSONException e) {
            return false;
        }
        // The array goes to the ".tmp" file first and is then renamed over the real file, so a
        // write that fails partway leaves the old file in place and returns false.
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    private String readFile() throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length; the loop stops when the buffer is full or
            // read returns -1, and only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        }
    }

    static JSONObject toJson(CustomTheme2 theme) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time_stamp", theme.timeStamp);
        // putOpt skips null values, so null image paths and font fields are left out of the
        // record, and fromJson's null fallbacks bring them back as null.
        json.putOpt("background_image_path", theme.backgroundImagePath);
        json.putOpt("preview_image_path", theme.previewImagePath);
        json.put("text_color", theme.textColor);
        json.put("hint_label_color", theme.hintLabelColor);
        json.put("divider_color", theme.dividerColor);
        json.put("key_border_opacity", theme.keyBorderOpacity);
        json.put("version", theme.version);
        json.put("type", theme.type);
        if (theme.font != null) {
            JSONObject font = new JSONObject();
            font.putOpt("name", theme.font.fontName);
            font.putOpt("path", theme.font.fontPath);
            font.putOpt("app", theme.font.appName);
            font.putOpt("package", theme.font.packageName);
            font.put("assets", theme.font.fromAssets);
            font.put("type", theme.font.type);
            json.put("font", font);
        }
        return json;
    }

    static CustomTheme2 fromJson(JSONObject json) {
        CustomTheme2 theme = new CustomTheme2();
        // Missing numbers come back as 0 and a missing "assets" as false, so a record with no
        // "version" reads as version 0.
        theme.timeStamp = json.optLong("time_stamp");
        theme.backgroundImagePath = json.optString("background_image_path", null);
        theme.previewImagePath = json.optString("preview_image_path", null);
        theme.textColor = json.optInt("text_color");
        theme.hintLabelColor = json.optInt("hint_label_color");
        theme.dividerColor = json.optInt("divider_color");
        theme.keyBorderOpacity = json.optInt("key_border_opacity");
        theme.version = json.optInt("version");
        theme.type = json.optInt("type");
        JSONObject font = json.optJSONObject("font");
        if (font != null) {
            theme.font = new FontInfo(font.optString("name", null), font.optString("path", null),
                    font.optString("app", null), font.optString("package", null),
                    font.optBoolean("assets"), font.optInt("type"));
        }
        return theme;
    }
}
