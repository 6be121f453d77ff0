/*
 * Part of the backend stand-in (see StubServer): the visitors of a manager's estate: the list
 * (search by name, paged), registering one with a face photo, details, editing, and voiding one
 * (a voided visitor leaves the list).
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class VisitorsApi {
    static void register(final StubServer server) {
        final Store store = server.store;
        server.endpoint("/visitorList", request -> {
            JSONObject manager = manager(store, request);
            if (manager == null) {
                // The screen reads data.list and data.total even after a refusal.
                return Store.fail("账号不存在").put("data", new JSONObject().put("total", "0").put("list", new JSONArray()));
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject visitor : store.each("visitors")) {
                if (visitor.getString("officeId").equals(manager.getString("officeId"))
                        && visitor.getString("state").equals("1")
                        && visitor.getString("name").contains(request.get("searchName"))) {
                    found.add(visitor);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject visitor : Store.page(found, request)) {
                list.put(new JSONObject().put("visitorId", visitor.getString("visitorId"))
                        .put("name", visitor.getString("name")).put("validTerm", visitor.getString("validTerm"))
                        .put("purpose", visitor.getString("purpose")));
            }
            return Store.ok(new JSONObject().put("total", String.valueOf(found.size())).put("list", list));
        });
        server.endpoint("/visitorAdd", request -> {
            JSONObject manager = manager(store, request);
            if (manager == null) return Store.fail("账号不存在");
            JSONObject visitor;
            if (request.get("visitorId").equals("0")) {
                String term = Store.termEnd(request.get("validTerm"));
                if (term == null) return Store.fail("有效期不能为空");
                if (request.uploads.isEmpty()) return Store.fail("识别照片为空");
                visitor = new JSONObject().put("visitorId", store.newId()).put("officeId", manager.getString("officeId"))
                        .put("state", "1").put("validTerm", term);
                store.data.getJSONArray("visitors").put(visitor);
            } else {
                visitor = visitor(store, manager, request.get("visitorId"));
                if (visitor == null) return Store.fail("访客不存在");
                if (!request.get("validTerm").isEmpty()) {
                    visitor.put("validTerm", Store.day(Long.parseLong(request.get("validTerm"))));
                }
            }
            visitor.put("name", request.get("name")).put("phone", request.get("phone"))
                    .put("code", request.get("code")).put("purpose", request.get("purpose"));
            if (!request.uploads.isEmpty()) visitor.put("img", server.keep(request.uploads.get(0)));
            return Store.ok("");
        });
        server.endpoint("/visitorDetails", request -> {
            JSONObject visitor = visitor(store, manager(store, request), request.get("visitorId"));
            if (visitor == null) {
                // The screen reads data even after a refusal.
                return Store.fail("访客不存在").put("data", new JSONObject().put("name", "").put("img", "")
                        .put("validTerm", "").put("purpose", "").put("code", "").put("phone", ""));
            }
            return Store.ok(new JSONObject().put("name", visitor.getString("name"))
                    .put("img", store.url(visitor.getString("img"))).put("validTerm", visitor.getString("validTerm"))
                    .put("purpose", visitor.getString("purpose")).put("code", visitor.getString("code"))
                    .put("phone", visitor.getString("phone")));
        });
        server.endpoint("/delVisitor", request -> {
            JSONObject visitor = visitor(store, manager(store, request), request.get("visitorId"));
            if (visitor == null) return Store.fail("访客不存在");
            visitor.put("state", "0");
            return Store.ok("");
        });
    }

    private static JSONObject manager(Store store, StubServer.Request request) throws JSONException {
        return Store.find(store.data.getJSONArray("managers"), "userId", request.get("userId"));
    }

    /** The visitor of the manager's estate that is not voided, or null. */
    private static JSONObject visitor(Store store, JSONObject manager, String visitorId) throws JSONException {
        JSONObject visitor = Store.find(store.data.getJSONArray("visitors"), "visitorId", visitorId);
        if (manager == null || visitor == null || !visitor.getString("state").equals("1")
                || !visitor.getString("officeId").equals(manager.getString("officeId"))) {
            return null;
        }
        return visitor;
    }
}
