/*
 * Shows the logged-in user's point records as a pull-to-refresh list, fetched page by page from
 * "memberIntegral!list.do" with type 1. onCreate builds the adapter and onCreateView inflates the
 * layout. initListView then wires the pull list, so a pull down calls refreshData and a pull up
 * calls loadMoreData, and it starts the first fetch through initData. The three fetches share the
 * fields list, page, isHasmore and dialog: initData and refreshData clear list and reset page to
 * 1, while loadMoreData appends the next page. The adapter reads list directly, so every change to
 * it is followed by notifyDataSetChanged.
 */
package com.telnotix.yidaisong.IntegralFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.telnotix.yidaisong.Model.IntegralLog;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JfJlFragement extends Fragment {
	/**
	 * Only one dialog reference is kept: each fetch replaces it, and each callback dismisses
	 * whatever the field holds when the response arrives.
	 */
	LoadingDialog dialog;

	private ListView mListView;
	private Context mAppContext;
	/**
	 * Backing store read directly by MyBaseAdapter; replaced wholesale by initData and
	 * refreshData, appended to by loadMoreData.
	 */
	private List<IntegralLog> list = new ArrayList<IntegralLog>();
	private MyBaseAdapter mAdapter;

	private ZJPullListView pullDownListView;
	/**
	 * Set to false only when a load-more response has null "data"; initData and refreshData set it
	 * back to true.
	 */
	private boolean isHasmore = true;
	/**
	 * Number of the last page requested, starting at 1.
	 */
	private int page = 1;
	private LinearLayout noDatall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getActivity();
		// Created here, before onCreateView, so initListView can attach it at once.
		mAdapter = new MyBaseAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.integral_jf_list, container, false);

		initListView(mView);

		return mView;
	}

	private void initListView(View view) {
		pullDownListView = (ZJPullListView) view
				.findViewById(R.id.pullDownListView);
		ZJPullListAnimate listFooterView = (ZJPullListAnimate) view
				.findViewById(R.id.listFooterView);
		ZJPullListAnimate listHeaderView = (ZJPullListAnimate) view
				.findViewById(R.id.listHeaderView);

		mListView = pullDownListView.getListView();
		mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
		// The divider uses the list's background colour, so rows are separated by a 20-pixel gap
		// of that colour.
		mListView.setDividerHeight(20);
		mListView.setAdapter(mAdapter);

		mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));

		noDatall = (LinearLayout) view.findViewById(R.id.noData);

		// Each override calls super first so the pull wrapper does its own handling, then starts a
		// request; each request's callbacks end the gesture with endingRefreshOrLoadMore.
		pullDownListView
				.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, listHeaderView, listFooterView) {
					public void onRefresh() {
						super.onRefresh();
						refreshData();
					}

					public void onLoadMore() {
						super.onLoadMore();
						loadMoreData();
					};
				});
		// Runs on every view creation, so a recreated view fetches page 1 again.
		initData();
	}

	/**
	 * Loads page 1 for the first display; unlike refreshData it never calls
	 * endingRefreshOrLoadMore, since no pull gesture started it.
	 */
	public void initData() {

		try {
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			isHasmore = true;
			page = 1;
			// A missing "userId" makes getInt throw, which the outer catch logs, and no request is
			// sent.
			int userId = UserObject.userJson.getInt("userId");

			RequestParams par = new RequestParams();
			par.put("page", page);
			par.put("userId", userId);

			par.put("type", 1);


			HttpUrlClient.post("memberIntegral!list.do",
					par, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
											  Header[] headers, JSONObject res) {
							dialog.dismiss();
							try {
								if (res.getString("success").equals("true")) {

									// Empties list and notifies at once, so the adapter's count
									// matches before any new rows are added.
									list.removeAll(list);
									mAdapter.notifyDataSetChanged();
									// Null or absent "data" shows the empty placeholder; any
									// array, even an empty one, hides it.
									if (res.isNull("data")) {
										showNoData(0);
									} else {
										JSONArray listArray = res.getJSONArray("data");
										showNoData(1);
										for (int i = 0; i < listArray.length(); i++) {
											JSONObject obj = listArray
													.getJSONObject(i);
											IntegralLog integral = new IntegralLog();
											integral.setIlogId(obj.getInt("ilogId"));
											// Null "ilogCtx" becomes "" and null "integralNum"
											// becomes 0; "ilogId", "ilogType" and "createTime" are
											// required, and a missing one throws out of the loop
											// into the catch below.
											integral.setIlogCtx(obj.isNull("ilogCtx") ? "" : obj.getString("ilogCtx"));

										integral.setType(obj.getInt("ilogType"));

										integral.setIntegralNum(obj.isNull("integralNum") ? 0 : obj.getInt("integralNum"));

										integral.setCreateTime(obj.getString("createTime"));
											list.add(integral);
										}
										mAdapter.notifyDataSetChanged();
									}
								} else {
									// Any "success" value other than "true" shows the server's
									// "msg" and leaves list as it was.
									Toast.makeText(getActivity(),
                                            res.getString("msg"), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Global.errorLog(e);
							}
						}

						@Override
						public void onFailure(int statusCode,
											  Header[] headers, Throwable throwable,
											  JSONObject errorResponse) {
							dialog.dismiss();
							try {
								// The message comes from the status code through makeErrorJson,
								// not from errorResponse.
								JSONObject json = HttpUrlClient
										.makeErrorJson(statusCode);
								Toast.makeText(getActivity(),
                                        json.getString("msg"),
										Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								Global.errorLog(e);
							}
						}
					});
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}

	/**
	 * Same request and parsing as initData, but both callbacks also end the pull-down gesture.
	 */
	public void refreshData() {

		try {
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			int userId = UserObject.userJson.getInt("userId");
			page = 1;
			isHasmore = true;

			RequestParams par = new RequestParams();
			par.put("page", page);
			par.put("userId", userId);

			par.put("type", 1);

			HttpUrlClient.post("memberIntegral!list.do",
					par, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
											  Header[] headers, JSONObject res) {
							// Called before parsing, so the header is reset even if parsing
							// throws.
							pullDownListView.endingRefreshOrLoadMore();
							dialog.dismiss();
							try {
								if (res.getString("success").equals("true")) {

									list.removeAll(list);
									mAdapter.notifyDataSetChanged();
									if (res.isNull("data")) {
										showNoData(0);
									} else {
										JSONArray listArray = res.getJSONArray("data");
										showNoData(1);
										for (int i = 0; i < listArray.length(); i++) {
											JSONObject obj = listArray
													.getJSONObject(i);
											IntegralLog integral = new IntegralLog();
											integral.setIlogId(obj.getInt("ilogId"));
											integral.setIlogCtx(obj.isNull("ilogCtx") ? "" : obj.getString("ilogCtx"));

											integral.setType(obj.getInt("ilogType"));

											integral.setIntegralNum(obj.isNull("integralNum") ? 0 : obj.getInt("integralNum"));

											integral.setCreateTime(obj.getString("createTime"));
                                                list.add(integral);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
								} else {
									Toast.makeText(getActivity(),
                                            res.getString("msg"), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Global.errorLog(e);
							}
						}

						@Override
						public void onFailure(int statusCode,
											  Header[] headers, Throwable throwable,
											  JSONObject errorResponse) {
							pullDownListView.endingRefreshOrLoadMore();
							dialog.dismiss();
							try {
								JSONObject json = HttpUrlClient
										.makeErrorJson(statusCode);
								Toast.makeText(getActivity(),
                                        json.getString("msg"),
										Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								Global.errorLog(e);
							}
						}
					});
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}

	/**
	 * page is raised before the check. Example: after page 1, a pull up requests page 2. If that
	 * request fails or "success" is not "true", page is lowered back to 1, so the next pull
	 * retries page 2.
	 */
	public void loadMoreData() {
		page++;
		if (isHasmore) {
			try {
				dialog = new LoadingDialog(mAppContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				int userId = UserObject.userJson.getInt("userId");

				RequestParams par = new RequestParams();

				par.put("page", page);
				par.put("userId", userId);

				par.put("type", 1);

				HttpUrlClient.post("memberIntegral!list.do",
						par, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
												  Header[] headers, JSONObject res) {
								pullDownListView.endingRefreshOrLoadMore();
								dialog.dismiss();
								try {
									if (res.getString("success").equals("true")) {
										// Null "data" marks the end: later pulls skip the request
										// and go to the else branch below.
										if (res.isNull("data")) {
											isHasmore = false;
											Toast.makeText(getActivity(), "没有更多数据",
													Toast.LENGTH_LONG).show();
										} else {
											JSONArray listArray = res
													.getJSONArray("data");

											// New rows are appended without clearing list and
											// without calling showNoData.
											for (int i = 0; i < listArray.length(); i++) {
												JSONObject obj = listArray
														.getJSONObject(i);
												IntegralLog integral = new IntegralLog();
												integral.setIlogId(obj.getInt("ilogId"));
												integral.setIlogCtx(obj.isNull("ilogCtx") ? "" : obj.getString("ilogCtx"));

											integral.setType(obj.getInt("ilogType"));

											integral.setIntegralNum(obj.isNull("integralNum") ? 0 : obj.getInt("integralNum"));

											integral.setCreateTime(obj.getString("createTime"));
												list.add(integral);
											}
											mAdapter.notifyDataSetChanged();
										}
									} else {
										page--;
										Toast.makeText(getActivity(),
												res.getString("msg"),
												Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Global.errorLog(e);
								}
							}

							@Override
							public void onFailure(int statusCode,
												  Header[] headers, Throwable throwable,
												  JSONObject errorResponse) {
								page--;
								pullDownListView.endingRefreshOrLoadMore();
								dialog.dismiss();
								try {
									JSONObject json = HttpUrlClient
											.makeErrorJson(statusCode);
									Toast.makeText(getActivity(),
											json.getString("msg"),
											Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									Global.errorLog(e);
								}
							}
						});
			} catch (Exception e) {
				Global.errorLog(e);
			}
		} else {
			// No request is made on this path, so any earlier dialog is dismissed and the footer
			// is reset here.
			if (dialog != null) {

				dialog.dismiss();
			}
			pullDownListView.endingRefreshOrLoadMore();
			Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * View holder stored in the row's tag, so getView looks up the four TextViews only when a row
	 * is first inflated.
	 */
	private class MyintegralItem {
		TextView typeView;
		TextView DataView;
		TextView integralNumView;
		TextView ctxView;

		public MyintegralItem(View convertView) {

			typeView = (TextView) convertView
					.findViewById(R.id.integral_item_type);
			DataView = (TextView) convertView
					.findViewById(R.id.integral_item_time);
			integralNumView = (TextView) convertView
					.findViewById(R.id.integral_item_money);
			ctxView = (TextView) convertView
					.findViewById(R.id.integral_item_txFail_left);

		}
	}

	private class MyBaseAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;

		private MyBaseAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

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
			// A row's id is simply its position in list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyintegralItem mis;
			IntegralLog integralLog = list.get(position);
			// Inflates a new row only when there is no view to recycle; a recycled view already
			// carries its holder in its tag.
			if (convertView == null) {

					convertView = mInflater.inflate(R.layout.integral_jf_list_item, null);
					mis = new MyintegralItem(convertView);

					convertView.setTag(mis);
				} else {

					mis = (MyintegralItem) convertView.getTag();
				}

				mis.ctxView.setText(integralLog.getIlogCtx());

			// Type 1 is shown as "收入" (income) and any other value as "支出" (expense).
			if (integralLog.getType() == 1) {
				mis.typeView.setText("收入");
			}else {
				mis.typeView.setText("支出");

			}
			mis.DataView.setText(integralLog.getCreateTime());

			// Shown as a plain number; a null value from the server appears as 0.
			mis.integralNumView.setText(String.valueOf(integralLog.getIntegralNum()));

			return convertView;
		}

	}

	/**
	 * A count of 0 shows the empty placeholder, and any other value hides it.
	 */
	private void showNoData(int count) {

		if (count == 0) {
			noDatall.setVisibility(View.VISIBLE);
		} else {
			noDatall.setVisibility(View.GONE);
		}
	}
}
