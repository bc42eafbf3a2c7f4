/*
 * Lists the sounds available on the device in a grid and applies the one the user taps. On each
 * resume or package event, reloadSounds rebuilds the list from InstalledSoundManager plus two
 * string-array resources and marks the entry that matches the stored key-sound name in the static
 * selectedSound. refreshView then either passes the list to the adapter or shows the empty view.
 * The adapter's click callbacks send back positions that index this same sounds list. A tap stores
 * the sound's pkgName as the key-sound setting, sets the sound on/off preference and the active
 * effect, then opens a try screen.
 */
package com.bralerix.sound.ui.list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.inputmethod.latin.KeyboardSoundManager;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.app.Sound;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.receiver.PackageChangeListener;
import com.bralerix.sound.InstalledSoundEffect;
import com.bralerix.sound.SoundEffect;
import com.bralerix.sound.installed.InstalledSoundManager;
import com.bralerix.sound.ui.SoundTryActivity;
import com.bralerix.sound.ui.adapter.SoundSelectAdapter;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.card.SoundViewHolder;
import com.bralerix.util.PackageUtils;
import com.bralerix.widget.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoundLocalFragment extends BaseFragment
        implements PackageChangeListener, SoundSelectAdapter.Listener {

    /**
     * Assigned in onCreateView. onViewCreated and refreshView both expect it to be non-null.
     */
    private UltimateRecyclerView recyclerView;
    /**
     * Created once in onCreate and refilled in place by reloadSounds. setSounds receives this same
     * object, and every adapter callback position is read against it.
     */
    private List<Sound> sounds;
    private SoundSelectAdapter adapter;
    /**
     * Static, so all instances share it. It is set on reload and on tap, and cleared in onDestroyView.
     */
    public static Sound selectedSound;

    /**
     * Default shared preferences. onItemClick writes the sound on/off flag here through
     * SettingsManager.setSoundOn.
     */
    private SharedPreferences preferences;

    /**
     * Appends one Sound per name, with the name used as both display name and pkgName. A null or
     * empty array adds nothing.
     */
    private void addSoundsFromNames(String[] names, int type) {
        if (names == null || names.length < 1) {
            return;
        }
        for (String name : names) {
            Sound sound = new Sound();
            sound.name = name;
            sound.pkgName = name;
            // The icon key is the lower-cased name with the spaces removed, so "Sound Off" becomes
            // "sound_soundoff". Locale.ROOT keeps this independent of the device language.
            String[] cates = name.toLowerCase(Locale.ROOT).split(" ");
            String temp = "";
            for (String cate : cates) {
                temp += cate;
            }
            sound.icon = "sound_" + temp;
            sound.type = type;
            sounds.add(sound);
        }
    }

    /**
     * Synchronized on the fragment instance, so it cannot interleave with another synchronized
     * method of the same object.
     */
    private synchronized void refreshView() {
        if (sounds == null || sounds.size() == 0) {
            // An empty list swaps the grid for a message. Its click listener does nothing, so
            // tapping it does not retry.
            recyclerView.showEmptyView(
                    getString(R.string.g4),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
        } else {
            adapter.setSounds(sounds);
            adapter.refresh();
        }
    }

    /**
     * Builds the list in a fixed order: installed sounds first, then the first array as type 1,
     * then the second as type 2. The first entry whose pkgName ends the stored name becomes
     * selectedSound, so an earlier entry wins over a later one with the same suffix. If nothing
     * matches, selectedSound keeps whatever it held before.
     */
    private void reloadSounds() {
        sounds.clear();
        String[] kSounds = getResources().getStringArray(R.array.j);
        String[] vSounds = getResources().getStringArray(R.array.p);
        String soundname = SettingsManager.getKeyboardKeySoundName(
                getActivity().getApplicationContext(), kSounds[0]);
        ArrayList<Sound> installedSounds = InstalledSoundManager.getInstance().getSounds();
        sounds.addAll(installedSounds);
        addSoundsFromNames(kSounds, 1);
        addSoundsFromNames(vSounds, 2);
        for (Sound s : sounds) {
            // endsWith rather than equals means a stored value with extra text before a pkgName
            // still matches. For example, a stored "xDefault" selects the entry whose pkgName is
            // "Default".
            if (soundname.endsWith(s.pkgName)) {
                selectedSound = s;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ef,
                container, false);

        recyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.hx);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sounds = new ArrayList<>();
        // Removed again in onDestroyView. Every package event between the two triggers a full reload.
        ApkMonitorReceiver.addListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The column count comes from an integer resource rather than a constant.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.g));
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new SoundSelectAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The progress indicator stays until the first refreshView, which onResume calls.
        recyclerView.showProgress();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so sounds installed or removed elsewhere appear.
        reloadSounds();
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPackageEvent(String packageName, String action) {
        // Any package action, for any package, triggers a full rebuild.
        reloadSounds();
        refreshView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApkMonitorReceiver.removeListener(this);
        // Detaching the adapter lets the list view release its items along with the destroyed
        // view.
        recyclerView.setAdapter(null);
        selectedSound = null;
    }

    @Override
    public void onPreviewClick(SoundViewHolder viewHolder, int position) {
        // Only type 3 entries get an uninstall request for their pkgName. Other types only show a
        // toast. The sound_delete event is logged either way, with the name and position.
        Sound sound = sounds.get(position);
        if (sound.type == 3) {
            PackageUtils.uninstall(getActivity(), sound.pkgName);
        } else {
            Toast.makeText(
                    getActivity(),
                    R.string.cb,
                    Toast.LENGTH_SHORT)
                    .show();
        }
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("n", sound.name);
        extra.putExtra("i", String.valueOf(position));
        StatsReporter.logEvent(getActivity(),
                "sound_local",
                "sound_delete",
                "item",
                extra);
    }

    @Override
    public boolean onItemLongClick(SoundViewHolder viewHolder, int position) {
        // The action button is revealed and the type badge hidden only for type 3 items. Other
        // items get the same toast as the preview button.
        if (sounds.get(position).type == 3) {
            viewHolder.actionButton.setVisibility(View.VISIBLE);
            viewHolder.typeBadge.setVisibility(View.GONE);
        } else {
            Toast.makeText(
                    getActivity(),
                    R.string.cb,
                    Toast.LENGTH_SHORT)
                    .show();
        }

        // always consume this callback
        return true;
    }

    @Override
    public void onItemClick(SoundViewHolder viewHolder, int position) {
        // While the input method is not ready, the tap only shows setup step 3 and nothing is
        // applied or logged.
        if (SetupWizardState.isImeNotReady(getActivity())) {
            SetupWizardState.getInstance().showSetupStep3(getActivity());
        } else {
            Sound sound = sounds.get(position);
            // The pkgName is what reloadSounds later matches against with endsWith to restore the
            // selection.
            SettingsManager.setKeyboardKeySoundName(
                    getActivity().getApplicationContext(),
                    sound.pkgName);
            selectedSound = sound;
            SoundEffect soundEffect = null;
            boolean soundOn = true;
            // For type 1, "Sound Off" turns sound off with no effect. Other type 1 names keep
            // sound on with a null effect unless they are "Default".
            switch (selectedSound.type) {
                case 1: {
                    if ("Sound Off".equals(sound.pkgName)) {
                        soundOn = false;
                    } else if ("Default".equals(sound.pkgName)) {
                        soundEffect = new SoundEffect("Default");
                    }
                    break;
                }
                case 2:
                    soundEffect = new SoundEffect(sound.name);
                    break;
                case 3:
                    soundEffect = new InstalledSoundEffect(sound.pkgName);
                    break;
            }
            // A type outside 1 to 3 falls through the switch, leaving sound on with a null effect.
            SettingsManager.setSoundOn(preferences, soundOn);
            KeyboardSoundManager.getInstance().setSound(soundEffect);

            Analytics.Extra extra = new Analytics.Extra()
                    .putExtra("n", sound.name)
                    .putExtra("i", String.valueOf(position));
            // The try screen is started only after the setting, preference and effect have all
            // been applied. The apply event is logged after it starts.
            Intent intent = SoundTryActivity.createIntent(
                    getActivity(),
                    sound,
                    sound.name,
                    position);
            getActivity().startActivity(intent);
            StatsReporter.logEvent(getActivity(),
                    "sound_local",
                    "sound_apply",
                    "item",
                    extra);
        }
    }
}
