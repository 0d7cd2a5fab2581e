/*
 * Shows the rules of the referral activity. onCreateView finds the title and body TextViews, then
 * calls initData. initData shows a loading dialog and posts page 1 with type 2. Both callbacks
 * close the dialog. On success the first entry of "activitelist" fills the two views; a false
 * "success" shows the server's msg as a toast. A failed request shows a message built from the
 * status code.
 */
package com.telnotix.yidaisong.tjyjfragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 推荐有奖-活动规则
 */
public class ActivityFragement extends Fragment {
	// 推荐有奖活动的类型
	private static final int TYPE_TUIJIAN = 2;
	/**
	 * Set from getActivity when the view is created; initData uses it to build the loading dialog.
	 */
	private Context context;
	private TextView titleTxv, ctxTxv;
	LoadingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tuijian_hdgz, container, false);
		context = getActivity();
		titleTxv = (TextView) v.findViewById(R.id.tjyj_hdgz_title);
		ctxTxv = (TextView) v.findViewById(R.id.tjyj_hdgz_ctx);
		// Must run after both TextViews are found, because the success callback writes into them.
		initData();
		return v;
	}

	public void initData() {
		dialog = new LoadingDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("page", 1);
		params.put("type", TYPE_TUIJIAN);
		HttpUrlClient.post("user!getActivtityByType.do", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Dismissed before parsing, so a malformed answer that throws below cannot leave
				// the dialog showing.
				dialog.dismiss();
				try {
					if (response.getString("success").equals("true")) {
						JSONObject data = response.getJSONObject("data");
						if (!data.isNull("activitelist")) {
							// Only the first activity is shown. An empty array makes
							// getJSONObject(0) throw; the catch logs it and the views keep their
							// layout text.
							JSONObject obj = data.getJSONArray("activitelist").getJSONObject(0);
							titleTxv.setText(obj.getString("mnName"));
							ctxTxv.setText(obj.getString("mnCtx"));
						}
					} else {
						Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Global.errorLog(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				try {
					// The message is derived from statusCode alone; errorResponse is not read.
					JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
					Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Global.errorLog(e);
				}
			}
		});
	}
}
