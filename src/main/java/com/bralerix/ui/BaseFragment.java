package com.bralerix.ui;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bralerix.analytics.Analytics;

/**
 * Base of the companion app's fragments (tabs and list pages): it reports the time the fragment
 * is shown under {@link #getFragmentTag()} and owns the one dialog it shows at a time.
 */
public abstract class BaseFragment extends Fragment {

    private Dialog dialog;

    /**
     * The tag the fragment is added and reported under.
     */
    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    /**
     * A line shown under the page title, or null for none.
     */
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.markFragmentStart(getFragmentTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String pageName = activity instanceof BaseActivity
                    ? ((BaseActivity) activity).getPageName() : activity.getClass().getSimpleName();
            Analytics.trackFragmentEnd(activity, pageName, getFragmentTag(), Analytics.newExtra());
        }
    }

    @Override
    public void onDestroyView() {
        dismissDialog();
        super.onDestroyView();
    }

    /**
     * Shows the dialog in place of the one shown before.
     */
    public void showDialog(Dialog newDialog) {
        dismissDialog();
        dialog = newDialog;
        if (dialog != null && isAdded()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
