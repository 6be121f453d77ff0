/*
 * Shows the user's repair messages in a pull-to-refresh list and opens a detail screen for the
 * tapped one. requestData posts the stored user id with type 1 to the news-by-type endpoint on
 * each resume and on each pull. The OkHttp callback posts a JsonData event on EventBus, and
 * updateView handles it on the main thread, ending the refresh animation before it parses
 * anything. showView rebuilds the VoteListBean list, gives it to the RepairListAdapter and sets
 * the click handler that starts RepairInfoActivity. The beans field is shared by showView and that
 * handler, so a tap reads the list from the latest reply.
 */
package com.valdezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.baidu.aip.face.turnstile.activity.BaseInterface;
import com.baidu.aip.face.turnstile.bean.HttpConfig;
import com.baidu.aip.face.turnstile.bean.JsonData;
import com.baidu.aip.face.turnstile.http.HttpRequestThread;
import com.baidu.aip.face.turnstile.http.OkHttpUtil;
import com.baidu.aip.face.turnstile.utils.AGApplication;
import com.baidu.aip.face.turnstile.utils.SharePreUtil;
import com.baidu.aip.face.turnstile.utils.StringTools;
import com.baidu.aip.face.turnstile.view.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hskj.jstx.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.valdezo.app.adapter.RepairListAdapter;
import com.valdezo.app.bean.VoteListBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgRepairListActivity extends BaseActivity implements BaseInterface {
    private RecyclerView recyclerView;
    /**
     * Replaced on every successful reply. The click listener indexes into it by adapter position,
     * so it must match the data last given to the adapter.
     */
    private ArrayList<VoteListBean> beans;
    private TextView title_tv;
    private RepairListAdapter recycleAdapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_repair);
        init();
        setListen();

    }

    /**
     * Receives every JsonData posted on EventBus, but handles only MSGREPAIR and CODE. It runs on
     * the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData event) throws JSONException {

        switch (event.getType()) {

            case MSGREPAIR:
                // The refresh is ended as successful and load-more is switched off before the
                // login check, so the spinner stops even when the reply is then dropped.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
              showView(event.getJson().toString());
                break;
            case CODE:
                // On failure the refresh ends marked as failed, and the old rows stay on screen.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.showToast(MsgRepairListActivity.this, "网络请求失败");
                break;

        }
    }

    /**
     * No code field is checked here. It needs data.list, and each entry needs id, time, title,
     * state and isLook, or JSONException leaves updateView.
     */
    private void showView(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);
        JSONObject jdata = jObject.getJSONObject("data");
        JSONArray jsonArray = jdata.getJSONArray("list");
        beans = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            VoteListBean listBean = new VoteListBean();
            JSONObject object = jsonArray.getJSONObject(i);
            listBean.setId(object.getString("id"));
            listBean.setTime(object.getString("time"));
            listBean.setTitle(object.getString("title"));
            listBean.setState(object.getString("state"));
            listBean.setIsLook(object.getString("isLook"));
            beans.add(listBean);
        }
        // A reply with fewer than 100 entries, for example 37, marks the footer as having no more
        // data to load.
        if(jsonArray.length()<100){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        recycleAdapter.setNewData(beans);
        // The listener is set again on every reply and replaces the earlier one. It reads beans at
        // tap time, so it always uses the newest list.
        recycleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((ImageView)view.findViewById(R.id.isLook)).setVisibility(View.INVISIBLE);
                // The row's unread marker is hidden at once. The tapped entry's id and isLook and
                // the ISREPAIR flag then go to RepairInfoActivity as extras.
                Intent intent = new Intent();
                intent.setClass(MsgRepairListActivity.this, RepairInfoActivity.class);
                intent.putExtra("flag", StringTools.ISREPAIR);
                intent.putExtra("id", beans.get(position).getId());
                intent.putExtra("isLook", beans.get(position).getIsLook());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered checks here and in init keep register and unregister from being called
        // twice for the same subscriber.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void init() {
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setBack_iv(this);
        title_tv = ((TextView) findViewById(R.id.title_tv));
        title_tv.setText("报修列表");

        // The header and footer give the pull-down and pull-up indicators; setListen adds a
        // listener only for pull-down refresh.
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        beans = new ArrayList<>();
        // The adapter starts with the empty list, and showView later replaces its data with
        // setNewData.
        recycleAdapter = new RepairListAdapter(this, beans);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(recycleAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void setListen() {
        // Pulling down reruns the same request. The reply comes back through updateView, which
        // ends the refresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestData();
            }
        });

    }

    @Override
    public void requestData() {
        // The JSON body is built by hand: the stored user id as a quoted string and type as the
        // string "1". The report screen sends "3" to the same endpoint.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"userId\":").append("\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"");
        sb.append(",\"type\":").append("\"" + 1 + "\"");
        sb.append("}");
        HttpRequestThread.call(sb.toString(), HttpConfig.SERVERIP + HttpConfig.NEWSLISTBYTYPE,

                new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(jsonData);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        // The whole body is read on the callback thread and posted as MSGREPAIR
                        // regardless of HTTP status; a failure posts CODE with an empty body.
                        JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.MSGREPAIR);
                        EventBus.getDefault().post(jsonData);
                    }
                });
    }
}
