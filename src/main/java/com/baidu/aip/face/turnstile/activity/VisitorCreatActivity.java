/*
 * Collects a new visitor's name, photo, optional phone and ID number, validity term and purpose,
 * then uploads them with the photo to the server's visitor-add endpoint. init registers with
 * EventBus and sets up the shared ImagePicker for one cropped image, and setListen wires the
 * photo, term and submit controls. Submit checks the fields in order and calls requestData, whose
 * OkHttp callback posts a JsonData to EventBus. updateView receives it on the main thread, closes
 * the loading dialog and routes by type. The picked image list, the term index date_flag and the
 * img_pass flag are shared by the click handlers, onActivityResult and requestData.
 */
package com.baidu.aip.face.turnstile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.valdezo.app.util.GlideImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorCreatActivity extends BaseActivity implements BaseInterface {

    private Button submit;
    private ImageView photo;
    private EditText name;
    private TextView date;
    private EditText reason;
    private Dialog bottomDialog;
    private String[] data = {"拍照", "相册"};
    private ListView listView;
    private DialogItemAdapter dlgAdapter;
    private String faceImagePath = "";
    private EditText idCard;
    private EditText phoneNum;
    private ImagePicker imagePicker;
    /**
     * Index of the chosen entry in the list from StringTools.getvalidTerm. -1 means nothing is
     * chosen yet, and submit rejects that.
     */
    private int date_flag = -1;
    /**
     * Picker result list, null until a pick comes back. It is handed back to the picker as the
     * "IMAGES" extra, and its first path is the one uploaded.
     */
    private ArrayList<ImageItem> images = null;
    /**
     * Gate checked by submit. onActivityResult sets it true when the picker returns images, and
     * showView3 sets it from the server's code.
     */
    private boolean img_pass = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_creat);
        init();
        setListen();
    }

    /**
     * The HTTP callbacks post from OkHttp's thread, and MAIN mode moves this handler to the UI
     * thread. The loading dialog is closed before anything else so that it closes on every
     * outcome, including a failed login check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(final JsonData jsonData) throws JSONException {
        if (loading_dlg.isShowing())
            loading_dlg.dismiss();
        if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
            return;
        }
        switch (jsonData.getType()) {
            case VCREAT:
                showView(jsonData.getJson().toString());
                break;
            case OCREAT3:
                showView3(jsonData.getJson().toString());
                break;
            case CODE:
                ToastUtil.showToast(this, HttpConfig.NETEEROR);
                break;
        }


    }

    /**
     * A code of "0" accepts the image. Any other code shows a modal dialog and clears img_pass, so
     * submit stays blocked until a new image is picked.
     */
    private void showView3(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.getString("code").equals("0")) {
            msgDlg = new MessageDlg(this, "图片不合格，请重新选择",
                    1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
            img_pass = false;
        } else {
            img_pass = true;
        }

    }

    /**
     * On a non-zero code the server's own msg is shown and the form stays open for correction.
     * Only code "0" toasts and closes the screen.
     */
    private void showView(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.getString("code").equals("0"))
            {
                msgDlg = new MessageDlg(this, jsonObject.getString("msg"), 1);
                msgDlg.setCanceledOnTouchOutside(false);
                msgDlg.show();
                return;
            }
        ToastUtil.showToast(this, "提交成功！");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in init, so this screen receives no events after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        // EventBus throws if the same subscriber registers twice, so init must run only once per
        // instance.
        EventBus.getDefault().register(this);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        photo = (ImageView) findViewById(R.id.photo);
        name = (EditText) findViewById(R.id.name);
        date = (TextView) findViewById(R.id.date);
        reason = (EditText) findViewById(R.id.reason);
        submit = (Button) findViewById(R.id.submit);
        idCard = (EditText) findViewById(R.id.idcard);
        phoneNum = (EditText) findViewById(R.id.phoneNum);
        // ImagePicker.getInstance returns one shared picker, so these settings stay in effect for
        // later users of it. They allow a single image, cropped as a rectangle with an 800x800
        // focus box and saved at 1000x1000.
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

    @Override
    public void setListen() {
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult accepts. Passing the current images
                // lets the picker show the earlier choice.
                Intent intent = new Intent(VisitorCreatActivity.this, ImageGridActivity.class);
                intent.putExtra("IMAGES", images);
                startActivityForResult(intent, 100);
            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run as name, image, phone, ID number, term, purpose, and the first
                // failure shows a toast and stops. Phone and ID number are checked only when
                // something was typed.
                if (VisitorCreatActivity.this.name.getText().length() == 0){
                    ToastUtil.showToast(VisitorCreatActivity.this,"姓名不能为空");
                    return;
                }
                if (!img_pass){
                    ToastUtil.showToast(VisitorCreatActivity.this,"识别照片为空或人脸质量不合格");
                    return;
                }
                if (VisitorCreatActivity.this.phoneNum.getText().length()>0 && !isMobile(VisitorCreatActivity.this.phoneNum.getText().toString())) {
                    ToastUtil.showToast(VisitorCreatActivity.this,"手机格式不正确");
                    return;
                }
                if (VisitorCreatActivity.this.idCard.getText().length() > 0 && !isIDCard(VisitorCreatActivity.this.idCard.getText().toString())){
                    ToastUtil.showToast(VisitorCreatActivity.this,"身份证号格式不正确");
                    return;
                }
                if (date_flag == -1){
                    ToastUtil.showToast(VisitorCreatActivity.this,"有效期不能为空");
                    return;
                }
                if (VisitorCreatActivity.this.reason.getText().length() == 0){
                    ToastUtil.showToast(VisitorCreatActivity.this,"访问目的不能为空");
                    return;
                }
                requestData();
            }
        });
    }

    /**
     * A new dialog and adapter are built on each tap. date_flag is passed in so the current choice
     * can be marked. The dialog sits at the top of the screen at full screen width.
     */
    private void showDate() {
        bottomDialog = new Dialog(VisitorCreatActivity.this, R.style.alert_dialog);
        View view = LayoutInflater.from(VisitorCreatActivity.this).inflate(R.layout.dialog_item, null);
        List<String> list = new ArrayList<>();
        list = StringTools.getvalidTerm();
        dlgAdapter = new DialogItemAdapter(this, list,date_flag);
        listView = (ListView) view.findViewById(R.id.project_lv);
        listView.setAdapter(dlgAdapter);
        // An empty ColorDrawable removes the ListView's default press highlight.
        listView.setSelector(new ColorDrawable());
        bottomDialog.setContentView(view);
        // The view has layout params only after setContentView attaches it to the dialog, so this
        // must come after that call.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(params);
        bottomDialog.getWindow().setGravity(Gravity.TOP);
        bottomDialog.getWindow().setWindowAnimations(R.style.TopDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores both the index and the label. requestData later turns the label back into
                // an id through StringTools.getvalidTermId.
                date_flag = position;
                date.setText(dlgAdapter.getItem(position));
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Reads the "_data" column of the first row the resolver returns. When the query yields no
     * cursor, the URI's own path is used instead.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (null == cursor) {
            res = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex("_data");
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    @Override
    public void requestData() {
        // userId and validTerm are only wrapped in quote marks. The typed fields go through
        // JSONObject.quote, which also escapes them: typing He said "hi" becomes "He said \"hi\"".
        String userId = "\"" + SharePreUtil.getInstance(VisitorCreatActivity.this).getUserId("userId") + "\"";
        String name = JSONObject.quote(VisitorCreatActivity.this.name.getText().toString());
        String validTerm = "\"" + StringTools.getvalidTermId(date.getText().toString())+ "\"";
        String phone = JSONObject.quote(VisitorCreatActivity.this.phoneNum.getText().toString());
        String code = JSONObject.quote(VisitorCreatActivity.this.idCard.getText().toString());
        String purpose = JSONObject.quote(reason.getText().toString());
        // Only the first picked image is uploaded.
        String img_path = images.get(0).path;
        String[] path = new String[]{img_path};
        getInstance().show();
        // Sends visitorId "0". VisitorPartyInfoActivity posts to the same VISITORADD URL with a
        // real visitorId and no image.
        HttpRequestThread.callByimg("{\"userId\":" + userId + ",\"name\":" + name + ",\"visitorId\":\"0\",\"validTerm\":" + validTerm + ",\"phone\":" + phone + ",\"code\":" + code + ",\"purpose\":" + purpose + "}", HttpConfig.SERVERIP + HttpConfig.VISITORADD, path, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure posts CODE with an empty body, which updateView shows as the
                // network-error toast.
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread and handed to updateView as VCREAT.
                String result = response.body().string();
                JsonData jsonData = new JsonData(result, HttpConfig.Enum.VCREAT);
                EventBus.getDefault().post(jsonData);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports its result with ImagePicker.RESULT_CODE_ITEMS rather than RESULT_OK,
        // and only request 100 is handled.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                images = (ArrayList<ImageItem>)
                        data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    // Loads the first image into the photo view and sets img_pass so submit can go
                    // ahead.
                    Glide.with(this).load(images.get(0).path).into(photo);
                    img_pass = true;
                }
            }
        }
    }

}
