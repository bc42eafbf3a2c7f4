package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.launch.EmojiPackageManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.EmojiList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.EmojiDetailActivity;
import com.bralerix.ui.EmojiItemClickListener;
import com.bralerix.ui.adapter.EmojiAdMixAdapter;
import com.bralerix.ui.adapter.EmojiAdapter;
import com.bralerix.ui.card.EmojiItemViewHolder;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The emoji style tab of the main screen (newInstance): the server's emoji styles through
 * {@link EmojiAdMixAdapter}, a tap opens a style's detail page. The local emoji style page of
 * CategoryLocalActivity (no-argument constructor): the built-in styles and the installed emoji
 * packages, a tap makes the style the keyboard's emoji style. Both lists are in layout ef, id hx.
 * selectedPackageName is the package of the emoji style in use, which the local cards mark.
 */
public class EmojiFragment extends BaseFragment implements EmojiAdapter.OnEmojiItemActionListener,
        EmojiItemClickListener {

    /** Rows of styles before the online list's ad slot. */
    private static final int AD_INTERVAL = 4;

    public static String selectedPackageName;

    private final List<Emoji> emojis = new ArrayList<>();
    private EmojiAdapter adapter;
    private EmojiAdMixAdapter onlineAdapter;
    private UltimateRecyclerView listView;
    private Call<ResultData<EmojiList>> call;

    public static EmojiFragment newInstance() {
        EmojiFragment fragment = new EmojiFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /** The main screen's tab lists the online styles; the local page has no arguments. */
    private boolean isOnlineTab() {
        return getArguments() != null;
    }

    @Override
    public String getFragmentTag() {
        return isOnlineTab() ? "emoji_online" : "emoji_local";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ef, container, false);
        listView = (UltimateRecyclerView) view.findViewById(R.id.hx);
        listView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 2));
        if (isOnlineTab()) {
            onlineAdapter = new EmojiAdMixAdapter(AD_INTERVAL);
            onlineAdapter.setClickListener(this);
            listView.setAdapter(onlineAdapter);
            loadOnlineEmojis();
        } else {
            adapter = new EmojiAdapter();
            adapter.setListener(this);
            listView.setAdapter(adapter);
        }
        return view;
    }

    private void loadOnlineEmojis() {
        listView.showProgress();
        call = RequestManager.getInstance().getApi().fetchEmojiList();
        call.enqueue(new RequestManager.RequestCallback<ResultData<EmojiList>>() {
            @Override
            public void onSuccess(Response<ResultData<EmojiList>> response, ResultData<EmojiList> data) {
                if (data == null || data.data == null || data.data.emojiList == null || data.data.emojiList.isEmpty()) {
                    listView.showEmptyView(getString(R.string.g4), null);
                } else {
                    emojis.clear();
                    emojis.addAll(data.data.emojiList);
                    onlineAdapter.setEmojis(emojis);
                }
            }

            @Override
            public void onFailure(Response<ResultData<EmojiList>> response, String message) {
                showRetry(R.string.dn);
            }

            @Override
            public void onNetworkError(java.io.IOException e) {
                showRetry(R.string.ck);
            }
        });
    }

    private void showRetry(int messageId) {
        if (getActivity() == null) {
            return;
        }
        listView.showEmptyView(getString(messageId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOnlineEmojis();
            }
        });
    }

    /** The local list is read again on every return, as packages come and go meanwhile. */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter == null) {
            return;
        }
        selectedPackageName = SettingsManager.getEmojiStyle();
        emojis.clear();
        emojis.addAll(EmojiPackageManager.getInstance().getDefaultEmojis());
        emojis.addAll(EmojiPackageManager.getInstance().getEmojis());
        adapter.setEmojis(emojis);
    }

    @Override
    public void onDestroyView() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(EmojiItemViewHolder holder, int position) {
        Emoji emoji = emojis.get(position);
        SettingsManager.setEmojiStylePackage(getActivity(), emoji.pkgName);
        selectedPackageName = emoji.pkgName;
    }

    @Override
    public boolean onItemLongClick(EmojiItemViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onItemActionClick(EmojiItemViewHolder holder, int position) {
    }

    /** An online style's card opens its detail page, where it is downloaded. */
    @Override
    public void onItemClick(View view, int position) {
        if (position < emojis.size()) {
            startActivity(EmojiDetailActivity.newEmojiIntent(getActivity(), emojis.get(position), getFragmentTag()));
        }
    }

    @Override
    public void onActionClick(View view, int position) {
        onItemClick(view, position);
    }
}
