/*
 * Runs the login screen for two account kinds, owner and manager, each by password or by SMS code,
 * and forwards the user to the matching home screen. The login button picks one of four request
 * methods from the login_type flag and the userType mode string. Each method posts a JSON body
 * through HttpRequestThread, and its OkHttp callback posts a JsonData to EventBus. updateView
 * receives that event on the main thread, closes the shared loading dialog and hands the body to
 * showView or showViewManager, which store the session in SharePreUtil and start the home activity
 * in a cleared task. A stored session skips the form at start, and a muted, looping background
 * video plays while the screen is visible.
 */
package com.valdezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.baidu.aip.face.turnstile.activity.BaseInterface;
import com.baidu.aip.face.turnstile.activity.HomeActivity;
import com.baidu.aip.face.turnstile.bean.HttpConfig;
import com.baidu.aip.face.turnstile.bean.JsonData;
import com.baidu.aip.face.turnstile.http.HttpRequestThread;
import com.baidu.aip.face.turnstile.utils.AGApplication;
import com.baidu.aip.face.turnstile.utils.SharePreUtil;
import com.baidu.aip.face.turnstile.view.LoadingDlg;
import com.baidu.aip.face.turnstile.view.MessageDlg;
import com.baidu.aip.face.turnstile.view.ToastUtil;
import com.hskj.jstx.R;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseInterface through init and setListen, both called once from onCreate after the
 * layout is set.
 */
public class LoginActivitNew extends Activity implements BaseInterface {

    /**
     * userid holds the login name or phone in both modes; password is read only in password mode
     * and password2 only in code mode.
     */
    private EditText userid, password, password2;
    private LinearLayout psw_ll;
    private Button login_bt;
    /**
     * false sends owner requests, true sends manager requests; only the radio group listener
     * changes it, and it starts false to match the owner button checked in init.
     */
    private boolean login_type = false;
    private TextView change, status_bt;
    private RadioGroup radioGroup;
    /**
     * This is the login mode, not the account role: the change link flips it, and showView and
     * showViewManager read it to decide whether to store changePassword. The server's own userType
     * is kept separately in preferences.
     */
    private String userType = "1";//1:密码 2：验证码
    private MessageDlg msgDlg;
    private VideoView video;
    private RelativeLayout code_ll;
    /**
     * Created lazily by getInstance and reused for every request, so there is one dialog per
     * screen, shown before each request and closed by updateView.
     */
    public LoadingDlg loading_dlg;

    /**
     * The null check covers an event that arrives when no dialog has been created yet.
     */
    public void dissLoadingDlg() {
        if (loading_dlg == null) return;
        if (loading_dlg.isShowing()) loading_dlg.dismiss();
    }

    /**
     * EventBus calls this on the main thread for each JsonData posted by the OkHttp callbacks, so
     * views and dialogs can be touched here. The dialog is closed before the switch, whatever the
     * result type. A body that is not JSON, or that lacks a key read by getString, throws
     * JSONException out of this method. Types other than the four listed do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData data) throws JSONException {
        dissLoadingDlg();
        switch (data.getType()) {
            case LOGIN1:
                showView(data.getJson().toString());
                break;
            case LOGIN2:
                showViewManager(data.getJson().toString());
                break;
            case LOGIN3:
                // The SMS reply counts as sent only when its code field is the string "0"; any
                // other value, including a number-typed code, shows the failure toast.
                JSONObject jsonObject = new JSONObject(data.getJson().toString());
                if (jsonObject.getString("code").equals("0")) {
                    ToastUtil.showToast(this, "验证码已发送");
                } else {
                    ToastUtil.showToast(this, "验证码发送失败");
                }
                break;
            // Every onFailure callback posts CODE with an empty body, so this branch only reports
            // a network failure.
            case CODE:
                ToastUtil.showToast(this, HttpConfig.NETEEROR);
                break;

        }

    }

    /**
     * Handles an owner login reply. A code other than "0" shows the server's msg in a dialog and
     * leaves stored data untouched. On success, each getString must find its key; otherwise
     * JSONException stops the method partway, after preferences have already been cleared.
     */
    private void showView(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.getString("code").equals("0")) {
            msgDlg = new MessageDlg(this, jsonObject.getString("msg"), 1);
            msgDlg.show();
            return;
        }

        // Clearing first drops fields from any earlier session, such as list or changePassword,
        // that this reply might not overwrite.
        SharePreUtil.getInstance(getApplicationContext()).clear();
        JSONObject data = jsonObject.getJSONObject("data");
        SharePreUtil sharePreUtil = SharePreUtil.getInstance(this);
        sharePreUtil.put("userId", data.getString("userId"));
        sharePreUtil.put("phone", data.getString("phone"));
        sharePreUtil.put("userType", data.getString("userType"));
        sharePreUtil.put("userName", data.getString("userName"));
        sharePreUtil.put("officeId", data.getString("officeId"));
        sharePreUtil.put("officeName", data.getString("officeName"));
        sharePreUtil.put("doorNumber", data.getString("doorNumber"));
        sharePreUtil.put("portrait", data.getString("portrait"));
        sharePreUtil.put("propertyPhone", data.getString("propertyPhone"));
        // changePassword is required only after a code login; a password-login reply need not
        // carry it.
        if (userType.equals("2")) {
            sharePreUtil.put("changePassword", data.getString("changePassword"));
        }
        sharePreUtil.put("login_type", "owner");
        // An empty list is saved as an empty string rather than "[]", and a missing list key
        // throws here.
        if (data.getJSONArray("list").length() > 0) {
            sharePreUtil.put("list", data.getJSONArray("list").toString());
        } else {
            sharePreUtil.put("list", "");
        }

        //此处登陆声网服务器
        AGApplication.the().getmAgoraAPI().login2(getString(R.string.agora_app_id),
                data.getString("userId"),
                "_no_need_token",
                0, "", 5, 1);

        // NEW_TASK with CLEAR_TASK finishes this activity and the rest of the task, so Back from
        // the home screen does not return to the login form.
        Intent intent = new Intent(this, HomeActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ToastUtil.showToast(this, "登录成功");

    }

    private void showViewManager(String json) throws JSONException {
        // Preferences are cleared only after success, as on the owner path, so a rejected manager
        // login keeps the stored session.
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.getString("code").equals("0")) {
            msgDlg = new MessageDlg(this, jsonObject.getString("msg"), 1);
            msgDlg.show();
            return;
        }
        SharePreUtil.getInstance(getApplicationContext()).clear();
        JSONObject data = jsonObject.getJSONObject("data");
        SharePreUtil sharePreUtil = SharePreUtil.getInstance(this);
        sharePreUtil.put("userId", data.getString("userId"));
        sharePreUtil.put("userName", data.getString("userName"));
        sharePreUtil.put("officeId", data.getString("officeId"));
        sharePreUtil.put("officeName", data.getString("officeName"));
        if (userType.equals("2")) {
            sharePreUtil.put("changePassword", data.getString("changePassword"));
        }
        sharePreUtil.put("login_type", "manager");
        // Unlike the owner path, only four account fields are stored, and the home screen starts
        // before the messaging login below. The login_type value "manager" is what onCreate uses
        // to route here on the next launch.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ToastUtil.showToast(this, "登录成功");

        //此处登陆声网服务器
        AGApplication.the().getmAgoraAPI().login2(getString(R.string.agora_app_id),
                data.getString("userId"),
                "_no_need_token",
                0, "", 5, 3);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The push connection through HMSAgent is attempted only when Build.MANUFACTURER contains
        // "HUAWEI", and the token handler ignores its return code.
        super.onCreate(savedInstanceState);//华为推送-连接华为PUSH
        if (Build.MANUFACTURER.contains("HUAWEI")) {
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    HMSAgent.Push.getToken(new GetTokenHandler() {
                        @Override
                        public void onResult(int rtnCode) {

                        }
                    });
                }
            });
        }
        // Auto-login: a stored userId together with a stored server userType other than "9" skips
        // the form, and login_type chooses the home screen. Any other login_type value leaves the
        // user on the login screen. The layout setup below runs in every case; the started
        // intent's CLEAR_TASK flag is what removes this activity.
        if (SharePreUtil.getInstance(this).getUserId("userId").length() > 0
                && !SharePreUtil.getInstance(this).get("userType").equals("9")) {
            if (SharePreUtil.getInstance(this).get("login_type").equals("owner")) {
                Intent intent = new Intent(this, HomeActivityNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (SharePreUtil.getInstance(this).get("login_type").equals("manager")) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        }

        setContentView(R.layout.activity_login_new);
        init();
        setListen();
        initVideo();
    }

    @Override
    protected void onStop() {
        // VideoView.stopPlayback releases the player, which is why onRestart calls initVideo again
        // instead of just resuming.
        video.stopPlayback();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the extras of the intent that launched this activity. Only "from" equal to
        // "logout" shows the forced-offline notice, which names the "phone" extra.
        String from = getIntent().getStringExtra("from");
        //账号在另一台设备登录，实现本设备下线功能
        String phone = getIntent().getStringExtra("phone");
        if (from == null) return;
        if (from.equals("logout"))
        {
            msgDlg = new MessageDlg(this, "您的账号" + phone + "已在另一台设备登录，已下线。若非本人操作，建议请重新登录并修改密码", 1);
            // Touches outside the dialog don't dismiss the notice, so the user has to press the
            // confirm button.
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.setConfirmText("确定");
            msgDlg.show();
            return;
        }
    }

    /**
     * Points the view at a packaged resource by numeric id, mutes it once prepared and restarts it
     * on each completion so that it loops. Called from onCreate, and from onRestart after onStop
     * has stopped it.
     */
    private void initVideo() {
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131623936"));
        video
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // Muting waits for onPrepared because the MediaPlayer is only handed over
                        // at that point.
                        player.setVolume(0f, 0f);
                    }
                });

        video.start();
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                video.start();

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in init; without it, EventBus would keep a reference to the
        // destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        // Registration happens before any request can be sent, so no JsonData posted by a callback
        // is missed.
        EventBus.getDefault().register(this);
        password2 = (EditText) findViewById(R.id.password2);
        status_bt = (TextView) findViewById(R.id.status_bt);
        video = (VideoView) findViewById(R.id.video);
        change = (TextView) findViewById(R.id.change);
        code_ll = (RelativeLayout) findViewById(R.id.code_ll);
        psw_ll = (LinearLayout) findViewById(R.id.psw_ll);
        login_bt = (Button) findViewById(R.id.button);
        userid = (EditText) findViewById(R.id.userid);
        password = (EditText) findViewById(R.id.password);
        radioGroup = (RadioGroup) findViewById(R.id.login_gp);
        // This check runs before setListen attaches the change listener, so no callback fires and
        // login_type keeps its default false.
        radioGroup.check(R.id.owner_rb);
    }

    @Override
    public void setListen() {
        // Checks the account field, then dispatches on two flags. With login_type false, userType
        // "1" calls requestData and "2" calls requestData2; with login_type true, they call
        // requestDataManager and requestDataManager2. Each mode checks only its own input field.
        login_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userid.getText().length() == 0) {
                    Toast.makeText(LoginActivitNew.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!login_type) {
                    if (userType.equals("1")) {
                        if (password.getText().length() == 0) {
                            Toast.makeText(LoginActivitNew.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        requestData();
                    } else if (userType.equals("2")) {
                        if (password2.getText().length() == 0) {
                            Toast.makeText(LoginActivitNew.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        requestData2();
                    }
                } else {
                    if (userType.equals("1")) {
                        if (password.getText().length() == 0) {
                            Toast.makeText(LoginActivitNew.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        requestDataManager();
                    } else if (userType.equals("2")) {
                        if (password2.getText().length() == 0) {
                            Toast.makeText(LoginActivitNew.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        requestDataManager2();
                    }
                }
            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code panel's visibility decides the state: visible means code mode, so a
                // click switches to password mode and sets "1", and the reverse case sets "2".
                if (code_ll.getVisibility() == View.VISIBLE) {
                    change.setText("验证码登录");
                    code_ll.setVisibility(View.GONE);
                    psw_ll.setVisibility(View.VISIBLE);
                    userType = "1";
                } else {
                    change.setText("密码登录");
                    code_ll.setVisibility(View.VISIBLE);
                    psw_ll.setVisibility(View.GONE);
                    userType = "2";
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.owner_rb:
                        login_type = false;
                        break;
                    case R.id.manager_rb:
                        login_type = true;
                        break;
                }
            }
        });
        status_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送验证码
                String phone = userid.getText().toString();
                // Requires an 11-character value that BaseActivity.isMobile accepts before any
                // timer or request starts.
                if (phone == null || phone.length() != 11 || !BaseActivity.isMobile(phone)) {
                    Toast.makeText(LoginActivitNew.this, "手机号码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                password2.setEnabled(true);
                // Counts down 60 s in 1 s ticks with the button disabled. For example, a tick at
                // 42,300 ms left shows 已发送(42) through integer division. onFinish re-enables the
                // button. The timer starts before the request and runs whatever the server
                // replies.
                CountDownTimer timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        status_bt.setEnabled(false);
                        status_bt.setText("已发送(" + millisUntilFinished / 1000 + ")");
                    }

                    @Override
                    public void onFinish() {
                        status_bt.setEnabled(true);
                        status_bt.setText("获取验证码");
                    }
                };
                timer.start();

                // The phone is inserted as typed rather than through JSONObject.quote, which gives
                // a single-field body.
                StringBuffer sb = new StringBuffer();
                sb.append("{");
                sb.append("\"phone\":");
                sb.append("\"" + userid.getText().toString() + "\"");
                sb.append("}");
                getInstance().show();

                // The reply is posted as LOGIN3 and handled in updateView; a failure posts CODE.
                HttpRequestThread.call(sb.toString(), HttpConfig.SERVERIP + "/getSMS", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        JsonData data = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(data);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JsonData
                                data = new JsonData(response.body().string(), HttpConfig.Enum.LOGIN3);
                        EventBus.getDefault().post(data);
                    }
                });
            }
        });


    }


    /**
     * Owner password login. Takes the push registration id from preferences, fetching it through
     * pushByJiguang when the stored value is empty, then posts to APPLOGIN and routes the reply as
     * LOGIN1 to showView.
     */
    public void requestData() {

        String phoneName = Build.MANUFACTURER;

        String token = SharePreUtil.getInstance(this).get("jiguangToken");

        // The value is read again because pushByJiguang stores the id in preferences rather than
        // returning it.
        if (token.equals(""))//如果jiguangToken为空
        {
            pushByJiguang();
            token = SharePreUtil.getInstance(this).get("jiguangToken");


        }

        // JSONObject.quote escapes quotes and backslashes and adds the surrounding quotes, so
        // typed text keeps the body valid. The token and deviceType are wrapped by hand without
        // escaping.
        String loginName = JSONObject.quote(userid.getText().toString());
        String psw = JSONObject.quote(password.getText().toString());
        String deviceToken = "\"" + token + "\"";
        String deviceType = "\"" + "2" + "\"";


        // The body comes out as {"loginName":…,"password":…,"deviceToken":…,"deviceType":"2"}.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"loginName\":");
        sb.append(loginName);
        sb.append(",");
        sb.append("\"password\":");
        sb.append(psw);
        sb.append(",");
        sb.append("\"deviceToken\":");
        sb.append(deviceToken);
        sb.append(",");
        sb.append("\"deviceType\":");
        sb.append(deviceType);
        sb.append("}");
        // The dialog shown here stays up until updateView receives either the reply or the CODE
        // failure event.
        getInstance().show();


        HttpRequestThread.call(sb.toString(), HttpConfig.SERVERIP + HttpConfig.APPLOGIN, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData data = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(data);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole reply on the OkHttp thread, and only the
                // resulting string crosses to the main thread through EventBus.
                JsonData data = new JsonData(response.body().string(), HttpConfig.Enum.LOGIN1);
                EventBus.getDefault().post(data);
            }
        });
    }

    /**
     * Owner code login. Token handling is the same as in requestData, but it sends phone and code
     * from password2 to APPKJLOGIN. The reply is still LOGIN1, so showView handles it too.
     */
    public void requestData2() {

        String phoneName = Build.MANUFACTURER;

        String token = SharePreUtil.getInstance(this).get("jiguangToken");

        if (token.equals(""))//如果jiguangToken为空
        {
            pushByJiguang();
            token = SharePreUtil.getInstance(this).get("jiguangToken");
        }

        String phone = JSONObject.quote(userid.getText().toString());
        String code = JSONObject.quote(password2.getText().toString());
        String deviceToken = "\"" + token + "\"";
        String deviceType = "\"" + "2" + "\"";



        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"phone\":");
        sb.append(phone);
        sb.append(",");
        sb.append("\"code\":");
        sb.append(code);
        sb.append(",");
        sb.append("\"deviceToken\":");
        sb.append(deviceToken);
        sb.append(",");
        sb.append("\"deviceType\":");
        sb.append(deviceType);
        sb.append("}");
        getInstance().show();

        HttpRequestThread.call(sb.toString(), HttpConfig.SERVERIP + HttpConfig.APPKJLOGIN,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        JsonData data = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(data);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JsonData data = new JsonData(response.body().string(), HttpConfig.Enum.LOGIN1);
                        EventBus.getDefault().post(data);
                    }
                });
    }

    /**
     * Manager password login. It builds the same body as requestData, sends it to PADLOGIN and
     * posts the reply as LOGIN2, so showViewManager handles it.
     */
    public void requestDataManager() {
        String phoneName = Build.MANUFACTURER;

        String token = SharePreUtil.getInstance(this).get("jiguangToken");

        if (token.equals(""))//如果jiguangToken为空
        {
            pushByJiguang();
            token = SharePreUtil.getInstance(this).get("jiguangToken");
        }

        String loginName = JSONObject.quote(userid.getText().toString());
        String psw = JSONObject.quote(password.getText().toString());
        String deviceToken = "\"" + token + "\"";
        String deviceType = "\"" + "2" + "\"";

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"loginName\":");
        sb.append(loginName);
        sb.append(",");
        sb.append("\"password\":");
        sb.append(psw);
        sb.append(",");
        sb.append("\"deviceToken\":");
        sb.append(deviceToken);
        sb.append(",");
        sb.append("\"deviceType\":");
        sb.append(deviceType);
        sb.append("}");
        getInstance().show();

        HttpRequestThread.call(sb.toString(), HttpConfig.SERVERIP + HttpConfig.PADLOGIN,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        JsonData data = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(data);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JsonData data = new JsonData(response.body().string(), HttpConfig.Enum.LOGIN2);
                        EventBus.getDefault().post(data);
                    }
                });
    }

    /**
     * Manager code login. It builds the same body as requestData2, sends it to PADKJLOGIN and
     * posts the reply as LOGIN2.
     */
    public void requestDataManager2() {
        String phoneName = Build.MANUFACTURER;

        String token = SharePreUtil.getInstance(this).get("jiguangToken");
        if (token.equals("")) {
            pushByJiguang();
            token = SharePreUtil.getInstance(this).get("jiguangToken");
        }

        String phone = JSONObject.quote(userid.getText().toString());
        String code = JSONObject.quote(password2.getText().toString());
        String deviceToken = "\"" + token + "\"";
        String deviceType = "\"" + "2" + "\"";

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"phone\":");
        sb.append(phone);
        sb.append(",");
        sb.append("\"code\":");
        sb.append(code);
        sb.append(",");
        sb.append("\"deviceToken\":");
        sb.append(deviceToken);
        sb.append(",");
        sb.append("\"deviceType\":");
        sb.append(deviceType);
        sb.append("}");
        getInstance().show();

        HttpRequestThread.call(sb.toString(), HttpConfig.SERVERIP + HttpConfig.PADKJLOGIN,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        JsonData data = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(data);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JsonData data = new JsonData(response.body().string(), HttpConfig.Enum.LOGIN2);
                        EventBus.getDefault().post(data);
                    }
                });
    }

    /**
     * Lazily creates the single LoadingDlg bound to this activity; dissLoadingDlg closes the same
     * instance.
     */
    public LoadingDlg getInstance() {
        if (loading_dlg == null) {
            loading_dlg = new LoadingDlg(this);
        }
        return loading_dlg;
    }

    /**
     * Initializes JPush with debug logging on and saves its registration id under jiguangToken,
     * where the four request methods read it back.
     */
    private void pushByJiguang() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        String registrationID = JPushInterface.getRegistrationID(this);
        SharePreUtil.getInstance(this).put("jiguangToken", registrationID);
    }

    /**
     * Initializes HMSAgent and only logs the returned code; no token is stored here.
     */
    private void pushByHuawei() {

        int result = HMSAgent.init(this);

        Log.i("FACE", "----------华为推送初始化： :"  + result);
    }
}
