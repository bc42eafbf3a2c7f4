package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Facebook SDK stand-in: the local account list that sign-in and Graph requests
 * answer from (accounts.json beside this class: a JSON array of profile objects, each with at
 * least "id" and "name"). The dictionary server stand-in (server.DictServer) knows these users too.
 */
public final class LocalAccounts {

    private static final String FILE = "accounts.json";

    private LocalAccounts() {
    }

    public static List<JSONObject> load() {
        List<JSONObject> accounts = new ArrayList<>();
        InputStream in = LocalAccounts.class.getResourceAsStream(FILE);
        if (in == null) {
            return accounts;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject account = array.optJSONObject(i);
                if (account != null && account.has("id")) {
                    accounts.add(account);
                }
            }
        } catch (IOException | JSONException e) {
            accounts.clear();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return accounts;
    }

    static JSONObject find(String id) {
        for (JSONObject account : load()) {
            if (account.optString("id").equals(id)) {
                return account;
            }
        }
        return null;
    }

    static String tokenFor(String id) {
        return "local-token-" + id;
    }
}
