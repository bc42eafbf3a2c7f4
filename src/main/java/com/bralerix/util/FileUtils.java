package com.bralerix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The app's storage folders and small file helpers.
 */
public class FileUtils {

    /**
     * @return the app's folder on external storage, or its internal files folder when external
     * storage is not mounted
     */
    public static File getStorageDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Folder for photos taken in the keyboard. */
    public static File getPictureDir(Context context) {
        return ensureDir(new File(getStorageDir(context), "Pictures"));
    }

    /** Folder for screenshots of web pages. */
    public static File getScreenshotDir(Context context) {
        return ensureDir(new File(getStorageDir(context), "Screenshots"));
    }

    public static File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return true when the file exists, is a plain file and is not empty
     */
    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * Makes the file's parent folders and an empty file, ready to be written.
     */
    public static void prepareFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean createDir(File dir) {
        ensureDir(dir);
        return dir != null && dir.isDirectory();
    }

    /** Creates the file (and its folder) when missing. */
    public static void createFile(File file) throws IOException {
        ensureDir(file.getParentFile());
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /** A file of that name in the app's internal files folder. */
    public static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /** The app's private data folder (its files folder), where the keyboard keeps its caches. */
    public static File getDataDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Writes the bitmap as a JPEG into the app's files ("images/" and a time-stamped name).
     */
    public static File saveBitmap(Context context, android.graphics.Bitmap bitmap) throws IOException {
        File file = new File(ensureDir(new File(context.getFilesDir(), "images")),
                "image_" + System.currentTimeMillis() + ".jpg");
        java.io.OutputStream out = new java.io.FileOutputStream(file);
        try {
            if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("can't encode the bitmap");
            }
        } finally {
            out.close();
        }
        return file;
    }

    /** Where downloaded notification images are kept. */
    public static File getImageCacheDir(Context context) {
        return new File(context.getCacheDir(), "images");
    }

    /** Where downloaded dictionaries are installed. */
    public static File getDictDir(Context context) {
        File dir = new File(context.getFilesDir(), "dict");
        ensureDir(dir);
        return dir;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /** Copies the file to the path, replacing what is there. */
    public static boolean copyFile(File source, String targetPath) {
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        try {
            File target = new File(targetPath);
            ensureDir(target.getParentFile());
            in = new java.io.FileInputStream(source);
            out = new java.io.FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeAll(in, out);
        }
    }

    /** Closes each one, ignoring nulls and errors. */
    public static void closeAll(java.io.Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (java.io.Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /** Writes the (Serializable) object to a file of that name in the files folder. */
    public static boolean saveObject(Context context, String name, Object object) {
        java.io.ObjectOutputStream out = null;
        try {
            out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(getFile(context, name)));
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeAll(out);
        }
    }

    /** The object saved under that name, or null when missing or of another class. */
    public static <T> T loadObject(Context context, String name, Class<T> type) {
        File file = getFile(context, name);
        if (!file.exists()) {
            return null;
        }
        java.io.ObjectInputStream in = null;
        try {
            in = new java.io.ObjectInputStream(new java.io.FileInputStream(file));
            Object object = in.readObject();
            return type.isInstance(object) ? type.cast(object) : null;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        } finally {
            closeAll(in);
        }
    }

    /** Where the emoji recommendation votes are kept. */
    public static File getFilterDir(Context context) {
        return ensureDir(new File(context.getFilesDir(), "filter"));
    }

    /** Where the locally learnt emoji sentences and their index are kept. */
    public static File getEmojiDataDir(Context context) {
        return ensureDir(new File(context.getFilesDir(), "emoji_data"));
    }

    /** Copies the file to target; with deleteSource the source is removed after a good copy. */
    public static boolean copyFile(File source, File target, boolean deleteSource) {
        boolean copied = source != null && target != null && copyFile(source, target.getAbsolutePath());
        if (copied && deleteSource) {
            source.delete();
        }
        return copied;
    }

    /** Writes the (Serializable) object to the file. */
    public static boolean writeObject(Object object, File file) {
        java.io.ObjectOutputStream out = null;
        try {
            ensureDir(file.getParentFile());
            out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(file));
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeAll(out);
        }
    }

    /** The object stored in the file, or null when missing or unreadable. */
    public static Object readObject(File file) {
        if (!exists(file)) {
            return null;
        }
        java.io.ObjectInputStream in = null;
        try {
            in = new java.io.ObjectInputStream(new java.io.FileInputStream(file));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        } finally {
            closeAll(in);
        }
    }

    /** A folder of that name in the app's cache folder, made if missing. */
    public static File getCacheDir(Context context, String name) {
        return ensureDir(new File(context.getCacheDir(), name));
    }

    /** Where images and videos are downloaded before they are shared to another app. */
    public static String getShareCacheDir(Context context) {
        return getCacheDir(context, "image-shares").getAbsolutePath();
    }

    /** Deletes what the folder holds, keeping the folder. */
    public static void cleanDirectory(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
    }

    /** Whether the file is a zip archive (starts with "PK"). */
    public static boolean isArchive(File file) {
        java.io.InputStream in = null;
        try {
            in = new java.io.FileInputStream(file);
            return in.read() == 'P' && in.read() == 'K';
        } catch (IOException e) {
            return false;
        } finally {
            closeAll(in);
        }
    }

    /** Unpacks the zip archive into the folder targetPath. */
    public static boolean unzip(File archive, String targetPath) {
        try {
            ZipExtractor.unzip(archive.getAbsolutePath(), targetPath);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The app's cache folder. */
    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /** Whether the folder exists and holds something. */
    public static boolean isValidDirectory(File dir) {
        String[] names = dir == null ? null : dir.list();
        return dir != null && dir.isDirectory() && names != null && names.length > 0;
    }

    /** Copies an asset of context (which may be another package's) to the path. */
    public static boolean copyAssetFile(Context context, String assetPath, String targetPath) {
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            File target = new File(targetPath);
            ensureDir(target.getParentFile());
            out = new java.io.FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeAll(in, out);
        }
    }
}
