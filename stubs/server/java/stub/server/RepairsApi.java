/*
 * Part of the backend stand-in (see StubServer): repairs (an owner reports one with pictures or a
 * video, follows its timeline and appraises it once done; the estate's manager lists, filters and
 * opens them), complaints and feedback. A repair's state is one of "0" submitted, "1" received,
 * "2" in progress, "3" done, "4" appraised; each step of its timeline keeps its own text, state,
 * time ("yyyy-MM-dd HH-mm", as the timeline parses it) and files.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class RepairsApi {
    private final StubServer server;
    private final Store store;

    private RepairsApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        final RepairsApi api = new RepairsApi(server);
        server.endpoint("/repairList", api::repairList);
        server.endpoint("/postRepair", api::postRepair);
        server.endpoint("/repairDetails", api::repairDetails);
        server.endpoint("/repairEvaluate", api::repairEvaluate);
        server.endpoint("/postComplaint", request -> api.keepForm(request, "complaints", true));
        server.endpoint("/feedback", request -> api.keepForm(request, "feedback", false));
        server.endpoint("/padRepairList", api::padRepairList);
        server.endpoint("/padRepairObvious", api::padRepairObvious);
    }

    /** The owner's repairs, newest first. */
    private JSONObject repairList(StubServer.Request request) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject repair : newestFirst()) {
            if (repair.getString("userId").equals(request.get("userId"))) list.put(row(repair));
        }
        return Store.ok(new JSONObject().put("list", list));
    }

    private JSONObject postRepair(StubServer.Request request) throws JSONException {
        JSONObject owner = store.owner(request.get("userId"));
        if (owner == null) return Store.fail("用户不存在");
        if (request.get("content").isEmpty()) return Store.fail("报修内容不能为空");
        Date now = new Date();
        JSONObject repair = new JSONObject().put("id", store.newId()).put("userId", owner.getString("userId"))
                .put("officeId", owner.getString("officeId")).put("type", request.get("type"))
                .put("phone", request.get("phone")).put("content", request.get("content")).put("state", "0")
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now))
                .put("timeline", new JSONArray().put(step(request, "0", request.get("type"), now)));
        synchronized (store) {
            store.data.getJSONArray("repairs").put(repair);
        }
        return Store.ok("");
    }

    /** The repair's timeline; looked up by repairId alone. */
    private JSONObject repairDetails(StubServer.Request request) throws JSONException {
        JSONObject repair = Store.find(store.data.getJSONArray("repairs"), "id", request.get("repairId"));
        if (repair == null) return Store.fail("报修不存在");
        JSONArray list = new JSONArray();
        JSONArray timeline = repair.getJSONArray("timeline");
        for (int i = 0; i < timeline.length(); i++) {
            JSONObject step = timeline.getJSONObject(i);
            list.put(new JSONObject(step.toString()).put("video", store.url(step.getString("video")))
                    .put("videoImg", store.url(step.getString("videoImg")))
                    .put("imgList", store.urls(step.getJSONArray("imgList"))));
        }
        return Store.ok(new JSONObject().put("list", list));
    }

    /** The owner appraises a done repair ("type" is the satisfaction "1".."4"). */
    private JSONObject repairEvaluate(StubServer.Request request) throws JSONException {
        JSONObject repair = Store.find(store.data.getJSONArray("repairs"), "id", request.get("repairId"));
        if (repair == null || !repair.getString("userId").equals(request.get("userId"))) {
            return Store.fail("报修不存在");
        }
        if (!repair.getString("state").equals("3")) return Store.fail("维修完成后才能评价");
        repair.put("state", "4");
        repair.getJSONArray("timeline").put(step(request, "4", request.get("type"), new Date()));
        return Store.ok("");
    }

    /** Keeps a complaint or a feedback entry with its pictures (and a complaint's video). */
    private JSONObject keepForm(StubServer.Request request, String array, boolean withContact) throws JSONException {
        if (store.owner(request.get("userId")) == null) return Store.fail("用户不存在");
        JSONObject files = keepFiles(request);
        JSONObject entry = new JSONObject().put("id", store.newId()).put("userId", request.get("userId"))
                .put("type", request.get("type")).put("content", request.get("content"))
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("imgList", files.getJSONArray("imgList"));
        if (withContact) {
            entry.put("name", request.get("name")).put("phone", request.get("phone"))
                    .put("video", files.getString("video"));
        }
        synchronized (store) {
            store.data.getJSONArray(array).put(entry);
        }
        return Store.ok("");
    }

    /** The repairs of the manager's estate, filtered by owner name, date range and state. */
    private JSONObject padRepairList(StubServer.Request request) throws JSONException {
        JSONObject manager = Store.find(store.data.getJSONArray("managers"), "userId", request.get("userId"));
        if (manager == null) return Store.fail("无权查看");
        String name = request.get("name");
        String start = request.get("startTime"); // "yyyy-MM-dd", as the date pickers give it
        String end = request.get("endTime");
        String state = request.get("state");
        JSONArray list = new JSONArray();
        for (JSONObject repair : newestFirst()) {
            String day = repair.getString("time").substring(0, 10);
            JSONObject owner = store.owner(repair.getString("userId"));
            if (!repair.getString("officeId").equals(manager.getString("officeId"))
                    || !name.isEmpty() && (owner == null || !owner.getString("userName").contains(name))
                    || !start.isEmpty() && day.compareTo(start) < 0
                    || !end.isEmpty() && day.compareTo(end) > 0
                    || !state.isEmpty() && !repair.getString("state").equals(state)) {
                continue;
            }
            list.put(row(repair));
        }
        return Store.ok(new JSONObject().put("list", list));
    }

    /** One repair with its owner, for the manager. */
    private JSONObject padRepairObvious(StubServer.Request request) throws JSONException {
        JSONObject repair = Store.find(store.data.getJSONArray("repairs"), "id", request.get("id"));
        if (repair == null) return Store.fail("报修不存在");
        JSONObject owner = store.owner(repair.getString("userId"));
        JSONObject home = Store.find(owner.getJSONArray("estates"), "id", repair.getString("officeId"));
        return Store.ok(new JSONObject().put("id", repair.getString("id"))
                .put("doorNumber", home == null ? "" : home.getString("doorNumber"))
                .put("name", owner.getString("userName"))
                .put("officeName", store.estate(repair.getString("officeId")).getString("name"))
                .put("phone", repair.getString("phone")).put("type", repair.getString("type"))
                .put("state", repair.getString("state")));
    }

    private List<JSONObject> newestFirst() throws JSONException {
        List<JSONObject> repairs = store.each("repairs");
        Collections.reverse(repairs);
        return repairs;
    }

    private static JSONObject row(JSONObject repair) throws JSONException {
        return new JSONObject().put("id", repair.getString("id")).put("time", repair.getString("time"))
                .put("title", repair.getString("content")).put("state", repair.getString("state"));
    }

    /** A timeline step from the request: its text and the uploaded pictures or video, kept. */
    private JSONObject step(StubServer.Request request, String state, String type, Date time) throws JSONException {
        JSONObject files = keepFiles(request);
        // No still is made from a video here: the video's own URL stands for its cover.
        return new JSONObject().put("id", store.newId()).put("time", new SimpleDateFormat("yyyy-MM-dd HH-mm").format(time))
                .put("content", request.get("content")).put("state", state).put("type", type)
                .put("video", files.getString("video")).put("videoImg", files.getString("video"))
                .put("imgList", files.getJSONArray("imgList"));
    }

    /** Keeps the uploaded files: the pictures' URLs as "imgList", a video's as "video" ("" if none). */
    private JSONObject keepFiles(StubServer.Request request) throws JSONException {
        JSONArray images = new JSONArray();
        String video = "";
        for (StubServer.Upload upload : request.uploads) {
            if (upload.part.equals("video")) video = server.keep(upload);
            else images.put(server.keep(upload));
        }
        return new JSONObject().put("imgList", images).put("video", video);
    }
}
