/*
 * Part of the backend stand-in (see StubServer): an owner's portrait and nickname, changing or
 * first setting an account's password (owners and managers), and the newest app version.
 */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

class SettingsApi {
    static void register(final StubServer server) {
        final Store store = server.store;
        server.endpoint("/updatePortrait", request -> {
            JSONObject owner = store.owner(request.get("userId"));
            if (owner == null) return Store.fail("用户不存在");
            if (request.uploads.size() != 1) return Store.fail("请选择一张图片");
            String img = server.keep(request.uploads.get(0));
            owner.put("portrait", img);
            return Store.ok(new JSONObject().put("img", img));
        });
        server.endpoint("/updateNickname", request -> {
            JSONObject owner = store.owner(request.get("userId"));
            if (owner == null) return Store.fail("用户不存在");
            if (request.get("nickName").trim().isEmpty()) return Store.fail("昵称不能为空");
            owner.put("userName", request.get("nickName"));
            return Store.ok("");
        });
        // Type "1" changes the password, checking the old one ("password"); type "2" sets the first
        // password of an account that has none yet (logged in by code), whose screen sends the
        // empty old one under the key "password " (with the space).
        server.endpoint("/changePassword", request -> {
            JSONObject account = account(store, request.get("userId"));
            if (account == null) return Store.fail("用户不存在");
            boolean first = request.get("type").equals("2");
            String old = first ? request.get("password ") : request.get("password");
            if (!old.equals(account.optString("password"))) return Store.fail(first ? "密码已设置" : "原密码错误");
            if (request.get("newPassword").isEmpty()) return Store.fail("新密码不能为空");
            account.put("password", request.get("newPassword"));
            return Store.ok("");
        });
        server.endpoint("/versionCheck", request -> {
            JSONObject version = store.data.getJSONObject("version");
            return Store.ok(new JSONObject().put("versionCode", version.getString("versionCode"))
                    .put("version", version.getString("version")).put("content", version.getString("content"))
                    .put("url", store.url("@art/" + version.getString("file"))));
        });
    }

    /** The owner or manager with the user id, or null. */
    private static JSONObject account(Store store, String userId) throws JSONException {
        JSONObject owner = store.owner(userId);
        return owner != null ? owner : Store.find(store.data.getJSONArray("managers"), "userId", userId);
    }
}
