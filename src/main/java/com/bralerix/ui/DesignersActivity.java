/*
 * Shows designers in a two-column grid. onCreate installs the list, its adapter and the grid
 * layout manager, and onPostCreate requests the designer layout list. The response callback
 * adjusts each entry for the grid's span count before handing the entries to the adapter. The
 * adapter builds a designer card for view type 2 and leaves every other type to LayoutItemAdapter.
 */
package com.bralerix.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.LayoutItemAdapter;
import com.bralerix.ui.card.BaseItemViewHolder;
import com.bralerix.util.LayoutUtils;
import com.bralerix.widget.UltimateRecyclerView;

import retrofit2.Call;
import retrofit2.Response;

public class DesignersActivity extends ToolBarActivity {

    private UltimateRecyclerView designerList;
    private DesignerAdapter designerAdapter;

    /**
     * Reads the span count from the list's GridLayoutManager, so it must run after onCreate has
     * installed that manager; the call is enqueued and also passed to addRequest.
     */
    private void loadDesigners() {
        Call<ResultData<LayoutList>> call = RequestManager.getInstance().getApi().fetchDesigners();
        call.enqueue(new RequestManager.RequestCallback<ResultData<LayoutList>>() {
            @Override
            public void onSuccess(Response<ResultData<LayoutList>> response,
                                  ResultData<LayoutList> data) {
                // Example: with the grid set up in onCreate, applySpanCount receives 2 before the
                // entries reach the adapter.
                LayoutUtils.applySpanCount(data.data.layoutList,
                        ((GridLayoutManager) designerList.getLayoutManager()).getSpanCount());
                designerAdapter.setEntries(data.data.layoutList);
            }
        });
        addRequest(call);
    }

    @Override
    public String getPageName() {
        return "Designers";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        designerList = (UltimateRecyclerView) findViewById(R.id.hx);
        designerAdapter = new DesignerAdapter(this, "designer_page");
        // Two spans; loadDesigners reads this value back when the response arrives.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        designerList.setAdapter(designerAdapter);
        designerList.setLayoutManager(layoutManager);
        designerList.setSupportsChangeAnimations(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter after teardown drops the list's reference to it.
        designerList.setAdapter(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadDesigners();
    }

    /**
     * Card for one designer: shows the entry's title and forwards taps on the more view to
     * notifyClick with that entry.
     */
    private static class DesignerViewHolder extends BaseItemViewHolder {

        public AppCompatImageView icon;
        public AppCompatTextView titleView;
        public AppCompatTextView moreView;

        public DesignerViewHolder(View itemView) {
            super(itemView);
            icon = (AppCompatImageView) itemView.findViewById(R.id.hr);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.hz);
            moreView = (AppCompatTextView) itemView.findViewById(R.id.mw);
        }

        @Override
        public void bind(final LayoutItemEntry entry) {
            // A null entry leaves the recycled card's previous title and listener in place.
            if (entry != null) {
                titleView.setText(entry.getTitle());
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyClick(view, entry);
                    }
                });
            }
        }
    }

    /**
     * Passes designer_page as the category name to LayoutItemAdapter, with null as the third
     * argument.
     */
    private class DesignerAdapter extends LayoutItemAdapter {

        public DesignerAdapter(Context context, String categoryName) {
            super(context, categoryName, null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // View type 2 is the designer card, inflated from layout cv without attaching it to
            // parent; every other type comes from the base adapter.
            if (viewType == 2) {
                View view = inflater.inflate(R.layout.cv, parent, false);
                viewHolder = new DesignerViewHolder(view);
            } else {
                viewHolder = super.onCreateViewHolder(inflater, parent, viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }
    }
}
