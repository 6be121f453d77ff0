/*
 * Shows one related person's record and lets its phone, validity date and ID-card number be edited
 * and saved. onResume calls requestData, whose reply arrives as a PARTYINFO JsonData and fills the
 * fields in showView. Submit checks the phone and ID formats and calls editInfo, whose PARTYINFO1
 * reply either shows the server message or toasts success and closes the screen. Both requests use
 * the faceUserId and ownerId read from the launching intent in init.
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
import com.baidu.aip.face.turnstile.utils.StringTools;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyInfoActivity extends BaseActivity implements BaseInterface {
    private Button submit;
    private TimePickerDialog mDialogYearMonthDay;
    /**
     * systime is today's local midnight, the earliest pickable date; change_time is the chosen
     * end-of-day instant and stays 0 until a date is picked.
     */
    private long systime, change_time;
    private ImageView photo;
    private TextView name, idCard,hostRelation,validTerm;
    private EditText phone;
    /**
     * Filled from intent extras in init and sent in both the load and the save request.
     */
    private String faceUserId="",ownerId="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        init();
        setListen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData jsonData) throws JSONException {
        // Any reply, including the save result and network errors, ends the loading indicator.
        if(loading_dlg.isShowing()){
            loading_dlg.dismiss();
        }
        if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
            return;
        }
        switch (jsonData.getType()){
            case PARTYINFO:
                showView(jsonData.getJson().toString());
                break;
            case PARTYINFO1:
                showView1(jsonData.getJson().toString());
                break;
            case CODE:
                ToastUtil.showToast(PartyInfoActivity.this, HttpConfig.NETEEROR);
                break;
        }
    }

    private void showView1(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        String succCode = obj.getString("code");
        // On error the screen stays open with the server message; on code "0" it toasts that the
        // save succeeded and finishes.
        if(!succCode.equals("0")){
            msgDlg = new MessageDlg(PartyInfoActivity.this, obj.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }else {
            ToastUtil.showToast(PartyInfoActivity.this,"保存成功！");
            finish();
        }
    }

    private void showView(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        String succCode = obj.getString("code");
        if(!succCode.equals("0")){
            msgDlg = new MessageDlg(PartyInfoActivity.this, obj.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
            return;
        }
        // idCard is filled from the "code" key inside data, unlike the top-level "code" that holds
        // the status.
        JSONObject jsonObj = obj.getJSONObject("data");
        name.setText(jsonObj.getString("name"));
        Glide
                .with(PartyInfoActivity.this)
                .load(jsonObj.getString("img"))
                .error(R.drawable.ic_launcher)
                .into(photo);
        phone.setText(jsonObj.getString("phone"));
        validTerm.setText(jsonObj.getString("validTerm"));
        hostRelation.setText(jsonObj.getString("hostRelation"));
        idCard.setText(jsonObj.getString("code"));
        // A phone already on record locks the field, so only an empty phone can be entered by
        // hand.
        if (phone.getText().length()>0){
            phone.setEnabled(false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the record on every resume, overwriting any unsaved edits in the fields.
        requestData();
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
        faceUserId = getIntent().getStringExtra("faceUserId");
        ownerId = getIntent().getStringExtra("ownerId");
        submit = (Button) findViewById(R.id.submit);
        idCard = (TextView)findViewById(R.id.idCard);
        back_iv = (ImageView)findViewById(R.id.back_iv);
        name = (TextView)findViewById(R.id.name);
        photo = (ImageView)findViewById(R.id.photo);
        phone = (EditText)findViewById(R.id.phone);
        hostRelation = (TextView)findViewById(R.id.hostRelation);
        validTerm = (TextView)findViewById(R.id.validTerm);
    }

    @Override
    public void setListen() {
        // Formatting today and parsing it back drops the time of day, giving local midnight as the
        // picker's minimum.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
        String  sysdate = sdf.format(new Date());
        try {
            systime = sdf.parse(sysdate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        validTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogYearMonthDay = new TimePickerDialog.Builder()
                        .setTitleStringId("")
                        .setMinMillseconds(systime)
                        .setType(Type.YEAR_MONTH_DAY)
                        .setThemeColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setCallBack(new OnDateSetListener() {
                            @Override
                            public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                // Adds 86399 s and subtracts 60 s, a net 86339 s; a pick of
                                // 00:00:00 becomes 23:58:59 the same day.
                                change_time =  millseconds-60*1000+86399*1000;
                                String stringTime = getDateToString(change_time);
                                validTerm.setText(stringTime);
                            }
                        })
                        .build();
                mDialogYearMonthDay.show(getSupportFragmentManager(), "year_month_day");
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty phone or ID fields skip their format checks and are saved as empty
                // strings.
                if (phone.getText().length()>0&&!isMobile(phone.getText().toString())){
                    ToastUtil.showToast(PartyInfoActivity.this,"手机号格式不对");
                    return;
                }
                if(idCard.getText().length()>0&&!isIDCard(idCard.getText().toString())){
                    ToastUtil.showToast(PartyInfoActivity.this,"身份证号格式不对");
                    return;
                }
                editInfo();
            }
        });

    }
    @Override
    public String getDateToString(long time) {
        // Turns epoch milliseconds into local "yyyy-MM-dd HH:mm:ss" text for the validity field.
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

    @Override
    public void requestData() {
        String faceUserIds = "\""+faceUserId+"\"";
        getInstance().show();
        // Sends only {"faceUserId":"..."}; the reply is posted as PARTYINFO for showView.
        HttpRequestThread.call("{\"faceUserId\":"+faceUserIds+"}",
                HttpConfig.SERVERIP+HttpConfig.PADSEERELEVANTPERSONNEL, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        JsonData jsonData = new JsonData("",HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(jsonData);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JsonData jsonData = new JsonData(response.body().string(),HttpConfig.Enum.PARTYINFO);
                        EventBus.getDefault().post(jsonData);
                    }
                });

    }
    public void editInfo(){
        String validTerms = "";
        // The validity date is sent as epoch milliseconds only when picked in this session;
        // otherwise an empty string is sent even if the field shows a loaded date.
        if (change_time!=0){
            validTerms = change_time+"";
        }
        String userId = "\""+SharePreUtil.getInstance(PartyInfoActivity.this).getUserId("userId")+"\"";
        String ownerIds = "\""+ownerId+"\"";
        String faceUserIds = "\""+faceUserId+"\"";
        // The displayed relation text is mapped to its id before sending.
        String hostRelations = "\""+StringTools.getHostRelationId(hostRelation.getText().toString())+"\"";
        // text fields are quoted and escaped so their content cannot break the JSON body
        String names = JSONObject.quote(name.getText().toString());
        String phones = JSONObject.quote(phone.getText().toString());
        String codes = JSONObject.quote(idCard.getText().toString());
        String validTerms1 = "\""+validTerms+"\"";
        getInstance().show();
       // An empty path array is passed, so this save carries no image files.
       String[] paths = new String[]{};
        HttpRequestThread.callByimg("{\"userId\":"+userId+","+
                        "\"ownerId\":"+ownerIds+","+
                        "\"faceUserId\":"+faceUserIds+","+
                        "\"hostRelation\":"+hostRelations+","+
                        "\"name\":"+names+","+
                        "\"phone\":"+phones+","+
                        "\"code\":"+codes+","+
                        "\"validTerm\":"+validTerms1+"}", HttpConfig.SERVERIP+HttpConfig.PADRELEVANTPERSONNEL,
                paths,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("",HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The save reply goes to showView1 through updateView as PARTYINFO1.
                JsonData jsonData = new JsonData(response.body().string(),HttpConfig.Enum.PARTYINFO1);
                EventBus.getDefault().post(jsonData);
            }
        });
    }
}
