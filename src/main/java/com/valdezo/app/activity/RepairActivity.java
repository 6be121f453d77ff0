/*
 * Collects a repair request (a description, a phone number, a repair type and either picked photos
 * or one recorded video) and submits it to the server. Clicks on the photo grid open the image
 * picker, the preview screen or a photo/video choice dialog, and onActivityResult copies what
 * those screens return into selImageList or the video fields. The submit listener checks the form,
 * builds a JSON body and uploads it with the files. The OkHttp callback posts a JsonData event,
 * which updateView receives on the main thread. EventBus must be registered in init before
 * submitting, or the reply never reaches this screen.
 */
package com.valdezo.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.valdezo.app.view.CameraActivity;
import com.valdezo.app.view.MyRadioGroup;
import com.valdezo.app.view.StateButton;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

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

public class RepairActivity extends BaseActivity implements BaseInterface {
    private RecyclerView recy_view;

    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    private GrideViewAdapter adapter;  //适配器
    /**
     * Holds the last list returned by the picker or preview screen, and is passed back to
     * ImageGridActivity when the picker is reopened. Unlike selImageList, it is reassigned on each
     * result rather than cleared and refilled.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();

    private ImagePicker imagePicker;
    private EditText phone_num, note_tv;
    private StateButton submit;
    private MyRadioGroup radiogroup;
    /**
     * type stays empty until a radio button is checked, and submit refuses an empty type. video
     * holds the recorded video path and is empty when there is none; that emptiness chooses the
     * image upload over the video upload.
     */
    private String type = "", video = "";

    /**
     * Each picker branch in onActivityResult accepts data only under its matching request code:
     * SELECT for ImageGridActivity and PREVIEW for ImagePreviewDelActivity.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    /***************************** 视频相关 *******************************/

    private View inflate;
    private FrameLayout video_fl;
    private ImageView clean_video;
    private JCVideoPlayerStandard jzvdStd;

    /**
     * Receives every JsonData posted on the default EventBus, including events from other screens'
     * requests, so it acts only on REPAIR and CODE. The loading dialog is dismissed for every
     * event type, before the login check can return early.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData jsonData) throws JSONException {
        dissLoadingDlg();
        switch (jsonData.getType()) {
            case REPAIR:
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

    /**
     * A code of "0" means success: a toast is shown and the screen finishes. Any other code shows
     * the server's msg in a dialog that a tap outside cannot dismiss. A reply without a code or
     * msg key throws JSONException out through updateView.
     */
    private void showView(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.getString("code").equals("0")) {
            ToastUtil.showToast(this, "提交成功！");
            finish();
        } else {
            msgDlg = new MessageDlg(this, jsonObject.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        // init must run before setListen, because setListen attaches listeners to views and to the
        // adapter that init creates.
        init();
        setListen();
        setBack_iv(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops late replies from being delivered to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        // The check matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        video_fl = (FrameLayout) findViewById(R.id.video_fl);
        clean_video = (ImageView) findViewById(R.id.clean_video);
        jzvdStd = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        phone_num = (EditText) findViewById(R.id.phone_num);
        note_tv = (EditText) findViewById(R.id.note_tv);
        submit = (StateButton) findViewById(R.id.submit_bt);
        radiogroup = (MyRadioGroup) findViewById(R.id.radiogroup);

        recy_view = (RecyclerView) findViewById(R.id.list_rv);

        selImageList = new ArrayList<>();
        // The adapter shares selImageList, so the result handlers clear and refill this same list
        // instead of replacing it.
        adapter = new GrideViewAdapter(this, selImageList);
        recy_view.setLayoutManager(new GridLayoutManager(this, 3));
        recy_view.setHasFixedSize(true);
        recy_view.setAdapter(adapter);
        // Puts 5 px gaps between cells. The decoration assumes three columns, matching the span
        // count of the GridLayoutManager above.
        recy_view.addItemDecoration(new SpaceItemDecoration(5));

        // ImagePicker is a shared instance, so these settings apply to later picker use until
        // another screen changes them. The settings are multi-select up to 9, a rectangular 800 by
        // 800 crop frame and 1000 by 1000 output. RepairInfoActivity sets the limit to 3.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setMultiMode(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(9);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImags(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImags(selImageList);
                }
            }
        }

        // This switch runs separately from the picker branches above and checks only the result
        // code. Code 101 reads a path extra, used as the thumbnail, and a video extra, used as the
        // player source. It then shows the video frame and hides the photo grid, so only one kind
        // of attachment is shown at a time.
        switch (resultCode) {
            case 101:
                Log.i("CJT", "picture");
                String photo_path = data.getStringExtra("path");
                video = data.getStringExtra("video");
                video_fl.setVisibility(View.VISIBLE);
                jzvdStd.setUp(video, 0, "");
                jzvdStd.thumbImageView.setImageBitmap(BitmapFactory.decodeFile(photo_path));
                recy_view.setVisibility(View.GONE);
                break;
            case 102:
                Log.i("CJT", "video");
                data.getStringExtra("path");
                break;
            default:
                break;
        }

        // Result code 103 only shows a toast asking the user to check camera permission; nothing
        // else changes.
        if (resultCode == 103)
            Toast.makeText(this, "请检查相机权限~", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void setListen() {
        // Removing the video restores the grid and empties video. The next submit then uses the
        // image upload, and the last grid cell offers the photo/video dialog again.
        clean_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_fl.setVisibility(View.GONE);
                recy_view.setVisibility(View.VISIBLE);
                video = "";
            }
        });
        adapter.setOnItemClickListener(new GrideViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the last adapter position gets special handling; every other position opens
                // the preview screen at its own index.
                if (position == (adapter.getItemCount() - 1)) {
                    // With exactly six images, the last cell opens the preview instead of the
                    // picker. Otherwise, after the fast-click guard, three cases follow. No images
                    // and no video offer a choice between picking photos and recording a video.
                    // Existing images reopen the picker with them; for example, with two images
                    // picked, ImageGridActivity is started with those two. A video with no images
                    // does nothing.
                    if (null != images && null != images && images.size() == 6) {
                        Intent intentPreview = new Intent(RepairActivity.this, ImagePreviewDelActivity.class);
                        intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter.getImags());
                        intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                        intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                        startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                    } else {
                        // The click goes ahead only when OnclickUtils.isFastClick() returns true;
                        // a false result drops it.
                        if (!OnclickUtils.isFastClick()) return;
                        if (images.size() == 0 && video.equals("")) {
                            final Dialog dialog = new Dialog(RepairActivity.this, R.style.Translucent_NoTitle);
                            inflate = LayoutInflater.from(RepairActivity.this)
                                    .inflate(R.layout.dialog_takephoto, null);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setContentView(inflate);
                            dialog.show();
                            TextView photo = (TextView) inflate.findViewById(R.id.photo);
                            // This local TextView named video shadows the String field video
                            // inside this block, so the field is not touched here.
                            TextView video = (TextView) inflate.findViewById(R.id.video);

                            photo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(RepairActivity.this, ImageGridActivity.class);
                                    intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, images);
                                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                                    dialog.dismiss();
                                }
                            });
                            video.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(RepairActivity.this, CameraActivity.class);
                                    // Request code 100 is the same value as REQUEST_CODE_SELECT.
                                    // The camera's reply is picked up by the result-code switch in
                                    // onActivityResult, which does not look at the request code.
                                    startActivityForResult(intent, 100);
                                    dialog.dismiss();
                                }
                            });
                        } else if (images.size() > 0) {
                            Intent intent = new Intent(RepairActivity.this, ImageGridActivity.class);
                            intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, images);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                        }
                    }
                } else {
                    Intent intentPreview = new Intent(RepairActivity.this, ImagePreviewDelActivity.class);
                    intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter.getImags());
                    intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                    intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                    startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, each with its own toast:
                // description, phone present, phone format via isMobile, then repair type.
                if (note_tv.getText().length() == 0) {
                    ToastUtil.showToast(RepairActivity.this, "报修内容不能为空");
                    return;
                }
                if (phone_num.getText().length() == 0) {
                    ToastUtil.showToast(RepairActivity.this, "手机号不能为空");
                    return;
                }
                if (!isMobile(phone_num.getText().toString())) {
                    ToastUtil.showToast(RepairActivity.this, "手机号格式不对");
                    return;
                }
                if (type.equals("")) {
                    ToastUtil.showToast(RepairActivity.this, "请选择报修种类");
                    return;
                }

                // photoUrl holds the file paths to upload: the picked image paths if there are
                // any, else the single video path, else null. For example, two picked images give
                // a two-element array of their paths; no images plus a recorded video give
                // {video}.
                String[] photoUrl = null;
                if (selImageList.size() == 0) {
                    if (!video.equals(""))
                        photoUrl = new String[]{video};
                } else {
                    photoUrl = new String[selImageList.size()];
                    for (int index = 0; index < selImageList.size(); index++) {
                        photoUrl[index] = selImageList.get(index).path;
                    }
                }

                getInstance().show();
                // An empty video selects callByimg, otherwise callVideo; both get the same JSON
                // fields and the same endpoint. content goes through JSONObject.quote, so quotes
                // and newlines in the description cannot break the body. phone, type and userId
                // are put between plain quotes; by this point phone has passed isMobile and type
                // is "1", "2" or "3".
                if (video.equals(""))
                    HttpRequestThread.callByimg(new StringBuffer().append("{")
                            .append("\"userId\":").append(
                                    "\"" + SharePreUtil.getInstance(RepairActivity.this).getUserId("userId") + "\"")
                            .append(",\"phone\":").append(
                                    "\"" + phone_num.getText() + "\"")
                            .append(",\"content\":").append(
                                    JSONObject.quote(note_tv.getText().toString()))
                            .append(",\"type\":").append(
                                    "\"" + type + "\"")
                            .append("}").toString(), HttpConfig.SERVERIP + HttpConfig.POSTREPAIR,
                            photoUrl,
                            new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // A failure posts a CODE event, so updateView still runs
                                    // dissLoadingDlg and shows the network-failure toast.
                                    JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                                    EventBus.getDefault().post(jsonData);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The response body is read here as a string. Parsing it as
                                    // JSON is left to updateView, which runs on the main thread.
                                    JsonData jsonData = new JsonData(response.body().string(),
                                            HttpConfig.Enum.REPAIR);
                                    EventBus.getDefault().post(jsonData);
                                }
                            });
                else
                    HttpRequestThread.callVideo(new StringBuffer().append("{")
                            .append("\"userId\":").append(
                                    "\"" + SharePreUtil.getInstance(RepairActivity.this).getUserId("userId") + "\"")
                            .append(",\"phone\":").append(
                                    "\"" + phone_num.getText() + "\"")
                            .append(",\"content\":").append(
                                    JSONObject.quote(note_tv.getText().toString()))
                            .append(",\"type\":").append(
                                    "\"" + type + "\"")
                            .append("}").toString(), HttpConfig.SERVERIP + HttpConfig.POSTREPAIR,
                            photoUrl, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                                    EventBus.getDefault().post(jsonData);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    JsonData jsonData = new JsonData(response.body().string(),
                                            HttpConfig.Enum.REPAIR);
                                    EventBus.getDefault().post(jsonData);
                                }
                            });
            }
        });

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any other checked id leaves type at its previous value.
                switch (checkedId) {
                    case R.id.radiobutton1:
                        type = "1";
                        break;
                    case R.id.radiobutton2:
                        type = "2";
                        break;
                    case R.id.radiobutton3:
                        type = "3";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Nothing is loaded when the screen opens; the server is contacted only on submit.
     */
    @Override
    public void requestData() {
    }

    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example with space 5: position 4 is in column 1 (4 % 3) and gets left 5 and bottom
            // 5; position 3 is in column 0 and gets left 0. The 3 must match the grid's span
            // count.
            outRect.left = space;
            outRect.bottom = space;
            //每行第一个格子左边不留间距
            if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.left = 0;
            }
        }
    }

}
