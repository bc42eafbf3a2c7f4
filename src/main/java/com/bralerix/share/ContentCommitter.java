/*
 * Inserts a file into the editor the keyboard is currently bound to, using the input method
 * rich-content API. commitContent first checks that the keyboard instance exists, that the file
 * exists and that the editor accepts the MIME type. It then builds a content Uri, grants read
 * access to the target app and commits. supportsMimeType checks the input connection, confirms the
 * target package through isValidTargetPackageName, and then matches the editor's declared content
 * types. isMimeSupported lets callers run the same check before they prepare a file.
 */
package com.bralerix.share;

import android.app.AppOpsManager;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.IMEApplication;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PackageUtils;

import java.io.File;

/**
 * Commits a given file into the current editor as rich content.
 */

public class ContentCommitter {
    private static final String TAG = "ShareCommit";

    /**
     * Returns true only when the editor accepted the content; any failed check, Uri error,
     * permission error or exception during the commit yields false rather than an exception.
     */
    public static boolean commitContent(Context context, String desc, String mimeType, File file) {
        if (LatinIME.instance == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        EditorInfo contentInfo = LatinIME.instance.getCurrentInputEditorInfo();
        if (!supportsMimeType(contentInfo, mimeType)) {
            return false;
        }
        Uri content;
        try {
            // Below API 24, for the single package named here, versions under the version code in
            // the check get a plain file Uri, and later versions get a provider Uri like every
            // other target.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && "com.facebook.orca".equals(contentInfo.packageName)) {
                if (PackageUtils.getVersionCode(context, contentInfo.packageName) < 49938297) {
                    content = Uri.fromFile(file);
                } else {
                    String authority = "com.kikatech.ime.indian.provider.files";
                    content = FileProvider.getUriForFile(IMEApplication.getAppContext(), authority, file);
                }
            } else {
                // FileProvider.getUriForFile throws when the file is outside the provider's
                // configured paths; the catch below turns that into a false result.
                String authority = "com.kikatech.ime.indian.provider.files";
                content = FileProvider.getUriForFile(IMEApplication.getAppContext(), authority, file);
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e, false);
            return false;
        }
        int flags = 0;
        // From API 25 the read grant travels with the commit through the flag; on older releases
        // it is granted explicitly to the editor's package, and a failed grant aborts the commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flags |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                IMEApplication.getAppContext().grantUriPermission(contentInfo.packageName,
                        content, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                LogUtils.logException(TAG, "grantUriPermission failed"
                        + " packageName=" + contentInfo.packageName
                        + " contentUri=" + content, e, false);
                return false;
            }
        }
        // Stays false if building the content info or the commit throws, so callers only see a
        // boolean.
        boolean result = false;
        try {
            InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(content,
                    new ClipDescription(desc, new String[]{mimeType}),
                    null);
            result = InputConnectionCompat.commitContent(
                    LatinIME.instance.getInputConnection(), contentInfo, inputContentInfo, flags, null);
        } catch (Exception e) {
            LogUtils.logException(TAG, e, false);
        }
        return result;
    }

    /**
     * Checks whether the given package name belongs to the app bound to the current input.
     * Always {@code true} on API level 23 and later when a package name is present.
     *
     * @param info        {@link EditorInfo} for the editor.
     * @param packageName package name to be tested.
     * @return {@code false} if any argument or the IME instance is missing, or the check fails.
     */
    private static boolean isValidTargetPackageName(EditorInfo info, String packageName) {
        if (info == null) {
            return false;
        }
        if (LatinIME.instance == null) {
            return false;
        }
        if (packageName == null) {
            return false;
        }
        // From API 23 onward this returns true once the earlier null checks pass, without checking
        // the uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        // On older releases the uid of the app bound to the current input is the reference, so a
        // missing binding fails the check.
        final InputBinding inputBinding = LatinIME.instance.getCurrentInputBinding();
        if (inputBinding == null) {
            Log.w(TAG, "inputBinding should not be null here. "
                    + "You are likely to be hitting b.android.com/225029");
            return false;
        }
        final int uid = inputBinding.getUid();
        // On API 19 to 22, checkPackage throws when the package does not belong to the uid, and
        // any exception is treated as a mismatch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager appOpsManager =
                    (AppOpsManager) LatinIME.instance.getSystemService(Context.APP_OPS_SERVICE);
            try {
                appOpsManager.checkPackage(uid, packageName);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        // Before API 19 the package must appear among the packages that share the uid; a null list
        // means no match.
        final PackageManager packageManager = LatinIME.instance.getPackageManager();
        final String[] packages = packageManager.getPackagesForUid(uid);
        if (packages != null) {
            final int packageNum = packages.length;
            for (int i = 0; i < packageNum; ++i) {
                if (packageName.equals(packages[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests if the editor accepts the given MIME type.
     *
     * @param mimeType MIME type to be tested.
     * @return {@code true} if the editor declares to accept the given MIME type.
     */
    private static boolean supportsMimeType(EditorInfo editorInfo, String mimeType) {
        if (editorInfo == null) {
            return false;
        }
        if (LatinIME.instance == null) {
            return false;
        }
        // Without an input connection there is nothing to commit into, so the type check fails
        // early.
        final InputConnection ic = LatinIME.instance.getInputConnection();
        if (ic == null) {
            return false;
        }
        if (!isValidTargetPackageName(editorInfo, editorInfo.packageName)) {
            return false;
        }

        final String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String supportedMimeType : mimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, supportedMimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses whatever editor is current at call time, so the answer can change as soon as focus
     * moves.
     */
    public static boolean isMimeSupported(String mime) {
        if (LatinIME.instance == null) {
            return false;
        }
        EditorInfo contentInfo = LatinIME.instance.getCurrentInputEditorInfo();
        return supportsMimeType(contentInfo, mime);
    }
}
