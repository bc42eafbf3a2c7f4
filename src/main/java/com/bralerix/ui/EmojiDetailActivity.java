/*
 * Detail screen for one emoji pack. It opens from either a full Emoji or a list Item in the intent
 * and binds what it has at once. It then fetches the emoji by key, so the screen and the download
 * url come from the server's copy. The download button first checks setup step 2, then logs the
 * download, opens the emoji's url and closes the page.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import retrofit2.Call;
import retrofit2.Response;

public class EmojiDetailActivity extends BaseDetailActivity<Emoji> implements View.OnClickListener {

    /**
     * Null until the intent carries an emoji or the fetch succeeds; onClick ignores download taps
     * while it is null.
     */
    private Emoji emoji;
    private String itemKey;

    /**
     * Emoji has no designer, so null is passed and detailIcon serves as the cover.
     */
    protected void bindEmoji(Emoji emoji) {
        bindDetail(getApplicationContext(), emoji.name, emoji.detailIcon, emoji.pkgName, null);
    }

    /**
     * Intent carrying the full Emoji, so the screen binds without waiting for the fetch.
     */
    public static Intent newEmojiIntent(Context context, Emoji emoji, String source) {
        Intent intent = new Intent(context, EmojiDetailActivity.class);
        intent.putExtra("key_emoji", emoji);
        intent.putExtra("key_source", source);
        return intent;
    }

    @Override
    protected void loadDetail(String itemKey) {
        Call<ResultData<Emoji>> call = RequestManager.getInstance().getApi().fetchEmoji(itemKey);
        call.enqueue(new RequestManager.RequestCallback<ResultData<Emoji>>() {
            @Override
            public void onSuccess(Response<ResultData<Emoji>> response,
                                  ResultData<Emoji> data) {
                // Replaces any emoji that came with the intent, so onClick uses the fetched url.
                emoji = data.data;
                bindEmoji(emoji);
            }
        });
        addRequest(call);
    }

    /**
     * Intent with only a list Item: the screen shows the name and button state until loadDetail
     * returns.
     */
    public static Intent newItemIntent(Context context, Item item, String source) {
        Intent intent = new Intent(context, EmojiDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        return intent;
    }

    @Override
    public String getItemKey() {
        return itemKey;
    }

    @Override
    public String getPageName() {
        return "EmojiDetail";
    }

    @Override
    protected String getEventName() {
        return "emoji_detail";
    }

    @Override
    protected String getFbPlacement() {
        return "FB_PLACEMENT_ID_EMOJI_DETAIL";
    }

    @Override
    protected String getAdPlacement() {
        return "ADMOB_AD_UNIT_ID_EMOJI_DETAIL";
    }

    @Override
    public void onClick(View view) {
        if (view.equals(downloadButton)) {
            // While setup step 2 is pending, the tap shows that step instead of downloading.
            if (SetupWizardState.getInstance().checkStep2(this)) {
                SetupWizardState.getInstance().showSetupStep2(this);
            } else if (emoji != null && !TextUtils.isEmpty(emoji.url)) {
                StatsReporter.logEvent(this,
                        getEventName(),
                        "download",
                        "item",
                        Analytics.newExtra().putExtra("n", itemName).putExtra("from", source));

                // The download is also logged as an add-to-wishlist event with the page's
                // analytics bundle.
                trackWishlist();

                // The page closes only when openUrl succeeds; otherwise it stays open and shows
                // the dz toast.
                if (!openUrl(emoji.url)) {
                    showToast(R.string.dz);
                } else {
                    closePage();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emoji = getIntent().getParcelableExtra("key_emoji");
        // One of key_emoji or key_item must be present. itemKey is taken from whichever was passed
        // and must be set here, before onStart builds the analytics bundle.
        if (emoji == null) {
            Item item = getIntent().getParcelableExtra("key_item");
            bindItem(getApplicationContext(), item);
            itemKey = item.key;
        } else {
            bindEmoji(emoji);
            itemKey = emoji.key;
        }
        loadDetail(itemKey);
    }

    @Override
    protected boolean hasDesigner() {
        return false;
    }
}
