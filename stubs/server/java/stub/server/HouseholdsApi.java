/*
 * Part of the backend stand-in (see StubServer): households. A manager lists, enters and removes
 * the owners of the estate (with its buildings, units and doors) and sees an owner's details; an
 * owner sees their own household. Both add, see, edit and remove the owner's related persons
 * (family members, tenants), whose face photos are kept and served back by URL.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

class HouseholdsApi {
    /** Validity terms by id ("1" is the first) and relations by id, as the app's StringTools has them. */
    private static final List<String> RELATIONS = Arrays.asList("配偶", "父母", "子女", "亲属", "访客", "租房客");

    private final StubServer server;
    private final Store store;

    private HouseholdsApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        final HouseholdsApi api = new HouseholdsApi(server);
        server.endpoint("/padOwnerList", api::ownerList);
        server.endpoint("/padDeleOwnerEntry", api::deleteOwner);
        server.endpoint("/getDoorNumber", api::doors);
        server.endpoint("/padPostOwnerEntry", api::createOwner);
        server.endpoint("/padOwnerEntry", request -> api.household(request, true));
        server.endpoint("/ownerEntry", request -> api.household(request, false));
        server.endpoint("/padRelevantPersonnel", request -> api.saveRelative(request, true));
        server.endpoint("/relevantPersonnel", request -> api.saveRelative(request, false));
        server.endpoint("/padSeeRelevantPersonnel", api::relative);
        server.endpoint("/seeRelevantPersonnel", api::relative);
        server.endpoint("/padDelelevantPersonnel", request -> api.deleteRelative(request, true));
        server.endpoint("/delelevantPersonnel", request -> api.deleteRelative(request, false));
    }

    /** The estate the manager (userId) looks after, or null. */
    private JSONObject managedEstate(StubServer.Request request) throws JSONException {
        JSONObject manager = Store.find(store.data.getJSONArray("managers"), "userId", request.get("userId"));
        return manager == null ? null : store.estate(manager.getString("officeId"));
    }

    /** The owner's home in the estate, or null. */
    private static JSONObject home(JSONObject owner, String estateId) throws JSONException {
        return owner == null ? null : Store.find(owner.getJSONArray("estates"), "id", estateId);
    }

    /** The estate's owners whose name holds searchName, one page of them. */
    private JSONObject ownerList(StubServer.Request request) throws JSONException {
        JSONObject estate = managedEstate(request);
        if (estate == null) return Store.fail("请先登录");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject owner : store.each("owners")) {
            JSONObject home = home(owner, estate.getString("id"));
            if (home != null && owner.getString("userName").contains(request.get("searchName"))) {
                found.add(new JSONObject().put("ownerId", owner.getString("userId"))
                        .put("name", owner.getString("userName")).put("phone", owner.getString("phone"))
                        .put("doorNumber", home.getString("doorNumber")));
            }
        }
        return Store.ok(new JSONObject().put("list", new JSONArray(Store.page(found, request))));
    }

    /** Takes the owner (faceUserId) out of the estate; an owner left without a home is removed with the related persons. */
    private JSONObject deleteOwner(StubServer.Request request) throws JSONException {
        JSONObject estate = managedEstate(request);
        if (estate == null) return Store.fail("请先登录");
        JSONObject owner = store.owner(request.get("faceUserId"));
        JSONObject home = home(owner, estate.getString("id"));
        if (home == null) return Store.fail("该业主不存在");
        JSONArray homes = owner.getJSONArray("estates");
        remove(homes, home);
        if (homes.length() > 0) {
            if (owner.getString("officeId").equals(estate.getString("id"))) {
                owner.put("officeId", homes.getJSONObject(0).getString("id"));
            }
            return Store.ok("");
        }
        remove(store.data.getJSONArray("owners"), owner);
        for (JSONObject relative : store.each("relatives")) {
            if (relative.getString("ownerId").equals(owner.getString("userId"))) {
                remove(store.data.getJSONArray("relatives"), relative);
            }
        }
        return Store.ok("");
    }

    /** The estate's buildings with their units, and all door numbers and unit names of the estate. */
    private JSONObject doors(StubServer.Request request) throws JSONException {
        JSONObject estate = managedEstate(request);
        if (estate == null) return Store.fail("请先登录");
        JSONArray buildings = new JSONArray();
        TreeSet<String> doors = new TreeSet<>();
        TreeSet<String> unitNames = new TreeSet<>();
        JSONArray seeded = estate.getJSONArray("buildings");
        for (int i = 0; i < seeded.length(); i++) {
            JSONArray units = seeded.getJSONObject(i).getJSONArray("units");
            JSONArray danyunList = new JSONArray();
            for (int j = 0; j < units.length(); j++) {
                JSONObject unit = units.getJSONObject(j);
                danyunList.put(new JSONObject().put("id", unit.getString("id")).put("name", unit.getString("name")));
                unitNames.add(unit.getString("name"));
                JSONArray unitDoors = unit.getJSONArray("doors");
                for (int k = 0; k < unitDoors.length(); k++) doors.add(unitDoors.getString(k));
            }
            buildings.put(new JSONObject().put("name", seeded.getJSONObject(i).getString("name")).put("danyunList", danyunList));
        }
        JSONArray duanyuanList = new JSONArray();
        for (String name : unitNames) duanyuanList.put(new JSONObject().put("name", name));
        return Store.ok(new JSONObject().put("list", buildings).put("doorNumberList", new JSONArray(doors))
                .put("duanyuanList", duanyuanList));
    }

    /** Enters an owner at the door of the unit (officeid) with the uploaded face photo. */
    private JSONObject createOwner(StubServer.Request request) throws JSONException {
        JSONObject estate = managedEstate(request);
        if (estate == null) return Store.fail("请先登录");
        JSONObject building = null;
        JSONObject unit = null;
        JSONArray buildings = estate.getJSONArray("buildings");
        for (int i = 0; i < buildings.length() && unit == null; i++) {
            building = buildings.getJSONObject(i);
            unit = Store.find(building.getJSONArray("units"), "id", request.get("officeid"));
        }
        if (unit == null || request.get("doorNumber").isEmpty()) return Store.fail("请选择门牌号");
        if (request.get("name").isEmpty()) return Store.fail("姓名不能为空");
        if (Store.find(store.data.getJSONArray("owners"), "phone", request.get("phone")) != null) {
            return Store.fail("该手机号已登记");
        }
        String dong = building.getString("name");
        String danyuan = unit.getString("name");
        JSONObject home = new JSONObject().put("id", estate.getString("id")).put("dong", dong).put("danyuan", danyuan)
                .put("door", request.get("doorNumber")).put("doorNumber", dong + danyuan + request.get("doorNumber"));
        store.data.getJSONArray("owners").put(new JSONObject().put("userId", store.newId())
                .put("phone", request.get("phone")).put("password", "").put("userName", request.get("name"))
                .put("userType", "3").put("code", request.get("code")).put("officeId", estate.getString("id"))
                .put("portrait", "").put("img", photo(request, "")).put("estates", new JSONArray().put(home)));
        return Store.ok("");
    }

    /**
     * An owner's details and related persons: for a manager the owner (ownerId) in the managed
     * estate, for an owner (userId) their home in the estate they are in now.
     */
    private JSONObject household(StubServer.Request request, boolean manager) throws JSONException {
        JSONObject owner;
        JSONObject estate;
        if (manager) {
            owner = store.owner(request.get("ownerId"));
            estate = managedEstate(request);
        } else {
            owner = store.owner(request.get("userId"));
            estate = owner == null ? null : store.estate(owner.getString("officeId"));
        }
        JSONObject home = estate == null ? null : home(owner, estate.getString("id"));
        if (home == null) return Store.fail("该业主不存在");
        JSONArray list = new JSONArray();
        for (JSONObject relative : store.each("relatives")) {
            if (relative.getString("ownerId").equals(owner.getString("userId"))) {
                list.put(new JSONObject().put("userId", relative.getString("faceUserId"))
                        .put("userName", relative.getString("name")).put("validTerm", relative.getString("validTerm"))
                        .put("hostRelation", relative.getString("hostRelation")).put("img", store.url(relative.getString("img"))));
            }
        }
        // The screens add "栋", "单元" and "室" themselves.
        return Store.ok(new JSONObject().put("ownerId", owner.getString("userId")).put("name", owner.getString("userName"))
                .put("phone", owner.getString("phone")).put("code", owner.getString("code"))
                .put("dong", home.getString("dong").replaceAll("栋$", ""))
                .put("danyuan", home.getString("danyuan").replaceAll("单元$", ""))
                .put("doorNumber", home.getString("door")).put("village", estate.getString("name"))
                .put("img", store.url(owner.getString("img"))).put("list", list));
    }

    /**
     * Adds a related person to the owner (faceUserId "0": relation and term by id) or edits one
     * (the term as epoch ms, "" keeps it). A manager names the owner (ownerId) of the managed
     * estate; an owner acts for themselves.
     */
    private JSONObject saveRelative(StubServer.Request request, boolean manager) throws JSONException {
        String ownerId = manager ? request.get("ownerId") : request.get("userId");
        if (manager) {
            JSONObject estate = managedEstate(request);
            if (estate == null || home(store.owner(ownerId), estate.getString("id")) == null) return Store.fail("该业主不存在");
        } else if (store.owner(ownerId) == null) {
            return Store.fail("请先登录");
        }
        String faceUserId = request.get("faceUserId");
        String relation = label(RELATIONS, request.get("hostRelation"));
        if (faceUserId.isEmpty() || faceUserId.equals("0")) {
            if (request.get("name").isEmpty()) return Store.fail("姓名不能为空");
            if (relation == null) return Store.fail("请选择关系");
            String term = Store.termEnd(request.get("validTerm"));
            if (term == null) return Store.fail("请选择有效期");
            store.data.getJSONArray("relatives").put(new JSONObject().put("faceUserId", store.newId())
                    .put("ownerId", ownerId).put("name", request.get("name")).put("phone", request.get("phone"))
                    .put("code", request.get("code")).put("hostRelation", relation).put("validTerm", term)
                    .put("img", photo(request, "")));
            return Store.ok("");
        }
        JSONObject relative = Store.find(store.data.getJSONArray("relatives"), "faceUserId", faceUserId);
        if (relative == null || !relative.getString("ownerId").equals(ownerId)) return Store.fail("该人员不存在");
        if (!request.get("name").isEmpty()) relative.put("name", request.get("name"));
        if (relation != null) relative.put("hostRelation", relation);
        relative.put("phone", request.get("phone")).put("code", request.get("code"));
        String validTerm = request.get("validTerm");
        if (!validTerm.isEmpty()) {
            String term = Store.termEnd(validTerm);
            relative.put("validTerm", term != null ? term : Store.day(Long.parseLong(validTerm)));
        }
        relative.put("img", photo(request, relative.getString("img")));
        return Store.ok("");
    }

    /** One related person as the details screens show them. */
    private JSONObject relative(StubServer.Request request) throws JSONException {
        JSONObject relative = Store.find(store.data.getJSONArray("relatives"), "faceUserId", request.get("faceUserId"));
        if (relative == null) return Store.fail("该人员不存在");
        JSONObject owner = store.owner(relative.getString("ownerId"));
        return Store.ok(new JSONObject().put("name", relative.getString("name")).put("phone", relative.getString("phone"))
                .put("code", relative.getString("code")).put("hostRelation", relative.getString("hostRelation"))
                .put("validTerm", relative.getString("validTerm")).put("img", store.url(relative.getString("img")))
                .put("ownerName", owner == null ? "" : owner.getString("userName")));
    }

    /** Removes a related person: an owner only their own, a manager those of the estate's owners. */
    private JSONObject deleteRelative(StubServer.Request request, boolean manager) throws JSONException {
        JSONObject relative = Store.find(store.data.getJSONArray("relatives"), "faceUserId", request.get("faceUserId"));
        if (relative == null) return Store.fail("该人员不存在");
        if (manager) {
            JSONObject estate = managedEstate(request);
            if (estate == null || home(store.owner(relative.getString("ownerId")), estate.getString("id")) == null) {
                return Store.fail("无权删除该人员");
            }
        } else if (!relative.getString("ownerId").equals(request.get("userId"))) {
            return Store.fail("无权删除该人员");
        }
        remove(store.data.getJSONArray("relatives"), relative);
        return Store.ok("");
    }

    /** The URL of the uploaded photo, kept; otherwise the given one. */
    private String photo(StubServer.Request request, String otherwise) {
        return request.uploads.isEmpty() ? otherwise : server.keep(request.uploads.get(0));
    }

    /** The label of an id ("1" is the first), or null. */
    private static String label(List<String> labels, String id) {
        int index = number(id, 0) - 1;
        return index >= 0 && index < labels.size() ? labels.get(index) : null;
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static void remove(JSONArray array, JSONObject item) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == item) {
                array.remove(i);
                return;
            }
        }
    }
}
