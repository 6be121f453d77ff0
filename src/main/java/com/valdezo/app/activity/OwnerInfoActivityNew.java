/*
 * Shows details fetched from the server for the logged-in user. When the stored userType is "3" it
 * shows owner_cv and loads a record with a list of related people; otherwise it shows other_cv and
 * loads a single related-person record. Each request runs on an OkHttp callback thread, wraps the
 * response body in a JsonData tagged with a type, and posts it on EventBus. updateView receives it
 * on the main thread and routes it to showView, showView3, the delete result or a network-error
 * toast. List rows are swipe layouts, and the shared set sets tracks which rows are open.
 */
package com.valdezo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.baidu.aip.face.turnstile.activity.BaseInterface;
import com.baidu.aip.face.turnstile.bean.HttpConfig;
import com.baidu.aip.face.turnstile.bean.JsonData;
import com.baidu.aip.face.turnstile.bean.PersonBean;
import com.baidu.aip.face.turnstile.http.HttpRequestThread;
import com.baidu.aip.face.turnstile.http.OkHttpUtil;
import com.baidu.aip.face.turnstile.utils.AGApplication;
import com.baidu.aip.face.turnstile.utils.SharePreUtil;
import com.baidu.aip.face.turnstile.view.MessageDlg;
import com.baidu.aip.face.turnstile.view.ToastUtil;
import com.bumptech.glide.Glide;
import com.hskj.jstx.R;
import com.valdezo.app.view.SwipeListLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerInfoActivityNew extends BaseActivity implements BaseInterface {

    private ImageView photo, photo1;
    private TextView name, phone, idcard, menpai, address, add_below,name1,phoneNum,owner,date,below;
    private CardView owner_cv,other_cv;
    private ListView listView;
    private PersonAdapter adapter;
    private boolean isLoading;
    /**
     * Read from the starting intent in onCreate and passed on to AddBlewActivity; getStringExtra
     * gives null when the extra is absent, replacing the empty default.
     */
    private String ownerId ="";
    /**
     * onResume swaps in a new empty list and showView fills it and hands it to the adapter, so the
     * adapter keeps drawing the old list until a response arrives.
     */
    private List<PersonBean> personBeans = new ArrayList<>();
    /**
     * Swipe rows currently open, shared by the scroll listener and every MyOnSlipStatusListener,
     * so opening a row can close the ones recorded here.
     */
    private Set<SwipeListLayout> sets = new HashSet<>();
    /**
     * Read from SharePreUtil in init; "3" selects owner_cv and requestData, any other value
     * selects other_cv and requestData2.
     */
    private String userType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_yezhu_info_new);
        ownerId = getIntent().getStringExtra("ownerId");
        // init must run before onResume, which reads userType and relies on the adapter created
        // there.
        init();
        setListen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh list on each resume means a reload, e.g. after returning from AddBlewActivity,
        // rebuilds the rows instead of appending a second copy to the old ones.
        personBeans = new ArrayList<>();
        if (userType.equals("3")){
            requestData();
        }else {
            requestData2();
        }
    }

    public void loadComplete() {
        isLoading = false;
    }

    /**
     * Runs on the main thread for every JsonData posted on EventBus, so views can be touched here;
     * loading_dlg is dismissed first, whatever the event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData event) throws JSONException {
        if (loading_dlg.isShowing()) {
            loading_dlg.dismiss();
        }
        switch (event.getType()) {
            case OINFO:
                loadComplete();
                // loadComplete runs before the login check, so a failed check still clears the
                // loading flag but skips parsing.
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView(event.getJson().toString());
                break;
            // Result of a row delete; on success the row was already removed from the adapter data
            // before this event was posted, so this redraw shows the removal.
            case OINFO1:
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                JSONObject object = new JSONObject(event.getJson().toString());
                if (!object.getString("code").equals("0")) {
                    msgDlg = new MessageDlg(this, object.getString("msg"), 1);
                    msgDlg.setCanceledOnTouchOutside(false);
                    msgDlg.show();
                }else {
                    adapter.notifyDataSetChanged();
                }
                break;
            case OINFO2:
                loadComplete();
                if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
                    return;
                }
                showView3(event.getJson().toString());
                break;
            // Posted by the onFailure of each request with empty JSON; only a toast is shown and
            // the current views stay as they are.
            case CODE:
                loadComplete();
                ToastUtil.showToast(this, HttpConfig.NETEEROR);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the views of the related-person record from the data object of a requestData2
     * response; getString throws JSONException out of updateView if a key is missing, and Glide
     * shows ic_launcher when the image fails to load.
     */
    private void showView3(String str) throws JSONException {
        JSONObject object = new JSONObject(str);
        if (!object.getString("code").equals("0")) {
            msgDlg = new MessageDlg(this, object.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }
        JSONObject data = object.getJSONObject("data");
        name1.setText(data.getString("name"));
        phoneNum.setText(data.getString("phone"));
        owner.setText(data.getString("ownerName"));
        date.setText(data.getString("validTerm"));
        below.setText(data.getString("hostRelation"));
        Glide.with(OwnerInfoActivityNew.this)
                .load(data.getString("img"))
                .error(R.drawable.ic_launcher)
                .into(photo1);
    }
    /**
     * Fills the views of the owner record from a requestData response and appends one PersonBean
     * per element of data.list, taking userName, validTerm, hostRelation and userId from each.
     */
    private void showView(String str) throws JSONException {
        JSONObject object = new JSONObject(str);
        if (!object.getString("code").equals("0")) {
            msgDlg = new MessageDlg(this, object.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
        }
        JSONObject data = object.getJSONObject("data");
        name.setText(data.getString("name"));
        phone.setText(data.getString("phone"));
        idcard.setText(data.getString("code"));
        // Joins dong, danyuan and doorNumber with their unit labels; e.g. 3, 2 and 501 become
        // 3栋2单元501室.
        menpai.setText(data.getString("dong")+"栋"+data.getString("danyuan")+"单元"+data.getString("doorNumber")+"室");
        address.setText(data.getString("village"));
        Glide.with(OwnerInfoActivityNew.this)
                .load(data.getString("img"))
                .error(R.drawable.ic_launcher)
                .into(photo);

        JSONArray array = data.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            PersonBean bean = new PersonBean();
            bean.setText1(array.getJSONObject(i).getString("userName"));
            bean.setText2(array.getJSONObject(i).getString("validTerm"));
            bean.setText3(array.getJSONObject(i).getString("hostRelation"));
            bean.setId(array.getJSONObject(i).getString("userId"));
            personBeans.add(bean);
        }
        // Points the adapter at the list filled here, the one created in onResume, and redraws it.
        adapter.setData(personBeans);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init; without it EventBus keeps a reference to the
        // destroyed activity and keeps delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        // Registered before onResume issues any request, so no posted result is missed.
        EventBus.getDefault().register(this);

        name1 = (TextView) findViewById(R.id.name1);
        phoneNum = (TextView) findViewById(R.id.phoneNum);
        owner = (TextView) findViewById(R.id.owner);
        date = (TextView) findViewById(R.id.date);
        below = (TextView) findViewById(R.id.below);
        photo1 = (ImageView) findViewById(R.id.photo1);

        owner_cv = (CardView) findViewById(R.id.owner_cv);
        other_cv = (CardView) findViewById(R.id.other_cv);
        userType = SharePreUtil.getInstance(OwnerInfoActivityNew.this).get("userType");
        if (userType.equals("3")){
            owner_cv.setVisibility(View.VISIBLE);
            other_cv.setVisibility(View.GONE);
        }else {
            owner_cv.setVisibility(View.GONE);
            other_cv.setVisibility(View.VISIBLE);
        }


        add_below = (TextView) findViewById(R.id.add_tv);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        name = (TextView) findViewById(R.id.name);
        photo = (ImageView) findViewById(R.id.photo);
        phone = (TextView) findViewById(R.id.phone);
        menpai = (TextView) findViewById(R.id.menpai);
        idcard = (TextView) findViewById(R.id.idcard);
        address = (TextView) findViewById(R.id.address);
        listView = (ListView) findViewById(R.id.listview);
        // The adapter starts on the personBeans list held now; since onResume replaces that field,
        // showView must call setData to move the adapter to the new list.
        adapter = new PersonAdapter(this, personBeans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts a touch scroll, the open swipe rows in sets are closed and
                // removed, so a row does not stay open while the list moves.
                if ((scrollState == SCROLL_STATE_TOUCH_SCROLL)
                        && sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void setListen() {
        add_below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text of the name view and ownerId to AddBlewActivity; returning here
                // triggers onResume, which reloads the data.
                Intent intent = new Intent(OwnerInfoActivityNew.this, AddBlewActivity.class);
                intent.putExtra("name", name.getText().toString());
                intent.putExtra("ownerId", ownerId);
                startActivity(intent);
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //业主信息
    @Override
    public void requestData() {
        // The id is quoted by hand because the body is built by string concatenation; for a stored
        // id 42 the body is {"userId":"42","ownerId":"0"}, with ownerId fixed at "0" rather than
        // taken from the field.
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        // updateView dismisses loading_dlg when a result event arrives, which ends this waiting
        // state.
        getInstance().show();
        HttpRequestThread.call("{\"userId\":" + userId + ",\"ownerId\":\"0\"}", HttpConfig.SERVERIP + HttpConfig.OWNERENTRY, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread, so the result reaches the main thread through EventBus
                // rather than touching views here.
                JsonData event = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, so no network reading happens on
                // the main thread.
                JsonData event = new JsonData(response.body().string(), HttpConfig.Enum.OINFO);
                EventBus.getDefault().post(event);
            }
        });
    }
    //相关人员信息
    public void requestData2() {
        // Same pattern as requestData, but the stored id goes as faceUserId, e.g.
        // {"faceUserId":"42"}, and the result is tagged OINFO2 for showView3.
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        getInstance().show();
        HttpRequestThread.call("{\"faceUserId\":" + userId + "}", HttpConfig.SERVERIP + HttpConfig.SEERELEVANTPERSONNEL, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData event = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData event = new JsonData(response.body().string(), HttpConfig.Enum.OINFO2);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * mDatas is the list it draws; setData replaces it and a successful delete shrinks it in
     * place.
     */
    class PersonAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<PersonBean> mDatas;

        public PersonAdapter(Context context, List<PersonBean> datas) {
            mInflater = LayoutInflater.from(context);
            mDatas = datas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public PersonBean getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each row reports id 0, so item ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // On first inflate, the child views are cached in a ViewHoders tag; recycled views
            // reuse that tag instead of looking the views up again.
            ViewHoders vh;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.slip_list_item, parent, false);
                vh = new ViewHoders();
                vh.TextView1 = (TextView) convertView.findViewById(R.id.textview1);
                vh.TextView2 = (TextView) convertView.findViewById(R.id.textview2);
                vh.TextView3 = (TextView) convertView.findViewById(R.id.textview3);
                vh.delete_tv = (TextView) convertView.findViewById(R.id.tv_delete);
                vh.sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
                convertView.setTag(vh);
            } else {
                vh = (ViewHoders) convertView.getTag();
            }
            // Both listeners are set again on every bind because a recycled view may now show a
            // different position.
            vh.sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(
                    vh.sll_main, position));
            vh.TextView1.setText(mDatas.get(position).getText1());
            vh.TextView2.setText(mDatas.get(position).getText2());
            vh.TextView3.setText(mDatas.get(position).getText3());
            final ViewHoders finalVh = vh;
            vh.delete_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String userId = "\"" + SharePreUtil.getInstance(OwnerInfoActivityNew.this).getUserId("userId") + "\"";
                    // Uses the row that was at this position when the view was bound.
                    final PersonBean person = mDatas.get(position);
                    // Quoted like the caller's id; the request names both the signed-in user and
                    // the person to delete.
                    final String faceUserId = "\"" + person.getId()+ "\"";
                    getInstance().show();
                    HttpRequestThread.call("{\"userId\":" + userId + ",\"faceUserId\":" + faceUserId + "}", HttpConfig.SERVERIP + HttpConfig.DELELEVANTPERSONNEL, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A network failure leaves the row in place and only leads to the
                            // network-error toast in updateView.
                            JsonData event = new JsonData("", HttpConfig.Enum.CODE);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // On the main thread, the row is handled, then the response is posted
                            // so that the message shows or the list is refreshed.
                            final JsonData event = new JsonData(response.body().string(), HttpConfig.Enum.OINFO1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(event.getJson().toString());
                                        if (object.getString("code").equals("0")){
                                            finalVh.sll_main.setStatus(SwipeListLayout.Status.Close, true);
                                            // Removes by the PersonBean captured at click time,
                                            // not by index; sets is cleared because the row just
                                            // closed no longer belongs there.
                                            mDatas.remove(person);
                                            sets.clear();
                                        }
                                    } catch (JSONException e) {
                                        // On a JSON error nothing is removed, but the event is
                                        // still posted below.
                                        e.printStackTrace();
                                    }
                                    // Posted from the main thread after the removal, so the redraw
                                    // in updateView sees a list without the row.
                                    EventBus.getDefault().post(event);
                                }
                            });
                        }
                    });
                }
            });
            return convertView;
        }

        class ViewHoders {
            private TextView TextView1;
            private TextView TextView2;
            private TextView TextView3;
            private TextView delete_tv;
            private SwipeListLayout sll_main;
        }

        public void setData(List<PersonBean> dList) {
            // The caller's list is kept as the adapter's data; later changes to it show up on the
            // next redraw.
            mDatas = dList;
            notifyDataSetChanged();
        }
    }


    /**
     * Keeps sets in step with one row's swipe state; position is stored at bind time along with
     * the row's layout.
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {

        private int position = -1;
        private SwipeListLayout slipListLayout;

        public MyOnSlipStatusListener(SwipeListLayout slipListLayout, int position) {
            this.slipListLayout = slipListLayout;
            this.position = position;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {
            // Opening a row first closes and drops the rows already in sets, then records this
            // one; any other status removes this row if present.
            if (status == SwipeListLayout.Status.Open) {
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }

                }
                sets.add(slipListLayout);
            } else {
                if (sets.contains(slipListLayout))
                    sets.remove(slipListLayout);
            }

        }

        /**
         * The animation and click callbacks need no action for this screen.
         */
        @Override
        public void onStartCloseAnimation() {
        }

        @Override
        public void onStartOpenAnimation() {
        }

        @Override
        public void setOnclick() {
        }
    }
}
