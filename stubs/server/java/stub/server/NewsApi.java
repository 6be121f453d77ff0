/*
 * Part of the backend stand-in (see StubServer): news columns and their articles (paged, and found
 * by title), work reports, an article's page, its comments, likes and an owner's favourites.
 * An article keeps its reads ("readNumber"), "comments", "praises" and "collections" (user ids).
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class NewsApi {
    static void register(final StubServer server) {
        final Store store = server.store;
        server.endpoint("/recommendColumn", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject column : store.each("columns")) {
                list.put(new JSONObject().put("id", column.getString("id")).put("name", column.getString("name")));
            }
            return Store.ok(new JSONObject().put("list", list));
        });
        // columnId "0" searches every column.
        server.endpoint("/recommendColumnContent", request -> {
            String columnId = request.get("columnId");
            return Store.ok(new JSONObject().put("list", page(store, request, "news",
                    columnId.isEmpty() || columnId.equals("0") ? null : columnId)));
        });
        server.endpoint("/workList", request -> Store.ok(new JSONObject().put("list", page(store, request, "work", null))));
        // The app shows data.title as the article's page, so the body goes there.
        server.endpoint("/articleDetails", request -> {
            JSONObject article = Store.find(store.data.getJSONArray("articles"), "id", request.get("id"));
            if (article == null) return Store.fail("文章不存在");
            synchronized (store) {
                article.put("readNumber", article.optInt("readNumber") + 1);
            }
            JSONArray images = article.getJSONArray("imgList");
            String image = images.length() > 0 ? images.getString(0) : article.getString("videoImg");
            return Store.ok(new JSONObject().put("title", article.getString("body"))
                    .put("shareTitle", article.getString("title")).put("shareContent", article.getString("columnName"))
                    .put("shareUrl", store.base + "/article/" + article.getString("id")).put("shareImg", store.url(image)));
        });
        server.endpoint("/articleCommentList", request -> {
            String userId = request.get("userId");
            JSONObject article = Store.find(store.data.getJSONArray("articles"), "id", request.get("articleId"));
            if (article == null) return Store.fail("文章不存在");
            JSONArray list = new JSONArray();
            JSONArray comments = array(article, "comments");
            for (int i = comments.length() - 1; i >= 0; i--) {
                JSONObject comment = comments.getJSONObject(i);
                JSONObject owner = store.owner(comment.getString("userId"));
                list.put(new JSONObject().put("userId", comment.getString("userId"))
                        .put("content", comment.getString("content")).put("date", comment.getString("date"))
                        .put("userName", owner == null ? "" : owner.getString("userName"))
                        .put("portrait", owner == null ? "" : store.url(owner.getString("portrait"))));
            }
            return Store.ok(new JSONObject().put("list", list)
                    .put("readNumber", String.valueOf(article.optInt("readNumber")))
                    .put("praiseNumber", String.valueOf(array(article, "praises").length()))
                    .put("isPraise", has(array(article, "praises"), userId) ? "1" : "0")
                    .put("isCollection", has(array(article, "collections"), userId) ? "1" : "0"));
        });
        server.endpoint("/postArticleComment", request -> {
            JSONObject article = Store.find(store.data.getJSONArray("articles"), "id", request.get("articleId"));
            if (article == null) return Store.fail("文章不存在");
            if (store.owner(request.get("userId")) == null) return Store.fail("请先登录");
            if (request.get("content").trim().isEmpty()) return Store.fail("评论不能为空");
            synchronized (store) {
                array(article, "comments").put(new JSONObject().put("userId", request.get("userId"))
                        .put("content", request.get("content"))
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            }
            return Store.ok("");
        });
        server.endpoint("/thumbUp", request -> mark(store, request, "praises"));
        server.endpoint("/articleCollection", request -> mark(store, request, "collections"));
        server.endpoint("/articleCollectionList", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject article : store.each("articles")) {
                if (has(array(article, "collections"), request.get("userId"))) list.put(store.articleItem(article));
            }
            return Store.ok(new JSONObject().put("list", list));
        });
        server.endpoint("/batchArticleCollection", request -> {
            JSONArray ids = request.json.optJSONArray("articleIds");
            if (ids == null || ids.length() == 0) return Store.fail("请选择要删除的收藏");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject article = Store.find(store.data.getJSONArray("articles"), "id", ids.getString(i));
                if (article != null) set(store, array(article, "collections"), request.get("userId"), false);
            }
            return Store.ok("");
        });
    }

    /** The page ("page", "count") of the kind's articles, of the column if given, whose title has "searchName". */
    private static JSONArray page(Store store, StubServer.Request request, String kind, String columnId)
            throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject article : store.each("articles")) {
            if (!article.getString("kind").equals(kind)) continue;
            if (columnId != null && !article.optString("columnId").equals(columnId)) continue;
            if (article.getString("title").contains(request.get("searchName").trim())) found.add(article);
        }
        JSONArray list = new JSONArray();
        for (JSONObject article : Store.page(found, request)) list.put(store.articleItem(article));
        return list;
    }

    /** state "1" adds the user to the article's list (praises or collections), "0" takes them off. */
    private static JSONObject mark(Store store, StubServer.Request request, String field) throws JSONException {
        JSONObject article = Store.find(store.data.getJSONArray("articles"), "id", request.get("articleId"));
        if (article == null) return Store.fail("文章不存在");
        if (store.owner(request.get("userId")) == null) return Store.fail("请先登录");
        set(store, array(article, field), request.get("userId"), request.get("state").equals("1"));
        return Store.ok("");
    }

    /** The article's array of the field, made empty when the seed has none. */
    private static JSONArray array(JSONObject article, String field) throws JSONException {
        synchronized (article) {
            if (!article.has(field)) article.put(field, new JSONArray());
            return article.getJSONArray(field);
        }
    }

    private static boolean has(JSONArray userIds, String userId) throws JSONException {
        for (int i = 0; i < userIds.length(); i++) {
            if (userIds.getString(i).equals(userId)) return true;
        }
        return false;
    }

    private static void set(Store store, JSONArray userIds, String userId, boolean on) throws JSONException {
        synchronized (store) {
            for (int i = userIds.length() - 1; i >= 0; i--) {
                if (userIds.getString(i).equals(userId)) userIds.remove(i);
            }
            if (on) userIds.put(userId);
        }
    }
}
