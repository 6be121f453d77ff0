/*
 * Shows the signed-in user's vote notices in a pull-to-refresh list and opens a vote's detail
 * screen when a row is tapped. Each resume or pull-to-refresh sends the user id with type "2" to
 * the news-list endpoint; the network callback wraps the reply or failure in a JsonData and posts
 * it on the default EventBus. updateView receives it on the main thread, ends the refresh
 * animation, and hands a successful body to showView, which rebuilds the row list and the click
 * listener. The activity must be registered on the bus, done in init, before any reply arrives.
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

public class MsgVoteListActivity extends BaseActivity implements BaseInterface {

    private RecyclerView recyclerView;
    private VoteListAdapter recycleAdapter;
    /**
     * Replaced on every showView; the click listener indexes it by row position, so it has to be
     * the same list last given to the adapter.
     */
    private ArrayList<VoteListBean> beans;
    private TextView title_tv;
    private SmartRefreshLayout refreshLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_repair);
        init();
        setListen();
    }

    /**
     * Handles only the MSGVOTE and CODE types and ignores every other JsonData posted on the bus;
     * MAIN thread mode lets it touch views even though the post comes from the network callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData data) throws JSONException {
        switch (data.getType()) {
            case MSGVOTE:
                // Both result branches stop the header animation and mark the footer as having no
                // more data, so a failed or logged-out reply still leaves the list in a settled
                // state.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
                // When the login check fails, the list keeps whatever rows it already had.
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView(data.getJson().toString());
                break;
            case CODE:
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.showToast(MsgVoteListActivity.this, "网络请求失败");
                break;
            default:
                break;
        }
    }

    /**
     * Reads data.list from the reply, copying id, time, title, state and isLook as strings; a
     * missing key throws JSONException out through updateView.
     */
    private void showView(String json) throws JSONException {

        JSONObject object = new JSONObject(json);
        JSONArray array = object.getJSONObject("data").getJSONArray("list");
        beans = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {

            VoteListBean listBean = new VoteListBean();
            JSONObject o = array.getJSONObject(i);
            listBean.setId(o.getString("id"));
            listBean.setTime(o.getString("time"));
            listBean.setTitle(o.getString("title"));
            listBean.setState(o.getString("state"));
            listBean.setIsLook(o.getString("isLook"));
            beans.add(listBean);
        }

        // A page of fewer than 100 items, for example 40, is taken as the last page and the footer
        // stops offering load-more.
        if (array.length() < 100) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        recycleAdapter.setNewData(beans);
        // Set again on each showView, so the listener always reads the newest beans list.
        recycleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Hides the clicked row's unread marker at once, before the detail screen opens,
                // without changing the bean.
                ImageView isLook = (ImageView) view.findViewById(R.id.isLook);

                isLook.setVisibility(View.INVISIBLE);
                Intent intent = new Intent();
                intent.setClass(MsgVoteListActivity.this, VoteInfoActivity.class);
                // VoteInfoActivity gets the ISVOTE flag, the vote id and the isLook value the
                // server sent for that row.
                intent.putExtra("flag", StringTools.ISVOTE);
                intent.putExtra("id", beans.get(position).getId());
                intent.putExtra("isLook", beans.get(position).getIsLook());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate refetches the list each time the user comes
        // back, for example from a vote's detail screen.
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        // The registration guard keeps a repeated init from registering the same subscriber twice,
        // which would make the bus throw.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setBack_iv(this);

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("业主投票");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);

        // Starts empty so the adapter can be attached before the first reply; showView later swaps
        // in a full list with setNewData.
        beans = new ArrayList<>();
        recycleAdapter = new VoteListAdapter(MsgVoteListActivity.this, beans);

        LinearLayoutManager manager = new LinearLayoutManager(MsgVoteListActivity.this);
        recyclerView.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setAdapter(recycleAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(MsgVoteListActivity.this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void setListen() {
        // A pull-down sends the same request as onResume; the reply ends the refresh through
        // updateView.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestData();
            }
        });
    }

    @Override
    public void requestData() {
        // Builds a body such as {"userId":"<stored id>","type":"2"} by string concatenation, with
        // the stored id placed between quotes.
        String json = new StringBuffer()
                .append("{")
                .append("\"userId\":")  //账号
                .append("\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"")
                .append(",").append("\"type\":")
                .append("\"2\"")
                .append("}")
                .toString();

        // Neither callback touches views; each posts a JsonData so the UI work happens in
        // updateView on the main thread.
        HttpRequestThread.call(json, HttpConfig.SERVERIP + HttpConfig.NEWSLISTBYTYPE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.MSGVOTE);
                EventBus.getDefault().post(jsonData);
            }
        });
    }
}
