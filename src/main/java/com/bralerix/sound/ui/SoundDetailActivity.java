/*
 * Shows the detail page for one sound and starts its download. It can be opened with a full Sound
 * or with a list Item, and onCreate binds whichever arrived. It then fetches the detail by key
 * from the server and binds the result again, which also replaces the sound used for downloading.
 * The download click first passes through the setup wizard's step-2 check.
 */
package com.bralerix.sound.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sound;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.BaseDetailActivity;

import retrofit2.Response;

public class SoundDetailActivity extends BaseDetailActivity<Sound> implements View.OnClickListener {
    private String key;

    private Sound sound;

    /**
     * Only the item and source are stored; onCreate reads "key_item" only when no "key_sound"
     * extra is present.
     */
    public static Intent createIntent(Context context, Item item, String source) {
        Intent intent = new Intent(context, SoundDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        return intent;
    }

    public static Intent createIntent(Context context, Sound sound, String source) {
        Intent intent = new Intent(context, SoundDetailActivity.class);
        intent.putExtra("key_sound", sound);
        intent.putExtra("key_source", source);
        return intent;
    }

    @Override
    protected void loadDetail(String key) {
        // The request runs asynchronously and is handed to the base class through addRequest; only
        // the success callback is overridden here.
        final retrofit2.Call<ResultData<Sound>> call = RequestManager.getInstance().getApi().getSoundDetail(key);

        call.enqueue(new RequestManager.RequestCallback<ResultData<Sound>>() {
            @Override
            public void onSuccess(Response<ResultData<Sound>> response, ResultData<Sound> data) {
                // Replacing the field matters because onClick reads sound.url, so a download after
                // loading uses the server's URL.
                sound = data.data;
                bindSound(sound);
            }
        });
        addRequest(call);
    }

    @Override
    public String getItemKey() {
        return key;
    }

    @Override
    protected String getEventName() {
        return "sound_detail";
    }

    protected void bindSound(Sound sound) {
        bindDetail(getApplicationContext(), sound.name, sound.detailIcon, sound.pkgName, null);
    }

    @Override
    protected boolean hasDesigner() {
        return false;
    }


    @Override
    protected String getFbPlacement() {
        return "FACEBOOK_PLACEMENT_ID";
    }

    @Override
    protected String getAdPlacement() {
        return "ADMOB_AD_UNIT_ID";
    }

    @Override
    public String getPageName() {
        return "SoundDetail";
    }

    @Override
    public void onClick(View v) {
        if (v.equals(downloadButton)) {
            // When the step-2 check returns true, the setup step is shown instead of downloading,
            // and the click goes no further.
            if (SetupWizardState.getInstance().checkStep2(SoundDetailActivity.this)) {
                SetupWizardState.getInstance().showSetupStep2(SoundDetailActivity.this);
            } else  {
                // With no sound or an empty URL the click does nothing; otherwise a failed
                // startDownload shows a toast and a successful one closes the page.
                if (sound != null && !TextUtils.isEmpty(sound.url)) {
                    StatsReporter.logEvent(this, getEventName(), "download", "item", Analytics.newExtra().putExtra("n", itemName).putExtra("from", source));
                    trackWishlist();
                    if (!startDownload(sound.url)) {
                        showToast(R.string.dz);
                    } else {
                        closePage();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A passed Sound wins over an Item, and either one supplies the key; with neither, key
        // stays null.
        sound = getIntent().getParcelableExtra("key_sound");
        if (sound == null) {
            Item item = getIntent().getParcelableExtra("key_item");
            if (item != null) {
                bindItem(getApplicationContext(), item);
                key = item.key;
            }
        } else {
            key = sound.key;
            bindSound(sound);
        }
        // The detail is requested even when a full Sound was passed in, which refreshes it; an
        // empty key closes the page at once.
        if (!TextUtils.isEmpty(key)) {
            loadDetail(key);
        } else {
            closePage();
        }
    }
}
