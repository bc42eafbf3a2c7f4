/*
 * Builds file locations under the app's storage directory, where each third-party app gets its own
 * folder under "OpenPlatform" named by its id. It also offers a path check that compares canonical
 * paths to decide whether a file sits below a directory.
 */
package com.bralerix.open.data;

import android.content.Context;

import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class OpPlatformDirs {
    public static String getBaseDir(Context context) {
        return FileUtils.getStorageDir(context).toString();
    }

    public static File getAppDir(Context context, ThirdPartyAppInfo appInfo) {
        // The folder is created on first request, so callers get a directory path without
        // preparing it first.
        File dir = new File(getBaseDir(context), "OpenPlatform" + File.separator + appInfo.getId());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Whether file lies inside dir once "..", "." and links are resolved. */
    public static boolean contains(File dir, File file) throws IOException {
        // The separator is appended so a sibling such as "/a/bc" does not match dir "/a/b", and
        // dir itself counts as not inside.
        return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
    }
}
