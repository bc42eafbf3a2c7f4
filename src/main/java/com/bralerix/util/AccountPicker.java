/*
 * Passes every argument unchanged to AccountManager.newChooseAccountIntent and returns the intent
 * it builds, which the caller starts so the user can pick an account.
 */
package com.bralerix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The system's account chooser, for signing in with an account of the device.
 */
public class AccountPicker {

    /**
     * Only builds the intent; the chosen account comes back in the result of the activity the
     * caller starts with it.
     */
    public static Intent createChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
                                                   String[] allowableAccountTypes, String descriptionOverrideText,
                                                   String addAccountAuthTokenType, String[] addAccountRequiredFeatures,
                                                   Bundle addAccountOptions) {
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes,
                descriptionOverrideText, addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }
}
