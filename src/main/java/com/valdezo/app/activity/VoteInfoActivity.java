/*
 * Shows one vote's details and lets the current user cast a ballot. Each onResume asks the server
 * for the vote named by the "id" extra. The OkHttp callbacks post a JsonData event on EventBus,
 * and updateView handles it on the main thread: details go to showView2, which fills and locks the
 * views, and a submit result goes to showView1, which reloads the details on success. Choosing a
 * radio button sets voteFlag, and the submit button sends it along with the reason text. The back
 * key returns to the home screen when the screen was opened from a push.
 */
package com.valdezo.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.baidu.aip.face.turnstile.bean.HttpConfig;
import com.baidu.aip.face.turnstile.bean.JsonData;
import com.baidu.aip.face.turnstile.http.HttpRequestThread;
import com.baidu.aip.face.turnstile.http.OkHttpUtil;
import com.baidu.aip.face.turnstile.utils.AGApplication;
import com.baidu.aip.face.turnstile.utils.SharePreUtil;
import com.baidu.aip.face.turnstile.view.MessageDlg;
import com.baidu.aip.face.turnstile.view.ToastUtil;
import com.hskj.jstx.R;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.valdezo.app.bean.VoteInfoBean;
import com.valdezo.app.view.MyLinePieView;
import com.valdezo.app.view.StateButton;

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
 * The banner and page-change callbacks required by these two interfaces are all empty, so tapping
 * or swiping images has no side effect.
 */
public class VoteInfoActivity extends BaseActivity implements OnBannerListener,ViewPager.OnPageChangeListener{
    private TextView title_tv;
    private TextView content_text;
    private TextView summary;//总结
    private TextView reason;//理由
    private TextView date;
    private RadioButton agree,waiver,disagree;//同意，弃权，不同意
    private LinearLayout choose_ll,get_more,reason_ll;//模块布局
    private LinearLayout banner_ll;
    private View inflate;
    private RadioGroup radioGroup; //选项卡
    private StateButton submit_sb; //提交按钮
    private Banner banner;//图片
    private CardView zongjie_cv;
    /**
     * Replaced by a fresh bean on every details response; the "view more" dialog reads it at click
     * time, so it always shows the latest content.
     */
    private VoteInfoBean voteInfoBean = new VoteInfoBean();

    /**
     * Stays empty until a radio button is checked, then holds "1", "2" or "3" for agree, waiver
     * and disagree; it is sent as "type" on submit.
     */
    private String voteFlag = ""; //标记选择的投票内容
    /**
     * Taken from the "flag" extra and may be null; read-marking in onResume runs only when it is
     * non-empty.
     */
    private String msg_type ="";
    private String item_id = "";//详情id
    /**
     * A value of "0" triggers the read-mark request in onResume; a missing extra is stored as an
     * empty string.
     */
    private String item_isLook = "";//是否查看过



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voteinfo);

        // initView must run first: it registers with EventBus and finds submit_sb and radioGroup,
        // which setListen dereferences.
        initView();
        setListen();
        setBack_iv(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK){  //监听键盘事件
            // Opened from a push: the home screen is started in a cleared task, and the key still
            // reaches super, which finishes this screen as usual.
            if (getIntent().getStringExtra("push")!=null){
                Intent it = new Intent();
                it.setClass(VoteInfoActivity.this,HomeActivityNew.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives every JsonData posted on the default bus while this screen is registered, including
     * event types it has no case for. Those types fall through the switch doing nothing beyond
     * closing the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData eventData)throws JSONException {
        String json = "";
        // Runs before the switch, so the loading dialog shown by submit or by requestDataByIsLook
        // closes on any result, including failures and read-mark replies.
        dissLoadingDlg();
        switch (eventData.getType()) {
            case VOTE1: //提交数据
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                json = eventData.getJson().toString();
                showView1(json);
                break;
            case VOTE2://投票详情
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                json = eventData.getJson().toString();
                showView2(json);
                break;
            case CODE:
                ToastUtil.showToast(this, "网络请求失败");
                break;
        }

    }

    /**
     * A "code" of "0" means the vote was accepted, and the details are reloaded so the screen
     * switches to its voted state. Any other code shows the server's "msg" in a dialog that only
     * its own controls can close.
     */
    private void showView1(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.getString("code").equals("0")) {
            msgDlg = new MessageDlg(this, jsonObject.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        } else {
            ToastUtil.showToast(this, "提交成功！");
            requestData();
        }
    }

    /**
     * Each getString or getJSONArray throws JSONException if its key is absent, and the exception
     * leaves updateView with the screen only partly filled.
     */
    private void showView2(String json) throws JSONException {
        voteInfoBean = new VoteInfoBean();
        JSONObject jsonObject = new JSONObject(json);
        JSONObject data = jsonObject.getJSONObject("data");
        //设置列表数据
        voteInfoBean.setId(data.getString("id"));
        voteInfoBean.setTitle(data.getString("title"));
        voteInfoBean.setSummary(data.getString("summary"));
        voteInfoBean.setContent(data.getString("content"));
        voteInfoBean.setState(data.getString("state"));
        voteInfoBean.setUserState(data.getString("userState"));
        voteInfoBean.setAgree(data.getString("agree"));
        voteInfoBean.setDisagree(data.getString("disagree"));
        voteInfoBean.setWaiver(data.getString("waiver"));
        voteInfoBean.setDate(data.getString("time"));
        voteInfoBean.setReason(data.getString("reason"));
        //填充图片
        List<String> urls = new ArrayList<String>();
        JSONArray imgArray = data.getJSONArray("imgList");
        for (int m = 0; m < imgArray.length(); m++) {
            urls.add(imgArray.getString(m));
        }
        voteInfoBean.setImgLists(urls);
        // The banner is shown and started only when at least one image URL is present; otherwise
        // banner_ll keeps the visibility it had before.
        if (urls.size()>0){
            banner_ll.setVisibility(View.VISIBLE);
            banner.setBannerStyle(1);
            banner.setImageLoader(new MyLoader());
            banner.setBannerAnimation(Transformer.RotateUp);
            banner.isAutoPlay(false);
            banner.setIndicatorGravity(6);
            //设置图片网址或地址的集合
            banner.setImages(urls).setOnBannerListener(this).start();
            banner.setOnPageChangeListener(this);
        }

        content_text.setText(voteInfoBean.getContent());
        int lineCount = content_text.getLineCount();
        Layout layout = content_text.getLayout();
        // A count above zero on the last line means the text was cut off by the view's line limit,
        // so "view more" opens the full, scrollable text in a dialog. Before the first layout there is none.
        int ellipsisCount = layout == null ? 0 : layout.getEllipsisCount(lineCount - 1);
        if (ellipsisCount > 0) {
            //内容被省略时显示查看更多
           get_more.setVisibility(View.VISIBLE);
           // Each click builds a new dialog and inflates a fresh layout; the shared inflate field
           // is overwritten every time.
           get_more.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   final Dialog dialog = new Dialog(VoteInfoActivity.this,R.style.Translucent_NoTitle);
                   inflate = LayoutInflater.from(VoteInfoActivity.this).inflate(R.layout.dialog_voteinfo,null);
                   TextView content = inflate.findViewById(R.id.content_dlg);
                   ImageView cacel_iv = inflate.findViewById(R.id.cancel);
                   content.setText(voteInfoBean.getContent());
                   //内容可滚动
                   content.setMovementMethod(ScrollingMovementMethod.getInstance());

                   dialog.setCanceledOnTouchOutside(true);
                   dialog.setContentView(inflate);

                   dialog.show();
                   // Both the cancel icon and a touch outside the dialog close it.
                   cacel_iv.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           dialog.dismiss();
                       }
                   });
               }
           });

        }
        date.setText(voteInfoBean.getDate());

        //展示原因,赋值
        if(voteInfoBean.getReason().length()>0){
            reason_ll.setVisibility(View.VISIBLE);
            reason.setText(voteInfoBean.getReason());
            reason.setEnabled(false);
        }else{
            reason_ll.setVisibility(View.GONE);
        }

        // State "1" means voting is open. A userState of "0" means the user has not voted, so
        // submit and reason are shown. "1" to "3" lock all three options and check the matching
        // one. An empty userState changes nothing.
        if(voteInfoBean.getState().equals("1")){
            zongjie_cv.setVisibility(View.GONE);//总结布局隐藏
            if(!voteInfoBean.getUserState().equals("")){
                if (voteInfoBean.getUserState().equals("0")){//未投票，展示提交按钮和原因
                    submit_sb.setVisibility(View.VISIBLE);
                    reason_ll.setVisibility(View.VISIBLE);
                }else{
                    agree.setEnabled(false);
                    waiver.setEnabled(false);
                    disagree.setEnabled(false);
                    if (voteInfoBean.getUserState().equals("1")){//同意
                        // Checking a button in code also fires the RadioGroup listener, so
                        // voteFlag takes the same value.
                        agree.setChecked(true);
                    }else if(voteInfoBean.getUserState().equals("2")){//弃权
                        waiver.setChecked(true);
                    }else if(voteInfoBean.getUserState().equals("3")){//不同意
                        disagree.setChecked(true);
                    }
                    submit_sb.setVisibility(View.GONE);
                }

            }
            title_tv.setText("投票进行中");
        }else if(voteInfoBean.getState().equals("2")){//结束
            agree.setEnabled(false);
            waiver.setEnabled(false);
            disagree.setEnabled(false);
            if(voteInfoBean.getUserState().equals("1")){
                agree.setChecked(true);
            }else if(voteInfoBean.getUserState().equals("2")){
                waiver.setChecked(true);
            }else if(voteInfoBean.getUserState().equals("3")){
                disagree.setChecked(true);
            }else if(voteInfoBean.getUserState().equals("0")){
                waiver.setChecked(true);
            }

            zongjie_cv.setVisibility(View.VISIBLE);
            submit_sb.setVisibility(View.GONE);//隐藏提交按钮
            reason_ll.setVisibility(View.GONE);//隐藏原因
            summary.setText(voteInfoBean.getSummary());
            title_tv.setText("投票已结束");
            initPieChart();//加载百分比
        }
        // The option block is made visible only when the stored userType is "3"; for any other
        // value it keeps the visibility set by the layout.
        if (SharePreUtil.getInstance(VoteInfoActivity.this).get("userType").equals("3")){//非业委会不能投票
            choose_ll.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        banner_ll = findViewById(R.id.banner_ll);
        // The views bound here are used later by showView2, setListen and initPieChart, so their
        // ids must exist in activity_voteinfo.
        choose_ll = (LinearLayout) findViewById(R.id.choose_ll);
        reason = (TextView)findViewById(R.id.reason);
        reason_ll = findViewById(R.id.reason_ll);//不同意原因布局
        summary = findViewById(R.id.summary); //总结
        title_tv = findViewById(R.id.title_tv);
        get_more = findViewById(R.id.get_more);

        zongjie_cv = findViewById(R.id.zongjie_cv);//总结布局
        radioGroup = (RadioGroup) findViewById(R.id.checked_rg);
        agree = (RadioButton) findViewById(R.id.agree);
        waiver = (RadioButton) findViewById(R.id.waiver);
        disagree = (RadioButton) findViewById(R.id.disagree);
        submit_sb = (StateButton) findViewById(R.id.submit_bt);
        banner = findViewById(R.id.vote_banner);
        content_text = findViewById(R.id.content_text);
        date = (TextView)findViewById(R.id.date);
        //获取消息类别
        msg_type = getIntent().getStringExtra("flag");
        // Null becomes an empty string, so the equals("0") check in onResume never runs on null.
        item_isLook = (getIntent().getStringExtra("isLook")==null?"":getIntent().getStringExtra("isLook")); //传递是否查看过
        item_id = getIntent().getStringExtra("id");

    }
    //饼状图初始化
    private void initPieChart(){

        //饼图数据
        int agreeInt = Integer.parseInt(voteInfoBean.getAgree().equals("") ? "0" :voteInfoBean.getAgree());//同意
        int disagreeInt = Integer.parseInt(voteInfoBean.getDisagree().equals("") ? "0" :voteInfoBean.getDisagree());//不同意
        int waiverInt = Integer.parseInt(voteInfoBean.getWaiver().equals("") ? "0" :voteInfoBean.getWaiver());//弃权

        int[] fractionData = new int[]{agreeInt, disagreeInt, waiverInt};
        String[] nameData = new String[]{"同意", "不同意", "弃权"};
        int[] colorData = new int[]{getResources().getColor(R.color.green), getResources().getColor(R.color.red), getResources().getColor(R.color.blue)};
        //给自定义控件绑定数据和颜色

        MyLinePieView myLinePieView = findViewById(R.id.pieView);
        myLinePieView.setData(fractionData,nameData,colorData);
    }



    @Override
    protected void onDestroy() {
        // Unregistering here stops responses that arrive after the screen is gone from reaching
        // updateView.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Details are requested on every resume, including the first, so coming back from another
     * screen refreshes them. The read-mark request also goes out on every resume while the flag is
     * set and item_isLook is "0".
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
        if (msg_type != null && !msg_type.equals("") && item_isLook.equals("0")) {//未查看过修改为已查看
            requestDataByIsLook(msg_type);
        }

    }

    /**
     * Submit is checked in this order: no option chosen shows a toast; disagree with an empty
     * reason shows a different toast; anything else shows the loading dialog and posts the ballot.
     */
    private void setListen(){
        //提交按钮
        submit_sb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(voteFlag.equals("")){
                    ToastUtil.showToast(VoteInfoActivity.this,"请选择您的投票选项");
                }else if(disagree.isChecked() && reason.getText().length() == 0){ //不同意需要填写原因
                    ToastUtil.showToast(VoteInfoActivity.this,"请填写您不同意的原因，以便日后及时解决问题");
                }else{
                    getInstance().show();
                    String params = "";
                    // The body is assembled by hand, for example
                    // {"userId":"u","voteId":"v","type":"3","reason":"text"}. Only the reason goes
                    // through JSONObject.quote, which escapes it and adds its quotes; the other
                    // values are placed between literal quotes as they are.
                    params = new StringBuffer()
                            .append("{")
                            .append("\"userId\":").append("\"" + SharePreUtil.getInstance(VoteInfoActivity.this).getUserId("userId") + "\"")
                            .append(",\"voteId\":").append("\"" + item_id + "\"")
                            .append(",\"type\":").append("\"" + voteFlag + "\"")
                            .append(",\"reason\":").append(JSONObject.quote(reason.getText().toString()))
                            .append("}")
                            .toString();
                    // OkHttp runs these callbacks off the main thread. Posting to EventBus hands
                    // the result to updateView on the main thread; a failure is posted as CODE
                    // with empty JSON.
                    HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.POSTVOTE, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            JsonData eventData = new JsonData("", HttpConfig.Enum.CODE);
                            EventBus.getDefault().post(eventData);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JsonData eventData = new JsonData(response.body().string(), HttpConfig.Enum.VOTE1);
                            //消息类型（VOTE1，提交投票返回数据）
                            EventBus.getDefault().post(eventData);
                        }
                    });
                }
            }
        });
        //单选监听
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.agree:
                        voteFlag = "1";
                        break;
                    case R.id.waiver:
                        voteFlag = "2";
                        break;
                    case R.id.disagree:
                        voteFlag = "3";
                        break;
                }
            }
        });
    }

    /**
     * 投票详情接口
     * **/
    private void requestData() {
        String params = "";
        params = new StringBuffer()
                .append("{")
                .append("\"voteId\":").append("\"" + item_id + "\"")
                .append(",\"userId\":").append("\"" + SharePreUtil.getInstance(VoteInfoActivity.this).getUserId("userId") + "\"")
                .append("}")
                .toString();
        HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.VOTEDETAILS, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData eventData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(eventData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData eventData = new JsonData(response.body().string(), HttpConfig.Enum.VOTE2);
                //消息类型（VOTE2，投票详情返回数据）
                EventBus.getDefault().post(eventData);
            }
        });
    }


    /**
     * The reply is posted as REPAIRINFO1, which updateView has no case for, so its only effect
     * here is closing the loading dialog shown at the start. A failure is posted as CODE and shows
     * the network toast.
     */
    private void requestDataByIsLook(String msg_type) {//查看状态修改接口
        getInstance().show();
        String params = "";
        params = new StringBuffer()
                .append("{")
                .append("\"userId\":").append("\"" + SharePreUtil.getInstance(VoteInfoActivity.this).getUserId("userId") + "\"")
                .append(",\"id\":").append("\"" + item_id + "\"")
                .append(",\"type\":").append("\"" + msg_type + "\"")
                .append("}")
                .toString();
        HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.NEWSCLICK, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData eventData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(eventData);
            }

            @Override

            public void onResponse(Call call, Response response) throws IOException {
                JsonData eventData = new JsonData(response.body().string(), HttpConfig.Enum.REPAIRINFO1);
                EventBus.getDefault().post(eventData);
            }
        });
    }

    /**
     * These are left empty on purpose; page changes in the banner need no handling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void OnBannerClick(int position) {

    }
}
