/*
 * Runs a live search as the user types. Each edit either clears the results, when the box is
 * blank, or sends a search to one of two endpoints picked by the "flag" intent extra. Flag "1"
 * uses WORKLIST and replies as SEARCH1; "2" uses RECOMMENDCOLUMNCONTENT and replies as SEARCH2.
 * Any other value sends nothing. Replies move to the UI thread and are dropped if the text changed
 * since they were sent; the rest go through EventBus to updateView. The matching show method
 * parses data.list into NewsBean rows, wraps them as MultipleItem and rebuilds a 4-column grid
 * adapter. The data field backs both the adapter and its span lookup.
 */
package com.valdezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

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
import com.valdezo.app.adapter.MultipleItemQuickAdapter;
import com.valdezo.app.bean.NewsBean;
import com.valdezo.app.entity.MultipleItem;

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

public class SearchActivity extends BaseActivity implements BaseInterface {
    private EditText search_pj;
    private RecyclerView mRecyclerView;
    /**
     * The span lookups read this field rather than the list given to the adapter. They stay in
     * step because every place that replaces data also builds or feeds the adapter with that same
     * list.
     */
    private List<MultipleItem> data;
    private MultipleItemQuickAdapter multipleItemAdapter;
    private ArrayList<NewsBean> newsBeans;
    /**
     * Read from the intent in init and compared in afterTextChanged to choose between requestData
     * ("1") and requestData2 ("2").
     */
    private String flag = "";
    // Counts the edits; on the main thread, a reply to a search sent before the latest edit is
    // dropped.
    private int edits;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
        setListen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData jsonData) throws JSONException {
        // The loading dialog from BaseActivity is dismissed for every event type, whether the
        // search failed or succeeded.
        if (loading_dlg != null) {
            loading_dlg.dismiss();
        }
        switch (jsonData.getType()) {
            //网络请求失败
            case CODE:
                // A failed search only shows a toast; the current results stay on screen.
                ToastUtil.showToast(this, "网络请求失败");
                break;
            case SEARCH1:
                // When checkLoginStatus returns false, the reply is discarded and the grid keeps
                // its previous contents.
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView(jsonData.getJson().toString());
                break;
            case SEARCH2:
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView2(jsonData.getJson().toString());
                break;
        }
    }

    /**
     * Parses the SEARCH2 reply with the same layout of data.list as showView. A missing key in any
     * item throws JSONException and aborts before the grid is rebuilt.
     */
    private void showView2(String json) throws JSONException {
        newsBeans = new ArrayList<>();
        JSONObject jObject = new JSONObject(json);
        JSONObject dataJson = jObject.getJSONObject("data");
        JSONArray array = dataJson.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            NewsBean bean = new NewsBean();
            JSONObject item = array.getJSONObject(i);
            bean.setId(item.getString("id"));
            bean.setColumnName(item.getString("columnName"));
            bean.setTitle(item.getString("title"));
            bean.setVideo(item.getString("video"));
            bean.setType(item.getString("type"));
            bean.setVideoImg(item.getString("videoImg"));
            JSONArray imgArray = item.getJSONArray("imgList");
            List<String> imgs = new ArrayList<>();
            // An empty imgList yields an empty image list, not a null one.
            if (imgArray.length() > 0) {
                for (int j = 0; j < imgArray.length(); j++) {
                    String image = imgArray.getString(j);
                    imgs.add(image);
                }
            }
            bean.setImgList(imgs);
            newsBeans.add(bean);
        }
        if (newsBeans == null) {
            return;
        }
        // Maps each row type to a layout type: TEXT→1, TEXT_PIC_VIDEO or TEXT_VIDEO→5, TEXT_PIC→3,
        // TEXT_PIC3→2. Every item spans all 4 columns, and rows of any other type are dropped. For
        // example, types TEXT, "x", TEXT_PIC give two items with layout types 1 and 3.
        data = new ArrayList<>();
        for (int i = 0; i < newsBeans.size(); i++) {
            if (newsBeans.get(i).getType().equals(StringTools.TEXT)) {
                data.add(new MultipleItem(1, 4,
                        newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC_VIDEO)
                    || newsBeans.get(i).getType().equals(StringTools.TEXT_VIDEO)) {
                data.add(new MultipleItem(5, 4,
                        newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC)) {
                data.add(new MultipleItem(3, 4,
                        newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC3)) {
                data.add(new MultipleItem(2, 4,
                        newsBeans.get(i)));
            }
        }
        // Each reply gets a new adapter and layout manager, replacing the ones from init. The
        // click listener must therefore be attached to this new instance.
        multipleItemAdapter = new MultipleItemQuickAdapter(this, data);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        multipleItemAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // The position indexes the same list the adapter was built with, so it returns 4
                // for every row here.
                return data.get(position).getSpanSize();
            }
        });
        mRecyclerView.setAdapter(multipleItemAdapter);
        multipleItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // Passes the tapped row's id and column name to NewsInfoActivity.
                intent.putExtra("id", multipleItemAdapter.getItem(position).getObject().getId());
                intent.putExtra("title", multipleItemAdapter.getItem(position).getObject().getColumnName());
                intent.setClass(SearchActivity.this, NewsInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Parses the SEARCH1 reply: each element of data.list must have id, columnName, title, video,
     * type, videoImg and an imgList array.
     */
    private void showView(String json) throws JSONException {
        newsBeans = new ArrayList<>();
        JSONObject jObject = new JSONObject(json);
        JSONObject dataJson = jObject.getJSONObject("data");
        JSONArray array = dataJson.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            NewsBean bean = new NewsBean();
            JSONObject item = array.getJSONObject(i);
            bean.setId(item.getString("id"));
            bean.setColumnName(item.getString("columnName"));
            bean.setTitle(item.getString("title"));
            bean.setVideo(item.getString("video"));
            bean.setType(item.getString("type"));
            bean.setVideoImg(item.getString("videoImg"));
            JSONArray imgArray = item.getJSONArray("imgList");
            List<String> imgs = new ArrayList<>();
            if (imgArray.length() > 0) {
                for (int j = 0; j < imgArray.length(); j++) {
                    String image = imgArray.getString(j);
                    imgs.add(image);
                }
            }
            bean.setImgList(imgs);
            newsBeans.add(bean);
        }
        if (newsBeans == null) {
            return;
        }
        // Uses the same type-to-layout mapping as showView2; every item spans the full row of 4.
        data = new ArrayList<>();
        for (int i = 0; i < newsBeans.size(); i++) {
            if (newsBeans.get(i).getType().equals(StringTools.TEXT)) {
                data.add(new MultipleItem(1, 4,
                        newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC_VIDEO)
                    || newsBeans.get(i).getType().equals(StringTools.TEXT_VIDEO)) {
                data.add(new MultipleItem(5, 4,
                        newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC)) {
                data.add(new MultipleItem(3, 4,
                        newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC3)) {
                data.add(new MultipleItem(2, 4,
                        newsBeans.get(i)));
            }
        }
        // Replaces the grid's adapter and layout manager with ones built for this reply's rows.
        multipleItemAdapter = new MultipleItemQuickAdapter(this, data);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        multipleItemAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                return data.get(position).getSpanSize();
            }
        });
        mRecyclerView.setAdapter(multipleItemAdapter);
        multipleItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("id", multipleItemAdapter.getItem(position).getObject().getId());
                intent.putExtra("title", multipleItemAdapter.getItem(position).getObject().getColumnName());
                intent.setClass(SearchActivity.this, NewsInfoActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Balances the registration made in init during onCreate.
        super.onDestroy();
        //取消注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        setBack_iv(this);
        // Registered in onCreate, so the subscriber exists before any edit can send a request.
        EventBus.getDefault().register(this);
        flag = this.getIntent().getStringExtra("flag");
        search_pj = (EditText) findViewById(R.id.search_pj);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // The divider is added once here; later rebuilds reuse the same RecyclerView, so it stays
        // in place.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // This initial adapter shows no results until the first reply or clear.
        multipleItemAdapter = new MultipleItemQuickAdapter(this,data);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        multipleItemAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                return data.get(position).getSpanSize();
            }
        });
        mRecyclerView.setAdapter(multipleItemAdapter);
    }

    @Override
    public void setListen() {
        search_pj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Incrementing first gives any request already in flight an older sentAt, so its
                // reply is dropped. Typing "a" sends with sentAt 1; typing "ab" raises edits to 2;
                // the late reply for "a" then fails 1 == 2 and is discarded.
                edits++;
                // Blank or whitespace-only text clears the grid without a request. The increment
                // above also stops pending replies from refilling it.
                if (search_pj.getText().toString().trim().isEmpty()) {
                    data = new ArrayList<>();
                    multipleItemAdapter.setNewData(data);
                } else {
                    if (flag.equals("1")) {
                        requestData();
                    } else if (flag.equals("2")){
                        requestData2();
                    }
                }
            }
        });

    }

    @Override
    public void requestData() {
        // quote() escapes the user's text so it cannot break the JSON body
        String searchName = JSONObject.quote(search_pj.getText().toString());
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        // Only the first page of up to 100 results is requested. For example, text ab and user 42
        // give {"searchName":"ab","userId":"42","count":"100","page":"0"}.
        String json = "{\"searchName\":" + searchName + "," +
                "\"userId\":" + userId + "," +
                "\"count\":" + "\"" + "100" + "\"" + "," +
                "\"page\":" + "\"" + "0" + "\"" + "}";
        // A failure posts an empty CODE event, which updateView shows as a toast. A reply to the
        // latest edit posts the raw body as SEARCH1.
        final int sentAt = edits;
        HttpRequestThread.call(json, HttpConfig.SERVERIP + HttpConfig.WORKLIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is posted without the edits check, so a superseded search that fails
                // still shows the toast.
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread, before the hop to the UI thread,
                // because reading it may block on the network.
                final JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.SEARCH1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The comparison runs on the UI thread, where afterTextChanged also
                        // increments edits, so the check cannot interleave with an edit.
                        if (sentAt == edits) EventBus.getDefault().post(jsonData);
                    }
                });
            }
        });
    }

    public void requestData2() {
        // quote() escapes the user's text so it cannot break the JSON body
        String searchName = JSONObject.quote(search_pj.getText().toString());
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        // This is the same body as requestData plus "columnId":"0", sent to
        // RECOMMENDCOLUMNCONTENT. The reply to the latest edit is posted as SEARCH2, and a
        // failure as CODE.
        String json = "{\"searchName\":" + searchName + "," +
                "\"userId\":" + userId + "," +
                "\"count\":" + "\"" + "100" + "\"" + "," +
                "\"page\":" + "\"" + "0" + "\"" + "," +
                "\"columnId\":" + "\"" + "0" + "\"" +
                "}";
        // Captures the edit count at send time, as requestData does, so late replies can be
        // recognised.
        final int sentAt = edits;
        HttpRequestThread.call(json, HttpConfig.SERVERIP + HttpConfig.RECOMMENDCOLUMNCONTENT, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.SEARCH2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same stale-reply check as in requestData: only a reply whose sentAt
                        // still equals edits reaches updateView.
                        if (sentAt == edits) EventBus.getDefault().post(jsonData);
                    }
                });
            }
        });
    }
}
