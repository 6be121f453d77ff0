/*
 * Lists the current user's votes with pull-to-refresh, and tapping a row opens VoteInfoActivity
 * for that vote's id. onCreate registers with EventBus, sets up the list and sends the first
 * request. The OkHttp callbacks post JsonData, and updateView on the main thread either replaces
 * the list or reports failure. onCreate also moves this module's label to the front of a stored
 * JSON array of module names.
 */
package com.valdezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.valdezo.app.adapter.VoteListAdapter;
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

public class VoteListActivity extends BaseActivity implements BaseInterface {
    private RecyclerView recyclerView;// 列表
    private SmartRefreshLayout refreshLayout;
    /**
     * Replaced on each successful response; the item click handler looks up ids in this list by
     * position, so it must be the same list given to the adapter.
     */
    private ArrayList<VoteListBean> beans;
    private VoteListAdapter recycleAdapter;

    /**
     * The refresh is finished before the login check, so the spinner stops even when the check
     * returns early.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData eventData) throws JSONException {
        String json = "";
        switch (eventData.getType()) {
            case VOTELIST1:
                /**
                 * 列表加载
                 */
                refreshLayout.finishRefresh(true);
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                json = eventData.getJson().toString();
                showView(json);
                break;
            case CODE:
                // A failure marks the refresh as failed and also turns off load-more.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.showToast(this, "网络请求失败");
                break;
        }

    }

    /**
     * A missing "data", "list" or item key throws JSONException out of updateView, leaving the
     * previous list in place.
     */
    private void showView(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONObject data = jsonObject.getJSONObject("data");
        JSONArray jsonArray = data.getJSONArray("list");
        beans = new ArrayList<VoteListBean>();
        //加载出现10条数据后显示上拉加载，无数据后隐藏
        for (int i = 0; i < jsonArray.length(); i++) {
            VoteListBean bean = new VoteListBean();
            JSONObject item = jsonArray.getJSONObject(i);
            bean.setId(item.getString("id"));
            bean.setTime(item.getString("time"));
            bean.setTitle(item.getString("title"));
            bean.setState(item.getString("state"));
            bean.setUserState(item.getString("userState"));
            beans.add(bean);
        }

        // Fewer than 10 rows marks that there is no more data; for example, 7 rows triggers it.
        // With 10 or more, load-more is left as it was.
        if (jsonArray.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // setNewData replaces the adapter's contents, and the click listener is attached again on
        // each response.
        recycleAdapter.setNewData(beans);
        recycleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.setClass(VoteListActivity.this, VoteInfoActivity.class);
                // Only "id" is passed, so VoteInfoActivity gets no "flag" or "isLook" extra and
                // does not send its read-mark request.
                intent.putExtra("id", beans.get(position).getId());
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
        requestData();
        setBack_iv(this);
        // Builds the new order: the label first, then every stored entry that differs from it. For
        // example, stored ["A", label, "B"] becomes [label, "A", "B"], and a missing array yields
        // [label].
        JSONArray newArray = new JSONArray();
        newArray.put("投票");
        JSONArray oldArray = StringTools.getJsonArray(this);
        if (oldArray != null){
            for (int i=0;i<oldArray.length();i++){
                try {
                    if (!oldArray.getString(i).equals("投票")){ //先添加，在判断是否为该模块,如果不相同添加到newArray中
                        newArray.put(oldArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        StringTools.putJsonArray(this,newArray.toString()); //插入
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Registers with EventBus before onCreate calls requestData, so the first response has a
     * subscriber.
     */
    @Override
    public void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.rv_list);
        beans = new ArrayList<>();
        recycleAdapter = new VoteListAdapter(this, beans);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(recycleAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void setListen() {
        // Pull-to-refresh sends the same request again; it has no page parameter, so the server's
        // whole list replaces the current one.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestData();
            }
        });
    }

    /**
     * Sends only the stored userId; the reply is posted as VOTELIST1 and a failure as CODE.
     */
    @Override
    public void requestData() {
        String params = "";
        params = new StringBuffer()
                .append("{")
                .append("\"userId\":").append("\"" + SharePreUtil.getInstance(VoteListActivity.this).getUserId("userId") + "\"")
                .append("}")
                .toString();
        HttpRequestThread.call(params, HttpConfig.SERVERIP + HttpConfig.VOTELIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData eventData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(eventData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData eventData = new JsonData(response.body().string(), HttpConfig.Enum.VOTELIST1);
                //消息类型（数据返回）
                EventBus.getDefault().post(eventData);
            }
        });
    }

}
