/*
 * Shows the detail entries of one repair record and lets the user go on to evaluate it. Each
 * onResume calls requestData, which sends the user id and the repairId from the Intent. The
 * callback posts a REPAIRINFO event, and updateView parses it into RepairInfoBean items for the
 * adapter. When launched with a flag extra and isLook "0", the screen also sends a request to the
 * NEWSCLICK endpoint. Backing out of a screen opened from a push restarts HomeActivityNew as a
 * fresh task.
 */
package com.valdezo.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.baidu.aip.face.turnstile.activity.BaseInterface;
import com.baidu.aip.face.turnstile.bean.HttpConfig;
import com.baidu.aip.face.turnstile.bean.JsonData;
import com.baidu.aip.face.turnstile.http.HttpRequestThread;
import com.baidu.aip.face.turnstile.http.OkHttpUtil;
import com.baidu.aip.face.turnstile.utils.AGApplication;
import com.baidu.aip.face.turnstile.utils.SharePreUtil;
import com.baidu.aip.face.turnstile.utils.StringTools;
import com.baidu.aip.face.turnstile.view.ToastUtil;
import com.hskj.jstx.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.valdezo.app.adapter.RepairInfoAdapter;
import com.valdezo.app.bean.RepairInfoBean;
import com.valdezo.app.util.GlideImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairInfoActivity extends BaseActivity implements BaseInterface {

    private ImagePicker imagePicker;
    private TextView appraise;
    private LinearLayout pingjia_ll;

    private RecyclerView recyclerView;
    private RepairInfoAdapter repairInfoAdapter;
    private ArrayList<RepairInfoBean> beans;
    private RepairInfoBean bean;
    /**
     * These are read from the launching Intent in init. item_islook falls back to "", so the
     * equals check in onResume never sees null; msg_type and item_id can be null when their extras
     * are missing.
     */
    private String msg_type = "", item_id = "", item_islook = "";
    /**
     * Holds the userId extra. When present, it overrides the stored user id in requestData; when
     * it is null, the evaluation panel may be shown.
     */
    private String userId = "";

    /**
     * Shares the JsonData event stream with other subscribers, so only REPAIRINFO replies are
     * rendered. REPAIRINFO1 events from requestDataByIsLook fall to default and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData jsonData) throws JSONException {
        switch (jsonData.getType()) {
            case REPAIRINFO:
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity()))
                    return;
                showView(jsonData.getJson().toString());
                break;
            case CODE:
                ToastUtil.showToast(this, "网络请求失败");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When a "push" extra is present, HomeActivityNew is started with NEW_TASK and
            // CLEAR_TASK so it becomes the only entry in a new task. super still handles the back
            // key afterwards.
            if (getIntent().getStringExtra("push") != null ) {
                Intent intent = new Intent();
                intent.setClass(RepairInfoActivity.this, HomeActivityNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private void showView(String jsonString) throws JSONException {
        // Expects data.list, and each entry must carry id, time, content, state, type, video,
        // videoImg and imgList. A missing key makes getString or getJSONArray throw JSONException
        // out of updateView.
        JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("data");
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        // A new list is built for each reply and passed whole to setNewData.
        beans = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            bean = new RepairInfoBean();
            JSONObject object = jsonArray.getJSONObject(i);
            bean.setId(object.getString("id"));
            bean.setTime(object.getString("time"));
            bean.setContent(object.getString("content"));
            bean.setState(object.getString("state"));
            bean.setType(object.getString("type"));
            bean.setVideo(object.getString("video"));
            bean.setVideoImg(object.getString("videoImg"));
            JSONArray imgsArray = object.getJSONArray("imgList");
            List<String> list = new ArrayList<>();
            for (int j = 0; j < imgsArray.length(); j++) {
                list.add(imgsArray.getString(j));
            }
            bean.setImgList(list);
            beans.add(bean);
        }
        repairInfoAdapter.setNewData(beans);
        // The panel is updated only when no userId extra was given and the list is not empty;
        // otherwise it keeps its current visibility. The last entry's state decides it: with three
        // entries, beans.get(2) is compared with StringTools.CHULIWANCHENG.
        if (userId == null && jsonArray.length() > 0)
            if (beans.get(jsonArray.length() - 1).getState().equals(StringTools.CHULIWANCHENG))
                pingjia_ll.setVisibility(View.VISIBLE);
            else
                pingjia_ll.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairinfo);
        init();
        setListen();
        setBack_iv(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from AppraiseActivity shows fresh data. The extra
        // request is sent only when a flag extra is present and isLook is "0".
        requestData();
        if (msg_type != null && !msg_type.equals("") && item_islook.equals("0"))
            requestDataByIsLook(msg_type);
    }

    private void requestDataByIsLook(String type) {
        // Sends the stored user id, the item id and the flag as type to the NEWSCLICK endpoint.
        // The reply is posted as REPAIRINFO1.
        HttpRequestThread.call(new StringBuffer().append("{")
                        .append("\"userId\":").append(
                        "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"")
                        .append(",\"id\":").append(
                        "\"" + item_id + "\"")
                        .append(",\"type\":").append(
                        "\"" + type + "\"")
                        .append("}").toString(),
                HttpConfig.SERVERIP + HttpConfig.NEWSCLICK, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(jsonData);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JsonData jsonData = new JsonData(response.body().string(),
                                HttpConfig.Enum.REPAIRINFO1);
                        EventBus.getDefault().post(jsonData);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void init() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        userId = getIntent().getStringExtra("userId");
        msg_type = getIntent().getStringExtra("flag");
        item_id = getIntent().getStringExtra("id");
        item_islook = getIntent().getStringExtra("isLook") == null ? "" : getIntent().getStringExtra("isLook");
        pingjia_ll = (LinearLayout) findViewById(R.id.pingjia_ll);

        appraise = (TextView) findViewById(R.id.appraise);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_list);
        beans = new ArrayList<>();
        repairInfoAdapter = new RepairInfoAdapter(this, beans);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(repairInfoAdapter);

        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setMultiMode(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        // Sets the shared ImagePicker limit to 3. The limit stays in effect until another screen,
        // such as RepairActivity, sets its own.
        imagePicker.setSelectLimit(3);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    @Override
    public void setListen() {
        appraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RepairInfoActivity.this, AppraiseActivity.class);
                // AppraiseActivity receives the same item_id that requestData sends as repairId.
                intent.putExtra("id", item_id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void requestData() {
        // This local userId shadows the field: the stored id is used unless an explicit userId
        // extra was passed.
        String userId = SharePreUtil.getInstance(this).getUserId("userId");
        if (this.userId != null)
            userId = this.userId;
        HttpRequestThread.call(new StringBuffer().append("{")
                        .append("\"userId\":").append(
                        "\"" + userId + "\"")
                        .append(",\"repairId\":").append(
                        "\"" + item_id + "\"")
                        .append("}").toString(),
                HttpConfig.SERVERIP + HttpConfig.REPAIRDETAILS, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(jsonData);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JsonData jsonData = new JsonData(response.body().string(),
                                HttpConfig.Enum.REPAIRINFO);
                        EventBus.getDefault().post(jsonData);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the adapter's video playback whenever the screen leaves the foreground.
        repairInfoAdapter.stopVideo();
    }
}
