/*
 * Popup with a title and two buttons that asks for permissions. bindData expects a String[] of
 * permissions in params slot 0 and a title String in slot 1. The grant button starts
 * PermissionRequestActivity with the stored permissions, and the cancel button dismisses the
 * popup. After inflation the popup marks itself non-dismissible, so
 * PopupManager.isCurrentDismissible reports false while it is current.
 */
package com.bralerix.inputmethod.keyboard.popup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kikatech.ime.indian.R;
import com.bralerix.ui.PermissionRequestActivity;

public class PermissionPopup extends BasePopup implements View.OnClickListener {
    private TextView grantButton;
    private TextView cancelButton;
    private TextView titleView;
    private String[] permissions;

    @Override
    protected int getLayoutId() {
        return R.layout.im;
    }

    @Override
    protected void onInflated(Context context) {
        super.onInflated(context);
        titleView = (TextView) contentView.findViewById(R.id.ik);
        grantButton = (TextView) contentView.findViewById(R.id.q9);
        cancelButton = (TextView) contentView.findViewById(R.id.q_);
        grantButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Inflation runs on the first show, before bindData, so the flag is already in place when
        // the popup first appears.
        setDismissible(false);
    }

    @Override
    protected void onShown(ViewGroup container, View popupView, KeyboardPanelParams params) {
        super.onShown(container, popupView, params);
    }

    @Override
    public void bindData(KeyboardPanelParams params) {
        if (params == null) {
            throw new IllegalArgumentException("data can NOT be null");
        }
        Object tmp = params.get(0);
        // A missing or null slot 0 also fails the instanceof check, so both cases throw
        // IllegalArgumentException.
        if (!(tmp instanceof String[])) {
            throw new IllegalArgumentException("data.getData(0) must be String[]");
        }
        permissions = (String[]) tmp;
        // A title of any type other than String makes this cast throw ClassCastException.
        String title = (String) params.get(1);
        titleView.setText(title);
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == grantButton) {
            // Granting does not dismiss the popup; it stays showing while the activity runs.
            Intent intent = PermissionRequestActivity.newIntent(v.getContext(), permissions);
            v.getContext().startActivity(intent);
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
