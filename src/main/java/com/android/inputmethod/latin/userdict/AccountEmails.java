/*
 * Collects the device account names that match Android's email pattern, adding each full name and
 * then its part before the first '@'; without the GET_ACCOUNTS permission the list is empty.
 */
package com.android.inputmethod.latin.userdict;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/***
 * 读取设备账户中的邮箱地址
 */
public class AccountEmails {
    /**
     * 获取设备账户中的邮箱地址及其@前的用户名部分
     *
     * @return 邮箱地址集合
     */
    public static List<String> getEmailAddresses(Context context) {
        List<String> emails = new ArrayList<>();
        Account[] accounts = getDeviceAccounts(context);
        if (accounts != null) {
            for (Account account : accounts) {
                String possibleEmail = account.name;
                // Accounts whose name is not an email address are skipped.
                if (Patterns.EMAIL_ADDRESS.matcher(possibleEmail).matches()) {
                    emails.add(possibleEmail);
                    // Adds the local part right after the full address; the list is not
                    // deduplicated, so two accounts sharing a local part add it twice.
                    emails.add(possibleEmail.split("@")[0]);
                }
            }
        }
        return emails;
    }

    private static Account[] getDeviceAccounts(Context context) {
        Account[] accounts = null;
        // Returns null when the permission is not granted, which getEmailAddresses treats as no
        // accounts.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {
            AccountManager accountManager = AccountManager.get(context);
            accounts = accountManager.getAccounts();
        }
        return accounts;
    }
}
