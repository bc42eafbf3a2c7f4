package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.widget.UltimateRecyclerView;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Base of the online list pages (sounds, fonts ...): one {@link UltimateRecyclerView} (layout ef,
 * id hx) that the subclass fills from its loader, an error message with a retry tap, and the
 * network calls the page starts, cancelled when its view goes away.
 */
public abstract class BaseFragment extends com.bralerix.ui.BaseFragment {

    protected UltimateRecyclerView recyclerView;
    private final List<Call<?>> calls = new ArrayList<>();

    /**
     * The title of the page.
     */
    public abstract String getTitle();

    /**
     * Loads the page's content; called again by a tap on the error message.
     */
    protected abstract void loadOnlineSounds();

    /**
     * The number of columns of the grid.
     */
    protected int getSpanCount() {
        return 1;
    }

    /**
     * The icon shown beside an error message.
     */
    protected int getEmptyIconRes() {
        return 0;
    }

    /**
     * The content type the page reports its events under.
     */
    protected String getContentType() {
        return getFragmentTag();
    }

    protected int getProgressColor() {
        return 0;
    }

    protected int getBackgroundColor() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ef, container, false);
        recyclerView = (UltimateRecyclerView) root.findViewById(R.id.hx);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getBackgroundColor() != 0) {
            view.setBackgroundColor(getBackgroundColor());
        }
    }

    @Override
    public void onDestroyView() {
        for (Call<?> call : calls) {
            call.cancel();
        }
        calls.clear();
        super.onDestroyView();
    }

    /**
     * Keeps the call so that it is cancelled when the page's view goes away.
     */
    protected void addCall(Call<?> call) {
        if (call != null) {
            calls.add(call);
        }
    }

    /**
     * Shows message in place of the list; a tap on it loads the page again.
     */
    protected void showErrorMessage(String message) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.showEmptyView(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.showProgress();
                loadOnlineSounds();
            }
        });
    }
}
