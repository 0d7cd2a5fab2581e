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

/**
 * 积分记录-兑换记录
 */
public class DhJlFragement extends Fragment {
	private List<IntegralLog> list = new ArrayList<IntegralLog>();
	LoadingDialog dialog;
	private Context mAppContext;
	private MyBaseAdapter mAdapter;
	private View noDatall;
	private ZJPullListView pullDownListView;
	private boolean isHasmore = true;
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getActivity();
		mAdapter = new MyBaseAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.integral_jf_list, container, false);
		pullDownListView = (ZJPullListView) view.findViewById(R.id.pullDownListView);
		ZJPullListAnimate footView = (ZJPullListAnimate) view.findViewById(R.id.listFooterView);
		ZJPullListAnimate headView = (ZJPullListAnimate) view.findViewById(R.id.listHeaderView);
		ListView mListView = pullDownListView.getListView();
		mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
		mListView.setDividerHeight(20);
		mListView.setAdapter(mAdapter);
		mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		noDatall = view.findViewById(R.id.noData);
		pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, headView, footView) {
			@Override
			public void onRefresh() {
				super.onRefresh();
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
		initData();
		return view;
	}

	public void initData() {
		load(false);
	}

	// 加载兑换记录（type 2）：第一页替换列表，下一页追加
	private void load(final boolean more) {
		try {
			dialog = new LoadingDialog(mAppContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			page = more ? page + 1 : 1;
			RequestParams params = new RequestParams();
			params.put("page", page);
			params.put("userId", UserObject.userJson.getInt("userId"));
			params.put("type", 2);
			HttpUrlClient.post("memberIntegral!list.do", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					pullDownListView.endingRefreshOrLoadMore();
					dialog.dismiss();
					try {
						if (response.getString("success").equals("true")) {
							if (!more) {
								list.clear();
								noDatall.setVisibility(response.isNull("data") ? View.VISIBLE : View.GONE);
							}
							if (response.isNull("data")) {
								isHasmore = !more;
							} else {
								JSONArray listArray = response.getJSONArray("data");
								for (int i = 0; i < listArray.length(); i++) {
									JSONObject obj = listArray.getJSONObject(i);
									IntegralLog integral = new IntegralLog();
									integral.setIlogId(obj.getInt("ilogId"));
									integral.setIlogCtx(obj.isNull("ilogCtx") ? "" : obj.getString("ilogCtx"));
									integral.setType(obj.getInt("ilogType"));
									integral.setIntegralNum(obj.isNull("integralNum") ? 0 : obj.getInt("integralNum"));
									integral.setCreateTime(obj.getString("createTime"));
									list.add(integral);
								}
							}
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Global.errorLog(e);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IntegralLog integralLog = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mAppContext).inflate(R.layout.integral_jf_list_item, null);
			}
			((TextView) convertView.findViewById(R.id.integral_item_txFail_left)).setText(integralLog.getIlogCtx());
			((TextView) convertView.findViewById(R.id.integral_item_type)).setText(integralLog.getType() == 1 ? "收入" : "支出");
			((TextView) convertView.findViewById(R.id.integral_item_time)).setText(integralLog.getCreateTime());
			((TextView) convertView.findViewById(R.id.integral_item_money)).setText(String.valueOf(integralLog.getIntegralNum()));
			return convertView;
		}
	}
}
