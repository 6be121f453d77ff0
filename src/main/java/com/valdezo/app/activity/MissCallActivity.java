/*
 * Shows the current user's missed-call records as a list of images with times. Each time the
 * screen resumes, requestData posts a JSON body with the stored user id through HttpRequestThread.
 * The OkHttp callback wraps the reply or failure in a JsonData event and posts it on EventBus, and
 * updateView receives it on the main thread. showView parses the reply into MsgWuyeListBean items
 * and hands the new list to the inner MyAdapter, which the ListView reads. init must run before
 * any reply arrives, because it registers for events and creates the adapter that showView writes
 * to.
 */
package com.valdezo.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.bumptech.glide.Glide;
import com.hskj.jstx.R;
import com.valdezo.app.bean.MsgWuyeListBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissCallActivity extends BaseActivity implements BaseInterface {
    private ListView listView;
    //初始化listview数据
    private List<MsgWuyeListBean> msgWuyeListBeans = new ArrayList<MsgWuyeListBean>();
    //listivew适配器
    private MyAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miss_call);
        // init runs here, before onResume sends the first request, so the subscriber and the
        // adapter exist when the reply comes back.
        init();
        setListen();
        setBack_iv(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests again on every resume, including the first one after onCreate, so the list
        // reloads whenever the user comes back to this screen.
        requestData();
    }

    /**
     * EventBus delivers every posted JsonData to each registered subscriber, so this switch acts
     * only on MISSCALL and CODE. ThreadMode.MAIN moves the call from the OkHttp thread onto the UI
     * thread so views can be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData event) throws JSONException {
        // The loading dialog is closed for any event type, before the type is even checked.
        if (loading_dlg.isShowing()) {
            loading_dlg.dismiss();
        }
        switch (event.getType()) {
            case MISSCALL:
                // If checkLoginStatus returns false for the current foreground activity, the reply
                // is dropped and the list keeps its old rows.
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView(event.getJson().toString());
                break;
            case CODE:
                // CODE is what the request's onFailure posts, so this is the network-error path.
                ToastUtil.showToast(MissCallActivity.this, HttpConfig.NETEEROR);
                break;

        }
    }

    /**
     * Expects an object with a string code. For any code other than "0", the msg text is shown in
     * a dialog that cannot be closed by tapping outside, and the adapter is left unchanged. For
     * "0" it reads data.list, and each entry must have id, time, img and type, or getString throws
     * JSONException out of updateView.
     */
    private void showView(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);
        msgWuyeListBeans = new ArrayList<>();
        if (!jObject.getString("code").equals("0")) {//code非0,弹出报错
            msgDlg = new MessageDlg(this, jObject.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
            return;
        }
        JSONObject jdata = jObject.getJSONObject("data");
        JSONArray jsonArray = jdata.getJSONArray("list");
        for (int j = 0; j < jsonArray.length(); j++) {
            MsgWuyeListBean msgWuyeListBean = new MsgWuyeListBean();
            msgWuyeListBean.setId(jsonArray.getJSONObject(j).getString("id"));
            msgWuyeListBean.setTime(jsonArray.getJSONObject(j).getString("time"));
            // The img value is stored as the title, and getView loads it with Glide, so this slot
            // holds the image address. The type value goes into state, which this screen's adapter
            // never reads.
            msgWuyeListBean.setTitle(jsonArray.getJSONObject(j).getString("img"));
            msgWuyeListBean.setState(jsonArray.getJSONObject(j).getString("type"));
            msgWuyeListBeans.add(msgWuyeListBean);
        }
        // Swapping the adapter's list and notifying it redraws the ListView; an empty list array
        // clears every row.
        adapter.setData(msgWuyeListBeans);
    }

    @Override
    public void init() {
        // Registered here and unregistered in onDestroy, so events arrive only while this activity
        // exists.
        EventBus.getDefault().register(this);
        listView = ((ListView) findViewById(R.id.rv_list));
        msgWuyeListBeans = new ArrayList<>();
        adapter = new MyAdapter(this, msgWuyeListBeans);
        listView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setListen() {

    }

    @Override
    public void requestData() {
        // The stored id is quoted by hand so it lands in the body as a JSON string. The body
        // always asks for page "0" with count "100".
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        getInstance().show();
        HttpRequestThread.call("{\"userId\":" + userId + ",\"page\":\"0\",\"count\":\"100\"}", HttpConfig.SERVERIP + HttpConfig.MISSEDRECORDLIST,new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // onFailure posts an empty CODE event, which updateView turns into a network-error
                // toast.
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The whole body is read on the callback thread and posted as MISSCALL without any
                // check of the HTTP status.
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.MISSCALL);
                EventBus.getDefault().post(jsonData);
            }
        });
    }

    /**
     * Adapter over a list it holds by reference; setData swaps that reference and asks the
     * ListView to redraw.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<MsgWuyeListBean> msgWuyeListBeanList = new ArrayList<MsgWuyeListBean>();

        public MyAdapter(Context context, List<MsgWuyeListBean> msgWuyeListBeanList) {
            this.mInflater = LayoutInflater.from(context);
            this.msgWuyeListBeanList = msgWuyeListBeanList;
        }

        @Override
        public int getCount() {
            return msgWuyeListBeanList.size();
        }

        @Override
        public MsgWuyeListBean getItem(int i) {
            return msgWuyeListBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            ViewHoders holder = null;
            // Recycles row views. A new row is inflated and its date and image views are cached in
            // a ViewHoders tag once; a reused row takes the holder from its tag, so findViewById
            // runs only for new rows.
            if (convertview == null) {
                convertview = mInflater.inflate(R.layout.listitem_miss_call, viewGroup, false);
                holder = new ViewHoders();
                holder.date = ((TextView) convertview.findViewById(R.id.date));
                holder.type_iv = (ImageView) convertview.findViewById(R.id.img);
                convertview.setTag(holder);
            } else {
                holder = (ViewHoders) convertview.getTag();
            }
            // Glide loads the address kept in the bean's title into the row image, bound to this
            // activity's lifecycle.
            Glide.with(MissCallActivity.this).load(msgWuyeListBeanList.get(i).getTitle()).into(holder.type_iv);
            holder.date.setText(msgWuyeListBeanList.get(i).getTime());
            return convertview;
        }

        public void setData(List<MsgWuyeListBean> msgWuyeListBeanList) {
            this.msgWuyeListBeanList = msgWuyeListBeanList;
            notifyDataSetChanged();
        }

        class ViewHoders {
            private TextView date;
            private ImageView type_iv;
        }
    }
}
