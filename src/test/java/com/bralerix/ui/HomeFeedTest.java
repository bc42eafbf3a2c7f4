/*
 * Exercises the launcher's home feed and the category, news and designers screens against a local
 * ContentServer. The server is started in setUp, with RequestManager and DataAgent both pointed at
 * it, and stopped in tearDown. Lists fill asynchronously, so rows() waits for a row count and then
 * forces a layout so that item views exist to read and click. Taps are checked through the intent
 * the activity starts, and some of those intents build the next screen.
 */
package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralerix.ikeyboarduirestruct.LauncherTest;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.android.inputmethod.latin.hotword.HotWordSettings;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.model.app.Item;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.LayoutItemAdapter;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikatech.ime.indian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/** The home feed and the news from the stand-in server, taps open their detail screens; designers. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        DataAgent.setServerUrl(server.getBaseUrl());
        LauncherTest.enableKeyboard(app, true);
    }

    @After
    public void tearDown() {
        // Both base URLs go back to null so later tests do not keep this server's address after it
        // stops.
        RequestManager.setBaseUrl(null);
        DataAgent.setServerUrl(null);
        server.stop();
    }

    /** Waits for the list's rows from the server and lays them out. */
    static RecyclerView rows(View root, int count) throws Exception {
        // UltimateRecyclerView wraps the RecyclerView that holds the rows.
        RecyclerView list = ((UltimateRecyclerView) root.findViewById(R.id.hx)).getRecyclerView();
        // Waits at most 10 seconds, idling the main looper every 20 ms; on timeout it returns
        // anyway and the caller's assertions report the shortfall.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A RecyclerView creates no child views until it is measured and laid out; a tall fixed
        // 480 by 4000 pixel box lets many rows be laid out at once, so getChildAt and
        // findViewHolderForAdapterPosition return views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void homeFeedListsTheServerCardsAndATapOpensTheTheme() throws Exception {
        NavigationActivity activity = LauncherTest.launch(app);
        RecyclerView list = rows(activity.findViewById(R.id.view_pager), 9);
        assertEquals(9, list.getAdapter().getItemCount());
        // Child 1 is the Themes header, and child 2 a theme card whose button opens the detail
        // screen.
        assertEquals("Themes", ((TextView) list.getChildAt(1).findViewById(R.id.hz)).getText().toString());
        list.getChildAt(2).findViewById(R.id.mo).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** A theme card's button, for a theme without a package to download, opens the theme's detail screen. */
    @Test
    public void themeCardButtonWithoutAPackageOpensTheTheme() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Item item = new Item();
        item.name = "Sunset";
        item.key = "sunset";
        item.url = "app://ikeyboard/themes/sunset";
        // The item carries a theme URL but no package to download.
        new LayoutItemAdapter.DefaultItemClickListener("home").onItemClick(null, new View(activity), null, item, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** The Sounds and Stickers rows show their items; the Themes row's More lists its themes. */
    @Test
    public void soundAndStickerRowsShowTheirItemsAndMoreListsThemes() throws Exception {
        NavigationActivity activity = LauncherTest.launch(app);
        RecyclerView list = rows(activity.findViewById(R.id.view_pager), 9);
        StringBuilder titles = new StringBuilder();
        // Positions 3 to 8 hold the Sounds and Stickers headers, each followed by two items, read
        // by adapter position rather than child index.
        for (int i = 3; i < 9; i++) {
            titles.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.hz)).getText()).append('/');
        }
        assertEquals("Sounds/Piano/Drum/Stickers/Cute cats/Party/", titles.toString());
        // Position 1's More button; the intent it starts builds a CategoryThemesActivity, which
        // must list two themes.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mw).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        CategoryThemesActivity page = Robolectric.buildActivity(CategoryThemesActivity.class, more).setup().get();
        assertEquals(2, rows(page.getWindow().getDecorView(), 2).getAdapter().getItemCount());
    }

    @Test
    public void newsListOpensTheNewsInItsDetailScreen() throws Exception {
        // The data server's answer to the agent's first post switches hot words on.
        for (int i = 0; i < 200 && !HotWordSettings.isHotWordFeatureEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The extras open the launcher on the page where news rows are expected, at least two of
        // them.
        Intent push = new Intent(app, NavigationActivity.class).putExtra("pub_id", 1).putExtra("open_page", 26);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, push).setup().get();
        RecyclerView list = rows(activity.findViewById(R.id.view_pager), 2);
        assertTrue(list.getAdapter().getItemCount() >= 2);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.i4);
        // The detail page must load the banner file from the server, whose URL is the base URL
        // with api/ swapped for files/banner.png.
        assertEquals(server.getBaseUrl().replace("api/", "files/banner.png"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void designersScreenListsTheDesigners() throws Exception {
        DesignersActivity activity = Robolectric.buildActivity(DesignersActivity.class).setup().get();
        RecyclerView list = rows(activity.getWindow().getDecorView(), 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // Two designers are expected, and the title of child 1 is checked.
        assertEquals("Lee Park", ((TextView) list.getChildAt(1).findViewById(R.id.hz)).getText().toString());
    }
}
