/*
 * Collects a satisfaction rating, a free-text note and up to six picked photos for one repair
 * item, then uploads them together as a JSON string plus image paths. init registers with
 * EventBus, binds views and configures the image picker, and setListen then wires the photo grid,
 * the rating group and the submit button. The HTTP callbacks do not touch the UI: they wrap the
 * response or failure in a JsonData and post it, and updateView, running on the main thread, shows
 * a toast or dialog or closes the screen. Picker and preview results come back through
 * onActivityResult, which refills the shared selection list and refreshes the grid.
 */
package com.valdezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.baidu.aip.face.turnstile.activity.BaseInterface;
import com.baidu.aip.face.turnstile.bean.HttpConfig;
import com.baidu.aip.face.turnstile.bean.JsonData;
import com.baidu.aip.face.turnstile.http.HttpRequestThread;
import com.baidu.aip.face.turnstile.http.OkHttpUtil;
import com.baidu.aip.face.turnstile.utils.AGApplication;
import com.baidu.aip.face.turnstile.utils.SharePreUtil;
import com.baidu.aip.face.turnstile.view.MessageDlg;
import com.baidu.aip.face.turnstile.view.ToastUtil;
import com.hskj.jstx.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.valdezo.app.adapter.GrideViewAdapter;
import com.valdezo.app.util.GlideImageLoader;
import com.valdezo.app.util.OnclickUtils;
import com.valdezo.app.view.StateButton;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AppraiseActivity extends BaseActivity implements BaseInterface {
    /**
     * Request codes for startActivityForResult; onActivityResult accepts each only together with
     * its matching picker result code.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Last list returned by the picker or preview, null until the first result; its size decides
     * what a tap on the last grid cell opens.
     */
    private ArrayList<ImageItem> images = null;
    /**
     * The same instance is given to the adapter, so results refill it in place rather than
     * replacing it.
     */
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    private EditText note_tv;
    private StateButton submit;
    private RadioGroup radioGroup;
    /**
     * Rating code "1" to "4" set by the radio listener; empty means nothing chosen and blocks
     * submitting.
     */
    private String type="";
    private ImagePicker imagePicker;
    private GrideViewAdapter adapter;
    private RecyclerView recy_view;
    private String id="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise);
        // init must run first, because setListen dereferences adapter, radioGroup and submit,
        // which init assigns.
        init();
        setListen();
        setBack_iv(AppraiseActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in init, so the screen stops receiving JsonData once
        // destroyed.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void init() {
        // Registering before any request can be sent ensures the JsonData posted by the HTTP
        // callbacks has this subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        note_tv=this.findViewById(R.id.note_tv);
        submit=this.findViewById(R.id.submit);
        radioGroup=this.findViewById(R.id.appraise);
        recy_view=this.findViewById(R.id.list_rv);
        id=getIntent().getStringExtra("id");
        selImageList = new ArrayList<>();
        adapter = new GrideViewAdapter(this,selImageList);
        recy_view.setLayoutManager(new GridLayoutManager(this,3));
        recy_view.setHasFixedSize(true);
        recy_view.setAdapter(adapter);
        // Reuses the item decoration nested in RepairActivity, with argument 5.
        recy_view.addItemDecoration(new RepairActivity.SpaceItemDecoration(5));
        // getInstance hands back a shared picker instance, so these settings replace whatever
        // another screen configured.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setMultiMode(true);   //是否是多选模式
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(6);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    @Override
    public void setListen() {
        adapter.setOnItemClickListener(new GrideViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // If the last cell is tapped and the previous result held six images (the select
                // limit), it opens the preview like any other cell; otherwise the last cell
                // launches the picker.
                if (position == adapter.getItemCount() - 1) {
                    if (images != null && images.size() == 6) {
                        Intent intent = new Intent(AppraiseActivity.this, ImagePreviewDelActivity.class);
                        intent.putExtra("extra_image_items", adapter.getImags());
                        intent.putExtra("selected_image_position", position);
                        intent.putExtra("extra_from_items", true);
                        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                    } else {

                        // A false result drops the tap; only the picker launch is throttled, not
                        // the preview launches.
                        if (!OnclickUtils.isFastClick()) {
                            return;
                        }
                        Intent intent = new Intent(AppraiseActivity.this, ImageGridActivity.class);
                        // The previous selection is handed to the picker grid; on the first open
                        // this extra is null.
                        intent.putExtra("IMAGES", images);
                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                    }
                } else {
                    Intent intent = new Intent(AppraiseActivity.this, ImagePreviewDelActivity.class);
                    intent.putExtra("extra_image_items", adapter.getImags());
                    intent.putExtra("selected_image_position", position);
                    intent.putExtra("extra_from_items", true);
                    startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // All four children are dimmed first and the checked one is raised to full
                // opacity, so only one looks active. For example, checking radiobutton3 sets child
                // 2 to 1.0 and type to "3". This needs at least four children in the same order as
                // the ids.
                group.getChildAt(0).setAlpha(0.5f);
                group.getChildAt(1).setAlpha(0.5f);
                group.getChildAt(2).setAlpha(0.5f);
                group.getChildAt(3).setAlpha(0.5f);
                switch (checkedId) {
                    case R.id.radiobutton1://点击的是很满意
                        group.getChildAt(0).setAlpha(1.0f);
                        type = "1";
                        break;
                    case R.id.radiobutton2://点击的是基本满意
                        group.getChildAt(1).setAlpha(1.0f);
                        type = "2";
                        break;
                    case R.id.radiobutton3://点击的不满意
                        group.getChildAt(2).setAlpha(1.0f);
                        type = "3";
                        break;
                    case R.id.radiobutton4://点击的不解决
                        group.getChildAt(3).setAlpha(1.0f);
                        type = "4";
                        break;
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No throttling here, so each tap issues a separate request.
                requestData();
            }
        });
    }

    @Override
    public void requestData() {
        // Without a rating the user gets a toast and no request is made.
        if(type.equals("")){
            ToastUtil.showToast(AppraiseActivity.this, "请选择满意程度");
            return;
        }
        // Stays null when no photo is selected, so callByimg gets null rather than an empty array.
        String[] paths = null;
        if(selImageList.size() != 0) {
            paths = new String[selImageList.size()];
            for (int i = 0; i < selImageList.size(); i++) {
                paths[i] = selImageList.get(i).path;
            }
        }
        StringBuffer sb = new StringBuffer();
        // The JSON is built by hand: only content goes through JSONObject.quote, which adds the
        // quotes and escapes, so a note He said "ok" becomes "He said \"ok\"", while userId,
        // repairId and type are wrapped in bare quotes as they are.
        sb.append("{").append("\"userId\":").append("\""+ SharePreUtil.getInstance(AppraiseActivity.this).getUserId("userId")+"\"")
                .append(",\"repairId\":").append("\""+ id +"\"")
                .append(",\"content\":").append(JSONObject.quote(note_tv.getText().toString()))
                .append(",\"type\":").append("\""+ type +"\"}");
        HttpRequestThread.callByimg(sb.toString(), HttpConfig.SERVERIP+HttpConfig.REPAIREVALUATE, paths, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure posts an empty payload tagged CODE, which updateView reports as a
                // network error.
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the HTTP callback thread; the body is read here and posted as APPRAISE,
                // and EventBus delivers it on the main thread.
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.APPRAISE);
                EventBus.getDefault().post(jsonData);
            }
        });

    }

    /**
     * Receives any JsonData posted to the default bus while registered, so it switches on the type
     * tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData result) throws JSONException {
        switch (result.getType()){
            case APPRAISE ://提交评价返回
                // Stops here when checkLoginStatus returns false, checked against the
                // application's current activity.
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                showView(result.getJson().toString());
                break ;
            case CODE ://网络错误
                ToastUtil.showToast(AppraiseActivity.this,"网络请求失败");
                break ;
            default:
                break ;
        }
    }

    private void showView(String result) throws JSONException {
        JSONObject jsonObject=new JSONObject(result);
        // Code "0" shows a success toast and closes the screen; any other code shows the server's
        // msg in a dialog. A missing code or msg key throws JSONException out of updateView.
        if(jsonObject.getString("code").equals("0")){
            ToastUtil.showToast(AppraiseActivity.this,"提交成功！");
            finish();

        }else{
            // msgDlg is not declared in this class, so it comes from BaseActivity.
            msgDlg = new MessageDlg(AppraiseActivity.this, jsonObject.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code RESULT_CODE_ITEMS is read only with REQUEST_CODE_SELECT, and RESULT_CODE_BACK
        // only with REQUEST_CODE_PREVIEW.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // Replaces the previous result; a null extra leaves both images and the grid
                // unchanged.
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null){
                    // Clearing and refilling the list the adapter was created with, then calling
                    // setImags, refreshes the grid.
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImags(selImageList);
                }

            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // Preview can return a shorter list after deletions; copying it back keeps images,
                // selImageList and the grid in step, so the six-image check in the click listener
                // sees the current count.
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null){
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImags(selImageList);
                }
            }
        }

    }

}
