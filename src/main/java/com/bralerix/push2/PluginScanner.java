/*
 * Scans installed packages on a background thread and registers each recognized plugin package
 * with its manager. Each package goes to the first matching category in a fixed order: theme, then
 * font (when supported), sticker, sound (when supported) and emoji. A package matching several
 * categories therefore reaches only the first. scanPackages returns at once, and registration
 * happens on the thread named ScanTask.
 */
package com.bralerix.push2;

import android.content.pm.PackageInfo;

import com.bralerix.application.IMEApplication;
import com.bralerix.launch.EmojiPackageManager;
import com.bralerix.launch.StickerPackageReceiver;
import com.bralerix.launch.ThemePackageReceiver;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.sound.installed.InstalledSoundManager;
import com.bralerix.theme.ThemeManager;
import com.bralerix.util.RegionUtils;

import java.util.List;

public class PluginScanner {

    public static void scanPackages() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                List<PackageInfo> infos = RegionUtils.getInstalledPackages(IMEApplication.getInstance());
                for (PackageInfo info : infos) {
                    // Null entries and entries without a package name are skipped rather than
                    // stopping the scan.
                    if (info == null || info.packageName == null) {
                        continue;
                    }
                    String packageName = info.packageName;
                    if (ThemeManager.isThemePackage(packageName)) {
                        ThemePackageReceiver.getInstance().addTheme(packageName);
                    } else if (Font.isSupport() && packageName.startsWith("com.monotype.android.font")) {
                        Font.getInstance().onScanOne(packageName);
                    } else if (packageName.startsWith("com.kikakeyboard.emoji.sticker")) {
                        StickerPackageReceiver.getInstance().addStickerForJump(packageName);
                    } else if (Sound.isSupport() && InstalledSoundManager.isSoundPackage(packageName)) {
                        Sound.getInstance().onScanOne(packageName);
                    } else if (EmojiPackageManager.isEmojiPackage(packageName)) {
                        EmojiPackageManager.getInstance().addPackage(packageName);
                    }
                }
            }
        }, "ScanTask");
        th.start();
    }

    public enum ScanState {
        NONE, SCANNING, DONE
    }
}
