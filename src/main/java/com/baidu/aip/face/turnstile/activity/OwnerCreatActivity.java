/*
 * Collects an owner's name, phone, ID number, door number and face photo, and submits them with
 * the photo to the server. onCreate registers for EventBus events, sets up the image picker and
 * listeners, then asks the server for the dong, danyuan and door-number lists. Each HTTP callback
 * posts a JsonData event tagged with a type, and updateView handles it on the main thread by
 * passing it to showView, showView2 or showView3. The door-number dialog fills its three wheels
 * from those lists, and the submit button checks the fields before requestData uploads them.
 */
package com.baidu.aip.face.turnstile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;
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

/**
 * Implements BaseInterface; its init, setListen and requestData are called from onCreate and from
 * the submit button.
 */
public class OwnerCreatActivity extends BaseActivity implements BaseInterface {

    private EditText name,phone,idcard,address;
    private TextView menpai;
    private Button submit;
    private ImageView add_photo;
    private String faceImagePath = "";
    WheelView wv1,wv2,wv3;
    private List<String> dong;
    private List<String> danyuan;
    private List<String> doorNumber;
    private String[] data = new String[]{"拍照","相册"};
    /**
     * These start empty and are set only by wheel selection listeners, so a wheel that never
     * reports a selection leaves its part of the door number empty.
     */
    private String selectedDong="",selectedDanyuan="",selectedDoorNumber="";
    /**
     * Stays null until the picker returns a result; it is passed back to the picker on the next
     * open, and requestData uploads only its first item.
     */
    private ArrayList<ImageItem> images = null;
    private ImagePicker imagePicker;
    /**
     * dongList keeps the raw dong objects from showView2 in wheel order, so a wv1 position indexes
     * straight into it.
     */
    JSONArray dongList,duanyuanList,doorNumberList;
    /**
     * Replaced on each wv1 selection; wv2's listener reads it by position, so wv2's items and this
     * array must stay in the same order.
     */
    private JSONArray danyuanList;
    /**
     * Gates submission; set true when a photo is picked and by showView3 on code "0", and set
     * false when showView3 gets any other code.
     */
    private boolean img_pass = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yezhu_creat);
        init();
        setListen();
        requestMenpaihao();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData baseJson) throws JSONException {
        if (loading_dlg.isShowing()) {
            loading_dlg.dismiss();
        }
        if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) return;
        // Event types with no case here are ignored.
        switch (baseJson.getType()){
            case OCREAT:
                showView(baseJson.getJson().toString());
                break;
            case OCREAT2:
                showView2(baseJson.getJson().toString());
                break;
            case OCREAT3:
                showView3(baseJson.getJson().toString());
                break;
            case CODE:
                ToastUtil.showToast(this, HttpConfig.NETEEROR);
                break;
        }
    }

    /**
     * A "code" of "0" marks the image as acceptable. Any other value shows a one-button dialog and
     * blocks submission. A missing "code" makes getString throw, and the JSONException leaves
     * updateView.
     */
    private void showView3(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        if (obj.getString("code").equals("0")){
            img_pass = true;
        }else {
            msgDlg = new MessageDlg(OwnerCreatActivity.this, "图片不合格，请重新选择", 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
            img_pass = false;
        }
    }

    /**
     * All three arrays are reset to empty before parsing, so a failed response leaves them empty
     * and dong stays unset. For example, data {list:[{name:"A"}], doorNumberList:["101"],
     * duanyuanList:[{name:"1"}]} gives dong ["A"], doorNumber ["101"] and danyuan ["1"].
     */
    private void showView2(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        dongList = new JSONArray();
        doorNumberList = new JSONArray();
        duanyuanList = new JSONArray();
        if (!obj.getString("code").equals("0")){
            msgDlg = new MessageDlg(OwnerCreatActivity.this, obj.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }else {
            JSONObject dataObject = obj.getJSONObject("data");
            dongList = dataObject.getJSONArray("list");
            dong = new ArrayList<>();
            if (dongList.length() > 0) {
                for (int i = 0; i < dongList.length(); i++) {
                    dong.add(dongList.getJSONObject(i).getString("name"));
                }
            }
            doorNumberList = dataObject.getJSONArray("doorNumberList");
            doorNumber = new ArrayList<>();
            // Like the danyuan loop below, this runs only when dongList is non-empty; otherwise
            // doorNumber stays an empty list.
            if (dongList.length() > 0) {
                for (int i = 0; i < doorNumberList.length(); i++) {
                    doorNumber.add(doorNumberList.getString(i));
                }
            }
            duanyuanList = dataObject.getJSONArray("duanyuanList");
            danyuan = new ArrayList<>();
            if (dongList.length() > 0) {
                for (int i = 0; i < duanyuanList.length(); i++) {
                    danyuan.add(duanyuanList.getJSONObject(i).getString("name"));
                }
            }
        }
    }

    /**
     * Handles the submission reply: on code "0" it shows a toast and closes the form, and
     * otherwise it shows the server's "msg" in a dialog.
     */
    private void showView(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        if (!obj.getString("code").equals("0")){
            msgDlg = new MessageDlg(OwnerCreatActivity.this, obj.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }else {
            ToastUtil.showToast(this,"提交成功！");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in init, so a destroyed activity receives no more events.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
        add_photo = (ImageView)findViewById(R.id.add_photo);
        back_iv = (ImageView)findViewById(R.id.back_iv);
        name = (EditText)findViewById(R.id.name);
        phone = (EditText)findViewById(R.id.phone);
        menpai= (TextView)findViewById(R.id.menpai);
        idcard = (EditText)findViewById(R.id.idcard);
        address = (EditText)findViewById(R.id.address);
        submit = (Button) findViewById(R.id.submit);
        // Configures the picker for one image, with the camera allowed and a rectangular crop. The
        // crop frame is 800x800 and the output is 1000x1000.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    /**
     * Set from the selected danyuan object's "id". Submission requires it to be non-empty, and it
     * is sent as "officeid".
     */
    private String danyuanId = "";
    @Override
    public void setListen() {
        menpai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dong is null until a successful door-number response arrives, so taps before
                // then do nothing.
                if (dong == null) return;
                LayoutInflater layoutInflater = LayoutInflater.from(OwnerCreatActivity.this);
                // The layout is inflated again on each tap, so every dialog gets new wheels with
                // their own listeners.
                LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.dialog_menpai,null);
                wv1 = (WheelView) view.findViewById(R.id.wheelview1);
                wv2 = (WheelView) view.findViewById(R.id.wheelview2);
                wv3 = (WheelView) view.findViewById(R.id.wheelview3);
                wv1.setWheelAdapter(new ArrayWheelAdapter(OwnerCreatActivity.this)); // 文本数据源
                wv1.setSkin(WheelView.Skin.Holo); // Holo皮肤
                wv1.setWheelData(dong);  // 数据集合
                wv1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int position, String  item) {
                        // The danyuan names come from the selected dong's nested "danyunList", not
                        // from the top-level list. That array also replaces danyuanList so wv2
                        // positions line up with it. If a JSONException occurs, wv2 is still
                        // refreshed with whatever names were read before it.
                        selectedDong = item;
                    danyuan = new ArrayList<>();
                         if (dongList.length()>0) {
                             try {
                                 JSONObject dongObject = dongList.getJSONObject(position);
                                 danyuanList = dongObject.getJSONArray("danyunList");
                                 for (int i = 0; i < danyuanList.length(); i++) {
                                     danyuan.add(danyuanList.getJSONObject(i).getString("name"));
                                 }
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }
                             wv2.resetDataFromTop(danyuan);
                         }
                    }
                });
                // wv2 starts with one empty item and gets real entries only after a dong is
                // selected.
                List list = new ArrayList<>();
                list.add("");
                wv2.setWheelAdapter(new ArrayWheelAdapter(OwnerCreatActivity.this)); // 文本数据源
                wv2.setSkin(WheelView.Skin.Holo); // Holo皮肤
                wv2.setWheelData(list);  // 数据集合
                wv2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int position, String  item) {
                        selectedDanyuan = item;
                        try {
                            // Reads the danyuan at the wheel's position to get the id that
                            // submission requires.
                            JSONObject danyuanObject = danyuanList.getJSONObject(position);
                            danyuanId = danyuanObject.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }                    }
                });
                wv3.setWheelAdapter(new ArrayWheelAdapter(OwnerCreatActivity.this)); // 文本数据源
                wv3.setSkin(WheelView.Skin.Holo); // Holo皮肤
                wv3.setWheelData(doorNumber);  // 数据集合
                wv3.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int position, String  item) {
                        selectedDoorNumber = item;
                    }
                });
                // Confirm only updates the display, for example "3", "2" and "101" become
                // "3-2-101". Submission uses the selected fields, not this text.
                new AlertDialog.Builder(OwnerCreatActivity.this).setView(view).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        menpai.setText(selectedDong+"-"+selectedDanyuan+"-"+selectedDoorNumber);
                    }
                })
                        .show();
            }
        });

        add_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection is passed in so the picker can show it. Request code 100
                // must match the check in onActivityResult.
                Intent intent = new Intent(OwnerCreatActivity.this, ImageGridActivity.class);
                intent.putExtra(ImageGridActivity.EXTRAS_IMAGES,images);
                startActivityForResult(intent, 100);
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: name, photo, door number, phone presence and format,
                // then ID number presence and format. The first failure shows a toast and stops.
                if (name.getText().length() == 0){
                    ToastUtil.showToast(OwnerCreatActivity.this,"姓名不能为空");
                    return;
                }
                if (!img_pass) {
                    ToastUtil.showToast(OwnerCreatActivity.this,"照片未选或照片人脸质量不合格");
                    return;
                }

                // If danyuanId or the door number is missing, the door-number toast appears before
                // the phone and ID checks run.
                if (danyuanId.length() > 0 && selectedDoorNumber.length() > 0) {
                   if (phone.getText().length() == 0) {
                       ToastUtil.showToast(OwnerCreatActivity.this,"手机号不能为空");
                       return;
                   }
                   if (!BaseActivity.isMobile(phone.getText().toString())) {
                       ToastUtil.showToast(OwnerCreatActivity.this,"手机号格式不对");
                       return;
                   }

                    if (idcard.getText().length() == 0) {
                        ToastUtil.showToast(OwnerCreatActivity.this, "身份证号不能为空");
                        return;
                    }
                    if (!isIDCard(idcard.getText().toString())) {
                        ToastUtil.showToast(OwnerCreatActivity.this, "身份证号格式不对");
                        return;
                    }
                   requestData();
                }else {
                    ToastUtil.showToast(OwnerCreatActivity.this, "门牌号不能为空");
                }
            }
        });
    }

    @Override
    public void requestData() {
        // The body is built by joining strings, and each value is wrapped in literal quotes.
        // ownerId is always "0", and the ID number travels under the key "code".
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        String quotedDong = "\"" + selectedDong + "\"";
        String quotedDanyuan = "\"" + selectedDanyuan + "\"";
        String quotedDoorNumber = "\"" + selectedDoorNumber + "\"";
        // free-text input is escaped so it cannot break out of the JSON string
        String quotedName = JSONObject.quote(name.getText().toString());
        String quotedPhone = "\"" + phone.getText().toString() + "\"";
        String quotedIdcard = "\"" + idcard.getText().toString() + "\"";
        String quotedDanyuanId = "\"" + danyuanId + "\"";
        String str_data = "{"
                + "\"userId\":" + userId
                + ",\"ownerId\":" + "\"0\""
                + ",\"dong\":" + quotedDong
                + ",\"danyuan\":" + quotedDanyuan
                + ",\"doorNumber\":" + quotedDoorNumber
                + ",\"name\":" + quotedName
                + ",\"phone\":" + quotedPhone
                + ",\"code\":" + quotedIdcard
                + ",\"officeid\":" + quotedDanyuanId
                + "}";

        String [] paths = new String[1];
        // Only the first picked image's path is uploaded with the form.
        paths[0] = images.get(0).path;
        // This loading dialog is dismissed in updateView when the reply event arrives.
        getInstance().show();
        HttpRequestThread.callByimg(str_data, HttpConfig.SERVERIP + HttpConfig.PADPOSTOWNERENTRY, paths, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure posts a CODE event with an empty body, which updateView
                // turns into the network-error toast.
                JsonData json = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(json);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, and the OCREAT tag sends it to
                // showView.
                JsonData json = new JsonData(response.body().string(), HttpConfig.Enum.OCREAT);
                EventBus.getDefault().post(json);
            }
        });
    }

    /**
     * Sends only the stored userId. The reply is tagged OCREAT2 and fills the dong, danyuan and
     * door-number lists through showView2.
     */
    public void requestMenpaihao() {
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        String str_data = "{"
                + "\"userId\":" + userId
                + "}";
        getInstance().show();
        HttpRequestThread.call(str_data, HttpConfig.SERVERIP + HttpConfig.GETDOORNUMBER, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData json = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(json);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData json = new JsonData(response.body().string(), HttpConfig.Enum.OCREAT2);
                EventBus.getDefault().post(json);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result code with request code 100 is handled. The first image is shown
        // in add_photo and the photo check is marked as passed.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null){
                    Glide.with(this).load(images.get(0).path).into(add_photo);
                    img_pass = true;
                }
            }
        }
    }

}
