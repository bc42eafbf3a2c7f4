/*
 * Shared helper for the keyboard menu bar. It builds the item group, turns the emoji-letter font
 * style on or off and recomputes item states, and inserts paired formatting characters around the
 * cursor. It also reads text near the cursor for previews and checks whether the bar applies to
 * the current field and app. Item states come from getItemSpan, which depends on the active
 * CoolFont style and on text around the cursor.
 */
package com.bralerix.menubar;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.menubar.item.MenuItem2;
import com.bralerix.menubar.item.MenuGroup;
import com.bralerix.menubar.item.MenuGroupImpl;
import com.bralerix.menubar.item.MenuItemBuilder;
import com.bralerix.menubar.item.OnMenuItemClickListener;
import com.bralerix.menubar.image.model.EditItem;
import com.bralerix.modularization.CoolFont;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuBarHelper {
    private static final String[] chatAppPackages = {"com.whatsapp", "com.skype.raider"};
    private static final String[] messengerPackages = {"com.facebook.orca", "org.telegram.messenger", "kik.android"};
    /**
     * Created lazily by getInstance; all callers share this one instance and its fields.
     */
    private static MenuBarHelper instance;
    /**
     * Style saved when the emoji-letter style is applied, and written back when it is turned off.
     */
    private String lastFontStyle = "";
    /**
     * Cache for isEmojiSupported: 0 means not yet checked, 1 supported, 2 not supported.
     */
    private int emojiSupportState = 0;

    private MenuBarHelper() {
    }

    public static MenuBarHelper getInstance() {
        if (instance == null) {
            synchronized (MenuBarHelper.class) {
                if (instance == null) {
                    instance = new MenuBarHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Joins up to length characters before the cursor with up to length after it, with no
     * separator, and trims the result. An empty or null side is skipped, so the result may be
     * empty but is never null.
     */
    private String getSurroundingText(int length) {
        CharSequence before = LatinIME.instance.inputHandler.connection.getTextBeforeCursor(length, 0);
        CharSequence after = LatinIME.instance.inputHandler.connection.getTextAfterCursor(length, 0);
        String str = "";
        if (!TextUtils.isEmpty(before)) {
            str += before.toString();
        }
        if (!TextUtils.isEmpty(after)) {
            str += after.toString();
        }
        return str.trim();
    }

    /**
     * Exact, case-sensitive match of pkg against the array; a null array or an empty name gives
     * false.
     */
    private boolean containsPackage(String[] packages, String pkg) {
        boolean result = false;
        if (packages == null || TextUtils.isEmpty(pkg)) {
            return result;
        }
        for (String p : packages) {
            if (p.equals(pkg)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Keeps the first four non-empty space-separated words of the 100-character window, joined by
     * newlines: "  hi there  you are here " gives "hi\nthere\nyou\nare". Returns null when the
     * window is empty, otherwise a non-empty string.
     */
    private String getPreviewText() {
        String text = getSurroundingText(100);
        String result = null;
        if (!TextUtils.isEmpty(text)) {
            String[] words = text.split(" ");
            int wordCount = 0;
            result = "";
            for (String word : words) {
                if (!TextUtils.isEmpty(word)) {
                    if (wordCount == 0) {
                        result += word;
                    } else if (wordCount < 4) {
                        result += "\n" + word;
                    } else {
                        break;
                    }
                    wordCount++;
                }
            }
        }
        return result;
    }

    /**
     * Items are added in a fixed order: the three formatting items only when rows is 2, the
     * emoji-letter item only when isEmojiSupported, then sticker and gif in every case. A group
     * therefore holds 2, 3, 5 or 6 items, each starting with the state getItemSpan gives and
     * reporting clicks to l.
     */
    public MenuGroup buildMenu(int rows, OnMenuItemClickListener l) {
        MenuGroupImpl.GroupBuilder groupBuilder = new MenuGroupImpl.GroupBuilder();
        if (rows == 2) {
            groupBuilder
                    .addItem(new MenuItemBuilder()
                            .withKey("bold")
                            .withState(getItemSpan("bold"))
                            .withNormalIconRes(R.drawable.v7)
                            .withActiveIconRes(R.drawable.v6)
                            .withListener(l)
                            .build())
                    .addItem(new MenuItemBuilder()
                            .withKey("italic")
                            .withState(getItemSpan("italic"))
                            .withNormalIconRes(R.drawable.vc)
                            .withActiveIconRes(R.drawable.vb)
                            .withListener(l)
                            .build())
                    .addItem(new MenuItemBuilder()
                            .withKey("strike_through")
                            .withState(getItemSpan("strike_through"))
                            .withNormalIconRes(R.drawable.vh)
                            .withActiveIconRes(R.drawable.vg)
                            .withListener(l)
                            .build());
        }
        if (isEmojiSupported()) {
            // This item gets a disabled icon and no active icon.
            groupBuilder.addItem(new MenuItemBuilder()
                    .withKey("emoji_letter")
                    .withNormalIconRes(R.drawable.menu_bar_emoji_letter_normal)
                    .withDisabledIconRes(R.drawable.menu_bar_emoji_letter_highlight)
                    .withState(getItemSpan("emoji_letter"))
                    .withListener(l)
                    .build());
        }
        groupBuilder.addItem(new MenuItemBuilder()
                .withKey("sticker")
                .withState(getItemSpan("sticker"))
                .withNormalIconRes(R.drawable.vf)
                .withActiveIconRes(R.drawable.vd)
                .withDisabledIconRes(R.drawable.ve)
                .withEnabled(true)
                .withListener(l)
                .build())
                .addItem(new MenuItemBuilder()
                        .withKey("gif")
                        .withState(getItemSpan("gif"))
                        .withNormalIconRes(R.drawable.v_)
                        .withActiveIconRes(R.drawable.v8)
                        .withDisabledIconRes(R.drawable.v9)
                        .withEnabled(true)
                        .withListener(l)
                        .build());
        return groupBuilder.build();
    }

    /**
     * Two items with the same preview text and the two colors swapped between text and background;
     * returns null, not an empty list, when there is no preview text.
     */
    public List<EditItem> createPreviewItems(Context context) {
        String text = getPreviewText();
        List<EditItem> resultItems = null;
        if (!TextUtils.isEmpty(text)) {
            resultItems = new ArrayList<>();
            EditItem editItem = new EditItem();
            editItem.text = text;
            editItem.textColor = ContextCompat.getColor(context, R.color.jb);
            editItem.backgroundColor = ContextCompat.getColor(context, R.color.jg);
            resultItems.add(editItem);
            editItem = new EditItem();
            editItem.text = text;
            editItem.textColor = ContextCompat.getColor(context, R.color.jg);
            editItem.backgroundColor = ContextCompat.getColor(context, R.color.jb);
            resultItems.add(editItem);
        }
        return resultItems;
    }

    /**
     * Works as a toggle: when the emoji-letter style is not active it is applied, and when it is
     * active the saved style is written back.
     */
    public void applyMenu(MenuGroup menuGroup) {
        applyMenuWithStyle(menuGroup, !isCoolFontActive());
    }

    public void applyMenuWithStyle(MenuGroup menuGroup, boolean applyCoolFontStyle) {
        // Without CoolFont support no style is written, but item states are still recomputed and
        // the main keyboard is cleared.
        if (CoolFont.isSupport()) {
            String coolFontStyle;
            if (applyCoolFontStyle) {
                // The current style is saved before it is replaced, so a later call with false can
                // write it back.
                lastFontStyle = CoolFont.getInstance().getCoolFontStyle();
                coolFontStyle = CoolFont.getInstance().getEmojiLetter();
            } else {
                coolFontStyle = lastFontStyle;
            }
            CoolFont.getInstance().writeCoolFontStyle(IMEApplication.getInstance(), coolFontStyle);
        }
        if (menuGroup != null) {
            List<MenuItem2> items = menuGroup.getItems();
            if (items != null) {
                for (MenuItem2 item : items) {
                    if (item != null) {
                        // States are recomputed after the style write because getItemSpan reads
                        // which style is active.
                        item.setState(getItemSpan(item.getKey()));
                    }
                }
            }
        }
        KeyboardSwitcher.getInstance().clearMainKeyboard();
    }

    public void insertWrapper(String wrapper) {
        if (!TextUtils.isEmpty(wrapper)) {
            CharSequence before = LatinIME.instance.inputHandler.connection.getTextBeforeCursor(1, 0);
            CharSequence after = LatinIME.instance.inputHandler.connection.getTextAfterCursor(1, 0);
            // A wrapper already on both sides of the cursor means the cursor sits inside an empty
            // pair, so nothing is inserted. Only one character is read on each side, so this check
            // can match only single-character wrappers.
            if (!TextUtils.isEmpty(before) && !TextUtils.isEmpty(after)) {
                if (wrapper.equals(before.toString())
                        && wrapper.equals(after.toString())) {
                    return;
                }
            }
            // Composing is finished first; otherwise commitText would replace the word being
            // composed with the pair.
            LatinIME.instance.inputHandler.finishComposing();
            LatinIME.instance.inputHandler.connection.commitText(wrapper + wrapper, 1);
            // move the cursor back between the two wrapper characters
            LatinIME.instance.inputHandler.sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
            // Only the "~" wrapper also starts the input handler's strike-through handling.
            if ("~".equals(wrapper)) {
                LatinIME.instance.inputHandler.handleStrikeThroughInsert();
            }
        }
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    /**
     * Both checks need canUseMenuBar to pass and the editor's package name to be in the listed
     * array; a null editorInfo gives false.
     */
    public boolean isChatAppInput(EditorInfo editorInfo) {
        return canUseMenuBar() && editorInfo != null
                && containsPackage(chatAppPackages, editorInfo.packageName);
    }

    public boolean isMessengerInput(EditorInfo editorInfo) {
        return canUseMenuBar() && editorInfo != null
                && containsPackage(messengerPackages, editorInfo.packageName);
    }

    public void markImageGuideShown() {
        PrefUtils.putBoolean(IMEApplication.getInstance(), "sp_image_guide_has_showed", true);
    }

    /**
     * The returned value is used as an item's state. A null or unknown key gets 1. While the
     * emoji-letter style is active, the formatting keys get 2, emoji_letter gets 3, and sticker
     * and gif get 2. Otherwise sticker and gif get 2 when the 10-character window around the
     * cursor is empty and 1 when it holds text.
     */
    public int getItemSpan(String key) {
        if (key == null) {
            return 1;
        }
        switch (key) {
            case "bold":
            case "italic":
            case "strike_through":
                return isCoolFontActive() ? 2 : 1;
            case "emoji_letter":
                return isCoolFontActive() ? 3 : 1;
            case "sticker":
            case "gif":
                return isCoolFontActive() ? 2
                        : (TextUtils.isEmpty(getTextBeforeCursor()) ? 2 : 1);
            default:
                return 1;
        }
    }

    public boolean canUseMenuBar() {
        // Needs API 18 or newer, an input mode other than 2, and a field that is neither password
        // nor number input.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && LatinIME.instance.inputHandler.getInputMode() != 2
                && !LatinIME.instance.inputHandler.isPasswordInput()
                && !LatinIME.instance.inputHandler.isNumberInput();
    }

    /**
     * Maps a small set of known package names to short labels for analytics; any other or empty
     * package gives an empty string, never null.
     */
    public String getCurrentAppName() {
        String pkg = LatinIME.instance.inputHandler.getCurrentPackageName();
        String imName = "";
        if (!TextUtils.isEmpty(pkg)) {
            switch (pkg) {
                case "com.whatsapp":
                    imName = "whatsapp";
                    break;
                case "com.facebook.orca":
                    imName = "messenger";
                    break;
                case "org.telegram.messenger":
                    imName = "telegram";
                    break;
                case "kik.android":
                    imName = "kik";
                    break;
                case "com.skype.raider":
                    imName = "skype";
                    break;
            }
        }
        return imName;
    }

    /**
     * Single-item form of createPreviewItems that uses the first color pair; returns null when
     * there is no preview text.
     */
    public EditItem createPreviewItem(Context context) {
        String text = getPreviewText();
        EditItem editItem = null;
        if (!TextUtils.isEmpty(text)) {
            editItem = new EditItem();
            editItem.text = text;
            editItem.textColor = ContextCompat.getColor(context, R.color.jb);
            editItem.backgroundColor = ContextCompat.getColor(context, R.color.jg);
        }
        return editItem;
    }

    /**
     * Reads up to 10 characters both before and after the cursor, trimmed.
     */
    public String getTextBeforeCursor() {
        return getSurroundingText(10);
    }

    /**
     * True only when CoolFont is supported and its current style equals its emoji-letter style.
     */
    public boolean isCoolFontActive() {
        return CoolFont.isSupport() && CoolFont.getInstance().getEmojiLetter()
                .equals(CoolFont.getInstance().getCoolFontStyle());
    }

    public boolean isEmojiSupported() {
        // Checked once per instance and then cached, so later calls skip the emoji check.
        if (emojiSupportState == 0) {
            emojiSupportState = EmojiUtils.isSupportedEmoji("\uD83C\uDDF6") ? 1 : 2;
        }
        return emojiSupportState == 1;
    }
}
