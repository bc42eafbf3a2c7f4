package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's login activity: lists the local accounts; picking one signs in
 * with it (RESULT_OK), going back cancels (RESULT_CANCELED).
 */
public class FacebookActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    static final String EXTRA_TOKEN = "com.facebook.login.token";

    private final List<JSONObject> accounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        accounts.addAll(LocalAccounts.load());
        List<String> names = new ArrayList<>();
        for (JSONObject account : accounts) {
            names.add(account.optString("name", account.optString("id")));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseAccount(position);
            }
        });
        setContentView(list);
    }

    /** Signs in with the account at this position of the list and finishes. */
    void chooseAccount(int position) {
        String userId = accounts.get(position).optString("id");
        Intent data = new Intent();
        data.putExtra(EXTRA_USER_ID, userId);
        // The token is a fixed pattern of the user id, not one issued by Facebook's servers.
        data.putExtra(EXTRA_TOKEN, LocalAccounts.tokenFor(userId));
        // Every requested permission comes back granted; the SDK reports which ones the user
        // declined.
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        setResult(RESULT_OK, data);
        finish();
    }
}
