/*
 * Shows the current user's repair requests in a pull-to-refresh list. requestData sends the user
 * id as JSON to the repair-list endpoint. Its HTTP callback only wraps the raw body, or an empty
 * CODE on failure, in a JsonData and posts it on EventBus. updateView receives it on the UI
 * thread, ends the refresh and hands the body to showView, which fills the adapter. The list is
 * fetched on every onResume and on each pull. init must register with EventBus before the first
 * request so the first reply has a subscriber. The add icon opens the repair form, and a tapped
 * row opens its detail screen by id.
 */
package com.valdezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.valdezo.app.adapter.RepairListAdapter;
import com.valdezo.app.bean.VoteListBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairListActivity extends BaseActivity implements BaseInterface {
    private RecyclerView recyclerView;
    private RepairListAdapter recycleAdapter;
    /**
     * Holds the rows from the latest successful reply; showView builds a fresh list each time and
     * passes it to the adapter.
     */
    private ArrayList<VoteListBean> beans;
    private TextView title_tv;
    private ImageView add;
    private SmartRefreshLayout refreshLayout;

    /**
     * ThreadMode.MAIN delivers on the UI thread even though the HTTP callback posts from a
     * background thread, so the refresh layout and adapter can be updated here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData jsonData) throws JSONException {
        switch (jsonData.getType()) {
            //网络请求失败
            case CODE:
                // A failure ends the pull as unsuccessful and marks load-more as exhausted,
                // leaving the current rows on screen.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.showToast(this, "网络请求失败");
                break;
            case REPAIRLIST:
                // The refresh is ended before the login check, so the spinner stops even when
                // checkLoginStatus returns false and the list is left unchanged.
                refreshLayout.finishRefresh(true);
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView(jsonData.getJson().toString());
                break;
        }
    }

    /**
     * Expects {"data":{"list":[{"id","time","title","state"},...]}}. A missing key makes
     * getJSONObject or getString throw JSONException before the adapter is touched, so the
     * previous rows stay.
     */
    private void showView(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);
        JSONObject jo = jObject.getJSONObject("data");
        JSONArray array = jo.getJSONArray("list");
        beans = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            VoteListBean bean = new VoteListBean();
            JSONObject jb = array.getJSONObject(i);
            bean.setId(jb.getString("id"));
            bean.setTime(jb.getString("time"));
            bean.setTitle(jb.getString("title"));
            bean.setState(jb.getString("state"));
            beans.add(bean);
        }
        // Fewer than 100 rows ends load-more. For example, 37 rows marks no more data, while
        // exactly 100 leaves it open.
        if (array.length()<100){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        recycleAdapter.setNewData(beans);
        // The listener reads the adapter's rows, so position picks the tapped row. Each result
        // replaces the previous listener.
        recycleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.setClass(RepairListActivity.this, RepairInfoActivity.class);
                intent.putExtra("id", ((VoteListBean) adapter.getItem(position)).getId());
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_votelist);
        init();
        setListen();
        setBack_iv(this);
        // Puts "报修" first and copies the stored entries after it, skipping any existing "报修", so
        // it appears once and at the front. For example, ["A","报修","B"] becomes ["报修","A","B"]. An
        // entry that throws JSONException is skipped alone.
        JSONArray newArray = new JSONArray();
        newArray.put("报修");
        JSONArray oldArray = StringTools.getJsonArray(this);
        if (oldArray != null) {
            for (int i = 0; i < oldArray.length(); i++) {
                try {
                    if (!oldArray.getString(i).equals("报修")) {
                        newArray.put(oldArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        StringTools.putJsonArray(this, newArray.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from RepairActivity or RepairInfoActivity reloads the
        // list.
        requestData();
    }

    @Override
    public void init() {
        // Called from onCreate, so registration happens before onResume sends the first request.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("报修列表");

        add = (ImageView) findViewById(R.id.add);
        // The click that opens RepairActivity is set in setListen.
        add.setVisibility(View.VISIBLE);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // An empty list, so the adapter shows no rows until the first reply.
        beans = new ArrayList<>();
        recycleAdapter = new RepairListAdapter(this, beans);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //设置布局管理器
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        //设置为垂直布局，这也是默认的
        recyclerView.setAdapter(recycleAdapter);
        //设置Adapter
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void setListen() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestData();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(RepairListActivity.this, RepairActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void requestData() {
        // The body is a single-field object. For example, user id 42 gives {"userId":"42"}.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        sb.append("\"userId\":").append(userId);
        sb.append("}");
        String json = sb.toString();
        // Both callback branches run off the UI thread and only post a JsonData, which leaves all
        // view work to updateView.
        HttpRequestThread.call(json, HttpConfig.SERVERIP + HttpConfig.REPAIRLIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread, because an OkHttp response body
                // can be consumed only once.
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.REPAIRLIST);
                EventBus.getDefault().post(jsonData);
            }
        });
    }


}
