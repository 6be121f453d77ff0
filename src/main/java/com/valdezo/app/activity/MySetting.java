/*
 * Runs the user settings screen, which shows the cached name, phone, portrait and app version, and
 * lets the user change the nickname, password or portrait, check for an update, log out, or open
 * the download dialog and save its image. Each server request builds a JSON body by hand and hands
 * it to HttpRequestThread with an OkHttp Callback. The callback wraps the reply body in a JsonData
 * tagged with an enum type and posts it to EventBus. updateView receives it on the main thread and
 * dispatches to one of the showView methods. The images and name_change fields carry state from
 * the request to its reply handler. The update path runs from showView3 through a confirm dialog
 * and a background download to a signature check and the system installer.
 */
package com.valdezo.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.baidu.aip.face.turnstile.activity.BaseInterface;
import com.baidu.aip.face.turnstile.activity.PswChangeActivity;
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
import com.valdezo.app.util.GlideImageLoader;
import com.valdezo.app.view.StateButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseInterface through init, setListen and requestData; onCreate calls init before
 * setListen because the listeners are attached to views that init binds.
 */
public class MySetting extends BaseActivity implements BaseInterface, View.OnClickListener {


    private StateButton logon;
    private RelativeLayout change_name, change_psw, change_pic,version,about,qd_code;
    private TextView name;
    private TextView phone;
    private ImageView portrait;
    private ImagePicker imagePicker;
    /**
     * Stays null until the picker returns a result; onActivityResult sets it, and showView later
     * reads its first path to show the new portrait once the upload succeeds.
     */
    private ArrayList<ImageItem> images = null;
    private TextView version_tv;
    /**
     * Shared by both dialogs of the download entry; the long-press handler reassigns it to the
     * save dialog's layout.
     */
    private View inflate;
    /**
     * Holds the nickname from the last submit; showView2 applies it to the view and preferences
     * only when the server answers with code "0".
     */
    private String name_change="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        setBack_iv(this);
        init();
        setListen();
    }

    /**
     * Receives every JsonData posted on the default bus while this activity is registered, on the
     * main thread, so the show methods may touch views directly. The type says which request the
     * body answers; CODE is posted by every failure callback with an empty body.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData response) throws JSONException {
        switch (response.getType()) {
            case MYSETTING:  //更换头像
                // When the check returns false the reply is dropped unparsed and nothing on screen
                // changes.
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {//token失效
                    return;
                }
                showView(response.getJson().toString());
                break;
            case MYSETTING1: //修改昵称
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {//token失效
                    return;
                }
                showView2(response.getJson().toString());
                break;
            case MYSETTING2: //检查更新
                // showView3 declares Exception, so a malformed reply or a failed version lookup is
                // only printed here.
                try {
                    if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {//token失效
                        return;
                    }
                    showView3(response.getJson().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // The logout reply is handled without the login-status check the other replies go
            // through.
            case MYSETTING3: //退出登录
                showView4(response.getJson().toString());

                break;
            case CODE:
                ToastUtil.showToast(this, HttpConfig.NETEEROR);
                break;
        }
    }

    /**
     * Acts only on code "0": it clears the stored preferences and opens the login screen with
     * NEW_TASK and CLEAR_TASK, which removes this activity and the rest of the task so Back cannot
     * return here.
     */
    private void showView4(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // getString throws JSONException when "code" is absent, and updateView passes it up to its
        // caller.
        String code = jsonObject.getString("code");
        if (code.equals("0")) {
            SharePreUtil.getInstance(MySetting.this).clear();
            Intent intent = new Intent();
            intent.setClass(MySetting.this, LoginActivitNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }


    /**
     * Offers the update only when the server's versionCode is strictly greater than the installed
     * one. For example, installed 12 and server "13" opens the dialog, while "12" shows the
     * up-to-date toast. Integer.valueOf throws NumberFormatException for non-numeric text, and
     * updateView catches it.
     */
    private void showView3(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        JSONObject data = jsonObject.getJSONObject("data");
        String versionCode = data.getString("versionCode");//最新版本
        String url = data.getString("url");
        String content = data.getString("content");
        String version = data.getString("version");
        if (getVersionCode() < Integer.valueOf(versionCode)) {
            showDialogUpdate(content,version,url);
        } else {
            Toast.makeText(MySetting.this, "当前已经是最新的版本", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The positive button passes the download URL on to loadNewVersionProgress; the negative
     * button has a null listener, so it only closes the dialog.
     */
    private void showDialogUpdate(String content, String version, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本").setIcon(R.mipmap.logo).setMessage("最新版本:"+ version+ "\n" + "更新内容：\n"+content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadNewVersionProgress(url);
            }
        }).setNegativeButton("取消", null);
        builder.create().show();
    }
    /**
     * Shows a horizontal progress dialog counted in whole megabytes, which an outside touch cannot
     * dismiss. The download runs on a new Thread because Android does not allow network access on
     * the main thread.
     */
    private void loadNewVersionProgress(final String url){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressNumberFormat("%1d Mb/%2d Mb");
        progressDialog.show();
        new Thread(){
            @Override
            public void run() {
                try {
                    // getFileFromServer returns null when external storage is not mounted, and
                    // isSignedLikeThisApp returns false for null, so that case also ends in the
                    // failure toast.
                    File file = getFileFromServer(url, progressDialog);
                    // A file with another package name or other signatures is deleted and the
                    // thrown IOException jumps to the catch, so installApk is reached only for a
                    // matching package.
                    if (!isSignedLikeThisApp(file)) {
                        if (file != null) {
                            file.delete();
                        }
                        throw new IOException("package signature does not match");
                    }
                    sleep(500);
                    installApk(MySetting.this, file);
                    //取消下载对话框显示
                    progressDialog.dismiss();
                }catch (Exception e){
                    progressDialog.dismiss();
                    ToastUtil.showToast(MySetting.this,"下载新版本失败");
                    e.printStackTrace();
                }
            }
        }.start();

    }
    /**
     * Returns true only when the archive parses, declares this app's package name and carries a
     * signature array equal to the installed one, element by element and in the same order. A
     * lookup failure for the installed package also yields false.
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Static, so it needs only a Context and the file. From API 24 a file URI inside an intent
     * throws FileUriExposedException, so the file is wrapped in a content URI from FileProvider
     * under an authority that must match the manifest, and the read-grant flag lets the installer
     * open it. Older versions get a plain file URI and NEW_TASK.
     */
    public static void installApk(Context ctx, File file) {
        Intent intent= new Intent(Intent.ACTION_VIEW);
        if(Build.VERSION.SDK_INT>=24) {//判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(ctx, "com.hskj.jstx.fileprovider", file);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            ctx.startActivity(intent);
        }else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }
    /**
     * Returns null when external storage is not mounted. The dialog maximum is the Content-Length
     * in whole megabytes by integer division: 15,728,640 bytes gives 15, and an unknown length of
     * -1 gives 0.
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception{
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            URL url = new URL(path);
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength()/1024/1024);
            InputStream is = conn.getInputStream();
            long currentTimeMillis = System.currentTimeMillis();
            // Written to the app's own downloads directory under a fixed name, so FileOutputStream
            // truncates any earlier download.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"看家虎.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len ;
            int total=0;
            // Progress is also counted in whole megabytes and stays 0 up to 1 MiB. At 3,200,000
            // bytes, 3,200,000/1024 is 3125, and 3125/1024 is 3.
            while((len =bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+= len;
                //获取当前下载量
                if(total>1024*1024){
                    pd.setProgress((total/1024)/1024);
                }else{
                    pd.setProgress(0);
                }
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }else{
            return null;
        }

    }


    /**
     * A non-zero code shows the server's msg in the inherited msgDlg. Code "0" writes name_change
     * to the label and to "userName", which init reads the next time the screen opens.
     */
    private void showView2(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String code = jsonObject.getString("code");
        if (!code.equals("0")) {
            msgDlg = new MessageDlg(this, jsonObject.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        } else {
            name.setText(name_change);  //成功
            SharePreUtil.getInstance(MySetting.this).put("userName", name_change);
        }
    }

    /**
     * On success it shows the locally picked file rather than the server copy, and it stores the
     * server's data.img under "portrait" so that init loads that URL the next time the screen
     * opens.
     */
    private void showView(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        String code = jsonObject.getString("code");
        if (!code.equals("0")) {
            msgDlg = new MessageDlg(this, jsonObject.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        } else {
            // images was set in onActivityResult before the upload whose reply this is.
            Glide.with(this)
                    .load(images.get(0).path)
                    .into(portrait);    //成功
            JSONObject data = jsonObject.getJSONObject("data");
            String img = data.getString("img");
            SharePreUtil.getInstance(MySetting.this).put("portrait", img);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init; without it the bus would keep a reference to the
        // destroyed activity and go on delivering replies to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        // Registration comes first, so replies to any request started from this screen reach
        // updateView.
        EventBus.getDefault().register(this);
        phone = findViewById(R.id.phone);
        logon = findViewById(R.id.logon);
        portrait = findViewById(R.id.portrait);
        name = findViewById(R.id.name);
        change_name = findViewById(R.id.change_name);
        change_psw = findViewById(R.id.change_psw);
        change_pic = findViewById(R.id.change_pic);
        //修改版本号相关
        version = findViewById(R.id.version);
        about = findViewById(R.id.about);
        version_tv = findViewById(R.id.version_tv);
        qd_code = findViewById(R.id.qd_code);

        // Name, phone and portrait URL come from the values cached at login or by earlier changes
        // on this screen.
        String picture = SharePreUtil.getInstance(MySetting.this).get("portrait");
        name.setText(SharePreUtil.getInstance(MySetting.this).get("userName"));
        phone.setText(SharePreUtil.getInstance(MySetting.this).get("phone"));

        // getVersionName declares Exception; a failure only leaves the version label unset.
        try {
            version_tv.setText("当前版本V"+getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When a portrait URL is cached, it is loaded with the avatar drawable as the fallback on
        // error; otherwise the layout's own image stays.
        if (!picture.equals("")) {
            Glide.with(this)
                    .load(picture)
                    .error(R.drawable.avatar)
                    .into(portrait);
        }

        // ImagePicker is a single shared instance, so these settings also apply to any later use
        // of the picker. Single mode with cropping: an 800 by 800 frame saved as 1000 by 1000.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.RECTANGLE); //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    @Override
    public void setListen() {
        // Logout asks for confirmation first. It then sends the request and clears local state at
        // once, without waiting for the reply.
        logon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(MySetting.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("确定退出?")
                        .setCancelText("取消")
                        .setConfirmText("确认")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                // sendLogon reads the userId while building its body, before
                                // clear() runs on the next line; reversing these two calls would
                                // send the id after the preferences are gone.
                                sendLogon();
                                SharePreUtil.getInstance(MySetting.this).clear();
                                AGApplication.the().getmAgoraAPI().logout();
                                Intent intent = new Intent();
                                intent.setClass(MySetting.this, LoginActivitNew.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }
                        })
                        .show();
            }
        });
        // Opens the download dialog; a long press on its image opens a second dialog whose save
        // action writes that image to the gallery.
        qd_code.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Dialog dialog_bind = new Dialog(MySetting.this, R.style.MyTranslucent);
                inflate = LayoutInflater.from(MySetting.this).inflate(R.layout.dialog_download, null);
                ImageView erweima = (ImageView) inflate.findViewById(R.id.erweima);
                erweima.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Dialog dialog_bind = new Dialog(MySetting.this, R.style.Translucent_NoTitle);
                        inflate = LayoutInflater.from(MySetting.this).inflate(R.layout.dialog_savephoto, null);
                        dialog_bind.setCanceledOnTouchOutside(true);
                        dialog_bind.setContentView(inflate);
                        dialog_bind.show();
                        TextView save_photo =  inflate.findViewById(R.id.save_photo);
                        save_photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // Asks for both storage permissions only when write access is not
                                // yet granted, with request code 1. The save attempt below runs
                                // right away, without waiting for the answer.
                                String[] PERMISSIONS_STORAGE = {
                                        "android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE" };
                                if (ContextCompat.checkSelfPermission(MySetting.this,
                                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MySetting.this,PERMISSIONS_STORAGE,1);
                                }
                                // SavePhoto reports write failures as ParseException; the error
                                // toast shows its message and the save dialog stays open.
                                SavePhoto savePhoto = null;
                                try {
                                    savePhoto = new SavePhoto(MySetting.this);
                                    String filepath = savePhoto.SaveBitmapFromView(erweima);
                                    ToastUtil.showToast(MySetting.this, "保存成功:" + filepath);
                                    dialog_bind.dismiss();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(MySetting.this, "保存失败，错误："+e.getMessage());
                                }

                            }
                        });
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                dialog_bind.setCanceledOnTouchOutside(true);
                dialog_bind.setContentView(inflate);
                dialog_bind.show();
            }
        });
        change_name.setOnClickListener(this);
        change_psw.setOnClickListener(this);
        change_pic.setOnClickListener(this);
        version.setOnClickListener(this);
        about.setOnClickListener(this);

    }

    /**
     * Sends {"userId":"<id>"}; a reply is tagged MYSETTING3 and reaches showView4, and a failure
     * posts CODE.
     */
    private void sendLogon() {
        StringBuffer JsonStr = new StringBuffer();
        JsonStr.append("{");
        JsonStr.append("\"userId\":");
        JsonStr.append("\"" + SharePreUtil.getInstance(MySetting.this).getUserId("userId") + "\"");
        JsonStr.append("}");
        String url = HttpConfig.SERVERIP + HttpConfig.LOGOUT;
        HttpRequestThread.call(JsonStr.toString(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData response = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(response);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on OkHttp's callback thread; the MAIN thread mode
                // of updateView moves the handling onto the UI thread.
                JsonData r = new JsonData(response.body().string(), HttpConfig.Enum.MYSETTING3);
                EventBus.getDefault().post(r);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the cases that start another activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.change_name:  //修改昵称
                // The nickname dialog opens prefilled with the current name.
                final Dialog dialog_bind1 = new Dialog(this, R.style.Translucent_NoTitle);
                View nameView = LayoutInflater.from(this).inflate(R.layout.dialog_change_name, null);
                ImageView cancel = nameView.findViewById(R.id.cancel);
                final EditText userName = nameView.findViewById(R.id.userName);
                StateButton submit_bt = nameView.findViewById(R.id.submit_bt);
                userName.setText(name.getText());
                dialog_bind1.setCanceledOnTouchOutside(true);
                dialog_bind1.setContentView(nameView);
                dialog_bind1.show();
                submit_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty entry shows a toast and keeps the dialog open; an unchanged
                        // name returns silently, with no request and the dialog still open.
                        if (userName.getText().length() == 0) {
                            ToastUtil.showToast(MySetting.this, "昵称不能为空");
                            return;
                        } else if (userName.getText().toString().equals(name.getText().toString())) {
                            return;
                        }
                        // Stored before the request so showView2 can apply it when the reply
                        // arrives; if a second submit follows, the later name wins.
                        name_change = userName.getText().toString();
                        dialog_bind1.dismiss();
                        StringBuffer JsonStr = new StringBuffer();
                        JsonStr.append("{");
                        JsonStr.append("\"userId\":");
                        String quota = "\"";
                        JsonStr.append(quota + SharePreUtil.getInstance(MySetting.this).getUserId("userId") + quota);
                        JsonStr.append(",");
                        // The body becomes, for example, {"userId":"42","nickName":"Ann"}; the
                        // reply is tagged MYSETTING1.
                        JsonStr.append("\"nickName\":");
                        // quoted and escaped as a JSON string
                        JsonStr.append(JSONObject.quote(userName.getText().toString()));
                        JsonStr.append("}");
                        String url = HttpConfig.SERVERIP + HttpConfig.UPDATENICKNAME;
                        HttpRequestThread.call(JsonStr.toString(), url, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                JsonData response = new JsonData("", HttpConfig.Enum.CODE);
                                EventBus.getDefault().post(response);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                JsonData r = new JsonData(response.body().string(), HttpConfig.Enum.MYSETTING1);
                                EventBus.getDefault().post(r);
                            }
                        });
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_bind1.dismiss();
                    }
                });
                break;
            case R.id.change_psw:  //修改密码
                // A stored "changePassword" of "1" sends the user to the first-change screen
                // instead of the normal password screen.
                if(SharePreUtil.getInstance(MySetting.this).get("changePassword").equals("1"))
                {
                    intent.setClass(this,FristPswChangeActivity.class);
                    startActivity(intent);
                }
                else
                {
                    intent.setClass(this,PswChangeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.change_pic:       //修改头像

                Intent pickerIntent = new Intent(this, ImageGridActivity.class);
                // Passing the last pick lets the picker show it as already selected; request code
                // 100 is matched in onActivityResult.
                pickerIntent.putExtra(ImageGridActivity.EXTRAS_IMAGES, images);
                startActivityForResult(pickerIntent, 100);
                break;
            case R.id.version:      //检查版本更新
                try {
                    checkVersion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.about:        //关于看家虎
                intent.setClass(this, AboutKJHActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * Sends the installed version code as a quoted string, for example
     * {"userId":"42","versionCode":"12","type":"2"}; the reply is tagged MYSETTING2 and reaches
     * showView3.
     */
    private void checkVersion() throws Exception {
        StringBuffer JsonStr = new StringBuffer();
        JsonStr.append("{");
        JsonStr.append("\"userId\":");
        String quota = "\"";
        JsonStr.append(quota + SharePreUtil.getInstance(MySetting.this).getUserId("userId") + quota);
        JsonStr.append(",");
        JsonStr.append("\"versionCode\":");
        JsonStr.append(quota+getVersionCode()+quota);
        JsonStr.append(",");
        JsonStr.append("\"type\":");
        JsonStr.append(quota+"2"+quota);
        JsonStr.append("}");
        String url = HttpConfig.SERVERIP + HttpConfig.VERSIONCHECK;
        HttpRequestThread.call(JsonStr.toString(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData response = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(response);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData r = new JsonData(response.body().string(), HttpConfig.Enum.MYSETTING2);
                EventBus.getDefault().post(r);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's RESULT_CODE_ITEMS with request code 100 and non-null data;
        // single mode means the first item is the one picked.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (null != images) {
                    requestForImg(images.get(0).path);
                }
            }
        }
    }

    @Override
    public void requestData() {
    }

    /**
     * callByimg sends the userId JSON together with the file path array; a reply is tagged
     * MYSETTING and reaches showView, and a failure posts CODE.
     */
    private void requestForImg(String path) {
        String[] paths = {path};
        StringBuffer JsonStr = new StringBuffer();
        JsonStr.append("{");
        JsonStr.append("\"userId\":");
        String quota = "\"";
        JsonStr.append(quota + SharePreUtil.getInstance(MySetting.this).getUserId("userId") + quota);
        JsonStr.append("}");

        String url = HttpConfig.SERVERIP + HttpConfig.UPDATEPORTRAIT;
        HttpRequestThread.callByimg(JsonStr.toString(), url, paths, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData response = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(response);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData r = new JsonData(response.body().string(), HttpConfig.Enum.MYSETTING);

                EventBus.getDefault().post(r);
            }
        });

    }
    /**
     * Flags of 0 ask only for the basic package info. A NameNotFoundException for the app's own
     * package is passed up as Exception.
     */
    private String getVersionName() throws Exception{
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        Log.e("TAG","版本号"+packInfo.versionCode);
        Log.e("TAG","版本名"+packInfo.versionName);
        return packInfo.versionName;
    }
    /**
     * Returns the integer versionCode that checkVersion sends and showView3 compares with the
     * server's value.
     */
    private int getVersionCode() throws Exception{
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        Log.e("TAG","版本号"+packInfo.versionCode);
        Log.e("TAG","版本名"+packInfo.versionName);
        return packInfo.versionCode;
    }

    /**
     * Inner class: renders a view into a bitmap, halves it, writes it as a JPEG under DCIM and
     * adds it to the media store.
     */
    public class SavePhoto {
        Context context;

        public SavePhoto(Context context) {
            this.context = context;
        }

        /**
         * Uses the view's laid-out size; Bitmap.createBitmap throws IllegalArgumentException if
         * either side is 0, and that exception is not a ParseException.
         */
        public  String SaveBitmapFromView(View view) throws ParseException {
            int w = view.getWidth();
            int h = view.getHeight();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            view.layout(0, 0, w, h);
            view.draw(c);
            Matrix matrix = new Matrix();
            // Scales both axes by half with filtering, so a 400 by 300 view becomes a 200 by 150
            // image.
            matrix.postScale(0.5f, 0.5f);
            Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // The file name is the bitmap's toString plus ".JPEG".
            return saveBitmap(bitmap, bitmap.toString() + ".JPEG");
        }

        /**
         * The directory depends on Build.BRAND, Camera under DCIM for one brand and DCIM itself
         * otherwise. An existing file of the same name is deleted first. Both IO exceptions are
         * rethrown as ParseException at offset 0, so callers catch a single type.
         */
        public String saveBitmap(Bitmap bitmap, String bitName) throws ParseException {
            String fileName;
            File file;
            if (Build.BRAND.equals("Xiaomi")) {
                fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + bitName;

            } else {
                Log.v("qwe", "002");
                fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + bitName;
            }
            file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // JPEG at quality 90; the stream is closed and the file copied into the media
                // store only when compress reports success.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                    fos.flush();
                    fos.close();
                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            file.getAbsolutePath(), bitName, null);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new ParseException(e.toString(), 0);
            } catch (IOException e) {
                e.printStackTrace();
                throw new ParseException(e.toString(), 0);
            }
            // An IO error ends above, in the caller's failure toast. Otherwise the scan broadcast
            // is sent and the path returned.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
            return fileName;
        }

    }
}
