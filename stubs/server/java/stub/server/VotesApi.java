/*
 * Part of the backend stand-in (see StubServer): the votes of an owner's estate with the owner's
 * ballot and the counts, casting a ballot (one per owner, while the vote runs), the estate's
 * property notices and those the owner has read, the owner's missed intercom calls, and the
 * owner's property company.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class VotesApi {
    static void register(final StubServer server) {
        final Store store = server.store;
        server.endpoint("/voteList", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject vote : store.votesOf(request.get("userId"))) {
                list.put(new JSONObject().put("id", vote.getString("id")).put("time", vote.getString("time"))
                        .put("title", vote.getString("title")).put("state", vote.getString("state"))
                        .put("userState", userState(vote, request.get("userId"))));
            }
            return Store.ok(new JSONObject().put("list", list));
        });
        server.endpoint("/voteDetails", request -> {
            JSONObject vote = vote(store, request);
            if (vote == null) return Store.fail("投票不存在");
            JSONObject ballot = vote.getJSONObject("ballots").optJSONObject(request.get("userId"));
            return Store.ok(new JSONObject().put("id", vote.getString("id")).put("title", vote.getString("title"))
                    .put("summary", vote.getString("summary")).put("content", vote.getString("content"))
                    .put("state", vote.getString("state")).put("userState", userState(vote, request.get("userId")))
                    .put("agree", count(vote, "1")).put("waiver", count(vote, "2")).put("disagree", count(vote, "3"))
                    .put("time", vote.getString("time")).put("reason", ballot == null ? "" : ballot.getString("reason"))
                    .put("imgList", store.urls(vote.getJSONArray("imgList"))));
        });
        server.endpoint("/postVote", request -> {
            JSONObject vote = vote(store, request);
            String type = request.get("type");
            if (vote == null) return Store.fail("投票不存在");
            if (!vote.getString("state").equals("1")) return Store.fail("投票已结束");
            if (!type.matches("[123]")) return Store.fail("请选择您的投票选项");
            if (type.equals("3") && request.get("reason").isEmpty()) return Store.fail("请填写您不同意的原因");
            synchronized (store) {
                JSONObject ballots = vote.getJSONObject("ballots");
                if (ballots.has(request.get("userId"))) return Store.fail("您已投过票");
                ballots.put(request.get("userId"), new JSONObject().put("type", type).put("reason", request.get("reason")));
            }
            return Store.ok("");
        });
        server.endpoint("/propertyNotice", request -> {
            String userId = request.get("userId");
            JSONObject owner = store.owner(userId);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject article : store.each("articles")) {
                if (owner == null || !article.getString("kind").equals("notice")
                        || !article.getString("officeId").equals(owner.getString("officeId"))) continue;
                if (request.get("type").equals("1") && !store.isRead(userId, "4", article.getString("id"))) continue;
                list.add(new JSONObject().put("id", article.getString("id")).put("time", article.getString("time"))
                        .put("columnName", article.getString("columnName")).put("title", article.getString("title")));
            }
            return Store.ok(new JSONObject().put("list", new JSONArray(Store.page(list, request))));
        });
        server.endpoint("/missedRecordList", request -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject call : store.each("missedCalls")) {
                if (!call.getString("userId").equals(request.get("userId"))) continue;
                list.add(new JSONObject().put("id", call.getString("id")).put("time", call.getString("time"))
                        .put("img", store.url(call.getString("img"))).put("type", call.getString("type")));
            }
            return Store.ok(new JSONObject().put("list", new JSONArray(Store.page(list, request))));
        });
        server.endpoint("/myProperty", request -> {
            JSONObject owner = store.owner(request.get("userId"));
            if (owner == null) return Store.fail("用户不存在");
            JSONObject estate = store.estate(owner.getString("officeId"));
            return Store.ok(new JSONObject().put("propertyName", estate.getString("propertyName"))
                    .put("scope", estate.getString("scope")).put("content", estate.getString("content"))
                    .put("phone", estate.getString("propertyPhone")));
        });
    }

    /** The vote asked for, if it is one of the owner's estate. */
    private static JSONObject vote(Store store, StubServer.Request request) throws JSONException {
        for (JSONObject vote : store.votesOf(request.get("userId"))) {
            if (vote.getString("id").equals(request.get("voteId"))) return vote;
        }
        return null;
    }

    /** The owner's ballot type ("1" agree, "2" waive, "3" disagree), or "0" before voting. */
    private static String userState(JSONObject vote, String userId) throws JSONException {
        JSONObject ballot = vote.getJSONObject("ballots").optJSONObject(userId);
        return ballot == null ? "0" : ballot.getString("type");
    }

    private static String count(JSONObject vote, String type) throws JSONException {
        int count = 0;
        JSONObject ballots = vote.getJSONObject("ballots");
        for (Iterator<String> ids = ballots.keys(); ids.hasNext(); ) {
            if (ballots.getJSONObject(ids.next()).getString("type").equals(type)) count++;
        }
        return String.valueOf(count);
    }
}
