/*
 * Shows the current user's saved articles in a four-column grid, opens one on tap, and in edit
 * mode lets the user select several and delete them in one request. Each HTTP callback wraps the
 * raw response body in a JsonData tagged BOOK, BOOK2 or CODE and posts it on EventBus. updateView
 * then handles it on the main thread, choosing the handler by that tag. The list response fills
 * the shared `data` list. Both adapters and their span lookups read `data`, and the check flag on
 * each item's bean holds the edit-mode selection. onResume reloads the list, and a successful
 * delete reloads it again.
 */
package com.valdezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.aip.face.turnstile.view.MessageDlg;
import com.baidu.aip.face.turnstile.view.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hskj.jstx.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.valdezo.app.adapter.MultipleItemQuickAdapter;
import com.valdezo.app.adapter.MultipleItemQuickEditAdapter;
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

public class BookActivity extends BaseActivity implements BaseInterface {

    private RecyclerView mRecyclerView;
    /**
     * Adapter for normal browsing; tapping a row opens the article.
     */
    private MultipleItemQuickAdapter multipleItemAdapter;
    /**
     * Adapter for edit mode, where taps toggle selection; it is created only when edit mode is
     * entered.
     */
    private MultipleItemQuickEditAdapter multipleItemQuickEditAdapter;
    /**
     * Rebuilt from scratch on each list response, holding one bean per entry in the server's list.
     */
    private ArrayList<NewsBean> newsBeans;
    /**
     * Items actually displayed; both adapters, all span lookups and the delete and select-all
     * handlers read this same list, and each bean's check flag is the selection state.
     */
    private List<MultipleItem> data;
    private TextView title_tv;
    private RefreshLayout refreshLayout;
    private TextView all;
    private Button delete;
    /**
     * Bar holding the select-all and delete controls; visible only in edit mode.
     */
    private LinearLayout edit_ll;
    /**
     * Its text, "编辑" or "取消", is both the button label and the state the click handler reads to
     * decide which mode to switch to.
     */
    private TextView edit_tv;

    /**
     * Receives the JsonData posted by the HTTP callbacks; MAIN thread mode is what lets the
     * handlers below touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData data) throws JSONException {
        switch (data.getType()) {
            case BOOK:
                // A list or delete response is processed only when checkLoginStatus for the
                // current activity returns true; otherwise it is dropped.
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                showView(data.getJson().toString());
                break;
            case BOOK2:
                if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())){
                    return;
                }
                showView2(data.getJson().toString());
                break;
            case CODE:
                // CODE is what onFailure posts, with an empty body, so it is only reported as a
                // network failure.
                ToastUtil.showToast(this, "网络请求失败");
                break;
        }
    }

    /**
     * 删除收藏
     */
    private void showView2(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String code = jsonObject.getString("code");
        // Any code other than "0" shows the server's msg in a dialog that a touch outside does not
        // dismiss.
        if (!code.equals("0")) {
            msgDlg = new MessageDlg(this, jsonObject.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        } else {
            // On success the list is fetched again, so deleted items disappear and showView puts
            // the screen back into normal mode.
            requestData();
        }
    }

    /**
     * 收藏列表
     */
    private void showView(String json) throws JSONException {
        newsBeans = new ArrayList<>();
        // Expects {"data":{"list":[...]}}; getString and getJSONArray throw JSONException on a
        // missing key, which propagates out of updateView.
        JSONObject jsonObject = new JSONObject(json);
        JSONObject object = jsonObject.getJSONObject("data");
        JSONArray jsonArray = object.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            NewsBean newsBean = new NewsBean();
            JSONObject item = jsonArray.getJSONObject(i);
            newsBean.setId(item.getString("articleId"));
            newsBean.setColumnName(item.getString("columnName"));
            newsBean.setTitle(item.getString("title"));
            newsBean.setVideo(item.getString("video"));
            newsBean.setType(item.getString("type"));
            newsBean.setVideoImg(item.getString("videoImg"));
            // Image URLs are copied one by one into a new list; an empty imgList gives an empty
            // list.
            JSONArray array = item.getJSONArray("imgList");
            List<String> imgList = new ArrayList<>();
            if (array.length() > 0) {
                for (int j = 0; j < array.length(); j++) {
                    imgList.add(array.getString(j));
                }
            }
            newsBean.setImgList(imgList);
            newsBeans.add(newsBean);
        }
        if(newsBeans==null){
            return;
        }
        // Type strings map to the first MultipleItem argument: TEXT to 1, TEXT_PIC3 to 2, TEXT_PIC
        // to 3, TEXT_PIC_VIDEO or TEXT_VIDEO to 5. A bean matching none of these is left out, so
        // `data` can be shorter than newsBeans.
        data = new ArrayList<>();
        for (int i = 0; i < newsBeans.size(); i++) {
            if (newsBeans.get(i).getType().equals(StringTools.TEXT)) {
                data.add(new MultipleItem(1, 4, newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC_VIDEO) || newsBeans.get(i).getType().equals(StringTools.TEXT_VIDEO)) {
                data.add(new MultipleItem(5, 4, newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC)) {
                data.add(new MultipleItem(3, 4, newsBeans.get(i)));
            } else if (newsBeans.get(i).getType().equals(StringTools.TEXT_PIC3)) {
                data.add(new MultipleItem(2, 4, newsBeans.get(i)));
            }
        }
        // A new adapter and layout manager are built on every load, replacing whichever adapter
        // was attached, including the edit one.
        multipleItemAdapter = new MultipleItemQuickAdapter(this, data);
        // The grid has 4 columns, and each item's width in columns comes from its getSpanSize, so
        // an item reporting 4 takes a full row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        multipleItemAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                // Looks the position up in `data`, which works because the adapter was built on
                // that same list.
                return data.get(i).getSpanSize();
            }
        });
        mRecyclerView.setAdapter(multipleItemAdapter);
        multipleItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Hides the tapped row's isLook image before the detail screen opens.
                ImageView imageView = view.findViewById(R.id.isLook);
                imageView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent();
                // The detail screen receives the article id as "id" and the column name as
                // "title".
                intent.putExtra("id", multipleItemAdapter.getItem(position).getObject().getId());
                intent.putExtra("title", multipleItemAdapter.getItem(position).getObject().getColumnName());
                intent.setClass(BookActivity.this, NewsInfoActivity.class);
                startActivity(intent);
            }
        });
        // Every load ends in normal mode, with the label reset and the edit bar hidden.
        edit_tv.setText("编辑");
        edit_ll.setVisibility(View.GONE);
    }

    @Override
    public void requestData() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        // Request body is a single-field object, {"userId":"<stored id>"}.
        stringBuffer.append("\"userId\":" + "\"" + SharePreUtil.getInstance(BookActivity.this).getUserId("userId") + "\"");
        stringBuffer.append("}");
        String json = stringBuffer.toString();
        // The callbacks run off the main thread, so they only post to EventBus instead of updating
        // views.
        HttpRequestThread.call(json, HttpConfig.SERVERIP + HttpConfig.ARTICLECOLLECTIONLIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the callback thread, and tagged BOOK so updateView
                // routes it to showView.
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.BOOK);
                EventBus.getDefault().post(jsonData);
            }
        });
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_news);
        // init must run before setListen, since the listeners are attached to the views it looks
        // up.
        init();
        setListen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes to the front, including the first start.
        requestData();
    }

    @Override
    public void init() {
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setBack_iv(this);
        all = findViewById(R.id.all);
        delete = findViewById(R.id.delete);
        edit_ll = findViewById(R.id.edit_ll);
        edit_tv = findViewById(R.id.edit_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("我的收藏");
        refreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void setListen() {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the ids of checked beans in display order; when none are checked, no
                // request is sent.
                List<String> ids = new ArrayList<>();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getObject().isCheck()) {
                        ids.add(data.get(i).getObject().getId());
                    }
                }
                if (ids.size() > 0) {
                    for (int i = 0; i < ids.size(); i++) {
                        jsonArray.put(ids.get(i));
                    }
                    // Body is {"userId":..., "articleIds":[...]}; a JSONException from put is only
                    // printed, and the request still goes out.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", SharePreUtil.getInstance(BookActivity.this).getUserId("userId"));
                        jsonObject.put("articleIds", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpRequestThread.call(jsonObject.toString(), HttpConfig.SERVERIP + HttpConfig.BATCHARTICLECOLLECTION, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                            EventBus.getDefault().post(jsonData);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Tagged BOOK2 so updateView passes it to showView2.
                            JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.BOOK2);
                            EventBus.getDefault().post(jsonData);
                        }
                    });
                }

            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks every displayed bean as checked and hands `data` to the edit adapter so
                // the rows redraw as selected.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).getObject().setCheck(true);
                    multipleItemQuickEditAdapter.setNewData(data);
                }
            }
        });
        edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first load, or with an empty list, this only shows a toast and the
                // mode stays as it is.
                if (data == null || data.size() == 0) {
                    ToastUtil.showToast(BookActivity.this, "收藏列表为空");
                    return;
                }
                // The label text decides the switch: "编辑" enters edit mode, "取消" returns to normal
                // mode.
                if (edit_tv.getText().equals("编辑")) {
                    // Clearing all flags first means edit mode always starts with nothing
                    // selected.
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).getObject().setCheck(false);
                    }
                    multipleItemQuickEditAdapter = new MultipleItemQuickEditAdapter(BookActivity.this, data);
                    GridLayoutManager manager = new GridLayoutManager(BookActivity.this, 4);
                    mRecyclerView.setLayoutManager(manager);
                    multipleItemQuickEditAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                            return data.get(i).getSpanSize();
                        }
                    });
                    mRecyclerView.setAdapter(multipleItemQuickEditAdapter);
                    multipleItemQuickEditAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            // A tap flips that bean's flag; setNewData with the same list then
                            // refreshes the rows to show it.
                            if (data.get(position).getObject().isCheck()) {
                                data.get(position).getObject().setCheck(false);
                            } else {
                                data.get(position).getObject().setCheck(true);
                            }
                            multipleItemQuickEditAdapter.setNewData(data);
                        }
                    });
                    edit_tv.setText("取消");
                    edit_ll.setVisibility(View.VISIBLE);
                } else if (edit_tv.getText().equals("取消")) {
                    // Leaving edit mode discards the selection before the normal adapter is
                    // rebuilt.
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).getObject().setCheck(false);
                    }
                    // Rebuilds the normal adapter, span lookup and open-article listener the same
                    // way showView does.
                    multipleItemAdapter = new MultipleItemQuickAdapter(BookActivity.this, data);
                    GridLayoutManager manager = new GridLayoutManager(BookActivity.this, 4);
                    mRecyclerView.setLayoutManager(manager);
                    multipleItemAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                            return data.get(i).getSpanSize();
                        }
                    });
                    mRecyclerView.setAdapter(multipleItemAdapter);
                    multipleItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            ImageView imageView = view.findViewById(R.id.isLook);
                            imageView.setVisibility(View.INVISIBLE);
                            Intent intent = new Intent();
                            intent.putExtra("id", multipleItemAdapter.getItem(position).getObject().getId());
                            intent.putExtra("title", multipleItemAdapter.getItem(position).getObject().getColumnName());
                            intent.setClass(BookActivity.this, NewsInfoActivity.class);
                            startActivity(intent);
                        }
                    });
                    edit_tv.setText("编辑");
                    edit_ll.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init so no further responses are delivered to this
        // activity.
        EventBus.getDefault().unregister(BookActivity.this);
    }
}
