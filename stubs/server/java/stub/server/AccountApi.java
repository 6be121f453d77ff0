/*
 * Part of the backend stand-in (see StubServer): logging in and out, owners and managers, by
 * password or by a code sent by SMS (here: written to the server's log).
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class AccountApi {
    private final StubServer server;
    private final Store store;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    private AccountApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        final AccountApi api = new AccountApi(server);
        server.endpoint("/getSMS", api::sendCode);
        server.endpoint("/appLogin", request -> api.ownerLogin(request, false));
        server.endpoint("/appKjLogin", request -> api.ownerLogin(request, true));
        server.endpoint("/padLogin", request -> api.managerLogin(request, false));
        server.endpoint("/padKjLogin", request -> api.managerLogin(request, true));
        server.endpoint("/logout", api::logout);
    }

    private JSONObject sendCode(StubServer.Request request) throws JSONException {
        String phone = request.get("phone");
        if (!phone.matches("1\\d{10}")) return Store.fail("手机号码格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (smsCodes) {
            smsCodes.put(phone, code);
        }
        server.log("SMS to " + phone + ": " + code);
        return Store.ok("");
    }

    /** Finds the account by phone and checks the password, or the SMS code (used up once right). */
    private JSONObject account(StubServer.Request request, String list, boolean byCode) throws JSONException {
        JSONObject account = Store.find(store.data.getJSONArray(list), "phone",
                byCode ? request.get("phone") : request.get("loginName"));
        if (account == null) return null;
        if (byCode) {
            synchronized (smsCodes) {
                if (!request.get("code").equals(smsCodes.get(account.getString("phone")))) return null;
                smsCodes.remove(account.getString("phone"));
            }
            return account;
        }
        String password = account.optString("password");
        return !password.isEmpty() && password.equals(request.get("password")) ? account : null;
    }

    private JSONObject ownerLogin(StubServer.Request request, boolean byCode) throws JSONException {
        JSONObject owner = account(request, "owners", byCode);
        if (owner == null) return Store.fail(byCode ? "验证码错误" : "账号或密码错误");
        JSONObject estate = store.estate(owner.getString("officeId"));
        JSONArray list = new JSONArray();
        JSONArray homes = owner.getJSONArray("estates");
        for (int i = 0; i < homes.length(); i++) {
            JSONObject home = homes.getJSONObject(i);
            list.put(new JSONObject().put("id", home.getString("id"))
                    .put("name", store.estate(home.getString("id")).getString("name"))
                    .put("doorNumber", home.getString("doorNumber")));
        }
        request.newSession = store.login("owner:" + owner.getString("userId"));
        return Store.ok(new JSONObject()
                .put("userId", owner.getString("userId"))
                .put("phone", owner.getString("phone"))
                .put("userType", owner.getString("userType"))
                .put("userName", owner.getString("userName"))
                .put("officeId", estate.getString("id"))
                .put("officeName", estate.getString("name"))
                .put("doorNumber", Store.find(homes, "id", estate.getString("id")).getString("doorNumber"))
                .put("portrait", owner.optString("portrait"))
                .put("propertyPhone", estate.getString("propertyPhone"))
                .put("changePassword", owner.optString("password").isEmpty() ? "1" : "0")
                .put("list", list));
    }

    private JSONObject managerLogin(StubServer.Request request, boolean byCode) throws JSONException {
        JSONObject manager = account(request, "managers", byCode);
        if (manager == null) return Store.fail(byCode ? "验证码错误" : "账号或密码错误");
        JSONObject estate = store.estate(manager.getString("officeId"));
        request.newSession = store.login("manager:" + manager.getString("userId"));
        return Store.ok(new JSONObject()
                .put("userId", manager.getString("userId"))
                .put("userName", manager.getString("userName"))
                .put("officeId", estate.getString("id"))
                .put("officeName", estate.getString("name"))
                .put("changePassword", manager.optString("password").isEmpty() ? "1" : "0"));
    }

    private JSONObject logout(StubServer.Request request) throws JSONException {
        String session = request.cookie("JSESSIONID");
        if (session != null) store.logout(session);
        return Store.ok("");
    }
}
