/*
 * Shows two options; tapping one highlights it and records the choice in firstSelected, and the
 * confirm button acts on that choice through MauiManager. The first choice turns Maui mode on and
 * sends its info. The second logs an analytics event, turns the mode off, applies the current
 * theme and opens NavigationActivity with "setup". In both cases the screen finishes after
 * confirming, and onCreate fills the background, preview and title from MauiManager when they are
 * available.
 */
package com.bralerix.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kikatech.ime.indian.R;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.MauiManager;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;

public class MauiChooseKeyboardActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout optionOneLayout;
    private RelativeLayout optionTwoLayout;

    private ImageView optionOneCheck;
    private ImageView optionTwoCheck;

    /**
     * True means the first option is chosen. onCreate sets it to true, so confirming without
     * tapping an option acts as the first choice.
     */
    private boolean firstSelected;

    @Override
    public String getPageName() {
        return "MauiChooseKeyboard";
    }

    @Override
    public void onClick(View v) {
        // Each option tap sets both backgrounds and both check marks together, so exactly one
        // option appears selected afterwards.
        switch (v.getId()) {
            case R.id.i9:
                optionOneLayout.setBackgroundResource(android.R.color.white);
                optionOneCheck.setVisibility(View.VISIBLE);
                optionTwoLayout.setBackgroundResource(android.R.color.transparent);
                optionTwoCheck.setVisibility(View.GONE);
                firstSelected = true;
                break;
            case R.id.ic:
                optionOneLayout.setBackgroundResource(android.R.color.transparent);
                optionOneCheck.setVisibility(View.GONE);
                optionTwoLayout.setBackgroundResource(android.R.color.white);
                optionTwoCheck.setVisibility(View.VISIBLE);
                firstSelected = false;
                break;
            case R.id.ie:
                // finish runs after either branch, so in the second branch NavigationActivity is
                // started before this screen closes.
                if(firstSelected){
                    MauiManager.getInstance().setMauiModeOpen(true);
                    MauiManager.getInstance().sendMauiInfo(this);
                }else {
                    AnalyticsTracker.getInstance().logEvent("fb_mobile_level_achieved");
                    MauiManager.getInstance().setMauiModeOpen(false);
                    MauiManager.getInstance().applyCurrentTheme();

                    startActivity(NavigationActivity.newIntent(this,"setup"));
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);

        View bg = findViewById(R.id.h9);
        Drawable bgDrawable = MauiManager.getInstance().getGuideBg(this);
        // The background and preview are applied only when both the view and the drawable exist;
        // otherwise the layout's own appearance stays.
        if(bg!=null&&bgDrawable!=null){
            bg.setBackground(bgDrawable);
        }

        optionOneLayout = findViewById(R.id.i9);
        optionTwoLayout = findViewById(R.id.ic);
        optionOneCheck = findViewById(R.id.ia);
        optionTwoCheck = findViewById(R.id.id);
        View confirm = findViewById(R.id.ie);

        optionOneLayout.setOnClickListener(this);
        optionTwoLayout.setOnClickListener(this);

        confirm.setOnClickListener(this);

        ImageView preview = findViewById(R.id.i_);
        Drawable previewDrawable = MauiManager.getInstance().getKeyboardPreview(this);
        if(preview != null && previewDrawable!= null){
            preview.setImageDrawable(previewDrawable);
        }

        TextView title = findViewById(R.id.ib);
        String appName = MauiManager.getInstance().getMauiAppName(this);

        // The title becomes "<app name> <string resource>" only when MauiManager supplies a
        // non-empty name; otherwise the layout's title text stays.
        if(title != null && !TextUtils.isEmpty(appName)){
            String text = String.format("%1$s %2$s",appName,
                    getString(R.string.et));
            title.setText(text);
        }

        // Only the flag is set here and no option view is changed, so both options keep their
        // layout appearance until one is tapped.
        firstSelected = true;
    }
}
