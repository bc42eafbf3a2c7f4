/*
 * Menu page for the user account. createView returns only an empty FrameLayout, and refresh fills
 * it with either the sign-in buttons or the signed-in panel, depending on
 * UserAccountManager.isSignedIn. The sign-in buttons start LoginActivity with a LOGIN_TYPE extra.
 * The signed-in panel's buttons back up, restore, or sign out through UserAccountManager. Backup
 * and restore pass this page as the listener, so their replies come back through onMessage as a
 * signed-in panel or a toast. createView must run before refresh, since both panel builders need
 * the inflater, context and container it stores.
 */
package com.bralerix.menu.view.item;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.kikatech.ime.indian.R;
import com.bralerix.account.UserAccountManager;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.menu.login.LoginActivity;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.PermissionUtils;
import com.bralerix.widget.transform.CropCircleTransform;

public class UcenterItem implements View.OnClickListener, UserAccountManager.AuthListener, MenuPage {

    protected LayoutInflater inflater;
    /**
     * Host returned by createView. Both panel builders clear it and refill it, and they do nothing
     * while it is null.
     */
    protected FrameLayout container;
    /**
     * Set in createView and null before that, which is what the null checks in onMessage and
     * onClick guard against.
     */
    protected Context context;


    @Override
    public int getIconRes() {
        return R.drawable.gy;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            int availableWidth, int availableHeight) {
        context = inflater.getContext();
        this.inflater = inflater;
        // A fresh, empty FrameLayout on every call; it stays empty until refresh puts a panel into
        // it.
        this.container = new FrameLayout(context);
        return this.container;
    }

    @Override
    public void onMessage(Message msg) {
        // Message codes: 1 shows the signed-in panel; 2 to 6 each show their own toast, and 2 also
        // clears user data; any other code is ignored.
        switch (msg.what) {
            case 1:
                showLoggedInView();
                break;
            case 2:
                if (context != null) {
                    Toast.makeText(
                            context, context.getString(R.string.kw), Toast.LENGTH_SHORT).show();
                    // Clears the stored account after the code-2 toast, but the panel on screen is
                    // not redrawn here.
                    UserAccountManager.clearUserData();
                }
                break;
            case 3:
                if (context != null) {
                    Toast.makeText(
                            context, context.getString(R.string.kx), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (context != null) {
                    Toast.makeText(
                            context, context.getString(R.string.ku), Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                if (context != null) {
                    Toast.makeText(
                            context, context.getString(R.string.kz), Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                if (context != null) {
                    Toast.makeText(
                            context, context.getString(R.string.kv), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getTag() {
        return "menu_ucenter";
    }

    @Override
    public void refresh() {
        updateView();
    }

    @Override
    public void onDetach() {

    }

    /**
     * Chooses the panel from the sign-in state each time, so refresh always reflects the current
     * account.
     */
    void updateView() {
        if (!UserAccountManager.isSignedIn(context)) {
            showLoginView();
        } else {
            showLoggedInView();
        }
    }

    private void showLoginView() {
        if (container != null) {
            // Drops the earlier panel so the container never holds both panels at once.
            container.removeAllViews();
            // Inflated with a null root, so the layout root's XML layout attributes are dropped
            // and addView gives it FrameLayout's default parameters.
            View view = inflater.inflate(R.layout.ez,
                    null);
            view.findViewById(R.id.qu).setOnClickListener(this);
            // The R.id.qv button uses a shared layout, so its icon (R.id.jr) and label (R.id.js)
            // are set here in code.
            final View googleBtn = view.findViewById(R.id.qv);
            googleBtn.setOnClickListener(this);
            googleBtn.setBackgroundColor(context.getResources().getColor(R.color.fv));
            ((AppCompatImageView) googleBtn.findViewById(R.id.jr))
                    .setImageResource(R.drawable.v2);
            ((AppCompatTextView) googleBtn.findViewById(R.id.js))
                    .setText(context.getResources().getString(R.string.fg));
            container.addView(view);
        }
    }

    private void showLoggedInView() {
        if (container != null) {
            container.removeAllViews();
            View loggedInView = inflater.inflate(R.layout.ge,
                    null);
            AppCompatImageView headIcon = (AppCompatImageView) loggedInView.findViewById(R.id.ub);
            // Loads a bundled drawable through Glide as a bitmap cropped to a circle, with a
            // colour placeholder while it loads.
            Glide.with(context)
                    .load(Integer.valueOf(R.drawable.w4))
                    .asBitmap()
                    .placeholder(R.color.cj)
                    .transform(new Transformation[]{new CropCircleTransform(context)})
                    .into(headIcon);
            // Backup and restore tiles share one layout, so each is filled through the same child
            // ids u9 and u_, with its own icon and upper-cased label.
            View backup = loggedInView.findViewById(R.id.ue);
            backup.setOnClickListener(this);
            View restore = loggedInView.findViewById(R.id.uf);
            restore.setOnClickListener(this);
            // R.id.ud is the sign-out action handled in onClick.
            loggedInView.findViewById(R.id.ud).setOnClickListener(this);
            String name = UserAccountManager.getDisplayName();
            // Without a display name, the layout's own text in R.id.uc stays.
            if (!TextUtils.isEmpty(name)) {
                ((TextView) loggedInView.findViewById(R.id.uc)).setText(name);
            }
            ((AppCompatImageView) backup.findViewById(R.id.u9)).setImageResource(R.drawable.h0);
            ((AppCompatTextView) backup.findViewById(R.id.u_))
                    .setText(context.getResources().getString(R.string.kg).toUpperCase());
            ((AppCompatImageView) restore.findViewById(R.id.u9)).setImageResource(R.drawable.h1);
            ((AppCompatTextView) restore.findViewById(R.id.u_))
                    .setText(context.getResources().getString(R.string.kt).toUpperCase());

            container.addView(loggedInView);
        }
    }

    @Override
    public void onClick(View v) {
        // The sign-in panel wires qu and qv to this listener, and the signed-in panel wires ue, uf
        // and ud.
        switch (v.getId()) {
            case R.id.qu:
                // facebook login
                if (!EmojiUtils.isNetworkConnected(v.getContext())) {
                    // Offline, only this toast shows and the tap returns, so no activity starts
                    // and the menu stays open.
                    Toast.makeText(context, context.getString(R.string.fy),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent fbIntent = new Intent(context, LoginActivity.class);
                // LOGIN_TYPE tells LoginActivity which sign-in to run: 1 here, 0 in the R.id.qv
                // branch.
                fbIntent.putExtra("LOGIN_TYPE", 1);
                // context comes from the inflater and may not be an Activity, and starting an
                // activity from a non-Activity context needs NEW_TASK.
                fbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fbIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(fbIntent);
                StatsReporter.logEvent(context, "menu_ucenter", "facebook", "item");
                // Closes the menu once the sign-in screen has been started.
                KeyboardSwitcher.getInstance().closeMenuAnimated();
                break;
            case R.id.ue:
                if (context != null) {
                    // Backup runs only with a valid account; otherwise the tap does nothing. This
                    // page is passed as the listener, so the reply lands in onMessage.
                    if (UserAccountManager.hasValidAccount(context)) {
                        UserAccountManager.refreshLoginState(this);
                        Analytics.Extra extra = Analytics.newExtra();
                        extra.putExtra("type", UserAccountManager.getUserType());
                        StatsReporter.logEvent(context, "menu_ucenter", "backup", "item", extra);
                    }
                }
                break;
            case R.id.qv:
                // google login
                if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    // Without GET_ACCOUNTS it asks for the permission, and this tap ends without
                    // starting the login.
                    PermissionUtils.requestPermission(Manifest.permission.GET_ACCOUNTS,
                            context.getString(R.string.h0, context.getString(R.string.m8)));
                    // The popup lies under the menu: the menu goes so that it can be reached.
                    KeyboardSwitcher.getInstance().closeMenuAnimated();
                    return;
                }
                Intent googleIntent = new Intent(context, LoginActivity.class);
                googleIntent.putExtra("LOGIN_TYPE", 0);
                googleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                googleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(googleIntent);
                StatsReporter.logEvent(context, "menu_ucenter", "google", "item");
                KeyboardSwitcher.getInstance().closeMenuAnimated();
                break;
            case R.id.ud:
                if (context != null) {
                    // Sign-out clears data only when the account is valid, but it always switches
                    // to the sign-in panel.
                    if (UserAccountManager.hasValidAccount(context)) {
                        UserAccountManager.clearUserData();
                        Analytics.Extra extra = Analytics.newExtra();
                        extra.putExtra("type", UserAccountManager.getUserType());
                        StatsReporter.logEvent(context, "menu_ucenter", "singn_out", "item", extra);
                    }
                    showLoginView();
                }
                break;
            case R.id.uf:
                if (context != null) {
                    if (UserAccountManager.hasValidAccount(context)) {
                        // Restore also passes this page as the listener, so its outcome arrives in
                        // onMessage.
                        UserAccountManager.fetchDictionary(this);
                        Analytics.Extra extra = Analytics.newExtra();
                        extra.putExtra("type", UserAccountManager.getUserType());
                        StatsReporter.logEvent(context, "menu_ucenter", "restore", "item", extra);
                    }
                }
                break;
            default:
                break;
        }
    }
}
