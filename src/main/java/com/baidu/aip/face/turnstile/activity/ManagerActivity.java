/*
 * Lists visitor records page by page from the server and lets the user search, open, create or
 * delete them. requestData sends a JSON body with the user id, page and search text. Its HTTP
 * callback posts a JsonData event, and EventBus calls updateView with it on the main thread.
 * updateView routes VLIST replies to showView, which fills the shared personBeans list and hands
 * it to PersonAdapter. Scrolling to the last row while idle asks for the next page, with isLoading
 * set until a reply or failure arrives. A successful delete removes the row from the adapter list
 * and then posts an OINFO1 event that redraws the list.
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
import android.widget.AbsListView;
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
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 来访人员管理界面
 */
public class ManagerActivity extends BaseActivity implements BaseInterface {
	private TextView creat_tv;
	private ListView listView;
	private PersonAdapter adapter;
	/**
	 * Rows built by showView. It is replaced by a new list on resume, on search edits and on a
	 * page-0 reply, and the adapter keeps the old reference until showView calls setData.
	 */
	private List<PersonBean> personBeans = new ArrayList<>();
	/**
	 * Index just past the last visible row and the row count, both recorded by onScroll; equal
	 * values mean the list is scrolled to its end.
	 */
	private int last_index;
	private int total_index;
	/**
	 * Zero-based page sent to the server. showView reads it to choose between replacing and
	 * appending rows, so it must match the request in flight.
	 */
	private int page = 0;
	/**
	 * Total count as text from data.total; "0" takes the branch in showView that parses no rows.
	 */
	private String count = "";
	private TextView counts_tv;
	private EditText search_et;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		init();
		setListen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches from the first page each time the screen comes back to the front, for example
		// after VisitorCreatActivity or VisitorPartyInfoActivity closes.
		page = 0;
		personBeans = new ArrayList<>();
		requestData(page);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateView(JsonData jsonData) throws JSONException {
		// The dialog is dismissed before the login check, so it does not stay up when that check
		// returns early.
		if (loading_dlg.isShowing()) {
			loading_dlg.dismiss();
		}
		if (!OkHttpUtil.checkLoginStatus(AGApplication.the().getCurrentActivity())) return;
		switch (jsonData.getType()) {
			case VLIST: {
				loadComplete();
				showView(jsonData.getJson().toString());
				break;
			}
			// Posted on network failure of both the list and the delete requests. Clearing
			// isLoading here lets a later scroll send another request.
			case CODE:
				loadComplete();
				ToastUtil.showToast(ManagerActivity.this, HttpConfig.NETEEROR);
				break;
			// Delete reply. For code "0" the row was already removed from mDatas on the main
			// thread before this event was posted, so only a redraw is needed.
			case OINFO1: {
				JSONObject object = new JSONObject(jsonData.getJson().toString());
				if (object.getString("code").equals("0")) {
					adapter.notifyDataSetChanged();
				} else {
					msgDlg = new MessageDlg(ManagerActivity.this, object.getString("msg"), 1);
					msgDlg.setCanceledOnTouchOutside(false);
					msgDlg.show();
				}
				break;
			}
			default:
				break;

		}
	}

	/**
	 * Set when the scroll listener asks for a page and cleared by loadComplete, so further idle
	 * events at the bottom send nothing while that request is pending.
	 */
	private boolean isLoading;

	public void loadComplete() {
		isLoading = false;
	}

	/**
	 * Page 0 starts a new list; a later page adds its rows below the ones shown. The
	 * "data" object is read even after a non-zero code, so a reply without "data.list" and
	 * "data.total" throws JSONException out of updateView.
	 */
	private void showView(String msg) throws JSONException {
		JSONObject object = new JSONObject(msg);
		String code = object.getString("code");
		// Example: after a search edit page is 0, so earlier rows are dropped; after one scroll to
		// the end page is 1, and the new rows are appended after the first 20.
		if (page == 0) personBeans = new ArrayList<>();
		if (!code.equals("0")) {
			msgDlg = new MessageDlg(this, object.getString("msg"), 1);
			msgDlg.setCanceledOnTouchOutside(false);
			msgDlg.show();
		}
		JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
		count = object.getJSONObject("data").getString("total");
		// With total "0" the list array is not read, so on page 0 the adapter receives an empty
		// list.
		if (count.equals("0")) {
			adapter.setData(personBeans);
			counts_tv.setText("共计0人");
		} else {
			counts_tv.setText("共计" + count + "人");
			// Each element needs name, validTerm, purpose and visitorId. A missing key throws
			// JSONException, which leaves the rows parsed so far in personBeans without calling
			// setData.
			for (int i = 0; i < jsonArray.length(); i++) {
				PersonBean personBean = new PersonBean();
				personBean.setText1(jsonArray.getJSONObject(i).getString("name"));
				personBean.setText2(jsonArray.getJSONObject(i).getString("validTerm"));
				personBean.setText3(jsonArray.getJSONObject(i).getString("purpose"));
				personBean.setId(jsonArray.getJSONObject(i).getString("visitorId"));
				personBeans.add(personBean);
			}
			adapter.setData(personBeans);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void init() {
		// Registered here and unregistered in onDestroy, so updateView receives events for the
		// whole life of the activity, including while it is in the background.
		EventBus.getDefault().register(this);
		counts_tv = (TextView) findViewById(R.id.counts_tv);
		search_et = (EditText) findViewById(R.id.search);
		creat_tv = (TextView) findViewById(R.id.creat_tv);
		listView = (ListView) findViewById(R.id.listview);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		// The adapter starts with the same list object as personBeans; later reassignments of
		// personBeans reach it only through setData.
		adapter = new PersonAdapter(this, personBeans);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(onScrollListener);
	}

	@Override
	public void setListen() {
		creat_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManagerActivity.this, VisitorCreatActivity.class);
				startActivity(intent);
			}
		});
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
				// Each text change restarts at page 0 with the current search text.
				page = 0;
				personBeans = new ArrayList<>();
				requestData(page);
			}
		});

	}

	public void requestData(int page) {
		// The user id and the page are wrapped in quotes without escaping. JSONObject.quote adds
		// quotes to the search text and escapes characters in it such as quotes or backslashes.
		// Example: page 1 with search Li gives ..."page":"1","count":"20","searchName":"Li"}.
		String userId = "\"" + SharePreUtil.getInstance(ManagerActivity.this).getUserId("userId") + "\"";
		String pages = "\"" + page + "\"";
		String searchName = JSONObject.quote(search_et.getText().toString());
		String json = "{\"userId\":" + userId + ",\"page\":" + pages + ",\"count\":" + "\"20\"" + ",\"searchName\":" + searchName + "}";
		String url = HttpConfig.SERVERIP + HttpConfig.VISITORLIST;
		getInstance().show();
		// Both callbacks only post events; updateView handles them on the main thread through
		// ThreadMode.MAIN.
		HttpRequestThread.call(json, url, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
				EventBus.getDefault().post(jsonData);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.VLIST);
				EventBus.getDefault().post(jsonData);
			}
		});

	}

	@Override
	public void requestData() {

	}

	/**
	 * Swipe rows currently open. MyOnSlipStatusListener uses it to close other rows when one
	 * opens, and it is cleared after a successful delete.
	 */
	private Set<SwipeListLayout> sets = new HashSet();

	class PersonAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<PersonBean> mDatas;

		public PersonAdapter(Context context, List<PersonBean> mDatas) {
			mInflater = LayoutInflater.from(context);
			this.mDatas = mDatas;
		}

		/**
		 * Stores the given list reference instead of a copy, so later changes to that list appear
		 * after the next notifyDataSetChanged.
		 */
		public void setData(List<PersonBean> mDatas) {
			this.mDatas = mDatas;
			notifyDataSetChanged();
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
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
			// Recycled views move between positions, so the listener is rebuilt on each bind to
			// carry the current position.
			vh.sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(vh.sll_main, position));
			vh.TextView1.setText(mDatas.get(position).getText1());
			vh.TextView2.setText(mDatas.get(position).getText2());
			vh.TextView3.setText(mDatas.get(position).getText3());
			final ViewHoders finalVh = vh;
			vh.delete_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					new SweetAlertDialog(ManagerActivity.this, SweetAlertDialog.WARNING_TYPE)
							.setTitleText("确定删除?")
							.setCancelText("取消")
							.setConfirmText("确认")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismissWithAnimation();
									String userId = "\"" + SharePreUtil.getInstance(ManagerActivity.this).getUserId("userId") + "\"";
									// Reads the id at the position captured when this row was
									// bound, at the moment the user confirms.
									String visitorId = "\"" + mDatas.get(position).getId() + "\"";
									String json = "{\"userId\":" + userId + ",\"visitorId\":" + visitorId + "}";
									String url = HttpConfig.SERVERIP + HttpConfig.DELVISITOR;
									getInstance().show();
									HttpRequestThread.call(json, url, new okhttp3.Callback() {
										@Override
										public void onFailure(Call call, IOException e) {
											JsonData jsonData = new JsonData("", HttpConfig.Enum.CODE);
											EventBus.getDefault().post(jsonData);
										}

										@Override
										public void onResponse(Call call, Response response) throws IOException {
											// On the main thread, the row is closed and removed
											// from mDatas when the code is "0"; then the OINFO1
											// event is posted, and its handler calls
											// notifyDataSetChanged.
											final JsonData jsonData = new JsonData(response.body().string(), HttpConfig.Enum.OINFO1);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														JSONObject object = new JSONObject(jsonData.getJson().toString());
														if (object.getString("code").equals("0")) {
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


		class ViewHoders {
			private TextView TextView1;
			private TextView TextView2;
			private TextView TextView3;
			private TextView delete_tv;
			private SwipeListLayout sll_main;
		}
	}

	class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {

		/**
		 * Row index at bind time; setOnclick uses it to look up the visitor id.
		 */
		private int position = -1;

		private SwipeListLayout slipListLayout;

		public MyOnSlipStatusListener(SwipeListLayout slipListLayout, int position) {
			this.slipListLayout = slipListLayout;
			this.position = position;
		}


		@Override
		public void onStartCloseAnimation() {

		}

		@Override
		public void onStartOpenAnimation() {

		}

		@Override
		public void onStatusChanged(SwipeListLayout.Status status) {

			// Opening a row closes every row recorded in sets and removes it, then records this
			// one; any other status removes this row from the set.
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
				if (sets.contains(slipListLayout))
					sets.remove(slipListLayout);
			}

		}

		@Override
		public void setOnclick() {

			Intent intent = new Intent(ManagerActivity.this, VisitorPartyInfoActivity.class);
			// Reads the row that the adapter shows.
			intent.putExtra("ownerId", adapter.getItem(position).getId());
			startActivity(intent);

		}
	}

	public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: with 20 rows, first visible 14 and 6 visible, last_index is 20 and equals
			// total_index, so the list is at its end.
			last_index = firstVisibleItem + visibleItemCount;
			total_index = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//下拉到空闲时，且最后一个item的数等于数据的总数时，进行更新
			if (last_index == total_index) {
				//如果拉到最底部
				if (scrollState == SCROLL_STATE_IDLE && !isLoading) {
					// page is incremented before the request, so showView, which reads the same
					// field, appends the reply to the rows already shown.
					isLoading = true;
					page++;
					requestData(page);
				}
			}
		}
	};
}
