/*
 * Shows the user's work reports as a grid of mixed row layouts and opens the tapped report in
 * NewsInfoActivity. On each resume, requestData posts the user id with type 3, count 100 and page
 * 0 to the news-by-type endpoint. The OkHttp callback posts a JsonData event, and updateView
 * handles WORKREPORT and CODE on the main thread. showView parses each entry into a NewsBean, maps
 * its type string to a MultipleItem view type with span 4, and builds a new
 * MultipleItemQuickAdapter and GridLayoutManager on every reply. The data list is shared with the
 * span lookup, so it has to stay the list the adapter was built on.
 */
package com.valdezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.valdezo.app.adapter.MultipleItemQuickAdapter;
import com.valdezo.app.bean.NewsBean;
import com.valdezo.app.entity.MultipleItem;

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

public class MsgReportListActivity extends BaseActivity implements BaseInterface {
    private ArrayList<NewsBean> newsBeans;
    private TextView title_tv;
    private RefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Holds the items for the current adapter. The span lookup reads it by position, so it is
     * replaced together with the adapter in showView.
     */
    private List<MultipleItem> data;
    private MultipleItemQuickAdapter multipleItemAdapter;

    /**
     * Any JsonData on EventBus arrives here, but only WORKREPORT replies and CODE failures act.
     * ThreadMode.MAIN keeps the view work on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData event) throws JSONException {

        switch (event.getType()) {

            case WORKREPORT:
                // When the login check fails, the reply is ignored and the grid stays as it was.
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView(event.getJson().toString());
                break;
            case CODE:
                ToastUtil.showToast(MsgReportListActivity.this, "网络请求失败");
                break;

        }
    }

    /**
     * Needs data.list, and in each entry id, columnName, title, video, type, videoImg, isLook and
     * an imgList array. Any missing key throws JSONException out of updateView. The code field is
     * not checked.
     */
    private void showView(String json) throws JSONException {
        newsBeans = new ArrayList<>();
        JSONObject jObject = new JSONObject(json);
        JSONObject jdata = jObject.getJSONObject("data");
        JSONArray jsonArray = jdata.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            NewsBean newsBean = new NewsBean();
            JSONObject jo = jsonArray.getJSONObject(i);
            newsBean.setId(jo.getString("id"));
            newsBean.setColumnName(jo.getString("columnName"));
            newsBean.setTitle(jo.getString("title"));
            newsBean.setVideo(jo.getString("video"));
            newsBean.setType(jo.getString("type"));
            newsBean.setVideoImg(jo.getString("videoImg"));
            newsBean.setIsLook(jo.getString("isLook"));
            // imgList is copied string by string; an empty array gives an empty list.
            JSONArray ja = jo.getJSONArray("imgList");
            List<String> imglist = new ArrayList<>();
            if (ja.length() > 0) {
                for (int j = 0; j < ja.length(); j++) {
                    imglist.add(ja.getString(j));
                }
            }
            newsBean.setImgList(imglist);
            newsBeans.add(newsBean);
        }
        if (newsBeans == null) {
            return;
        }
        data = new ArrayList<>();
        // Each bean's type picks its view type. TEXT gives 1, TEXT_PIC3 gives 2, TEXT_PIC gives 3,
        // and TEXT_PIC_VIDEO or TEXT_VIDEO give 5. A bean of any other type is skipped, so it
        // stays in newsBeans but is never shown.
        for (int i = 0; i < newsBeans.size(); i++) {
            if (newsBeans.get(i).getType().equals(StringTools.TEXT)) {
                // Every item spans 4, and the grid below has 4 columns, so each item fills a whole
                // row and the grid lays out as one column.
                data.add(new MultipleItem(1, 4, newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC_VIDEO) || newsBeans.get(i).getType().equals(StringTools.TEXT_VIDEO)) {
                data.add(new MultipleItem(5, 4, newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC)) {
                data.add(new MultipleItem(3, 4, newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC3)) {
                data.add(new MultipleItem(2, 4, newsBeans.get(i)));
            }
        }
        //recyclerView绑定layoutManager(此处以多布局进行设置)
        multipleItemAdapter = new MultipleItemQuickAdapter(this, data);
        // A new layout manager and adapter are built on every reply, so a reload replaces the
        // whole grid rather than updating rows.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        // Reads the span from data at the given position, so data and the adapter's list must stay
        // the same length.
        multipleItemAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                //在这里可以进行每个item所占比例的设置
                return data.get(position).getSpanSize();
            }
        });
        //设置adapter
        mRecyclerView.setAdapter(multipleItemAdapter);
        // Hides the tapped row's unread marker. It then passes that item's bean id, its columnName
        // as title, and flag "3" to NewsInfoActivity.
        multipleItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((ImageView) view.findViewById(R.id.isLook)).setVisibility(View.INVISIBLE);
                Intent intent = new Intent();
                intent.putExtra("id", multipleItemAdapter.getItem(position).getObject().getId());
                intent.putExtra("title", multipleItemAdapter.getItem(position).getObject().getColumnName());
                intent.putExtra("flag", "3");
                intent.setClass(MsgReportListActivity.this, NewsInfoActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void requestData() {
        // The JSON body is built by hand: the user id as a quoted string, then type "3", count
        // "100" and page "0", all sent as strings.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"userId\":").append("\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"");
        sb.append(",\"type\":").append("\"" + 3 + "\"");
        sb.append(",\"count\":").append("\"" + 100 + "\"");
        sb.append(",\"page\":").append("\"" + 0 + "\"");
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
                        // The body is read on the callback thread and posted as WORKREPORT
                        // whatever the HTTP status; onFailure posts CODE with an empty body.
                        JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.WORKREPORT);
                        EventBus.getDefault().post(jsonData);
                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_news);
        // init registers for events and finds the views before onResume sends the first request.
        init();
        setListen();

    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    @Override
    public void init() {
        // Guarded so a repeated init does not register the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setBack_iv(this);
        title_tv = ((TextView) findViewById(R.id.title_tv));
        title_tv.setText("工作汇报列表");

        // A header and footer are set, but setListen adds no refresh listener, so a pull does not
        // call requestData.
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the finished activity stops receiving JsonData events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setListen() {

    }
}
