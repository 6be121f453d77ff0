/*
 * Lists owners in a swipeable list, searchable by name, with delete-by-swipe and links to the
 * create and detail screens. onResume and every search edit call requestData(int), whose reply
 * comes back as an EventBus JsonData of type OLIST that updateView hands to showView to rebuild
 * the rows. A confirmed delete removes the row on the main thread and then posts OLIST1, which
 * redraws the list or shows the server's message. The set of open swipe rows is shared between the
 * adapter's delete path and the swipe listener so that at most one row stays open.
 */
package com.baidu.aip.face.turnstile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class OwnerListActivity extends BaseActivity implements BaseInterface{
    private ListView listView;
    private PersonAdapter adapter;
    /**
     * Replaced by a new list on every load; the adapter keeps its own reference, so a new list
     * here shows nothing until setData passes it in.
     */
    private List<PersonBean> personBeans = new ArrayList<PersonBean>();
    private EditText search_et;
    private TextView creat_tv,counts_tv;
    /**
     * page is reset to 0 before each load; count holds the number of rows in the last reply, not a
     * server total.
     */
    private int page = 0 ,count = 0;
    /**
     * Swipe rows currently open; cleared after a delete because the removed row's layout may be
     * reused for another item.
     */
    private Set<SwipeListLayout> sets = new HashSet<SwipeListLayout>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yezhu_list);
        init();
        setListen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from page 0 on each resume refreshes the list after returning from the create
        // or detail screens.
        page = 0;
        personBeans = new ArrayList<PersonBean>();
        requestData(page);
    }
    /**
     * MAIN thread mode lets this touch views even though the replies are posted from network
     * callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData jsonData) throws JSONException {
        // Any reply, success or failure, ends the loading indicator shown by requestData or the
        // delete call.
        if (loading_dlg.isShowing()){
            loading_dlg.dismiss();
        }
        if(!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) {
            return;
        }
        switch (jsonData.getType()){
            case OLIST:
                showView(jsonData.getJson().toString());
                break;
            case OLIST1:
                JSONObject obj = new JSONObject(jsonData.getJson().toString());
                // For OLIST1 the row was already removed before this event was posted, so success
                // only needs a redraw.
                if (!obj.getString("code").equals("0")){
                    msgDlg = new MessageDlg(OwnerListActivity.this, obj.getString("msg"), 1);
                    msgDlg.setCanceledOnTouchOutside(false);
                    msgDlg.show();
                }else {
                    adapter.notifyDataSetChanged();
                }
                break;
            case CODE:
                ToastUtil.showToast(OwnerListActivity.this, HttpConfig.NETEEROR);
                break;
        }
    }

    private void showView(String json) throws JSONException {
        JSONObject obj = new JSONObject(json.toString());
        String codes = obj.getString("code");
        // Rows are built into a fresh list, so an error reply returns before setData and the
        // previous rows stay on screen.
        personBeans = new ArrayList<PersonBean>();
        if (!codes.equals("0")){
            msgDlg = new MessageDlg(OwnerListActivity.this, obj.getString("msg"), 1);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.show();
            return;
        }
        JSONObject jsonObject = obj.getJSONObject("data");
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        // With 3 entries in data.list the label reads 共计3人; an empty list pushes the empty list
        // into the adapter and shows 共计0人.
        count = jsonArray.length();
        if (count==0){
            adapter.setData(personBeans);
            counts_tv.setText("共计0人");
            return;
        }
        counts_tv.setText("共计"+count+"人");
        // Each entry maps name, doorNumber and phone to the three text columns and ownerId to the
        // row id; a missing key throws JSONException out of updateView.
        for (int i=0;i<jsonArray.length();i++){
            PersonBean model = new PersonBean();
            model.setText1(jsonArray.getJSONObject(i).getString("name"));
            model.setText2(jsonArray.getJSONObject(i).getString("doorNumber"));
            model.setText3(jsonArray.getJSONObject(i).getString("phone"));
            model.setId(jsonArray.getJSONObject(i).getString("ownerId"));
            personBeans.add(model);
        }
        adapter.setData(personBeans);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {
        // Registering before the first request ensures the reply posted by requestData has a
        // subscriber.
        EventBus.getDefault().register(this);
        counts_tv = (TextView)findViewById(R.id.counts_tv);
        search_et = (EditText)findViewById(R.id.search);
        creat_tv = (TextView) findViewById(R.id.creat_tv);
        listView = (ListView)findViewById(R.id.listview);
        back_iv = (ImageView)findViewById(R.id.back_iv);
        personBeans = new ArrayList<PersonBean>();
        // The adapter starts on this empty list; showView later swaps in new lists through
        // setData.
        adapter = new PersonAdapter(OwnerListActivity.this, personBeans);
        listView.setAdapter(adapter);
    }

    @Override
    public void setListen() {
        creat_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OwnerListActivity.this,OwnerCreatActivity.class);
                startActivity(intent);
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                page = 0;
                personBeans = new ArrayList<PersonBean>();
                requestData(page);
            }
        });
}
    public void requestData(int page){
        // Produces a body such as {"userId":"u1","page":"0","count":"20","searchName":"Li"}; page
        // and the page size of 20 are sent as strings.
        String userId = "\""+ SharePreUtil.getInstance(OwnerListActivity.this).getUserId("userId")+"\"";
        String pages = "\""+page+"\"";
        // quoted and escaped so typed text cannot break the JSON body
        String searchName = JSONObject.quote(search_et.getText().toString());
        getInstance().show();
        HttpRequestThread.call("{\"userId\":"+userId+","+
                "\"page\":"+pages+","+
                "\"count\":\"20\","+
                "\"searchName\":"+searchName+"}",
                HttpConfig.SERVERIP+HttpConfig.PADOWNERLIST, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure posts CODE with an empty body, which updateView
                        // turns into the network-error toast.
                        JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                        EventBus.getDefault().post(jsonData);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The raw body is forwarded unparsed; parsing and the code check happen
                        // later in showView on the main thread.
                        JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.OLIST);
                        EventBus.getDefault().post(jsonData);
                    }
                });
    }

    @Override
    public void requestData() {

    }

    /**
     * Backs the list with mDatas, which setData replaces and a successful delete shrinks in place.
     */
    class PersonAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private List<PersonBean> mDatas;

        public PersonAdapter(Context context, List<PersonBean> datas){
            mInflater = LayoutInflater.from(context);
            this.mDatas = datas;
        }
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public PersonBean getItem(int position) {
            return  mDatas.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are identified by position and PersonBean.getId
            // instead.
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHoders vh;
            // Inflates and caches child views only for a new row; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.slip_list_item, viewGroup, false);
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

            // Listeners are reattached on every bind because a recycled view may now show a
            // different position.
            vh.sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(vh.sll_main, position));
            vh.TextView1.setText(mDatas.get(position).getText1());
            vh.TextView2.setText(mDatas.get(position).getText2());
            vh.TextView3.setText(mDatas.get(position).getText3());

            final ViewHoders finalVh = vh;
            vh.delete_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SweetAlertDialog dialog = new SweetAlertDialog(OwnerListActivity.this, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText("确定删除?")
                            .setCancelText("取消")
                            .setConfirmText("确认")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    //请求网络删除此人
                                    sDialog.dismissWithAnimation();
                                    String userId = "\""+ SharePreUtil.getInstance(OwnerListActivity.this).getUserId("userId")+"\"";
                                    // The row's id (the ownerId from the list reply) is sent as
                                    // faceUserId.
                                    String faceUserId = "\""+ mDatas.get(position).getId()+"\"";
                                    getInstance().show();
                                    HttpRequestThread.call("{\"userId\":"+userId+","+
                                                    "\"faceUserId\":"+faceUserId+"}", HttpConfig.SERVERIP+HttpConfig.PADDELEOWNERENTRY,
                                            new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                                                    EventBus.getDefault().post(jsonData);
                                                }
                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    final JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.OLIST1);
                                                    // On the main thread, before OLIST1 is posted and redraws the list.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                JSONObject obj = new JSONObject(jsonData.getJson().toString());
                                                                String code = obj.getString("code");
                                                                // Only a code of "0" closes the swipe and drops the
                                                                // row; any other reply keeps the row and is reported
                                                                // by updateView.
                                                                if (code.equals("0")){
                                                                    finalVh.sll_main.setStatus(SwipeListLayout.Status.Close, true);
                                                                     mDatas.remove(position);
                                                                    sets.clear();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            EventBus.getDefault().post(jsonData);
                                                        }
                                                    });
                                                }
                                            });

                                }
                            })
                            .show();
                }
            });
            return convertView;
        }
        public void setData(List<PersonBean> personBeans) {
            this.mDatas = personBeans;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's text fields, delete button and swipe layout so getView avoids repeated
         * lookups.
         */
        class ViewHoders {
            private TextView TextView1, TextView2,TextView3,delete_tv;
            private SwipeListLayout sll_main;
        }
    }

    /**
     * Tracks one row's swipe state in the shared set and opens the detail screen when that row is
     * tapped.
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
            // Opening a row first closes and forgets every other open row, then records this one,
            // so one row stays open.
            if (status == SwipeListLayout.Status.Open) {
                //若有其他的item的状态为Open，则Close，然后移除
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }

                }
                sets.add(slipListLayout);
            } else {
                // Closing only removes this row from the set; other rows are unaffected.
                if (sets.contains(slipListLayout))
                    sets.remove(slipListLayout);
            }

        }

        @Override
        public void onStartOpenAnimation() {

        }

        @Override
        public void onStartCloseAnimation() {

        }

        @Override
        public void setOnclick() {
            Intent intent = new Intent(OwnerListActivity.this,OwnerInfoActivity.class);
            // Reads the row that the adapter shows.
            intent.putExtra("ownerId",adapter.getItem(position).getId());
            startActivity(intent);

        }
    }
}
