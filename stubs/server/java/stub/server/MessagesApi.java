/*
 * Part of the backend stand-in (see StubServer): an owner's messages by kind (repairs, votes,
 * work reports) with their read flags, and marking one read.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessagesApi {
    static void register(final StubServer server) {
        final Store store = server.store;
        server.endpoint("/newsClick", request -> {
            store.markRead(request.get("userId"), request.get("type"), request.get("id"));
            return Store.ok("");
        });
        server.endpoint("/newsListByType", request -> {
            String userId = request.get("userId");
            String type = request.get("type");
            JSONArray list = new JSONArray();
            if (type.equals("1")) {
                for (JSONObject repair : store.each("repairs")) {
                    if (!repair.getString("userId").equals(userId)) continue;
                    list.put(new JSONObject().put("id", repair.getString("id")).put("time", repair.getString("time"))
                            .put("title", repair.getString("content")).put("state", repair.getString("state"))
                            .put("isLook", store.isRead(userId, type, repair.getString("id")) ? "1" : "0"));
                }
            } else if (type.equals("2")) {
                for (JSONObject vote : store.votesOf(userId)) {
                    list.put(new JSONObject().put("id", vote.getString("id")).put("time", vote.getString("time"))
                            .put("title", vote.getString("title")).put("state", vote.getString("state"))
                            .put("isLook", store.isRead(userId, type, vote.getString("id")) ? "1" : "0"));
                }
            } else if (type.equals("3")) {
                for (JSONObject article : store.each("articles")) {
                    if (!article.getString("kind").equals("work")) continue;
                    list.put(store.articleItem(article)
                            .put("isLook", store.isRead(userId, type, article.getString("id")) ? "1" : "0"));
                }
            }
            return Store.ok(new JSONObject().put("list", list));
        });
    }
}
