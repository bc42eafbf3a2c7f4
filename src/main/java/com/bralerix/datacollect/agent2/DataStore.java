package com.bralerix.datacollect.agent2;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the event agent keeps record blocks waiting for upload: files/data_agent/TYPE/ID, one file
 * per type id.
 */
public class DataStore {
    private static File root;

    public static synchronized void init(Context context) {
        if (root == null) {
            root = new File(context.getFilesDir(), "data_agent");
            root.mkdirs();
        }
    }

    public static synchronized File getRoot(Context context) {
        init(context);
        return root;
    }

    /** The file of a type id; the id's leading "_" (DataUploader's form) is dropped. */
    public static File getFile(Context context, String type, String uid) {
        File dir = new File(getRoot(context), type);
        dir.mkdirs();
        return new File(dir, uid.startsWith("_") ? uid.substring(1) : uid);
    }

    /** All stored blocks, as [type dir]/[id] files. */
    public static List<File> listFiles(Context context) {
        List<File> files = new ArrayList<>();
        File[] types = getRoot(context).listFiles();
        if (types != null) {
            for (File type : types) {
                File[] ids = type.listFiles();
                if (ids != null) {
                    for (File f : ids) {
                        files.add(f);
                    }
                }
            }
        }
        return files;
    }
}
