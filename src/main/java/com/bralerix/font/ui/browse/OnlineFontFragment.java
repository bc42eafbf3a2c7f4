/*
 * Shows fonts from the server that are not downloaded yet, in a grid where items of view type 2
 * fill a whole row. onActivityCreated asks FontCenter for category "315" through an
 * OnlineFontCallback that holds the fragment only weakly; on success the callback removes
 * downloaded fonts and passes the rest to showFonts, and on error it shows the message. onShow,
 * onHide, onResume and onDestroyView forward to the adapter, each skipped while the adapter is
 * null.
 */
package com.bralerix.font.ui.browse;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.kikatech.ime.indian.R;
import com.bralerix.font.ui.list.OnlineFontAdapter;
import com.bralerix.ui.fragment.BaseFragment;
import com.bralerix.ui.fragment.FragmentCallback;
import com.bralerix.util.LogUtils;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.IHttpCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OnlineFontFragment extends BaseFragment implements FragmentCallback {

    private OnlineFontAdapter adapter;

    /**
     * A null list shows an error, but only while an activity is attached, since getString needs
     * one; a list arriving while the adapter is null is ignored.
     */
    private synchronized void showFonts(List<Font> fontList) {
        if (fontList == null) {
            if (getActivity() != null) {
                showErrorMessage(getString(R.string.dn));
            }
        } else {
            if (adapter != null) {
                adapter.setFonts(fontList);
            }
        }
    }

    public static OnlineFontFragment newInstance() {
        return new OnlineFontFragment();
    }

    @Override
    protected synchronized void loadOnlineSounds() {
        FontCenter.getInstance().getCateFontListFromServer(new OnlineFontCallback(this), "315");
    }

    @Override
    protected int getSpanCount() {
        return 4;
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.r9;
    }

    @Override
    protected String getContentType() {
        return "font_online";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(
                R.integer.f));
        recyclerView.setLayoutManager(layoutManager);
        // Items of view type 2 take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 4, a type-2 item takes all 4 columns and every other item
                // takes 1.
                return adapter.getItemViewType(position) == 2 ? layoutManager.getSpanCount() : 1;
            }
        });
        adapter = new OnlineFontAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.showProgress();
    }

    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(R.color.bv);
    }

    @Override
    public void onShow() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onHide() {
        if (adapter != null) {
            adapter.dismissAdDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts here, after onViewCreated has created the adapter that showFonts
        // fills.
        loadOnlineSounds();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.clearPending();
        }
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // The adapter's callbacks are cleared before the view goes away in
            // super.onDestroyView.
            adapter.clearCallbacks();
        }
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return getString(R.string.jy);
    }

    /**
     * Both paths do nothing when the fragment is gone or isDetached() holds. They log any
     * exception instead of letting it reach the HTTP library.
     */
    private static class OnlineFontCallback implements IHttpCallBack {
        /**
         * A weak reference, so a pending request does not keep the fragment reachable after it is
         * gone.
         */
        private WeakReference<OnlineFontFragment> fragmentRef;

        public OnlineFontCallback(OnlineFontFragment ref) {
            fragmentRef = new WeakReference<>(ref);
        }

        @Override
        public void onErr(String error) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                try {
                    if (fragmentRef.get().isDetached()) {
                        return;
                    }
                    fragmentRef.get().showErrorMessage(error);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

        @Override
        public void onSuccess(Object data) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                try {
                    List<Font> ret = FontCenter.getInstance().getFonts((List) data);
                    List<Font> downLoaded = FontCenter.getInstance().getDownloadedFonts();
                    // Only fonts that are not downloaded yet are listed.
                    List<Font> remoteList = new ArrayList<>();
                    // Matching uses List.contains and so Font.equals; e.g. 10 fonts from the
                    // server with 3 of them downloaded leave 7.
                    for (int i = 0; i < ret.size(); i++) {
                        if (downLoaded.contains(ret.get(i))) {
                            continue;
                        }
                        remoteList.add(ret.get(i));
                    }
                    // The reference is read again after filtering, since the fragment may have
                    // been collected or detached in the meantime.
                    OnlineFontFragment fragment = fragmentRef.get();
                    if (fragment == null || fragment.isDetached()) {
                        return;
                    }
                    // An empty list is still passed on as a list, so the error message appears
                    // only for null.
                    fragment.showFonts(remoteList);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }


}
