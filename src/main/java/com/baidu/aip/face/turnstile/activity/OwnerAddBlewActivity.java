/*
 * Collects the details of a person linked to an owner (name, optional phone and ID number, a
 * photo, a validity term and a relation) and uploads them with the photo as one multipart request.
 * onCreate reads the caller's intent extras, then init binds the views, registers with EventBus
 * and configures the image picker, and setListen wires the clicks. A picked photo comes back
 * through onActivityResult, and two top-anchored list dialogs fill in the term and the relation.
 * The submit handler validates the form and then chooses between two endpoints. Network callbacks
 * post JsonData on EventBus, and updateView handles them on the main thread.
 */
package com.baidu.aip.face.turnstile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.aip.face.turnstile.adapter.DialogItemAdapter;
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
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.valdezo.app.activity.FaceManageActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加的关联人
 */
public class OwnerAddBlewActivity extends BaseActivity implements BaseInterface {
    private EditText phoneNum;
    private String ownerName = "";
    private String ownerId = "";
    private Dialog bottomDialog;
    private DialogItemAdapter dlgAdapter;
    private ListView listView;
    private TextView owner;
    private TextView date;
    private ImageView photo;
    private EditText name;
    private EditText idCard;
    private Button submit;
    private TextView below;
    /**
     * Index chosen in the validity-term list; -1 means nothing is chosen yet, which blocks submit.
     * It is also handed to the adapter so the dialog can mark the previous choice.
     */
    private int date_flag = -1;
    /**
     * Index chosen in the relation list, with the same -1 meaning and the same use as date_flag.
     */
    private int below_flag = -1;
    /**
     * Stays null until the picker returns; only element 0 is shown and uploaded.
     */
    private ArrayList<ImageItem> images = null;
    private ImagePicker imagePicker;
    /**
     * Gate checked by submit; onActivityResult sets it true when a photo is picked, and showView3
     * sets it from the server's image check.
     */
    private boolean img_pass = false;
    /**
     * Simple class name of the launching screen, taken from the "context" extra; submit compares
     * it with FaceManageActivity's simple name to choose the endpoint.
     */
    private String context = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yezhu_addbelow);
        // The extras are read before init so that init can put ownerName into the owner view.
        context = getIntent().getStringExtra("context");
        ownerName = getIntent().getStringExtra("name");
        ownerId = getIntent().getStringExtra("ownerId");
        init();
        setListen();
    }

    /**
     * 返回数据的回调
     *
     * @param jsonData 返回的json解析数据集合
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData jsonData) throws JSONException {
        // Dismissed first so the loading dialog goes away whatever the outcome, including when the
        // login check below stops processing.
        if (loading_dlg.isShowing())
            loading_dlg.dismiss();
        // If OkHttpUtil reports the session as not logged in, the reply is dropped without any
        // further handling here.
        boolean is_login = OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity());
        if (!is_login) {
            return;
        }
        // OADD is posted by both upload methods when a response arrives, and CODE when the request
        // fails. OCREAT3 carries an image-check reply, which goes to showView3.
        switch (jsonData.getType()) {
            case OADD:
                showView(jsonData.getJson().toString());
                break;
            case OCREAT3:
                showView3(jsonData.getJson().toString());
                break;
            case CODE:
                ToastUtil.showToast(OwnerAddBlewActivity.this, HttpConfig.NETEEROR);
                break;
        }
    }

    /**
     * 图片校验
     * @param json
     * @throws JSONException
     */
    private void showView3(String json) throws JSONException {
        // Any "code" other than "0" counts as a rejected image. A missing "code" key makes
        // getString throw JSONException out of updateView.
        JSONObject ownerJ = new JSONObject(json);
        if (!ownerJ.getString("code").equals("0")) {
            msgDlg = new MessageDlg(OwnerAddBlewActivity.this, "图片不合格，请重新选择", 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
            img_pass = false;
        } else {
            img_pass = true;
        }
    }

    /**
     * On success it shows a toast and closes the screen. Otherwise it shows the server's "msg" in
     * a dialog that does not close on an outside touch, and the form stays open for another try.
     */
    private void showView(String json) throws JSONException {
        JSONObject ownerJ = new JSONObject(json);
        if (!ownerJ.getString("code").equals("0")) {
            msgDlg = new MessageDlg(OwnerAddBlewActivity.this, ownerJ.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        } else {
            ToastUtil.showToast(OwnerAddBlewActivity.this, "提交成功！");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init; without it EventBus would keep delivering to, and
        // holding, a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        // Registration happens here, so updateView receives replies only after onCreate has run
        // init.
        EventBus.getDefault().register(this);
        phoneNum = (EditText) findViewById(R.id.phoneNum);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        owner = (TextView) findViewById(R.id.owner);
        name = (EditText) findViewById(R.id.name);
        photo = (ImageView) findViewById(R.id.photo);
        date = (TextView) findViewById(R.id.date);
        below = (TextView) findViewById(R.id.below);
        submit = (Button) findViewById(R.id.submit);
        idCard = (EditText) findViewById(R.id.idcard);
        owner.setText(ownerName);

        // ImagePicker.getInstance returns a shared picker, so these settings are applied again
        // every time this screen is created.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        // The crop box is 800 by 800 pixels and the saved file is scaled to 1000 by 1000, so every
        // uploaded photo is square.
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    //有效期
    private void showDate() {
        // A new dialog and adapter are built on each open, replacing the bottomDialog, dlgAdapter
        // and listView fields that the click listener below reads.
        bottomDialog = new Dialog(this, R.style.alert_dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
        List<String> strings = new ArrayList<>();
        strings = StringTools.getvalidTerm();
        dlgAdapter = new DialogItemAdapter(this, strings, date_flag);
        listView = (ListView) inflate.findViewById(R.id.project_lv);
        listView.setAdapter(dlgAdapter);
        listView.setSelector(new ColorDrawable());

        bottomDialog.setContentView(inflate);
        // Read after setContentView because a view inflated with a null parent has no layout
        // params until the dialog attaches it; widening it to the screen width makes the list span
        // the display.
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        inflate.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.TOP);
        bottomDialog.getWindow().setWindowAnimations(R.style.TopDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the index so submit sees a choice and a reopened dialog marks it. The
                // shown text is later mapped back to an id by StringTools.getvalidTermId.
                date_flag = position;
                date.setText(dlgAdapter.getItem(position));
                bottomDialog.dismiss();
            }

        });
    }

    //关系
    private void showBelow() {
        // Same dialog as showDate but fed from StringTools.getHostRelation; it shares the
        // bottomDialog, dlgAdapter and listView fields with showDate.
        bottomDialog = new Dialog(this, R.style.alert_dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
        List<String> strings = new ArrayList<>();
        strings = StringTools.getHostRelation();
        dlgAdapter = new DialogItemAdapter(this, strings, below_flag);
        listView = (ListView) inflate.findViewById(R.id.project_lv);
        listView.setAdapter(dlgAdapter);
        listView.setSelector(new ColorDrawable());

        bottomDialog.setContentView(inflate);
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        inflate.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.TOP);
        bottomDialog.getWindow().setWindowAnimations(R.style.TopDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored index satisfies the relation check in submit, and the shown text is
                // later turned into an id by StringTools.getHostRelationId.
                below_flag = position;
                below.setText(dlgAdapter.getItem(position));
                bottomDialog.dismiss();
            }

        });
    }

    @Override
    public void setListen() {
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current selection is passed so the grid can show it; request code 100 is the
                // one onActivityResult accepts.
                Intent intent = new Intent(OwnerAddBlewActivity.this, ImageGridActivity.class);
                intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, images);
                startActivityForResult(intent, 100);
            }
        });
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDate();
            }
        });
        below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBelow();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and the first failure shows a toast and stops. Phone and ID
                // number are optional and are checked only when non-empty.
                if (name.getText().length() == 0) {
                    ToastUtil.showToast(OwnerAddBlewActivity.this, "姓名不能为空");
                    return;
                }
                if (!img_pass) {
                    ToastUtil.showToast(OwnerAddBlewActivity.this, "照片未选或照片人脸质量不合格,请重新添加");
                    return;
                }
                if (phoneNum.getText().length() > 0 && !isMobile(phoneNum.getText().toString())) {
                    ToastUtil.showToast(OwnerAddBlewActivity.this, "手机格式不正确");
                    return;
                }
                if (idCard.getText().length() > 0) {
                    if (!isIDCard(idCard.getText().toString())) {
                        ToastUtil.showToast(OwnerAddBlewActivity.this, "身份证号格式不正确");
                        return;
                    }
                }
                if (date_flag == -1) {
                    ToastUtil.showToast(OwnerAddBlewActivity.this, "有效期不能为空");
                    return;
                }
                if (below_flag == -1) {
                    ToastUtil.showToast(OwnerAddBlewActivity.this, "关系不能为空");
                    return;
                }
                // Launched from FaceManageActivity means the RELEVANTPERSONNEL endpoint; any other
                // caller uses PADRELEVANTPERSONNEL.
                if(context.equals(FaceManageActivity.class.getSimpleName())){
                    requestData2();
                }else{
                    requestData();
                }
            }
        });
    }

    @Override
    public void requestData() {
        // The JSON body is built by string concatenation. Only the name goes through
        // JSONObject.quote, which adds the quotes and escapes special characters; the other values
        // are wrapped in quotes as they are.
        String user = "\"" + SharePreUtil.getInstance(OwnerAddBlewActivity.this).getUserId("userId") + "\"";
        String ownerId1 = "\"" + ownerId + "\"";
        // Relation and term are sent as ids looked up from the text the dialogs put on screen, not
        // as that text.
        String hostRelation = "\"" + StringTools.getHostRelationId(below.getText().toString()) + "\"";
        String name1 = JSONObject.quote(name.getText().toString());
        String phone = "\"" + phoneNum.getText().toString() + "\"";
        String code = "\"" + idCard.getText().toString() + "\"";
        String validTerm = "\"" + StringTools.getvalidTermId(date.getText().toString()) + "\"";
        // faceUserId is sent as "0" in every request from this screen.
        String json = "{\"userId\":" + user +
                ",\"ownerId\":" + ownerId1 +
                ",\"faceUserId\":\"0\"" +
                ",\"hostRelation\":" + hostRelation +
                ",\"name\":" + name1 +
                ",\"phone\":" + phone +
                ",\"code\":" + code +
                ",\"validTerm\":" + validTerm + "}";
        // Only the first picked image is uploaded, together with the JSON, by
        // HttpRequestThread.callByimg.
        String[] paths = new String[]{images.get(0).path};
        // The dialog from getInstance is shown before the upload starts; updateView dismisses
        // loading_dlg when a reply arrives.
        getInstance().show();
        HttpRequestThread.callByimg(json, HttpConfig.SERVERIP + HttpConfig.PADRELEVANTPERSONNEL,
                paths, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp callbacks run off the main thread, so results are posted to
                        // EventBus and updateView handles them on the main thread. A failure posts
                        // an empty CODE event, which shows the network-error toast.
                        JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(jsonData);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the background thread. The reply is tagged OADD
                        // whatever its HTTP status, and showView judges it only by its "code"
                        // field.
                        JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.OADD);
                        EventBus.getDefault().post(jsonData);
                    }
                });
    }

    /**
     * Builds the same JSON and upload as requestData and differs only in the endpoint,
     * RELEVANTPERSONNEL; submit calls it when the launcher was FaceManageActivity.
     */
    public void requestData2() {
        String user = "\"" + SharePreUtil.getInstance(OwnerAddBlewActivity.this).getUserId("userId") + "\"";
        String ownerId1 = "\"" + ownerId + "\"";
        String hostRelation = "\"" + StringTools.getHostRelationId(below.getText().toString()) + "\"";
        String name1 = JSONObject.quote(name.getText().toString());
        String phone = "\"" + phoneNum.getText().toString() + "\"";
        String code = "\"" + idCard.getText().toString() + "\"";
        String validTerm = "\"" + StringTools.getvalidTermId(date.getText().toString()) + "\"";
        String json = "{\"userId\":" + user +
                ",\"ownerId\":" + ownerId1 +
                ",\"faceUserId\":\"0\"" +
                ",\"hostRelation\":" + hostRelation +
                ",\"name\":" + name1 +
                ",\"phone\":" + phone +
                ",\"code\":" + code +
                ",\"validTerm\":" + validTerm + "}";
        String[] paths = new String[]{images.get(0).path};
        getInstance().show();
        HttpRequestThread.callByimg(json, HttpConfig.SERVERIP + HttpConfig.RELEVANTPERSONNEL,
                paths, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(jsonData);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.OADD);
                        EventBus.getDefault().post(jsonData);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with request code 100 is used. Backing out of the picker leaves the
        // earlier images and img_pass unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Shows the first picked image and opens the submit gate at once, without
                    // waiting for a server check.
                    Glide.with(this).load(images.get(0).path).into(photo);
                    img_pass = true;
                }
            }
        }
    }


}
