/*
 * Builds the paths of the app's image directories, namely temp, gif and sticker, under the storage
 * root taken from FileUtils. Each getter creates its folder if it is absent, so calling one right
 * after delete recreates the folder. The Path variants add a trailing separator so file names can
 * be appended directly. delete removes a single file, or a whole directory tree including the
 * directory itself.
 */
package com.bralerix.menubar.image.storage;

import android.content.Context;

import com.bralerix.util.FileUtils;

import java.io.File;

public class ImageStorage {


    public static String getTempDir(Context context) {
        String tempDir = getRootDir(context) + File.separator + "temp";

        ensureDir(tempDir);

        return tempDir;
    }


    /**
     * Removes children depth-first and then the directory itself. A missing path does nothing, and
     * the results of File.delete are ignored.
     */
    public static void delete(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // 删除空文件夹
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            // 递归删除目录中的子文件
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }



    private static void ensureDir(String tempDir) {
        try{
            File rootDir = new File(tempDir);
            if(!rootDir .exists()){
                // mkdir creates only the last level, so the storage root must already exist. Any
                // exception is printed and then ignored.
                rootDir .mkdir();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    public static String getTempDirPath(Context context) {
        return getTempDir(context) +  File.separator;
    }

    public static String getGifDirPath(Context context) {
        return getGifDir(context) + File.separator;
    }

    public static String getStickerDirPath(Context context) {
        return getStickerDir(context) + File.separator;
    }



    private static String getRootDir(Context context) {
        return FileUtils.getStorageDir(context).getPath();
    }

    private static String getGifDir(Context context) {
        String gifDir = getRootDir(context) + File.separator + "gif";

        ensureDir(gifDir);

        return gifDir;
    }


    private static String getStickerDir(Context context) {
        String stickerDir = getRootDir(context) + File.separator + "sticker";

        ensureDir(stickerDir);

        return stickerDir;
    }


}
