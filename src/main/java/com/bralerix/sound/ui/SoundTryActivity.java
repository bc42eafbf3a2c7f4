/*
 * Runs a full-screen page for trying out a sound, with a slider that sets the keypress sound
 * volume. The slider starts at the stored volume, or 50 when none is stored, and only moves made
 * by the user write the setting back. Tapping the AutoFinishView broadcasts a request to hide the
 * keyboard and closes the page. A try event is logged once when the page is created.
 */
package com.bralerix.sound.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.widget.AutoFinishView;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.FloatUtils;

public class SoundTryActivity extends BaseActivity {
    /**
     * The "type" extra is always "sound", and the type argument is stored under "name". onCreate
     * builds its event names from "type", which gives "sound_local" and "sound_try".
     */
    public static Intent createIntent(Context context, Sound sound, String type, int index) {
        Intent intent = new Intent(context, SoundTryActivity.class);
        intent.putExtra("key_sound", sound);
        intent.putExtra("type", "sound");
        intent.putExtra("name", type);
        intent.putExtra("index", index);
        return intent;
    }

    AutoFinishView autoFinishView;
    private SeekBar volumeSeekBar;
    /**
     * Volume as a whole percent, truncated from the fraction; for example 0.375 gives 37.
     */
    private int volumePercent;

    @Override
    public String getPageName() {
        return "SoundTry";
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
        setTitle("");
        autoFinishView = (AutoFinishView) findViewById(R.id.h7);
        volumeSeekBar = (SeekBar) findViewById(R.id.jd);
        autoFinishView.setActivityRef(this);
        final Context context = getApplicationContext();
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips changes made in code, so the setProgress call in onCreate does not write
                // the setting back.
                if (fromUser) {
                    // The fraction is progress over the slider's max; progress 37 with a max of
                    // 100 stores 0.37.
                    float volumePercent = progress * 1.0f / volumeSeekBar.getMax();
                    SettingsManager.setKeypressSoundVolume(context, volumePercent);
                    SoundTryActivity.this.volumePercent = (int) (volumePercent * 100);
                }
            }
        });
        final String type = getIntent().getStringExtra("type");
        final String name = getIntent().getStringExtra("name");
        final int index = getIntent().getIntExtra("index", 0);
        // A stored -1, compared through FloatUtils.isEqual rather than ==, means no volume is set
        // and falls back to 0.5, which is 50 on the slider.
        float volumePercent = SettingsManager.getKeypressSoundVolume(context, getResources());
        if (FloatUtils.isEqual(volumePercent, -1f)){
            volumePercent = 0.5f;
        }
        this.volumePercent = (int) (volumePercent * 100);
        volumeSeekBar.setProgress(this.volumePercent);
        autoFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Broadcast locally with the action string exactly as spelled, before the page
                // closes.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_hide_keybaord"));
                closePage();
            }
        });

        Analytics.Extra extra = Analytics.newExtra();
        // The index is always sent as a string, while the name is added only when it is non-empty.
        extra.putExtra("i", String.valueOf(index));
        if (!TextUtils.isEmpty(name)) {
            extra.putExtra("n", name);
        }

        StatsReporter.logRealtime(this, type + "_local", type + "_try", "item", extra);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
