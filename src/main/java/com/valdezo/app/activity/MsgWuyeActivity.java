/*
 * Shows the signed-in user's property notices with an unread marker, combining two replies from
 * the same notice endpoint. On resume, type "0" fetches the notice list and type "1" fetches the
 * notices already read; each reply comes back through the EventBus as MSGWY or MSGWY2. showView
 * and showView2 each rebuild their list and post a FLAG event, and updateView counts FLAG posts so
 * that every second one merges the lists, marking read notices with isRead "0", and hands the
 * result to the adapter. Tapping a row hides its marker and opens the notice detail screen.
 */
package com.valdezo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.hskj.jstx.R;
import com.valdezo.app.bean.MsgWuyeListBean;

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

public class MsgWuyeActivity extends BaseActivity implements BaseInterface {

    private ListView listView;
    private MsgWuyeAdapter adapter;
    /**
     * Notice rows from the type "0" reply; rebuilt by showView and shown by the adapter only after
     * the FLAG merge calls setData.
     */
    private List<MsgWuyeListBean> msgWuyeListBeans = new ArrayList<>();
    /**
     * Notices already read, from the type "1" reply; used only for their ids during the merge.
     */
    private List<MsgWuyeListBean> isReadBeans = new ArrayList<>();
    /**
     * Counts FLAG events since the last merge; a merge runs when it reaches 2 and resets it to 0.
     */
    private int ok_flag = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_wuye);
        init();
        setListen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData data) throws JSONException {
        // Any event handled here, including a failure, closes the loading dialog if it is showing,
        // even while the other request is still pending.
        if (loading_dlg.isShowing()) {
            loading_dlg.dismiss();
        }
        switch (data.getType()) {
            case MSGWY:
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView(data.getJson().toString());
                break;
            case MSGWY2:
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView2(data.getJson().toString());
                break;

            // Each of showView and showView2 posts one FLAG, so the merge waits until both lists
            // are rebuilt, in whichever order the replies arrive.
            case FLAG:
                ok_flag++;
                if (ok_flag == 2) {
                    ok_flag = 0;
                    // Compares every read id with every notice id; with the 100-item page size
                    // this is at most 100 × 100 = 10,000 comparisons, and a notice whose id
                    // matches is marked with isRead "0".
                    for (int i = 0; i < isReadBeans.size(); i++) {
                        for (int j = 0; j < msgWuyeListBeans.size(); j++) {
                            if (isReadBeans.get(i).getId().equals(msgWuyeListBeans.get(j).getId())) {
                                msgWuyeListBeans.get(j).setIsRead("0");
                            }
                        }
                    }
                    // Points the adapter at the merged list and redraws it; until then the adapter
                    // still shows the previous list.
                    adapter.setData(msgWuyeListBeans);
                }
                break;
            case CODE:
                ToastUtil.showToast(MsgWuyeActivity.this, HttpConfig.NETEEROR);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds isReadBeans from the type "1" reply using the same field mapping as showView.
     */
    private void showView2(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        isReadBeans = new ArrayList<>();
        String code = object.getString("code");
        // A code other than "0" shows the server's msg in a dialog, but parsing still goes on and
        // throws JSONException if data.list is missing.
        if (!code.equals("0")) {
            msgDlg = new MessageDlg(MsgWuyeActivity.this, object.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }
        JSONArray array = object.getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            MsgWuyeListBean msgWuyeListBean = new MsgWuyeListBean();
            msgWuyeListBean.setId(array.getJSONObject(i).getString("id"));
            msgWuyeListBean.setTime(array.getJSONObject(i).getString("time"));
            msgWuyeListBean.setTitle(array.getJSONObject(i).getString("columnName"));
            msgWuyeListBean.setState(array.getJSONObject(i).getString("title"));
            isReadBeans.add(msgWuyeListBean);
        }
        // Posted, not handled directly, so the merge in updateView runs through the same FLAG
        // counter for both replies.
        JsonData jsonData = new JsonData(1, HttpConfig.Enum.FLAG);
        EventBus.getDefault().post(jsonData);
    }

    /**
     * Rebuilds msgWuyeListBeans from data.list: columnName becomes the row title and the notice's
     * own title is stored as its state, which getView shows as the content line.
     */
    private void showView(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // The adapter, whose rows the click listener reads, keeps its own reference until setData
        // in the FLAG case.
        msgWuyeListBeans = new ArrayList<>();
        String code = object.getString("code");
        if (!code.equals("0")) {
            msgDlg = new MessageDlg(MsgWuyeActivity.this, object.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }

        JSONArray array = object.getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            MsgWuyeListBean msgWuyeListBean = new MsgWuyeListBean();
            msgWuyeListBean.setId(array.getJSONObject(i).getString("id"));
            msgWuyeListBean.setTime(array.getJSONObject(i).getString("time"));
            msgWuyeListBean.setTitle(array.getJSONObject(i).getString("columnName"));
            msgWuyeListBean.setState(array.getJSONObject(i).getString("title"));
            msgWuyeListBeans.add(msgWuyeListBean);
        }

        JsonData jsonData = new JsonData(1, HttpConfig.Enum.FLAG);
        EventBus.getDefault().post(jsonData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters without a check, matching the unconditional register in init.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        // Registers before any request is sent, so replies posted from the network callbacks find
        // a subscriber.
        EventBus.getDefault().register(this);
        setBack_iv(this);
        listView = (ListView) findViewById(R.id.rv_list);
        msgWuyeListBeans = new ArrayList<>();

        // The adapter keeps this list object; showView later replaces the field with a new list,
        // so the adapter only changes through setData.
        adapter = new MsgWuyeAdapter(this, msgWuyeListBeans);
        listView.setAdapter(adapter);
    }

    @Override
    public void setListen() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the tapped row's marker at once; the bean's isRead is not changed, so a
                // redraw before the next merge shows the marker again.
                ImageView isLook = (ImageView) view.findViewById(R.id.isLook);

                isLook.setVisibility(View.INVISIBLE);
                Intent intent = new Intent();
                // Reads from the adapter rather than the field, so the id matches the row on
                // screen even after showView has replaced msgWuyeListBeans.
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("title", adapter.getItem(position).getTitle());   // 用来表头信息
                // NewsInfoActivity receives flag "4", the notice id, and the column name as its
                // header title.
                intent.putExtra("flag", "4");
                intent.setClass(MsgWuyeActivity.this, NewsInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests go out on every resume, so the unread markers are recomputed each time the
        // user returns from a notice.
        requestData();
        requestData2();
    }

    @Override
    public void requestData() {
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        // Builds {"userId":"<stored id>","page":"0","count":"100","type":"0"}, which asks for the
        // first page of up to 100 notices.
        String json = "{\"userId\":" + userId + ",\"page\":\"0\",\"count\":\"100\",\"type\":\"0\"" + "}";
        getInstance().show();
        //公告列表 type=0
        HttpRequestThread.call(json, HttpConfig.SERVERIP + HttpConfig.PROPERTYNOTICE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.MSGWY);
                EventBus.getDefault().post(jsonData);

            }
        });
    }


    //判断已读
    public void requestData2() {
        // Same body as requestData except type "1", which selects the notices already read; its
        // reply comes back as MSGWY2.
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        String json = "{\"userId\":" + userId + ",\"page\":\"0\",\"count\":\"100\",\"type\":\"1\"" + "}";
        getInstance().show();
        HttpRequestThread.call(json, HttpConfig.SERVERIP + HttpConfig.PROPERTYNOTICE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.MSGWY2);
                EventBus.getDefault().post(jsonData);
            }
        });
    }


    //消息
    class MsgWuyeAdapter extends BaseAdapter {

        /**
         * The list this adapter draws from, replaced only through setData.
         */
        private List<MsgWuyeListBean> msgWuyeListBeanList;
        private LayoutInflater mInflater;

        public MsgWuyeAdapter(Context context, List<MsgWuyeListBean> msgWuyeListBeanList) {
            mInflater = LayoutInflater.from(context);
            this.msgWuyeListBeanList = msgWuyeListBeanList;
        }

        @Override
        public int getCount() {
            return msgWuyeListBeanList.size();
        }

        @Override
        public MsgWuyeListBean getItem(int position) {
            return msgWuyeListBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener looks items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given and caches its child views in the
            // tag, so scrolling avoids repeated findViewById calls.
            ViewHoders holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_msg_wuye, parent, false);
                holder = new ViewHoders();
                holder.title = (TextView) convertView.findViewById(R.id.name);    // 通知类别
                holder.content = (TextView) convertView.findViewById(R.id.content);   // 通知
                holder.date = (TextView) convertView.findViewById(R.id.date);       //日期
                holder.type_iv = (ImageView) convertView.findViewById(R.id.type_iv);  // 图标
                holder.isLook = (ImageView) convertView.findViewById(R.id.isLook);  // 图标
                convertView.setTag(holder);
            } else {
                holder = (ViewHoders) convertView.getTag();
            }
            String title = msgWuyeListBeanList.get(position).getTitle();
            // Only these two column names set an icon and title color; any other name leaves the
            // icon and color the recycled or freshly inflated view already had.
            if (title.equals("物业公告")) {
                holder.type_iv.setImageResource(R.drawable.msg_sqhd);
                holder.title.setTextColor(getResources().getColor(R.color.m_red));
            } else if (title.equals("工作汇报")) {
                holder.type_iv.setImageResource(R.drawable.msg_gzhb);
                holder.title.setTextColor(getResources().getColor(R.color.m_blue));
            }
            holder.title.setText(title);
            holder.content.setText(msgWuyeListBeanList.get(position).getState());
            holder.date.setText(msgWuyeListBeanList.get(position).getTime());
            // An isRead of "0", set by the merge in updateView for a notice already read, hides the
            // marker. Any other value shows it.
            if (!msgWuyeListBeanList.get(position).getIsRead().equals("0")) {
                holder.isLook.setVisibility(View.VISIBLE);
            } else {
                holder.isLook.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Replaces the list object rather than copying into it, then redraws every visible row.
         */
        public void setData(List<MsgWuyeListBean> msgWuyeListBeanList) {
            this.msgWuyeListBeanList = msgWuyeListBeanList;
            notifyDataSetChanged();
        }


        /**
         * Cached child views of one notice row, stored as the row view's tag.
         */
        class ViewHoders {
            private ImageView type_iv;
            private TextView title;
            private TextView content;
            private TextView date;
            private ImageView isLook;
        }
    }
}
