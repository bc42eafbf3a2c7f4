/*
 * Opens the emoji panel of a running keyboard through the emoji key and drives it with clicks and
 * touches. The tests type an emoji and find it on the recents page, leave the search results by a
 * category tab, draw the panel with an installed style app, send an emoticon and type a pick from
 * the emoji search. A keyboard fixture supplies the service, its editor and the idle and layout
 * helpers, and setUp adds the overlay's root view to the editor activity's window. openPanel waits
 * for the emoji to load; relayout then lays the overlay out twice around an idle, which the pagers
 * need before currentPage can find a page's grid.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.emoji.EmojiManager;
import com.bralerix.inputmethod.keyboard.emoji.EmojiView;
import com.bralerix.inputmethod.keyboard.views.EmoticonView;
import com.bralerix.util.PrefUtils;
import com.kikatech.ime.indian.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The emoji key's panels over the running keyboard: emoji, emoticons and the emoji search. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {
    /**
     * The fixture that starts the keyboard service over an editor; this class's setUp runs its
     * setUp first.
     */
    private final LatinIMETest keyboard = new LatinIMETest();
    /**
     * A process-wide instance, so the panel state it reports belongs to the keyboard that the
     * fixture started.
     */
    private final KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();

    @Before
    public void setUp() {
        keyboard.setUp();
        // The pagers fill their pages only in a window: show the keyboard's window over the app.
        ((Activity) keyboard.editor.getContext()).getWindowManager().addView(
                switcher.getOverlayContainer().getRootView(), new WindowManager.LayoutParams());
        // Runs the queued work from adding the window before any test taps a key.
        LatinIMETest.idle();
    }

    /** Taps the emoji key and waits for the emoji to be loaded. */
    private FunContainerLayout openPanel() throws InterruptedException {
        // The emoji key is tapped through its code. The loop below sleeps in real time and idles
        // the looper until the emoji are loaded, for at most 500 rounds of 10 ms, about five
        // seconds.
        keyboard.tap(KeyboardSwitcher.CODE_EMOJI, 30);
        for (int i = 0; i < 500 && !EmojiManager.getInstance().isLoaded(); i++) {
            Thread.sleep(10);
            LatinIMETest.idle();
        }
        // Laid out once the emoji are in, so the pager has pages; the assert then fails if the tap
        // opened something other than the emoji panel.
        relayout();
        assertTrue(switcher.isEmojiPanelShowing());
        // The switcher's active view is the panel container in which the tests search for views.
        return (FunContainerLayout) switcher.getActiveView();
    }

    /**
     * Two layouts around an idle: the first lays the views out, the idle runs the work that layout
     * posted, and the second lays out whatever that work added, such as new pager pages.
     */
    private void relayout() {
        LatinIMETest.layout(switcher.getOverlayContainer());
        LatinIMETest.idle();
        LatinIMETest.layout(switcher.getOverlayContainer());
    }

    /**
     * Depth-first search that tries the root itself, then each child's subtree in order. It
     * returns the first match in that order, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The grid of the pager page shown now. */
    private static RecyclerView currentPage(ViewPager pager) {
        // The page is found by a tag equal to the pager's current position. When no view carries
        // that tag, find receives null and returns null.
        View page = pager.findViewWithTag(pager.getCurrentItem());
        return find(page, RecyclerView.class);
    }

    private static void touch(View view) {
        // DOWN and UP with one down time and 30 ms apart make a plain tap at (1, 1) in the view's
        // own coordinates, for views that react to touch rather than to performClick.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void emojiTappedInTheEmojiPanelIsTypedAndKeptInRecents() throws Exception {
        FunContainerLayout panel = openPanel();
        EmojiView emojiView = find(panel, EmojiView.class);
        ViewPager pager = (ViewPager) emojiView.findViewById(R.id.ii);
        // More than five pages means the emoji categories have been built, not only a single page.
        assertTrue(pager.getAdapter().getCount() > 5);
        // Page 1 is a category page; page 0 is the recents page, checked at the end.
        pager.setCurrentItem(1);
        relayout();
        // Clicking the grid's first cell types that emoji into the editor.
        currentPage(pager).getChildAt(0).performClick();
        keyboard.settle();
        // trim lets the check pass whether or not whitespace comes with the emoji.
        assertEquals("\uD83D\uDE00", keyboard.text().trim());
        // The saved recents string starts with a bracket followed by the typed emoji's code point
        // as a number.
        assertTrue(SettingsManager.getEmojiRecentKeys().startsWith("[" + 0x1F600));

        // Clicking pg closes the panel, as the next assert checks.
        panel.findViewById(R.id.pg).performClick();
        keyboard.settle();
        assertTrue(!switcher.isEmojiPanelShowing());
        // The pager object found before closing is used again after reopening, so the panel keeps
        // its views between openings.
        openPanel();
        pager.setCurrentItem(0);
        relayout();
        // The recents page now begins with the emoji typed earlier.
        assertEquals("\uD83D\uDE00", ((TextView) currentPage(pager).getChildAt(0)).getText().toString());
    }

    /**
     * With recent stickers on, a category tab tapped on the search's result page brings back the
     * sections, the recent page with its stickers among them.
     */
    @Test
    public void categoryTabLeavesTheSearchResultPage() throws Exception {
        // The preference is set before the panel opens, so the panel is built with recent stickers
        // on.
        PrefUtils.putBoolean(keyboard.ime, "feature_emoji_recent_sticker", true);
        FunContainerLayout panel = openPanel();
        EmojiView emojiView = find(panel, EmojiView.class);
        // od opens the emoji search; keys typed next go to the search field, not to the editor.
        emojiView.findViewById(R.id.od).performClick();
        LatinIMETest.idle();
        keyboard.type("joy");
        // Submitting the search leaves the pager with a single result page, as the count check
        // shows.
        switcher.submitSearch();
        LatinIMETest.idle();
        relayout();
        ViewPager pager = (ViewPager) emojiView.findViewById(R.id.ii);
        assertEquals(1, pager.getAdapter().getCount());
        ((RecyclerView) emojiView.findViewById(R.id.o_)).getChildAt(0).performClick();
        // The click above is on the first child of the o_ list, a category tab; afterwards the
        // pager has its sections again.
        relayout();
        assertTrue(pager.getAdapter().getCount() > 5);
        assertNotNull(pager.findViewWithTag(1000));
    }

    /**
     * An installed emoji style app is named by its label in the menu's style popup; picked there,
     * it draws the emoji panel the next time it opens, with its own picture even as the first
     * picture that Glide loads in the process.
     */
    @Test
    public void styleChosenInTheMenuDrawsTheEmojiPanel() throws Exception {
        // Glide as a fresh process has it: no instance and no app-wide request manager yet.
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown is private, so it is reached by reflection and invoked with a null receiver,
        // being static.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        java.lang.reflect.Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        // The retriever's cached application manager is cleared as well, so the next request
        // builds one from scratch.
        manager.set(RequestManagerRetriever.get(), null);
        android.content.pm.PackageManager pm = keyboard.ime.getPackageManager();
        // The style app's package is read from an apk file on disk and installed in the shadow
        // package manager.
        shadowOf(pm).installPackage(pm.getPackageArchiveInfo("target/emoji_heart.apk", 0));
        // The host registers the manifest's package receiver without its filter's data scheme.
        for (ShadowApplication.Wrapper w : shadowOf(keyboard.ime.getApplication()).getRegisteredReceivers()) {
            // Only receivers that listen for ACTION_PACKAGE_ADDED get the scheme, so the
            // broadcast's package: uri below matches their filter.
            if (w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) w.intentFilter.addDataScheme("package");
        }
        // The system tells of the app just installed.
        keyboard.ime.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ikeyboard.emoji.heart")));
        FunContainerLayout panel = openPanel();
        ViewPager pager = (ViewPager) find(panel, EmojiView.class).findViewById(R.id.ii);
        pager.setCurrentItem(1);
        relayout();
        // Before any style is picked, the first cell of a category page is plain text.
        assertTrue(currentPage(pager).getChildAt(0) instanceof TextView);
        panel.findViewById(R.id.pg).performClick();

        // The menu button is on the suggestion strip's toolbar; 300 ms of looper time lets the
        // menu fill in.
        switcher.getSuggestionStrip().toolbarView.menuButton.performClick();
        relayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // find returns the text view with this title, and climbing its parents to the enclosing
        // CardView gives the view that takes the click.
        View card = KeyboardToolbarViewTest.find(panel.getRootView(), "Emoji style");
        while (!(card instanceof CardView)) card = (View) card.getParent();
        card.performClick();
        relayout();
        View heart = KeyboardToolbarViewTest.find(panel.getRootView(), "Heart");
        GridView styles = (GridView) heart.getParent();
        // performItemClick with the cell's own position does what a tap on that grid item would
        // do.
        styles.performItemClick(heart, styles.getPositionForView(heart), 0);
        // Idles so that the pick is applied before the panel reopens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        openPanel();
        pager.setCurrentItem(1);
        relayout();
        // After the pick, the first cell is an ImageView whose drawable must already hold a
        // bitmap, even though Glide was started fresh in this test.
        ImageView cell = (ImageView) currentPage(pager).getChildAt(0);
        assertNotNull(((BitmapDrawable) cell.getDrawable()).getBitmap());
    }

    @Test
    public void emoticonTabSendsAnEmoticon() throws Exception {
        FunContainerLayout panel = openPanel();
        // The emoticon tab po is touched rather than clicked, so it gets the same events as a
        // finger.
        touch(panel.findViewById(R.id.po));
        relayout();
        EmoticonView emoticonView = find(panel, EmoticonView.class);
        assertEquals(View.VISIBLE, emoticonView.getVisibility());
        ViewPager pager = (ViewPager) emoticonView.findViewById(R.id.ii);
        TextView first = (TextView) currentPage(pager).getChildAt(0);
        String emoticon = first.getText().toString();
        first.performClick();
        keyboard.settle();
        // The first emoticon of the first page is (^_^), and clicking it types exactly that, with
        // nothing trimmed.
        assertEquals("(^_^)", emoticon);
        assertEquals(emoticon, keyboard.text());
    }

    @Test
    public void emojiSearchFindsTheEmojiForAWordAndTypesThePick() throws Exception {
        FunContainerLayout panel = openPanel();
        find(panel, EmojiView.class).findViewById(R.id.od).performClick();
        LatinIMETest.idle();
        // Opening the search hides the panel itself.
        assertTrue(!switcher.isEmojiPanelShowing());
        keyboard.type("joy");
        relayout();
        // Letters typed into the search do not reach the editor.
        assertEquals("", keyboard.text());
        // The search results are in searchSuggestionView's o4 list, with the best match at child
        // 0.
        RecyclerView results = (RecyclerView) switcher.searchSuggestionView.findViewById(R.id.o4);
        TextView best = (TextView) results.getChildAt(0);
        assertEquals("\uD83D\uDE02", best.getText().toString());
        best.performClick();
        keyboard.settle();
        assertEquals("\uD83D\uDE02", keyboard.text().trim());
    }
}
