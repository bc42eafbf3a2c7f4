/*
 * Mirrors installs and removals of sticker packages into StickerRepository as download records
 * whose jump target is the package name. Installs are recorded only for package names with the
 * prefix checked in onPackageEvent, while removal of any package asks the repository to remove a
 * matching record. addStickerForJump adds the same kind of record directly and writes the whole
 * list back.
 */
package com.bralerix.launch;

import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.sticker.StickerRepository;
import com.bralerix.model.app.Sticker;
import com.bralerix.receiver.PackageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class StickerPackageReceiver implements PackageChangeListener {

    private static StickerPackageReceiver instance = null;

    private StickerPackageReceiver() {

    }

    public synchronized static StickerPackageReceiver getInstance() {
        if (instance == null) {
            instance = new StickerPackageReceiver();
        }
        return instance;
    }

    @Override
    public void onPackageEvent(String action, String packageName) {
        // The null check must come before startsWith. Removal events are not filtered by prefix,
        // so every removed package reaches removeSticker.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && packageName != null && packageName.startsWith(
                "com.kikakeyboard.emoji.sticker")) {
            Sticker sticker = new Sticker();
            sticker.channelType = 5;
            sticker.hasDownload = true;
            sticker.jumpTarget = packageName;
            sticker.isShowRedPoint = true;
            StickerRepository.getInstance().addSticker(sticker);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // A fresh record with the same fields as an added one; which stored record it removes
            // is decided by StickerRepository.
            Sticker sticker = new Sticker();
            sticker.channelType = 5;
            sticker.hasDownload = true;
            sticker.jumpTarget = packageName;

            StickerRepository.getInstance().removeSticker(sticker);
        }
    }

    /**
     * Skips the write when the list already contains an equal record, so duplicate detection
     * depends on how Sticker defines equals. An empty repository result is replaced by a new
     * ArrayList before adding.
     */
    public void addStickerForJump(String packageName){
        List<Sticker> localDownloads = StickerRepository.getInstance().getStickers();
        if (!TextUtils.isEmpty(packageName)) {
            Sticker sticker = new Sticker();
            sticker.channelType = 5;
            sticker.hasDownload = true;
            sticker.jumpTarget = packageName;
            if (localDownloads.isEmpty()) {
                localDownloads = new ArrayList<>();
            }

            if (!localDownloads.contains(sticker)) {
                localDownloads.add(sticker);
                StickerRepository.getInstance().saveStickers(localDownloads);
            }
        }
    }
}
