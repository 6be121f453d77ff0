/*
 * Builds a home screen that sends four JSON requests when the activity is created, on
 * pull-to-refresh and when the page becomes visible while resumed, then fills an advertisement
 * banner, a work-report banner, a news grid and a scrolling notice line from the replies. Each
 * OkHttp callback wraps its reply body in a JsonData tagged with an enum type and posts it on the
 * default EventBus. updateView receives these posts on the main thread and routes each one by tag
 * to a showView method or to the door-open result dialog. Shortcut tiles check login, then open
 * other activities or dialogs; the door tile sends its own request, whose reply returns by the
 * same event path.
 */
package com.valdezo.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.aip.face.turnstile.activity.BaseActivity;
import com.baidu.aip.face.turnstile.bean.HttpConfig;
import com.baidu.aip.face.turnstile.bean.JsonData;
import com.baidu.aip.face.turnstile.http.HttpRequestThread;
import com.baidu.aip.face.turnstile.http.OkHttpUtil;
import com.baidu.aip.face.turnstile.utils.SharePreUtil;
import com.baidu.aip.face.turnstile.utils.StringTools;
import com.baidu.aip.face.turnstile.view.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hskj.jstx.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.valdezo.app.activity.FaceManageActivity;
import com.valdezo.app.activity.NewsInfoActivity;
import com.valdezo.app.activity.RecommendActivity;
import com.valdezo.app.activity.RepairListActivity;
import com.valdezo.app.activity.VoteListActivity;
import com.valdezo.app.activity.WorkReportActivity;
import com.valdezo.app.adapter.MultipleItemQuickAdapter;
import com.valdezo.app.bean.NewsBean;
import com.valdezo.app.entity.MultipleItem;
import com.valdezo.app.view.StateButton;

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

/**
 * Also registered as the page-change listener of the top banner in showView2, which is why it
 * implements ViewPager.OnPageChangeListener.
 */
public class AFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * banner shows the advertisement images from showView2; work_banner shows the workList images
     * parsed in showView1.
     */
    private Banner banner,work_banner;
    /**
     * Replaced with a fresh list on every advertisement reply instead of being cleared, so the
     * banner always gets the latest set.
     */
    private List<String> urls = new ArrayList<>();
    private List<String> work_url = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    /**
     * Tile and link layouts; their click handlers are attached in setListen, and initView makes
     * either face_ll or repair_ll visible depending on the stored user type.
     */
    private LinearLayout open_ll,repair_ll,fixture_ll,pay_ll,face_ll,get_more,get_work;
    private RecyclerView mRecyclerView;
    private TextView text_marquee;
    private MultipleItemQuickAdapter multipleItemAdapter;
    private RefreshLayout refreshLayout;
    /**
     * The same list is handed to the adapter and read by the span lookup, so both must see
     * identical positions; showView1 replaces it on each reply.
     */
    private List<MultipleItem> data;
    private ArrayList<NewsBean> newsBeans;
    /**
     * Holds whichever dialog view was inflated most recently; each dialog built in this class
     * overwrites it.
     */
    private View inflate;
    private String TAG=AFragment.class.getSimpleName();
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * MAIN thread mode matters because the posts come from OkHttp callback threads, and every
     * branch below touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(JsonData event) throws JSONException {
        // When the login check fails, every event is dropped, including the CODE failure event, so
        // the refresh spinner is not stopped.
        if (!OkHttpUtil.checkLoginStatus(getActivity()))
            return;
        switch (event.getType()){
            case AFRAGMENT1:
                // Each content reply ends the pull-to-refresh spinner, so the first of the replies
                // to arrive closes it even while the others are still pending.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
                showView1(event.getJson().toString());
                break;
            case AFRAGMENT2:
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
                showView2(event.getJson().toString());
                break;
            case AFRAGMENT3:
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
                showView3(event.getJson().toString());
                break;
            // Reply to the request sent from the open-door dialog in setListen.
            case OPENDOOR:
                try {
                    JSONObject responseObj  = new JSONObject(event.getJson().toString());
                    // A code of "0" shows the success image and a fixed text; any other code shows
                    // the server's msg with the failure image.
                    if (responseObj.getString("code").equals("0")){
                        final Dialog localDialog = new Dialog(getActivity(),
                                R.style.Translucent_NoTitle);
                        inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_msg, null);
                        ImageView close= (ImageView) inflate.findViewById(R.id.cancel);
                        TextView content= (TextView) inflate.findViewById(R.id.content);
                        ImageView img= (ImageView) inflate.findViewById(R.id.img);
                        img.setImageResource(R.drawable.yes);
                        content.setText("开门成功");
                        localDialog.setCanceledOnTouchOutside(true);
                        localDialog.setContentView(inflate);
                        localDialog.show();
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                localDialog.dismiss();
                            }
                        });
                    }else {
                        // The failure dialog is built the same way as the success dialog; only the
                        // image and the text differ.
                        final Dialog localDialog = new Dialog(getActivity(),
                                R.style.Translucent_NoTitle);
                        inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_msg, null);
                        ImageView close= (ImageView) inflate.findViewById(R.id.cancel);
                        TextView content= (TextView) inflate.findViewById(R.id.content);
                        ImageView img= (ImageView) inflate.findViewById(R.id.img);
                        img.setImageResource(R.drawable.no);
                        content.setText(responseObj.getString("msg"));
                        localDialog.setCanceledOnTouchOutside(true);
                        localDialog.setContentView(inflate);
                        localDialog.show();
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                localDialog.dismiss();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Each request failure posts CODE on its own, so a refresh in which all four requests
            // fail can show this toast four times.
            case CODE:
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.showToast(getActivity(),"网络请求失败");
                break;
            default:
                break;
        }
    }

    /**
     * Parses the recommendation reply, which carries both the work banner images and the news
     * list, then rebuilds the grid and its adapter from scratch.
     */
    private void showView1(String json) throws JSONException {
        JSONObject dataObj = null;
        JSONObject jsonObject = new JSONObject(json);
        // work_id and work_url are filled in the same loop, so index i in both refers to the same
        // workList entry and the banner click can look up the id by page position.
        final List<String> work_id = new ArrayList<>();
        dataObj = jsonObject.getJSONObject("data");
        JSONArray dataArray = dataObj.getJSONArray("workList");
        work_url =new ArrayList<>();
        for (int i=0;i<dataArray.length();i++){
            JSONObject userObj = dataArray.getJSONObject(i);
            String img = userObj.getString("img");
            work_id.add(userObj.getString("url"));
            work_url.add(img);
        }
        // The banner pages change every 5000 ms with the RotateDown transition; it starts before
        // the news list is parsed, so a malformed list still leaves the banner running.
        work_banner.setBannerStyle(1);
        work_banner.setImageLoader(new BaseActivity.MyLoader());
        work_banner.setBannerAnimation(Transformer.RotateDown);
        work_banner.setDelayTime(5000);
        work_banner.isAutoPlay(true);
        work_banner.setIndicatorGravity(6);
        // Each banner page opens its own workList entry; an entry with an empty url does nothing.
        work_banner.setImages(work_url).setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (work_id.get(position).equals(""))
                    return;
                Intent intent=new Intent();
                intent.putExtra("id", work_id.get(position));
                intent.putExtra("title","工作汇报");
                intent.setClass(getActivity(), NewsInfoActivity.class);
                startActivity(intent);
            }
        }).start();

        // Any key missing from a news entry, including imgList, throws a JSONException out of this
        // method and out of updateView, leaving the grid as it was.
        newsBeans = new ArrayList<>();
        JSONArray newsArray = dataObj.getJSONArray("list");
        for (int i=0;i<newsArray.length();i++){
            NewsBean bean=new NewsBean();
            JSONObject userObj = newsArray.getJSONObject(i);
            bean.setId(userObj.getString("id"));
            bean.setColumnName(userObj.getString("columnName"));
            bean.setTitle(userObj.getString("title"));
            bean.setVideo(userObj.getString("video"));
            bean.setVideoImg(userObj.getString("videoImg"));
            bean.setType(userObj.getString("type"));
            JSONArray imgUrls=userObj.getJSONArray("imgList");
            List<String> imglist=new ArrayList<>();
            if (imgUrls.length()>0){
                for (int k=0;k<imgUrls.length();k++){
                    imglist.add(imgUrls.getString(k));
                }
            }
            bean.setImgList(imglist);
            newsBeans.add(bean);
        }
        if(newsBeans == null) {
            return;
        }
        // Maps the type string to a view type: text gives 1, either video type gives 5, TEXT_PIC
        // gives 3 and TEXT_PIC3 gives 2; an entry of any other type is left out, so grid positions
        // can differ from newsBeans positions.
        data = new ArrayList<>();
        for (int i=0;i<newsBeans.size();i++){
            if(newsBeans.get(i).getType().equals(StringTools.TEXT)){//纯文本
                data.add(new MultipleItem(1, 4,newsBeans.get(i)));
            }else if(newsBeans.get(i).getType().equals(StringTools.TEXT_PIC_VIDEO)|| newsBeans.get(i).getType().equals(StringTools.TEXT_VIDEO)){//视频
                data.add(new MultipleItem(5, 4, newsBeans.get(i)));
            }else if(newsBeans.get(i).getType().equals(StringTools.TEXT_PIC)){//大图文
                data.add(new MultipleItem(3, 4,newsBeans.get(i)));
            }else if(newsBeans.get(i).getType().equals(StringTools.TEXT_PIC3)){//图文
                data.add(new MultipleItem(2, 4,newsBeans.get(i)));
            }
        }
        multipleItemAdapter=new MultipleItemQuickAdapter(getActivity(), data);
        // With four columns and a span of 4 on every item, each entry fills a whole row; for
        // example three items take three rows.
        GridLayoutManager manager=new GridLayoutManager(getActivity(),4);
        mRecyclerView.setLayoutManager(manager);
        // Reads the span from data, the same list the adapter holds, so position n here is adapter
        // item n.
        multipleItemAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                return data.get(position).getSpanSize();
            }
        });
        mRecyclerView.setAdapter(multipleItemAdapter);
        // The click reads the bean through the adapter, so entries left out by the type filter do
        // not shift which article opens.
        multipleItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Intent intent=new Intent();
                intent.putExtra("id", multipleItemAdapter.getItem(position).getObject().getId());
                intent.putExtra("title", multipleItemAdapter.getItem(position).getObject().getColumnName());
                intent.putExtra("title_text",multipleItemAdapter.getItem(position).getObject().getTitle());
                intent.setClass(getActivity(), NewsInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the advertisement banner from data.list, using only each entry's img, with the same
     * style, loader and timing as the work banner.
     */
    private void showView2(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("list");
        urls =new ArrayList<>();
        for (int i=0;i<dataArray.length();i++){
            JSONObject userObj = dataArray.getJSONObject(i);
            String img = userObj.getString("img");
            urls.add(img);
        }
        banner.setBannerStyle(1);
        banner.setImageLoader(new BaseActivity.MyLoader());
        banner.setBannerAnimation(Transformer.RotateDown);
        banner.setDelayTime(5000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6);
        // Page taps on this banner do nothing.
        banner.setImages(urls).setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        }).start();
        // Routes page changes of this banner to this fragment's OnPageChangeListener methods.
        banner.setOnPageChangeListener(this);
    }
    /**
     * Joins every notice name into one line for the marquee; for names "A" and "B" the text
     * becomes A, eight tabs, B, eight tabs.
     */
    private void showView3(String json) throws JSONException {
        StringBuffer sb=new StringBuffer();
        JSONObject jsonObject = new JSONObject(json);
        JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("list");
        titleList =new ArrayList<>();
        for (int i=0;i<dataArray.length();i++){
            JSONObject userObj = dataArray.getJSONObject(i);
            String title = userObj.getString("name");
            titleList.add(title);
            sb.append(title+"\t\t\t\t\t\t\t\t");
        }
        // The text only scrolls while the view is selected, which onResume turns on and onStop
        // turns off.
        text_marquee.setText(sb.toString());
    }

    @Override
    public void onPageSelected(int i) {
        if (urls==null)
            return;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; listeners and requests wait for onActivityCreated.
        View v=inflater.inflate(R.layout.fragment_a,null);
        banner=v.findViewById(R.id.banner);
        open_ll=v.findViewById(R.id.open_ll);
        repair_ll=v.findViewById(R.id.repair_ll);
        fixture_ll=v.findViewById(R.id.fixture_ll);
        pay_ll=v.findViewById(R.id.pay_ll);
        face_ll=v.findViewById(R.id.face_ll);
        work_banner=v.findViewById(R.id.work_banner);
        get_work=v.findViewById(R.id.get_work);
        get_more=v.findViewById(R.id.get_more);
        refreshLayout=v.findViewById(R.id.refreshLayout);
        mRecyclerView=v.findViewById(R.id.rv_list);
        // Turning off nested scrolling lets the enclosing scroll container move the list together
        // with the banners above it.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL));
        text_marquee=v.findViewById(R.id.text_marquee);
        return v;
    }

    /**
     * Pairs with the registration in initView, so the bus stays registered for the whole fragment
     * instance rather than for one view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The order matters: initView registers on the bus before requestData, so no reply is posted
     * while nothing is subscribed, and setListen needs the views found in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setListen();
        requestData();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes of a resumed page trigger a reload on top of the one in
        // onActivityCreated, so the first display can fetch twice.
        if (isVisibleToUser && isResumed()){
            requestData();
        }
    }
    /**
     * Fires four independent requests; their replies may arrive in any order and each one updates
     * only its own section.
     */
    private void requestData() {
        String userId = SharePreUtil.getInstance(getActivity()).getUserId("userId");
        // An empty stored id is sent as "0", giving the body {"userId":"0"}.
        if (userId.equals(""))
            userId="0";
        StringBuffer json = new StringBuffer();
        json.append("{");

        json.append("\"userId\":");
        json.append("\"" + userId + "\"");
        json.append("}");
        // The recommendation reply is tagged AFRAGMENT1 and feeds both the work banner and the
        // news grid through showView1.
        HttpRequestThread.call(json.toString(), HttpConfig.SERVERIP+ HttpConfig.INDEXRECOMMEND, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread, and only the string reaches the main
                // thread through the bus.
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.AFRAGMENT1);
                EventBus.getDefault().post(jsonData);
            }
        });
        // Reuses the same userId body; the reply is tagged AFRAGMENT2 and goes to showView2.
        HttpRequestThread.call(json.toString(), HttpConfig.SERVERIP+ HttpConfig.GETADVERTISEMENT, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.AFRAGMENT2);
                EventBus.getDefault().post(jsonData);
            }
        });
        // Paged body, for example {"userId":"0","page":"0","count":"100"}, asking for the first
        // page of up to 100 entries.
        StringBuffer json2 = new StringBuffer();
        json2.append("{");

        json2.append("\"userId\":");
        json2.append("\"" + userId + "\"");
        json2.append(",\"page\":");
        json2.append("\"0\"");
        json2.append(",\"count\":");
        json2.append("\"100\"");
        json2.append("}");
        // The notice reply is tagged AFRAGMENT3 and goes to showView3.
        HttpRequestThread.call(json2.toString(), HttpConfig.SERVERIP+ HttpConfig.GETNOTICE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.AFRAGMENT3);
                EventBus.getDefault().post(jsonData);
            }
        });
        // Builds the same text as json2 for the work list request.
        StringBuffer json3 = new StringBuffer();
        json3.append("{");
        json3.append("\"userId\":");
        json3.append("\"" + userId + "\"");
        json3.append(",\"page\":");
        json3.append("\"0\"");
        json3.append(",\"count\":");
        json3.append("\"100\"");
        json3.append("}");
        HttpRequestThread.call(json3.toString(), HttpConfig.SERVERIP+ HttpConfig.WORKLIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                EventBus.getDefault().post(jsonData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.AFRAGMENT4);
                EventBus.getDefault().post(jsonData);
            }
        });
    }
    /**
     * Attaches every click and refresh handler; the four tile handlers each check login first, and
     * the two link handlers open their lists without that check.
     */
    private void setListen() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestData();
            }
        });
        // Marks the layout as having no more data, so pulling up never loads another page; every
        // reply in updateView marks it again.
        refreshLayout.finishLoadMoreWithNoMoreData();
        get_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), RecommendActivity.class);
                startActivity(intent);
            }
        });
        get_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), WorkReportActivity.class);
                startActivity(intent);
            }
        });
        open_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivity.checkLoginStates(getActivity())) return;
                // Keeps a recent-use list in storage with the door entry moved to the front and
                // any earlier copy removed; for example ["X","开门","Y"] becomes ["开门","X","Y"].
                JSONArray jsArray= new JSONArray();
                jsArray.put("开门");
                JSONArray oldArray = StringTools.getJsonArray(getActivity());
                // A null stored array just leaves the new list with the single entry.
                if (oldArray!=null) {
                    for (int i = 0; i < oldArray.length(); i++) {
                        try {
                            if (!(oldArray.getString(i).equals("开门"))) {
                                jsArray.put(oldArray.getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                StringTools.putJsonArray(getActivity(),jsArray.toString());
                final Dialog localDialog = new Dialog(getActivity(),
                        R.style.Translucent_NoTitle);
                inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_opendoor, null);
                StateButton submit_bt= (StateButton) inflate.findViewById(R.id.submit_bt);
                TextView office= (TextView) inflate.findViewById(R.id.office);
                TextView address= (TextView) inflate.findViewById(R.id.address);
                office.setText(SharePreUtil.getInstance(getActivity()).get("officeName"));
                String doorNumber=SharePreUtil.getInstance(getActivity()).get("doorNumber");
                // Keeps the door number up to and including its first 元 character; "AB元CD" shows
                // "AB元", and a number without that character gives indexOf -1, so substring(0,0)
                // shows an empty address.
                address.setText(doorNumber.substring(0,doorNumber.indexOf("元")+1));
                ImageView close= (ImageView) inflate.findViewById(R.id.cancel);
                localDialog.setCanceledOnTouchOutside(true);
                localDialog.setContentView(inflate);
                localDialog.show();
                submit_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the request is sent, and the outcome appears
                        // later as a separate dialog from updateView.
                        localDialog.dismiss();
                        JSONObject requestObj = new JSONObject();
                        try {
                            // Sends the stored userId as it is, without the "0" substitution that
                            // requestData applies.
                            requestObj.put("userId", SharePreUtil.getInstance(getActivity()).getUserId("userId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The reply is tagged OPENDOOR, and a network failure posts CODE like the
                        // content requests do, which also ends the refresh state and shows the
                        // toast.
                        HttpRequestThread.call(requestObj.toString(), HttpConfig.SERVERIP+ HttpConfig.USEROPENS, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
                                EventBus.getDefault().post(jsonData);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.OPENDOOR);
                                EventBus.getDefault().post(jsonData);
                            }
                        });
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        localDialog.dismiss();
                    }
                });
            }
        });
        // The face tile is the one shown to user type "3" in initView.
        face_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivity.checkLoginStates(getActivity())) return;
                Intent intent=new Intent();
                intent.setClass(getActivity(), FaceManageActivity.class);
                startActivity(intent);
            }
        });
        repair_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivity.checkLoginStates(getActivity())) return;
                Intent intent=new Intent();
                intent.setClass(getActivity(), RepairListActivity.class);
                startActivity(intent);
            }
        });
        fixture_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivity.checkLoginStates(getActivity())) return;
                Intent intent=new Intent();
                intent.setClass(getActivity(), VoteListActivity.class);
                startActivity(intent);
            }
        });
        // The payment tile only shows a static dialog whose sole control closes it.
        pay_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivity.checkLoginStates(getActivity())) return;
                final Dialog localDialog = new Dialog(getActivity(),
                        R.style.Translucent_NoTitle);
                inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay, null);
                ImageView close= (ImageView) inflate.findViewById(R.id.cancel);
                localDialog.setCanceledOnTouchOutside(true);
                localDialog.setContentView(inflate);
                localDialog.show();
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        localDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Must run before requestData so that updateView is subscribed when replies are posted.
     */
    private void initView() {
        // EventBus throws if the same subscriber registers twice, and onActivityCreated can run
        // again for a fragment instance that is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A missing userType is read through equals on the stored value, so this expects get to
        // return a string even when nothing is stored; type "3" reveals the face tile, and any
        // other type reveals the repair tile.
        if(SharePreUtil.getInstance(getActivity()).get("userType").equals("3")){
            face_ll.setVisibility(View.VISIBLE);
        }else {
            repair_ll.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void onPageScrollStateChanged(int i) {

    }
    /**
     * Stops the top banner and the marquee while the screen is not visible; the work banner is
     * left running.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (banner!=null)
            banner.stopAutoPlay();
        text_marquee.setSelected(false);
    }
    /**
     * Restarts what onStop paused; setSelected(true) is what lets a marquee TextView scroll.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (banner!=null)
            banner.startAutoPlay();
        text_marquee.setSelected(true);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
}
