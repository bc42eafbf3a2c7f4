package server;

import com.facebook.LocalAccounts;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the dictionary backup server of the signed-in user (UserAccountManager: register,
 * backup "collectiondicStr", restore "dictionaryStr"). It listens on 127.0.0.1 only. A register
 * with an account id records the account; a backup of a registered account ("a" = account,
 * "b" = encoded dictionary) keeps the dictionary and answers "succ"; a restore answers the kept
 * dictionary. The users of the sign-in stand-in (com.facebook's accounts.json) are known without a
 * register, as the real service takes a signed-in Facebook user; the app names an account by the
 * MD5 (hex) of its id. Unknown accounts get 403, an account without a backup 404.
 */
public class DictServer extends NanoHTTPD {
    private final Map<String, String> registrations = new HashMap<>();
    private final Map<String, String> dictionaries = new HashMap<>();

    /** A server on a free port of 127.0.0.1. */
    public DictServer() {
        super("127.0.0.1", 0);
    }

    /** The address UserAccountManager.setServerUrl is pointed at, e.g. "http://127.0.0.1:40123/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** The encoded dictionary kept for an account (the "a" value of its backup), or null. */
    public synchronized String getDictionary(String account) {
        return dictionaries.get(account);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST) {
            return text(Response.Status.BAD_REQUEST, "post only");
        }
        try {
            session.parseBody(new HashMap<String, String>());
        } catch (IOException | ResponseException e) {
            return text(Response.Status.BAD_REQUEST, e.getMessage());
        }
        Map<String, String> form = session.getParms();
        String uri = session.getUri();
        if (uri.endsWith("/register.kb.php")) {
            String account = form.get("account");
            if (account == null || account.isEmpty()) {
                return text(Response.Status.OK, "fail");
            }
            registrations.put(account, form.get("clientid"));
            return text(Response.Status.OK, "succ");
        }
        String a = form.get("a");
        if (a == null || !isKnown(decode(a))) {
            return text(Response.Status.FORBIDDEN, "unknown account");
        }
        if (uri.endsWith("/collectiondicStr.kb.php")) {
            String b = form.get("b");
            if (b == null) {
                return text(Response.Status.BAD_REQUEST, "no dictionary");
            }
            dictionaries.put(a, b);
            return text(Response.Status.OK, "succ");
        }
        if (uri.endsWith("/dictionaryStr.kb.php")) {
            String dictionary = dictionaries.get(a);
            return dictionary == null ? text(Response.Status.NOT_FOUND, "no backup")
                    : text(Response.Status.OK, dictionary);
        }
        return text(Response.Status.NOT_FOUND, "no such path: " + uri);
    }

    /** A registered account or a user of the sign-in stand-in. */
    private boolean isKnown(String account) {
        if (registrations.containsKey(account)) {
            return true;
        }
        for (JSONObject user : LocalAccounts.load()) {
            if (md5(user.optString("id")).equals(account)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account id inside "a": URL-safe Base64 of the registered id. */
    private static String decode(String a) {
        try {
            return new String(java.util.Base64.getUrlDecoder().decode(a), "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return "";
        }
    }

    private static Response text(Response.Status status, String body) {
        return new Response(status, MIME_PLAINTEXT, body);
    }
}
