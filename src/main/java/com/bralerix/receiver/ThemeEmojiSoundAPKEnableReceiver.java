/*
 * Applies one add-on package named in the broadcast extras and shows a short toast with its
 * display name. Theme, emoji and sound packages are tried in that order, and only the first match
 * is applied, so an intent carrying both a theme and a sound package changes just the theme. A
 * missing display name falls back to a generic label.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinController;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.inputmethod.keyboard.emoji.EmojiManager;
import com.bralerix.launch.EmojiPackageManager;
import com.bralerix.modularization.Sound;
import com.bralerix.sound.SoundItem;
import com.bralerix.sound.installed.InstalledSoundManager;
import com.bralerix.theme.ThemeManager;

public class ThemeEmojiSoundAPKEnableReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        if (null == context || context.getResources() == null || null == intent) {
            return;
        }

        String themeName = intent.getStringExtra("themename");
        String themePackageName = intent.getStringExtra("themepackname");

        String emojiName = intent.getStringExtra("emojiname");
        String emojiPackageName = intent.getStringExtra("emojipackname");

        String soundName = intent.getStringExtra("soundname");
        String soundPackageName = intent.getStringExtra("soundpackname");

        if (ThemeManager.isThemePackage(themePackageName)) {
            if (TextUtils.isEmpty(themeName)) {
                themeName = "Theme";
            }
            // The toast text is the display name followed by a string resource shared by all three
            // branches.
            Toast.makeText(context, themeName + " " + context.getString(2131296418), Toast.LENGTH_SHORT).show();
            ThemeManager.getInstance().applyApkTheme(themePackageName, context);
            ThemeManager.getInstance().reloadTheme();
        } else if (emojiPackageName != null && EmojiPackageManager.isEmojiPackage(emojiPackageName)) {
            if (TextUtils.isEmpty(emojiName)) {
                emojiName = "Emoji";
            }
            Toast.makeText(context, emojiName + " " + context.getString(2131296418), Toast.LENGTH_SHORT).show();
            SettingsManager.setEmojiStylePackage(context, emojiPackageName);
            // Both the saved setting and the static field in SettingsManager are updated, so code
            // reading either one sees the new package.
            SettingsManager.emojiStylePackage = emojiPackageName;

            // Emoji are reloaded only if they are already loaded.
            if(EmojiManager.getInstance().isLoaded()){
                EmojiManager.getInstance().reload(context.getResources());
            }
        } else if (Sound.isSupport() && InstalledSoundManager.isSoundPackage(soundPackageName)) {
            if (TextUtils.isEmpty(soundName)) {
                soundName = "Sound";
            }
            Toast.makeText(context, soundName + " " + context.getString(2131296418), Toast.LENGTH_SHORT).show();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Selecting a sound also switches key sounds on.
            SettingsManager.setKeyboardKeySoundName(context, soundPackageName);
            SettingsManager.setSoundOn(sp, true);

            // The sound item is added to the controller only when isBbqAvailable reports true.
            if (LatinController.getInstance().isBbqAvailable()) {
                SoundItem soundItem = new SoundItem(soundPackageName);
                LatinController.getInstance().addSoundItem(soundItem);
            }
        }
    }
}
