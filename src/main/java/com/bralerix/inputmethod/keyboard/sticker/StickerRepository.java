package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.IMEApplication;
import com.bralerix.model.app.Sticker;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stickers kept on this device: the user's sticker packs (downloaded folders and installed
 * sticker apps), the files of one pack, and the online stickers sent lately. The lists are kept
 * as JSON files in the app's files folder.
 */
public class StickerRepository {
    private static final String PACKS_FILE = "sticker_packs";
    private static final String RECENT_FILE = "sticker_recent";
    private static StickerRepository instance;

    public static synchronized StickerRepository getInstance() {
        if (instance == null) {
            instance = new StickerRepository();
        }
        return instance;
    }

    /** The user's sticker packs, in the user's order. */
    public synchronized List<Sticker> getStickers() {
        List<Sticker> stickers = read(PACKS_FILE, Sticker.class);
        return stickers == null ? new ArrayList<Sticker>() : stickers;
    }

    public synchronized void saveStickers(List<Sticker> stickers) {
        write(PACKS_FILE, stickers, Sticker.class);
    }

    /** Adds the pack at the end unless an equal one is listed. */
    public synchronized void addSticker(Sticker sticker) {
        List<Sticker> stickers = getStickers();
        if (!stickers.contains(sticker)) {
            stickers.add(sticker);
            saveStickers(stickers);
        }
    }

    public synchronized void removeSticker(Sticker sticker) {
        List<Sticker> stickers = getStickers();
        if (stickers.remove(sticker)) {
            saveStickers(stickers);
        }
    }

    /**
     * The stickers of one pack: for an installed sticker app (channel 5) the names in its
     * "sticker_res" array, otherwise the paths of the pack folder's files (what GifUtils.shareMedia
     * opens and Glide loads).
     */
    public List<String> getLocalStickers(Context context, String packageName, int channel, String path) {
        List<String> result = new ArrayList<>();
        if (channel == 5) {
            try {
                Resources res = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                        .getResources();
                int id = res.getIdentifier("sticker_res", "array", packageName);
                if (id != 0) {
                    result.addAll(Arrays.asList(res.getStringArray(id)));
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                LogUtils.logException(e);
            }
            return result;
        }
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    result.add(file.getAbsolutePath());
                }
            }
        }
        return result;
    }

    /** The online stickers sent lately, newest first. */
    public synchronized List<OnlineStickerObject> getRecentStickers() {
        List<OnlineStickerObject> recent = read(RECENT_FILE, OnlineStickerObject.class);
        return recent == null ? new ArrayList<OnlineStickerObject>() : recent;
    }

    public synchronized void saveRecent(Context context, ArrayList<OnlineStickerObject> stickers) {
        write(RECENT_FILE, stickers, OnlineStickerObject.class);
    }

    private static <T> List<T> read(String name, Class<T> type) {
        File file = FileUtils.getFile(IMEApplication.getInstance(), name);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new ArrayList<>(LoganSquare.parseList(in, type));
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            FileUtils.closeAll(in);
        }
    }

    private static <T> void write(String name, List<T> list, Class<T> type) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(FileUtils.getFile(IMEApplication.getInstance(), name));
            LoganSquare.serialize(list, out, type);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            FileUtils.closeAll(out);
        }
    }
}
