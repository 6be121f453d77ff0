/*
 * Shows one visitor's stored details and saves edits to their phone, ID number, purpose and
 * validity date. requestData runs on every resume and editInfo runs on submit. Each sends a JSON
 * body through HttpRequestThread and posts the reply to EventBus tagged PARTYINFO or PARTYINFO1.
 * updateView receives these on the main thread and routes them to showView, which fills the
 * fields, or to showView1, which reports the save. systime, set in setListen to today's local
 * midnight, is the earliest date the picker allows. change_time holds the chosen expiry that
 * editInfo sends.
 */
package com.baidu.aip.face.turnstile.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.aip.face.turnstile.bean.HttpConfig;
import com.baidu.aip.face.turnstile.bean.JsonData;
import com.baidu.aip.face.turnstile.http.HttpRequestThread;
import com.baidu.aip.face.turnstile.http.OkHttpUtil;
import com.baidu.aip.face.turnstile.utils.AGApplication;
import com.baidu.aip.face.turnstile.utils.SharePreUtil;
import com.baidu.aip.face.turnstile.view.MessageDlg;
import com.baidu.aip.face.turnstile.view.ToastUtil;
import com.bumptech.glide.Glide;
import com.hskj.jstx.R;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one visitor's details and saves edits to them. The "ownerId" extra is stored in visitorId and
 * sent to the server as visitorId.
 */
public class VisitorPartyInfoActivity extends BaseActivity implements BaseInterface {

    private TimePickerDialog mDialogYearMonthDay;
    private Button submit;
    /**
     * Today's midnight in milliseconds, used as the picker's lower bound.
     */
    private long systime;
    /**
     * Stays 0 until a date is picked, and editInfo then sends an empty validTerm.
     */
    private long change_time;
    private EditText idcard;
    private EditText phone_num;
    private TextView name;
    private ImageView photo;
    private EditText purpose;
    private TextView validTerm;
    private String visitorId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_user_info);
        init();
        setListen();
    }

    /**
     * Runs on the UI thread because the callbacks post from OkHttp's thread. The loading dialog
     * closes on every outcome, even when the login check stops further handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(final JsonData jsonData) throws JSONException {
        if (loading_dlg.isShowing())
            loading_dlg.dismiss();
        if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
            return;
        }
        switch (jsonData.getType()) {
            case PARTYINFO:
                showView(jsonData.getJson().toString());
                break;
            case PARTYINFO1:
                showView1(jsonData.getJson().toString());
                break;
            case CODE:
                ToastUtil.showToast(this, HttpConfig.NETEEROR);
                break;
        }

    }

    /**
     * Result of a save. Code "0" toasts and closes the screen, and any other code shows the
     * server's msg and keeps the edits on screen.
     */
    private void showView1(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.getString("code").equals("0")) {
            msgDlg = new MessageDlg(this, jsonObject.getString("msg"),
                    1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        } else {
            ToastUtil.showToast(this, "保存成功！");
            finish();
        }
    }

    /**
     * Fills every field from the "data" object, and the photo URL falls back to ic_launcher when
     * Glide fails to load it. getString throws JSONException when a key is missing.
     */
    private void showView(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.getString("code").equals("0")) {
            msgDlg = new MessageDlg(this, jsonObject.getString("msg"),
                    1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }
        jsonObject = jsonObject.getJSONObject("data");
        name.setText(jsonObject.getString("name"));
        Glide.with(this).load(jsonObject.getString("img")).error(R.drawable.ic_launcher).into(photo);
        validTerm.setText(jsonObject.getString("validTerm"));
        purpose.setText(jsonObject.getString("purpose"));
        idcard.setText(jsonObject.getString("code"));
        phone_num.setText(jsonObject.getString("phone"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the details each time the screen comes to the front, so fields edited but not saved
     * are overwritten when the reply arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
        // getStringExtra returns null when the extra is absent, and the string concatenation in
        // requestData then sends "null" as the id.
        visitorId = getIntent().getStringExtra("ownerId");
        submit = (Button) findViewById(R.id.submit);
        idcard = (EditText) findViewById(R.id.idcard);
        phone_num = (EditText) findViewById(R.id.phone_num);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        name = (TextView) findViewById(R.id.name);
        photo = (ImageView) findViewById(R.id.photo);
        purpose = (EditText) findViewById(R.id.purpose);
        validTerm = (TextView) findViewById(R.id.validTerm);
    }

    @Override
    public void setListen() {
        // Formatting the current time and parsing it back with a date-only pattern drops the time
        // of day. systime is therefore midnight today in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
        String dateString = simpleDateFormat.format(new Date());
        try {
            systime = simpleDateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Phone and ID number are checked only when non-empty. The name is a TextView and
                // is sent back unchanged.
                if (VisitorPartyInfoActivity.this.phone_num.getText().length()>0 && !isMobile(VisitorPartyInfoActivity.this.phone_num.getText().toString())) {
                    ToastUtil.showToast(VisitorPartyInfoActivity.this,"手机号格式不对");
                    return;
                }
                if (VisitorPartyInfoActivity.this.idcard.getText().length()>0 && !isIDCard(VisitorPartyInfoActivity.this.idcard.getText().toString())){
                    ToastUtil.showToast(VisitorPartyInfoActivity.this,"身份证号格式不对");
                    return;
                }
                editInfo();
            }
        });
        validTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The minimum of systime keeps choices at today or later. The picker shows year,
                // month and day only.
                mDialogYearMonthDay = new TimePickerDialog.Builder()
                        .setTitleStringId("")
                        .setMinMillseconds(systime)//TimePicker的最小时间，单位毫秒
                        .setType(Type.YEAR_MONTH_DAY)
                        .setThemeColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setCallBack(new OnDateSetListener() {
                            @Override
                            public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                // The net shift is -60,000 + 82,800,000 + 3,540,000 + 59,000 =
                                // 86,339,000 ms, which is 23h58m59s. A picked value at midnight
                                // therefore becomes 23:58:59 of that day.
                                change_time = millseconds - 60000 + 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000;
                                String tv_text = getDateToString(change_time);
                                validTerm.setText(tv_text);
                            }
                        })
                        .build();
                mDialogYearMonthDay.show(getSupportFragmentManager(), "year_month_day");
            }
        });
    }

    @Override
    public String getDateToString(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date(time);
        //格式化时间
        return sf.format(d);
    }

    @Override
    public void requestData() {
        String userId = "\"" + SharePreUtil.getInstance(VisitorPartyInfoActivity.this).getUserId("userId") + "\"";
        String v_id = "\"" + visitorId + "\"";
        getInstance().show();
        HttpRequestThread.call("{\"userId\":" + userId + ",\"visitorId\":" + v_id + "}", HttpConfig.SERVERIP + HttpConfig.VISITORDETAILS, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                JsonData jsonData = new JsonData(result, HttpConfig.Enum.PARTYINFO);
                EventBus.getDefault().post(jsonData);
            }
        });
    }


    /**
     * A change_time of 0 sends validTerm as an empty string, and otherwise its decimal millisecond
     * value. The empty path array means no image is uploaded, and the same VISITORADD endpoint
     * used for creation receives this visitorId.
     */
    public void editInfo() {
        String dateStr = "";
        if (change_time == 0) {
            dateStr = "";
        } else {
            dateStr = change_time + "";
        }
        String userId = "\"" + SharePreUtil.getInstance(VisitorPartyInfoActivity.this).getUserId("userId") + "\"";
        String v_name = JSONObject.quote(name.getText().toString());
        String v_id = "\"" + visitorId + "\"";
        String term = "\"" + dateStr + "\"";
        String phone = JSONObject.quote(phone_num.getText().toString());
        String code = JSONObject.quote(idcard.getText().toString());
        String purpose = JSONObject.quote(this.purpose.getText().toString());
        getInstance().show();
        String[] path = new String[0];
        // The reply is tagged PARTYINFO1 so that updateView sends it to showView1 and not to the
        // detail loader.
        HttpRequestThread.callByimg("{\"userId\":" + userId + ",\"name\":" + v_name + ",\"visitorId\":" + v_id + ",\"validTerm\":" + term + ",\"phone\":" + phone + ",\"code\":" + code + ",\"purpose\":" + purpose + "}", HttpConfig.SERVERIP + HttpConfig.VISITORADD, path, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                JsonData jsonData = new JsonData(result, HttpConfig.Enum.PARTYINFO1);
                EventBus.getDefault().post(jsonData);
            }
        });
    }
}
