/*
 * Fetches the remote sound catalogue and shows in a grid only the entries whose package is not
 * installed on the device. onActivityCreated starts the request, and a non-empty result goes to
 * showSounds, which filters it into soundList and passes that to the adapter. Empty results and
 * failures end in showErrorMessage. Card and action-button taps pass positions that index
 * soundList. Both first check setup step 2, then open the detail screen or log an event.
 * recyclerView, showErrorMessage and addCall are inherited from the base class.
 */
package com.bralerix.sound.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sound;
import com.bralerix.model.app.SoundList;
import com.bralerix.request.RequestManager;
import com.bralerix.sound.ui.SoundDetailActivity;
import com.bralerix.sound.ui.adapter.SoundActionAdapter;
import com.bralerix.ui.EmojiItemClickListener;
import com.bralerix.ui.fragment.BaseFragment;
import com.bralerix.util.IntentUtils;
import com.bralerix.util.PackageUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SoundOnlineFragment extends BaseFragment implements EmojiItemClickListener {

    /**
     * A LinkedList, so each get(position) walks the list. The adapter is given this same object.
     */
    private List<Sound> soundList = new LinkedList<>();
    private SoundActionAdapter adapter;

    /**
     * On empty input, soundList is left untouched and only the message shows. If the adapter or
     * activity is missing, the list is cleared and stays empty with nothing shown. Otherwise
     * installed packages are dropped. For example, five sounds with two installed leave three. If
     * all are installed, a different message replaces the grid.
     */
    private synchronized void showSounds(List<Sound> out) {
        if (out == null || out.size() == 0) {
            if (getActivity() != null) {
                showErrorMessage(getString(R.string.dn));
            }
            return;
        }

        soundList.clear();
        if (adapter != null && getActivity() != null) {
            for (Sound sound : out) {
                if (!PackageUtils.isInstalled(getActivity().getApplicationContext(), sound.pkgName)) {
                    soundList.add(sound);
                }
            }

            if (soundList.size() == 0) {
                showErrorMessage(getString(R.string.fx));
            } else {
                adapter.setSounds(soundList);
            }
        }
    }

    public static SoundOnlineFragment newInstance() {
        return new SoundOnlineFragment();
    }

    @Override
    protected void loadOnlineSounds() {
        // The call is handed to addCall after enqueue, so the base class holds it for the
        // fragment's lifetime.
        Call<ResultData<SoundList>> call = RequestManager.getInstance().getApi().fetchSoundList();
        call.enqueue(new RequestManager.RequestCallback<ResultData<SoundList>>() {

            @Override
            public void onSuccess(Response<ResultData<SoundList>> response, ResultData<SoundList> data) {
                // A null body, null data, null list or empty list all count as empty. The raw
                // request is reported to the tracker before the message is shown.
                if (data == null
                        || data.data == null
                        || data.data.soundList == null
                        || data.data.soundList.size() == 0) {
                    RequestManager.reportEmptyResponse(RequestManager.getInstance().getTracker(), response.raw().request());
                    if (getActivity() != null) {
                        showErrorMessage(getActivity().getString(R.string.dn));
                    }
                } else {
                    showSounds(data.data.soundList);
                }
            }

            @Override
            public void onFailure(Response<ResultData<SoundList>> response, String errMsg) {
                // The error text from the response is shown as is.
                showErrorMessage(errMsg);
            }

            @Override
            public void onError(Response<ResultData<SoundList>> response, RequestManager.Error error, String message) {
                // Base handling runs first, then the message is shown.
                super.onError(response, error, message);
                showErrorMessage(message);
            }

            @Override
            public void onNetworkError(IOException e) {
                // Skipped when getActivity() is null, the same guard showSounds uses.
                if (getActivity() != null) {
                    showErrorMessage(SoundOnlineFragment.this.getString(R.string.ck));
                }
            }
        });
        addCall(call);
    }


    @Override
    public void onItemClick(View view, int position) {
        if (SetupWizardState.getInstance().checkStep2(getActivity())) {
            SetupWizardState.getInstance().showSetupStep2(getActivity());
        } else {
            // The position must be below the list size. Otherwise the tap is ignored.
            if (soundList != null && soundList.size() > position) {
                Intent intent = SoundDetailActivity.createIntent(
                        getActivity(),
                        soundList.get(position),
                        "sound_online");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getContext(), getResources().getInteger(R.integer.g));
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new SoundActionAdapter();
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.showProgress();
    }

    @Override
    public String getTitle() {
        return getString(R.string.k3);
    }

    @Override
    protected int getSpanCount() {
        return 3;
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.r_;
    }

    @Override
    protected String getContentType() {
        // Also sent as the content type in the analytics event from onActionClick.
        return "sound_online";
    }

    @Override
    protected int getProgressColor() {
        // Resources.getColor without a theme is deprecated on newer APIs, but it still returns the
        // color.
        return getResources().getColor(R.color.bw);
    }

    @Override
    public void onActionClick(View view, int position) {
        if (SetupWizardState.getInstance().checkStep2(getActivity())) {
            SetupWizardState.getInstance().showSetupStep2(getActivity());
        } else {
            if (soundList != null && soundList.size() > position) {
                // When the sound has a non-empty url that some activity can handle, only an
                // analytics event with the sound's key is logged and no screen opens. Otherwise
                // the detail screen opens.
                if (!TextUtils.isEmpty(soundList.get(position).url)
                        && IntentUtils.canHandleUrl(getActivity(), soundList.get(position).url)) {
                    Bundle param = new Bundle();
                    param.putString("fb_content_type", getContentType());
                    param.putString("fb_content_id", soundList.get(position).key);
                    AnalyticsTracker.getInstance().logEvent("fb_mobile_add_to_wishlist", param);
                } else {
                    Intent intent = SoundDetailActivity.createIntent(
                            getActivity(),
                            soundList.get(position),
                            "sound_online");
                    startActivity(intent);
                }

                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("n", soundList.get(position).name);
                extra.putExtra("i", String.valueOf(position));

                // The logged event depends on which view was tapped: an AppCompatImageButton logs
                // "download", anything else logs "sound_card".
                String event = "sound_card";
                if (view instanceof AppCompatImageButton) {
                    event = "download";
                }
                StatsReporter.logEvent(getActivity(),
                        "sound_online",
                        event,
                        "item",
                        extra);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
        // Every call to onActivityCreated starts a new fetch.
        loadOnlineSounds();
    }
}
