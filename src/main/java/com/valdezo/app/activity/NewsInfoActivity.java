/*
 * Shows one article, fetched by the id passed in the launching intent, as HTML in a WebView,
 * together with a read count, like and bookmark toggles, a comment list, a comment entry sheet and
 * a share action. Each request goes out through HttpRequestThread with a hand-built JSON body. Its
 * callback posts a JsonData tagged with an enum type to EventBus, or CODE on an IO failure.
 * updateView receives these on the main thread and passes each body to the matching showView
 * method. onResume starts the chain with the details request. That reply loads the page and, for a
 * logged-in user, requests the comment list, whose reply fills the counters and the list. The
 * WebView's chrome client also takes over the window for full-screen video and restores it
 * afterwards.
 */
package com.valdezo.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.valdezo.app.adapter.PinglunListAdapter;
import com.valdezo.app.bean.PinglunBean;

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
 * Registered with EventBus from init until onDestroy. The HTTP callbacks run off the main thread,
 * so they only post events, and all view updates happen in updateView.
 */
public class NewsInfoActivity extends BaseActivity implements BaseInterface {
    private WebView webView;
    /**
     * Receives the article's data.title string from the details reply, which is then wrapped as
     * the body of the page loaded into the WebView.
     */
    private String html_info = "";

    //大&小视频view
    private View mCustomView;
    //大&小视频回调
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    //大&小视频原来的方向
    private int mOriginalOrientation;
    //大&小视频原来的状态
    private int mOriginalSystemUiVisibility;



    /**
     * Article id, read from the "id" extra and sent in every request body; requestDataByIsLook
     * makes no call while it is empty.
     */
    private String id = "";
    private String title = "";
    /**
     * Value of the "flag" extra; onResume sends the extra click request only when it is "3" or
     * "4".
     */
    private String msg_type = "";
    private TextView web_title;

    private TextView read;
    private TextView zan_tv;
    private LikeButton zan_lb,book_lb;
    private ListView listView;
    private Button add_pj;
    private ImageView share;

    private PinglunListAdapter pinglunListAdapter;
    /**
     * Replaced with a fresh list on each comment-list reply, so each reply shows only its own
     * comments.
     */
    private List<PinglunBean> beanList = new ArrayList<>();
    private Dialog bottomDialog;

    private LinearLayout pinglun_ll;
    private RelativeLayout add_pinglun;

    /**
     * Like count shown as "赞N", set from praiseNumber and then moved by one on each local toggle
     * without waiting for the server. For example, praiseNumber "5" followed by a like gives 6 and
     * sends state "1".
     */
    private int likeCount = 0;

    /**
     * The share fields are cleared at the start of showView and filled at its end from the details
     * reply. showShare reads whatever they hold when tapped, so before the first reply they are
     * null.
     */
    private String shareTitle ;
    private String shareContent;
    private String shareUrl;
    private String shareImg;

    /**
     * Opens the share sheet with the four share fields; the same shareUrl serves as both the title
     * link and the shared link.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(shareTitle);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(shareContent);
        // 分享图片的网络地址
        oks.setImageUrl(shareImg);
        oks.setUrl(shareUrl);
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * The layout must be set before init looks up views, and setListen needs the views that init
     * found, so this order matters. Data is loaded in onResume, not here.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsinfo);

        init();
        setListen();

        setBack_iv(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Applies only when the screen was opened with a non-null "push" extra. Back then launches
        // the home screen in a new task that clears the current one, leaving the home screen as
        // the only activity in that task. The key is still passed on to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                getIntent().getStringExtra("push") != null) {

            Intent intent = new Intent();
            intent.setClass(this, HomeActivityNew.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setListen() {
        // Each listener below maps a tap to one request; the replies come back through updateView.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   showShare();
            }
        });
        add_pj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        // The count and label change at once on the tap. The reply handled in showView4 does not
        // touch the count, and a failed request only leads to the CODE toast.
        zan_lb.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                thumbUp("1");
                likeCount = likeCount + 1;
                zan_tv.setText("赞"+likeCount);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                thumbUp("0");
                likeCount = likeCount -1;
                zan_tv.setText("赞"+likeCount);
            }
        });

        // The bookmark toggle sends state "1" when set and "0" when cleared; no local counter
        // follows it.
        book_lb.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                articleCollection("1");
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                articleCollection("0");
            }
        });
    }

    /**
     * Runs on the main thread for every JsonData posted while this activity is registered. Each
     * data case first calls OkHttpUtil.checkLoginStatus with the current activity and drops the
     * event when it returns false. Types without a case, such as NEWSINFO1 from
     * requestDataByIsLook, pass through the switch with no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData event) throws JSONException
    {
        switch (event.getType())
        {
            case NEWSINFO://文章详情
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                showView(event.getJson().toString());
                break;
            case NEWSINFO2:
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                showView2(event.getJson().toString());
                break;
            case NEWSINFO3:
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                showView3(event.getJson().toString());
                break;
            case NEWSINFO4:
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                showView4(event.getJson().toString());
                return;
            case NEWSINFO5:
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                showView5(event.getJson().toString());
                return;
            case CODE:
                // Every request's onFailure posts CODE with an empty body, so this one toast
                // covers all of them.
                ToastUtil.showToast(this,"网络请求失败");
                break;
        }
    }

    /**
     * Reply to articleCollection (NEWSINFO5). It parses the body and reads code, and a missing
     * code throws JSONException.
     */
    private void showView5(String event) throws  JSONException{
        JSONObject jsonObject = new JSONObject(event);
        String code = jsonObject.getString("code");
        if(code.equals("0")) {
        }else {
        }
    }

    /**
     * Reply to thumbUp (NEWSINFO4), parsed the same way as showView5.
     */
    private void showView4(String event) throws  JSONException{
        JSONObject jsonObject = new JSONObject(event);
        String code = jsonObject.getString("code");
        if(code.equals("0")) {
        }else {
        }
    }

    /**
     * Handles the comment-list reply, which also carries the article counters: data.readNumber,
     * isPraise, praiseNumber, isCollection and the list array. Code "0" updates the counters and
     * rebuilds the list. Any other code shows the top-level msg in a dialog.
     */
    private void showView3(String event) throws  JSONException{
        likeCount = 0;
        JSONObject jsonObject = new JSONObject(event);
        String code = jsonObject.getString("code");
        beanList = new ArrayList<>();
        if(code.equals("0")) {
            String s = jsonObject.getJSONObject("data").getString("readNumber");
            read.setText("阅读量"+s);

            // Only the exact string "1" counts as liked; any other value clears the button.
            if(jsonObject.getJSONObject("data").getString("isPraise").equals("1")){
                zan_lb.setLiked(true);
            }else {
                zan_lb.setLiked(false);
            }
            String praiseNumber = jsonObject.getJSONObject("data").getString("praiseNumber");
            // A non-numeric praiseNumber makes parseInt throw NumberFormatException, which is not
            // a JSONException.
            likeCount = Integer.parseInt(praiseNumber);
            zan_tv.setText("赞"+praiseNumber);

            if(jsonObject.getJSONObject("data").getString("isCollection").equals("1")){
                book_lb.setLiked(true);
            }else {
                book_lb.setLiked(false);
            }

            JSONArray jsonArray =  jsonObject.getJSONObject("data").getJSONArray("list");
            // Each entry maps userId, content, date, portrait and userName onto a PinglunBean. A
            // missing key throws and stops the loop before the adapter is set.
            for(int i = 0;i<jsonArray.length();i++){
                PinglunBean bean = new PinglunBean();
                bean.setId(jsonArray.getJSONObject(i).getString("userId"));
                bean.setContent(jsonArray.getJSONObject(i).getString("content"));
                bean.setDate(jsonArray.getJSONObject(i).getString("date"));
                bean.setImg(jsonArray.getJSONObject(i).getString("portrait"));
                bean.setName(jsonArray.getJSONObject(i).getString("userName"));
                beanList.add(bean);
            }

            pinglunListAdapter = new PinglunListAdapter(this,beanList);
            if(pinglunListAdapter==null){
                // 没有适配器则返回
                return;
            }
            // The list's height is fixed to the sum of every row's measured height plus the
            // dividers between rows. For example, three rows of 120 px with a 2 px divider give
            // 360 + 2 × 2 = 364 px. With no rows the sum is 0 and the divider term becomes minus
            // one divider height.
            int totalHeight = 0;
            for (int i = 0; i < pinglunListAdapter.getCount(); i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = pinglunListAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);
                // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();
                // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (pinglunListAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            listView.setLayoutParams(params);

            // An empty ColorDrawable replaces the selector, so tapped rows show no highlight.
            listView.setSelector(new ColorDrawable());

            listView.setAdapter(pinglunListAdapter);
        }else {
            // Touches outside the dialog do not close it.
            msgDlg = new MessageDlg(this,jsonObject.getString("msg"),1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }

    }

    /**
     * Reply to postArticleComment. On code "0" it shows a toast and requests the comment list
     * again, so the new comment appears once the NEWSINFO3 reply arrives.
     */
    private void showView2(String event) throws  JSONException{
        JSONObject jsonObject = new JSONObject(event);

        String code = jsonObject.getString("code");
        if(code.equals("0")) {

            ToastUtil.showToast(this,"评论成功");

            articleCommentList();

        }else {
            msgDlg = new MessageDlg(this,jsonObject.getString("msg"),1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }
    }
    //解析
    @SuppressLint("JavascriptInterface")
    private void showView(String event) throws  JSONException{
        // The share fields and page body are reset first. A reply that throws partway therefore
        // leaves them empty instead of holding values from an earlier article.
        shareTitle = "";
        shareContent = "";
        shareUrl = "";
        shareImg = "";
        html_info  = "";
        JSONObject jsonObject = new JSONObject(event);
        html_info = jsonObject.getJSONObject("data").getString("title");

        final String mimeType = "text/html";
        final String encoding = "utf-8";

        // The style caps images at the page width and at 300 px high. data.title is inserted as
        // raw HTML, without escaping.
        String html = "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width\">\n" +
                "<style>img{ max-width:100%;height:auto!important;max-height:300px!important}</style>\n" +//限制图片大小
                "<head>" +
                html_info +
                "</html>";
        // A null base URL makes the page load as about:blank, so relative links in the HTML do not
        // resolve against a server.
        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 仅在只暴露 @JavascriptInterface 方法的系统版本上注册
            webView.addJavascriptInterface(this, "android");//添加js监听 这样html就能调用客户端
        }
        // Installs a new chrome client and the class's webViewClient on every details reply,
        // replacing the plain WebViewClient set in setUpWebViewDefaults.
        setChromeClient();
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // A stored userId of "0" marks a guest. No comment list is requested for a guest, so the
        // counters and comments stay at their initial state.
        if(!SharePreUtil.getInstance(this).getUserId("userId").equals("0")) {
            articleCommentList();
        }

        // The share fields are read after the page load has started. A missing key throws here and
        // leaves the remaining share fields empty.
        shareTitle =jsonObject.getJSONObject("data").getString("shareTitle");
        shareContent =jsonObject.getJSONObject("data").getString("shareContent");
        shareUrl =jsonObject.getJSONObject("data").getString("shareUrl");
        shareImg =jsonObject.getJSONObject("data").getString("shareImg");




    }

    @Override
    public void init() {
        // The guard avoids the exception EventBus throws when the same subscriber is registered
        // twice.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        // Absent extras are read as null.
        msg_type = getIntent().getStringExtra("flag");
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        add_pinglun = (RelativeLayout) findViewById(R.id.add_pinglun);
        pinglun_ll = (LinearLayout) findViewById(R.id.pinglun_ll);
        share = (ImageView) findViewById(R.id.share);
        read = (TextView) findViewById(R.id.readNumber);
        zan_tv = (TextView) findViewById(R.id.zan_tv);
        zan_lb = (LikeButton) findViewById(R.id.zan_lb);
        book_lb = (LikeButton) findViewById(R.id.book_lb);
        add_pj = (Button) findViewById(R.id.add_pj_bt);

        web_title = (TextView) findViewById(R.id.title_tv);
        web_title.setText(title);
        webView = (WebView)findViewById(R.id.webview);

        setUpWebViewDefaults(webView);
        setChromeClient();
        // Guests, whose stored userId is "0", get no comment entry bar.
        if(SharePreUtil.getInstance(this).getUserId("userId").equals("0")) {
            add_pinglun.setVisibility(View.GONE);
        }else {
            add_pinglun.setVisibility(View.VISIBLE);
        }
        listView = (ListView)findViewById(R.id.listview);
        // Starts with an empty adapter, so the height pass below runs over zero rows before any
        // data arrives.
        beanList = new ArrayList<>();
        pinglunListAdapter = new PinglunListAdapter(this,beanList);
        if(pinglunListAdapter==null){
            // 没有适配器则返回
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < pinglunListAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = pinglunListAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
            // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (pinglunListAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        listView.setLayoutParams(params);

        listView.setSelector(new ColorDrawable());

        listView.setAdapter(pinglunListAdapter);

    }

    /** Fullscreen video, with webChromeClient's alerts, title and progress. */
    void setChromeClient() {
        // Wraps the webChromeClient field. Alerts, title and progress are forwarded to it, while
        // the video poster and full-screen video are handled here.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return webChromeClient.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                webChromeClient.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webChromeClient.onProgressChanged(view, newProgress);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // The app icon serves as the poster drawn before an HTML5 video starts playing.
                Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
                return bitmap;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                //如果已有视图，则先隐藏它并返回
                if (mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                mCustomView = view;
                // Saves the window's UI flags and requested orientation so that onHideCustomView
                // can restore both.
                mOriginalSystemUiVisibility = getWindow().getDecorView()
                        .getSystemUiVisibility();
                mOriginalOrientation = getRequestedOrientation();
                mCustomViewCallback = callback;
                ((FrameLayout) getWindow().getDecorView()).addView(
                        mCustomView, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                // Hides the status and navigation bars in immersive mode so the video fills the
                // screen.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // 程序横屏
            }

            @Override
            public void onHideCustomView() {
                // 退出全屏
                ((FrameLayout) getWindow().getDecorView())
                        .removeView(mCustomView);
                // Clearing the reference lets the next onShowCustomView show a new view instead of
                // taking the hide branch.
                mCustomView = null;
                getWindow().getDecorView().setSystemUiVisibility(
                        mOriginalSystemUiVisibility);
                setRequestedOrientation(mOriginalOrientation);
                // 恢复原来的方向
                mCustomViewCallback.onCustomViewHidden();
                // The callback has just notified the WebView that full screen has ended; dropping
                // it pairs with clearing mCustomView.
                mCustomViewCallback = null;
            }
        });
    }

    /**
     * Applies the settings used for every page: JavaScript and DOM storage on, a wide viewport
     * with overview mode so the page fits the screen width, and no zoom controls.
     */
    private  void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();

        // Enable Javascript
        settings.setJavaScriptEnabled(true);//启用javascript
        settings.setUseWideViewPort(true);//页面宽度自适应屏幕
        settings.setLoadWithOverviewMode(true);//content大小自适应屏幕
        settings.setBuiltInZoomControls(false);//禁用内置缩放装置

        // setDisplayZoomControls exists only from API 11, and this check calls it only above that
        // level.
        if (Build.VERSION.SDK_INT > 11) {
            settings.setDisplayZoomControls(false);
        }

        settings.setDomStorageEnabled(true);//启用本地存储。

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets desktop Chrome DevTools inspect this app's WebViews on API 19 and above; the
            // flag applies process-wide.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Set client
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops replies that arrive after the activity is gone from reaching its
        // views.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    } //解注册

    /**
     * Requests the article details for the stored userId and the intent's id. The reply arrives as
     * NEWSINFO and drives showView. The body is built by string concatenation, so neither value is
     * escaped.
     */
    @Override
    public void requestData() {

        String params = "";
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"userId\":").append("\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"");
        sb.append(",\"id\":").append("\"" + id + "\"");
        sb.append("}");

        params = sb.toString();
        HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.ARTICLEDETAILS, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                JsonData json = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(json);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                JsonData json = new JsonData(response.body().string(), HttpConfig.Enum.NEWSINFO);
                EventBus.getDefault().post(json);
            }
        });
    }

    /**
     * Sends a click record with the flag value as its type, and returns without a request when id
     * is empty.
     */
    private void requestDataByIsLook(String type) {
        String params = "";

        if(id.equals("")){
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"userId\":").append("\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"");
        sb.append(",\"id\":").append("\"" + id + "\"");
        sb.append(",\"type\":").append("\"" + type + "\"");
        sb.append("}");

        params = sb.toString();
        HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.NEWSCLICK, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                JsonData json = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(json);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                JsonData json = new JsonData(response.body().string(), HttpConfig.Enum.NEWSINFO1);
                EventBus.getDefault().post(json);
            }
        });
    }
    /**
     * Runs on every return to the screen, so the details, page and comments reload each time. For
     * flag "3" or "4" a click request is also sent again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
        if(msg_type != null) {
            if(!msg_type.equals("") ){
                if(msg_type.equals("3")||msg_type.equals("4")){
                    requestDataByIsLook(msg_type);
                }
            }
        }
    }

    /**
     * Holds the alert, title and progress handling that the chrome client installed by
     * setChromeClient delegates to.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {


        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton("确定",null);

            builder.setCancelable(false);
            builder.create().show();

            // The JS result is confirmed at once, so the page's script continues while the dialog
            // is still on screen. Returning true tells the WebView not to show its own dialog.
            result.confirm();

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("ansen", "网页标题:" + title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The comment section stays hidden until the page reports full progress.
            if(newProgress == 100){
                pinglun_ll.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Installed by showView. It logs each navigation, refuses one exact URL with a toast and true,
     * and sends every other URL to the default handling.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("ansen", "拦截url:" + url);
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(NewsInfoActivity.this, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                return true;//表示我已经处理过了
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    };
    /**
     * Builds a new bottom sheet on each tap. Empty text shows a toast and keeps the sheet open.
     * Otherwise the comment is posted and the sheet is closed before any reply arrives.
     */
    private void showDialog(){
                bottomDialog = new Dialog(this, R.style.inputDialog);
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_pingjia, null);
                Button submitBt = (Button) contentView.findViewById(R.id.submit_bt);
                final EditText content_et = (EditText) contentView.findViewById(R.id.content_et);


                bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                bottomDialog.setContentView(contentView);
                // The inflated view has no layout params until setContentView attaches it, so this
                // call must come after it. The width is then stretched to the full screen width.
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;

                bottomDialog.setCanceledOnTouchOutside(true);
                bottomDialog.show();
                submitBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only an empty field is rejected; text made only of spaces is still sent.
                        if(content_et.getText().length() == 0){
                            ToastUtil.showToast(NewsInfoActivity.this, "评论不能为空");
                            return;
                        }
                        postArticleComment(content_et.getText().toString());
                        bottomDialog.dismiss();
                    }
                });


    }

    /**
     * Posts a comment on this article; the reply comes back as NEWSINFO2.
     */
    private void postArticleComment(String content) {
        String params = "";
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"userId\":").append("\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"");
        sb.append(",\"articleId\":").append("\"" +id+ "\"");
        // 转义评论内容，避免破坏JSON结构
        sb.append(",\"content\":").append(JSONObject.quote(content));
        sb.append("}");

        params = sb.toString();
        HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.POSTARTICLECOMMENT, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                JsonData json = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(json);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                JsonData json = new JsonData(response.body().string(), HttpConfig.Enum.NEWSINFO2);
                EventBus.getDefault().post(json);
            }
        });
    }

    /**
     * Asks for page "0" with count "100", both sent as JSON strings. The reply, NEWSINFO3, carries
     * the comments and the article's counters.
     */
    private void articleCommentList() {
        String params = "";

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"userId\":").append("\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"");
        sb.append(",\"articleId\":").append("\"" +id+ "\"");
        sb.append(",\"count\":").append("\"" + 100 + "\"");
        sb.append(",\"page\":").append("\"" + 0 + "\"");
        sb.append("}");

        params = sb.toString();
        HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.ARTICLECOMMENTLIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                JsonData json = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(json);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                JsonData json = new JsonData(response.body().string(), HttpConfig.Enum.NEWSINFO3);
                EventBus.getDefault().post(json);
            }
        });
    }

    /**
     * state is "1" to like and "0" to undo; the reply arrives as NEWSINFO4.
     */
    private void thumbUp(String state) {
        String params = "";

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"userId\":").append("\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"");
        sb.append(",\"articleId\":").append("\"" +id+ "\"");
        sb.append(",\"state\":").append("\"" + state + "\"");
        sb.append("}");

        params = sb.toString();
        HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.THUMBUP, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                JsonData json = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(json);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                JsonData json = new JsonData(response.body().string(), HttpConfig.Enum.NEWSINFO4);
                EventBus.getDefault().post(json);
            }
        });
    }

    /**
     * Uses the same body shape as thumbUp but sends it to the collection endpoint; the reply
     * arrives as NEWSINFO5.
     */
    private void articleCollection(String state) {
        String params = "";

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"userId\":").append("\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"");
        sb.append(",\"articleId\":").append("\"" +id+ "\"");
        sb.append(",\"state\":").append("\"" + state + "\"");
        sb.append("}");

        params = sb.toString();
        HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.ARTICLECOLLECTION, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                JsonData json = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(json);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                JsonData json = new JsonData(response.body().string(), HttpConfig.Enum.NEWSINFO5);
                EventBus.getDefault().post(json);
            }
        });
    }
}
