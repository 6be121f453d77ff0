/*
 * Part of the backend stand-in (see StubServer): the owner's home tab (recommended articles, work
 * reports, ads, the estate's notices), opening the door and switching the owner's estate.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {
    static void register(final StubServer server) {
        final Store store = server.store;
        server.endpoint("/indexRecommend", request -> {
            JSONArray workList = new JSONArray();
            JSONArray list = new JSONArray();
            for (JSONObject article : store.each("articles")) {
                if (article.getString("kind").equals("work")) {
                    JSONArray images = article.getJSONArray("imgList");
                    workList.put(new JSONObject().put("url", article.getString("id"))
                            .put("img", store.url(images.length() > 0 ? images.getString(0) : "@art/blue.png")));
                } else if (article.getString("kind").equals("news")) {
                    list.put(store.articleItem(article));
                }
            }
            return Store.ok(new JSONObject().put("workList", workList).put("list", list));
        });
        server.endpoint("/getAdvertisement", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject ad : store.each("ads")) list.put(new JSONObject().put("img", store.url(ad.getString("img"))));
            return Store.ok(new JSONObject().put("list", list));
        });
        server.endpoint("/getNotice", request -> Store.ok(new JSONObject().put("list", store.data.getJSONArray("announcements"))));
        server.endpoint("/userOpens", request -> {
            JSONObject owner = store.owner(request.get("userId"));
            if (owner == null) return Store.fail("开门失败：用户不存在");
            JSONObject home = Store.find(owner.getJSONArray("estates"), "id", owner.getString("officeId"));
            synchronized (store) {
                store.data.getJSONArray("doorOpenings").put(new JSONObject().put("userId", owner.getString("userId"))
                        .put("officeId", home.getString("id")).put("doorNumber", home.getString("doorNumber"))
                        .put("time", System.currentTimeMillis()));
            }
            return Store.ok("");
        });
        server.endpoint("/updateUserDoorNumber", request -> {
            JSONObject owner = store.owner(request.get("userId"));
            if (owner == null || Store.find(owner.getJSONArray("estates"), "id", request.get("id")) == null) {
                return Store.fail("切换失败：不是该小区的业主");
            }
            owner.put("officeId", request.get("id"));
            return Store.ok(new JSONObject().put("propertyPhone", store.estate(request.get("id")).getString("propertyPhone")));
        });
    }
}
