/*
 * Shows a paged server list with pull-down refresh and pull-up load-more. A subclass supplies the
 * request parameters, how to find the page array in a reply, how to parse one item and how to fill
 * a row; this class owns the page number, the item list and the adapter. Each load shows a loading
 * dialog and posts the action with a page number. It then replaces the list with page one or
 * appends the next page, and rolls the page number back when the request fails. A load-more that
 * returns no array marks the list exhausted until the next refresh.
 */
package com.telnotix.yidaisong.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.telnotix.yidaisong.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页列表页面：下拉刷新第一页，上拉加载下一页，没有数据时显示noData
 */
public abstract class PageListFragment<T> extends Fragment {
	private final int layoutId, itemLayoutId;
	private final String action;
	private List<T> list = new ArrayList<T>();
	LoadingDialog dialog;
	private Context mAppContext;
	private MyBaseAdapter mAdapter;
	private View noDatall;
	private ZJPullListView pullDownListView;
	private boolean isHasmore = true;
	private int page = 1;

	/**
	 * layoutId must contain views with the ids pullDownListView, listHeaderView, listFooterView
	 * and noData; itemLayoutId is inflated for each row.
	 */
	protected PageListFragment(int layoutId, int itemLayoutId, String action) {
		this.layoutId = layoutId;
		this.itemLayoutId = itemLayoutId;
		this.action = action;
	}

	// 请求参数（页数除外）
	protected abstract void putParams(RequestParams params) throws Exception;

	// 一页的数据，没有时为null
	protected abstract JSONArray listOf(JSONObject response) throws Exception;

	/**
	 * Called once per array element, in order, inside the success callback; an exception skips the
	 * rest of the page and is only logged.
	 */
	protected abstract T parse(JSONObject obj) throws Exception;

	/**
	 * Called for every row shown, reused ones included, so it must set every view in the row.
	 */
	protected abstract void bind(View item, T t);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getActivity();
		// Created before onCreateView so the list view can be given the adapter there.
		mAdapter = new MyBaseAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container, false);
		pullDownListView = (ZJPullListView) view.findViewById(R.id.pullDownListView);
		ZJPullListAnimate listFooterView = (ZJPullListAnimate) view.findViewById(R.id.listFooterView);
		ZJPullListAnimate listHeaderView = (ZJPullListAnimate) view.findViewById(R.id.listHeaderView);
		ListView mListView = pullDownListView.getListView();
		mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mAdapter);
		mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		noDatall = view.findViewById(R.id.noData);
		pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, listHeaderView, listFooterView) {
			@Override
			public void onRefresh() {
				super.onRefresh();
				// A refresh reloads page one. A load-more asks for the next page only while
				// isHasmore is true; otherwise it ends the pull at once and says there is no more.
				load(false);
			}

			@Override
			public void onLoadMore() {
				super.onLoadMore();
				if (isHasmore) {
					load(true);
				} else {
					pullDownListView.endingRefreshOrLoadMore();
					Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Runs on every view creation, so recreating the view reloads page one.
		initData();
		return view;
	}

	public void initData() {
		load(false);
	}

	// 第一页替换列表，下一页追加
	private void load(final boolean more) {
		try {
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Example: while showing page 2, a load-more asks for 3 and a refresh asks for 1.
			page = more ? page + 1 : 1;
			RequestParams params = new RequestParams();
			// The page number goes in first, and putParams then adds the rest of the parameters.
			params.put("page", page);
			putParams(params);
			HttpUrlClient.post(action, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// The pull animation ends before the reply is read, whatever the reply holds.
					pullDownListView.endingRefreshOrLoadMore();
					dialog.dismiss();
					try {
						if (response.getString("success").equals("true")) {
							JSONArray listArray = listOf(response);
							// Old rows are cleared only after a successful first-page reply, so
							// they stay visible during a refresh and after a failed one.
							if (!more) {
								isHasmore = true;
								list.clear();
								// noData shows only when page one has no array; an empty array
								// keeps it hidden and simply shows no rows.
								noDatall.setVisibility(listArray == null ? View.VISIBLE : View.GONE);
							}
							if (listArray == null) {
								// A null array on refresh keeps isHasmore true. On load-more it
								// sets isHasmore to false, and page keeps the number of the empty
								// page until a refresh resets it to 1.
								isHasmore = !more;
							} else {
								for (int i = 0; i < listArray.length(); i++) {
									list.add(parse(listArray.getJSONObject(i)));
								}
							}
							mAdapter.notifyDataSetChanged();
						} else {
							// A refusal from the server undoes the page step: a failed load-more
							// from 2 to 3 returns to 2.
							page = more ? page - 1 : 1;
							Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// The same rollback happens on a transport failure, so the next load-more asks
					// for the same page again.
					page = more ? page - 1 : 1;
					pullDownListView.endingRefreshOrLoadMore();
					dialog.dismiss();
					try {
						JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
						Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}
			});
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}

	private class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mAppContext).inflate(itemLayoutId, null);
			}
			bind(convertView, list.get(position));
			return convertView;
		}
	}
}
