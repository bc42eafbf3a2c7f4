/*
 * Reuses the category grid for one designer: its intent carries the designer's key and name, and
 * createCall swaps the request for the designer's themes.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;

import com.bralerix.model.app.Designer;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.ThemeList;
import com.bralerix.request.RequestManager;

import retrofit2.Call;

/**
 * The themes of one designer, in the grid of {@link CategoryThemesActivity} under the designer's
 * name.
 */
public class DesignerActivity extends CategoryThemesActivity {

    public static Intent createIntent(Context context, Designer designer) {
        Intent intent = new Intent(context, DesignerActivity.class);
        intent.putExtra(EXTRA_KEY, designer.key);
        // No tag is set, so the click handler gets the default 0.
        intent.putExtra(EXTRA_TITLE, designer.name);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Designer";
    }

    @Override
    protected Call<ResultData<ThemeList>> createCall(String key) {
        // Asks for the designer's themes without the offset and page size that the category
        // request uses.
        return RequestManager.getInstance().getApi().fetchDesignerThemes(key);
    }
}
