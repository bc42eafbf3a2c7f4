package com.bralerix.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.kikatech.ime.indian.R;

/**
 * A page with a tool bar (id h8 in its layout) that goes back from its home button.
 */
public abstract class ToolBarActivity extends BaseActivity {

    protected Toolbar toolbar;

    /**
     * The layout of the page.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.h8);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (getSubtitle() != null) {
                toolbar.setSubtitle(getSubtitle());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closePage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
