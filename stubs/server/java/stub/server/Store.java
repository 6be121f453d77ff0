/*
 * Part of the backend stand-in (see StubServer): the in-memory data, seeded from seed.json, and
 * the logged-in sessions.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public final JSONObject data;
    /** This server's address, e.g. http://127.0.0.1:8080 */
    String base;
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

    /** The objects of a top-level array of the store. */
    List<JSONObject> each(String array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray values = data.getJSONArray(array);
        for (int i = 0; i < values.length(); i++) items.add(values.getJSONObject(i));
        return items;
    }

    /** The last valid day ("yyyy-MM-dd", or "永久") of a term id "1".."7" from today; null if unknown. */
    static String termEnd(String id) {
        Calendar day = Calendar.getInstance();
        switch (id) {
            case "1": day.add(Calendar.DAY_OF_MONTH, 1); break;
            case "2": day.add(Calendar.DAY_OF_MONTH, 7); break;
            case "3": day.add(Calendar.MONTH, 1); break;
            case "4": day.add(Calendar.MONTH, 3); break;
            case "5": day.add(Calendar.MONTH, 6); break;
            case "6": day.add(Calendar.YEAR, 1); break;
            case "7": return "永久";
            default: return null;
        }
        return day(day.getTimeInMillis());
    }

    /** The day of an instant, "yyyy-MM-dd". */
    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** The request's page ("page" from 0, "count" items; all of them without a count) of the items. */
    static <T> List<T> page(List<T> items, StubServer.Request request) {
        int count = request.get("count").isEmpty() ? items.size() : Integer.parseInt(request.get("count"));
        int from = Math.min(items.size(), (request.get("page").isEmpty() ? 0 : Integer.parseInt(request.get("page"))) * count);
        return items.subList(from, Math.min(items.size(), from + count));
    }

    /** The URL of a seed value "@art/NAME" (a file of stubs/server/art); other values as they are. */
    String url(String value) {
        return value.startsWith("@art/") ? base + "/art/" + value.substring(5) : value;
    }

    JSONArray urls(JSONArray values) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < values.length(); i++) out.put(url(values.getString(i)));
        return out;
    }

    /** An article as the lists show it. */
    JSONObject articleItem(JSONObject article) throws JSONException {
        return new JSONObject().put("id", article.getString("id")).put("articleId", article.getString("id"))
                .put("columnName", article.getString("columnName")).put("title", article.getString("title"))
                .put("type", article.getString("type")).put("time", article.getString("time"))
                .put("video", url(article.getString("video"))).put("videoImg", url(article.getString("videoImg")))
                .put("imgList", urls(article.getJSONArray("imgList")));
    }

    /** The votes of the estate the owner is in now. */
    List<JSONObject> votesOf(String userId) throws JSONException {
        List<JSONObject> votes = new ArrayList<>();
        JSONObject owner = owner(userId);
        for (JSONObject vote : each("votes")) {
            if (owner != null && vote.getString("officeId").equals(owner.getString("officeId"))) votes.add(vote);
        }
        return votes;
    }

    synchronized void markRead(String userId, String type, String id) throws JSONException {
        JSONObject reads = data.getJSONObject("reads");
        if (!reads.has(userId)) reads.put(userId, new JSONArray());
        if (!isRead(userId, type, id)) reads.getJSONArray(userId).put(type + ":" + id);
    }

    public synchronized boolean isRead(String userId, String type, String id) throws JSONException {
        JSONArray read = data.getJSONObject("reads").optJSONArray(userId);
        for (int i = 0; read != null && i < read.length(); i++) {
            if (read.getString(i).equals(type + ":" + id)) return true;
        }
        return false;
    }

    public JSONObject owner(String userId) throws JSONException {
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
