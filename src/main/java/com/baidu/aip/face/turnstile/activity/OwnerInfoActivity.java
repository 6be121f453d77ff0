/*
 * Shows one owner's details and the people registered under that owner, and lets a person be
 * deleted by swiping their row. Each onResume starts a fresh list and sends a request carrying the
 * logged-in user id and the owner id. The OkHttp callbacks wrap the reply in a JsonData tagged
 * OINFO, CODE or OINFO1 and post it to EventBus, and updateView receives it on the main thread.
 * OINFO fills the header fields and hands the parsed person list to PersonAdapter. A confirmed
 * delete sends a second request, removes the row locally on success, then posts OINFO1 so
 * updateView redraws the list or shows the server's message.
 */
package com.baidu.aip.face.turnstile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业主信息
 */
public class OwnerInfoActivity extends BaseActivity implements BaseInterface {
    private ListView listView;
    private PersonAdapter adapter;
    private TextView add_below,name,phone,menpai,idcard,address;
    private ImageView photo;
    private boolean isLoading;
    /**
     * Set from the launching intent in onCreate, quoted into the load request and forwarded to the
     * add and detail screens.
     */
    private String ownerId = "";
    /**
     * Filled by showView; replaced by a new list on every resume.
     */
    private List<PersonBean> personBeans = new ArrayList<>();
    /**
     * Swipe rows currently recorded as open, shared by every MyOnSlipStatusListener and emptied
     * after a successful delete.
     */
    private Set<SwipeListLayout> sets = new HashSet<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yezhu_info);
        // If the extra is absent this is null, and string concatenation in requestData then sends
        // the text null inside quotes.
        ownerId = getIntent().getStringExtra("ownerId");
        init();
        setListen();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new list keeps the server rows from being appended to the old ones after returning
        // from another screen; the adapter still points at the previous list until showView calls
        // setData.
        personBeans = new ArrayList<>();
        requestData();
    }
    public void loadComplete(){
        isLoading = false;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData jsonData) throws JSONException {
        // Every reply, success or failure, first closes the loading dialog opened by the request.
        if (loading_dlg.isShowing()) {
            loading_dlg.dismiss();
        }
        // When checkLoginStatus returns false the reply is dropped without touching any view.
        if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
            return;
        }
        switch (jsonData.getType()) {
            case CODE:
                loadComplete();
                ToastUtil.showToast(this, HttpConfig.NETEEROR);
                break;
            case OINFO:
                loadComplete();
                showView(jsonData.getJson().toString());
                break;
            case OINFO1:
                // OINFO1 is posted only after the row was already removed on success, so only a
                // redraw or the error message is left to do here.
                JSONObject oinfo1obj = new JSONObject(jsonData.getJson().toString());
                if (oinfo1obj.getString("code").equals("0")) {
                    adapter.notifyDataSetChanged();
                }else{
                    msgDlg = new MessageDlg(this, oinfo1obj.getString("msg"), 1);
                    msgDlg.setCanceledOnTouchOutside(false);
                    msgDlg.show();
                }
                break;
        }
    }
    private void showView(String string) throws JSONException{
        JSONObject obj = new JSONObject(string);
        // Any code other than "0" shows the server message in a dialog and leaves the screen
        // unchanged; a missing key makes getString throw JSONException out of updateView.
        if (!obj.getString("code").equals("0")) {
            msgDlg = new MessageDlg(this, obj.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
            return;
        }
        JSONObject data = obj.getJSONObject("data");
        name.setText(data.getString("name"));
        phone.setText(data.getString("phone"));
        idcard.setText(data.getString("code"));
        // For dong "3", danyuan "2" and doorNumber "501" the label reads 3栋2单元501室.
        menpai.setText(data.getString("dong") + "栋" + data.getString("danyuan") + "单元" + data.getString("doorNumber") + "室");
        address.setText(data.getString("village"));
        // When the image cannot be loaded, Glide shows the launcher icon instead.
        Glide.with(this).load(data.getString("img")).error(R.drawable.ic_launcher).into(photo);
        JSONArray array = data.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            PersonBean bean = new PersonBean();
            // userName, validTerm and hostRelation become the row's three texts, and userId
            // becomes the id used later for delete and for the detail screen.
            bean.setText1(array.getJSONObject(i).getString("userName"));
            bean.setText2(array.getJSONObject(i).getString("validTerm"));
            bean.setText3(array.getJSONObject(i).getString("hostRelation"));
            bean.setId(array.getJSONObject(i).getString("userId"));
            personBeans.add(bean);
        }
        // Points the adapter at the freshly filled list and redraws it.
        adapter.setData(personBeans);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init so EventBus stops delivering replies to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void init() {
        // Registration happens in onCreate, before onResume sends the first request, so the first
        // reply has a subscriber.
        EventBus.getDefault().register(this);
        add_below = findViewById(R.id.add_tv);
        back_iv = findViewById(R.id.back_iv);
        name = findViewById(R.id.name);
        photo = findViewById(R.id.photo);
        phone = findViewById(R.id.phone);
        menpai = findViewById(R.id.menpai);
        idcard = findViewById(R.id.idcard);
        address = findViewById(R.id.address);
        listView = findViewById(R.id.listview);
        adapter = new PersonAdapter(this, personBeans);
        listView.setAdapter(adapter);
    }
    @Override
    public void setListen() {
        add_below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OwnerInfoActivity.this, OwnerAddBlewActivity.class);
                // The name sent is whatever the header shows at click time, so it is only the
                // owner's name once the load reply has arrived.
                intent.putExtra("context", OwnerInfoActivity.class.getSimpleName());
                intent.putExtra("name", name.getText().toString());
                intent.putExtra("ownerId", ownerId);
                startActivity(intent);
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    public void requestData() {
        // With user id u1 and owner id o9 the body becomes {"userId":"u1","ownerId":"o9"}; the
        // values are wrapped in quotes but not escaped.
        String userId = "\"" + SharePreUtil.getInstance(this).getUserId("userId") + "\"";
        String ownerId1 = "\"" + ownerId + "\"";
        getInstance().show();
        HttpRequestThread.call("{\"userId\":" + userId + ",\"ownerId\":" + ownerId1 + "}", HttpConfig.SERVERIP + HttpConfig.PADOWNERENTRY, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call posts an empty payload tagged CODE, which updateView turns into
                // the network-error toast.
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread; because the subscriber uses
                // ThreadMode.MAIN, the views are only touched on the main thread.
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.OINFO);
                EventBus.getDefault().post(jsonData);
            }
        });

    }
    /**
     * Draws each PersonBean as a swipeable row with three texts and a delete button. After
     * setData, mDatas is the same list object as personBeans, so removing from one removes from
     * the other.
     */
    class PersonAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<PersonBean> mDatas;

        public PersonAdapter(Context context, List<PersonBean> mDatas) {
            mInflater = LayoutInflater.from(context);
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public PersonBean getItem(int i) {
            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHoders holder;
            // A recycled row already carries its holder in its tag, so findViewById runs only when
            // a row is first inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.slip_list_item, viewGroup, false);
                holder = new ViewHoders();
                holder.TextView1 = view.findViewById(R.id.textview1);
                holder.TextView2 = view.findViewById(R.id.textview2);
                holder.TextView3 = view.findViewById(R.id.textview3);
                holder.delete_tv = view.findViewById(R.id.tv_delete);
                holder.sll_main = view.findViewById(R.id.sll_main);
                view.setTag(holder);
            } else {
                holder = (ViewHoders) view.getTag();
            }
            // Listeners are rebuilt on every bind because a recycled row may now show a different
            // position, and each listener captures that position.
            holder.sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(holder.sll_main, i));
            holder.TextView1.setText(mDatas.get(i).getText1());
            holder.TextView2.setText(mDatas.get(i).getText2());
            holder.TextView3.setText(mDatas.get(i).getText3());
            holder.delete_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SweetAlertDialog(OwnerInfoActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("确定删除?")
                            .setCancelText("取消")
                            .setConfirmText("确认").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            String userId = "\"" + SharePreUtil.getInstance(OwnerInfoActivity.this).getUserId("userId") + "\"";
                            // The person id is read from position i when the deletion is
                            // confirmed, not when the row was drawn.
                            String faceuserId = "\"" + mDatas.get(i).getId() + "\"";
                            getInstance().show();
                            HttpRequestThread.call("{\"userId\":" + userId + ",\"faceUserId\":" + faceuserId + "}", HttpConfig.SERVERIP + HttpConfig.PADDELELEVANTPERSONNEL, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                                    EventBus.getDefault().post(jsonData);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    final JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.OINFO1);
                                    // On the main thread, before OINFO1 is posted and redraws the list.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject object = new JSONObject(jsonData.getJson().toString());
                                                if (object.getString("code").equals("0")) {
                                                    // The swipe is closed before the entry is removed,
                                                    // and the open-row set is emptied because its
                                                    // recorded layout no longer matches the data at that
                                                    // position.
                                                    holder.sll_main.setStatus(SwipeListLayout.Status.Close, true);
                                                    mDatas.remove(i);
                                                    sets.clear();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // The reply is posted whether or not parsing
                                            // succeeded, so updateView still gets the chance to
                                            // show the server message.
                                            EventBus.getDefault().post(jsonData);
                                        }
                                    });
                                }
                            });
                        }
                    }).show();
                }
            });
            return view;
        }
        /**
         * Caches the row's child views so a recycled row does not search its layout again.
         */
        class ViewHoders {
            private TextView TextView1;
            private TextView TextView2;
            private TextView TextView3;
            private TextView delete_tv;
            private SwipeListLayout sll_main;
        }
        /**
         * Replaces the backing list and redraws at once.
         */
        public void setData(List<PersonBean> mDatas) {
            this.mDatas = mDatas;
            notifyDataSetChanged();
        }
    }
    /**
     * Tracks which row is swiped open so that opening one row closes the others, and opens the
     * detail screen when a row is tapped.
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {
        private SwipeListLayout slipListLayout;
        /**
         * Position of the row this listener was bound to in getView.
         */
        private int i = -1;

        public MyOnSlipStatusListener(SwipeListLayout slipListLayout, int i) {
            this.slipListLayout = slipListLayout;
            this.i = i;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {
            if (status == SwipeListLayout.Status.Open) {
                // Before recording this row as open, every row previously recorded is animated
                // closed and removed from the set.
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }
                }
                sets.add(slipListLayout);
            } else {
                // A row that closes or reaches any state other than Open is dropped from the set,
                // so the set lists only rows still open.
                if (sets.contains(slipListLayout)) {
                    sets.remove(slipListLayout);
                }
            }
        }

        @Override
        public void onStartCloseAnimation() {

        }
        @Override
        public void onStartOpenAnimation() {

        }
        @Override
        public void setOnclick() {
            Intent intent = new Intent(OwnerInfoActivity.this, PartyInfoActivity.class);
            // Opens the detail screen for the person at the bound position of the rows shown,
            // together with the owner id.
            intent.putExtra("faceUserId", adapter.getItem(i).getId());
            intent.putExtra("ownerId",ownerId);
            startActivity(intent);
        }
    }
}
