/*
 * Part of the backend stand-in (see StubServer): the in-memory data, seeded from seed.json, and
 * the logged-in sessions.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    public final JSONObject data;
    /** session id -> account ("owner:<userId>" or "manager:<userId>") */
    private final Map<String, String> sessions = new HashMap<>();
    /** account -> its current session id */
    private final Map<String, String> current = new HashMap<>();
    private int nextId = 5000;

    Store(String seed) throws JSONException {
        data = new JSONObject(seed);
    }

    static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", "0").put("msg", "成功").put("data", data);
    }

    static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("code", "1").put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** The object of the array whose field has the value, or null. */
    static JSONObject find(JSONArray array, String field, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(field).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    JSONObject owner(String userId) throws JSONException {
        return find(data.getJSONArray("owners"), "userId", userId);
    }

    JSONObject estate(String id) throws JSONException {
        return find(data.getJSONArray("estates"), "id", id);
    }

    /** Starts a session for the account; an earlier session of the same account is replaced. */
    synchronized String login(String account) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, account);
        current.put(account, session);
        return session;
    }

    synchronized void logout(String session) {
        String account = sessions.remove(session);
        if (account != null && session.equals(current.get(account))) current.remove(account);
    }

    /** True when the session's account has logged in again since, elsewhere. */
    synchronized boolean sessionReplaced(String session) {
        String account = session == null ? null : sessions.get(session);
        return account != null && !session.equals(current.get(account));
    }
}
