/*
 * Fills PageListFragment with its list and item layouts and the memberIntegral!list.do endpoint.
 * It supplies the request parameters, pulls the data array from each response, turns each entry
 * into an IntegralLog and fills one row from it.
 */
package com.telnotix.yidaisong.IntegralFragment;

import android.view.View;
import android.widget.TextView;

import com.telnotix.yidaisong.Model.IntegralLog;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.common.PageListFragment;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分记录-兑换记录
 */
public class DhJlFragement extends PageListFragment<IntegralLog> {

	public DhJlFragement() {
		super(R.layout.integral_jf_list, R.layout.integral_jf_list_item, "memberIntegral!list.do");
	}

	@Override
	protected void putParams(RequestParams params) throws Exception {
		// The user id comes from the shared user JSON, which must be set; the type is fixed at 2
		// for this tab.
		params.put("userId", UserObject.userJson.getInt("userId"));
		params.put("type", 2);
	}

	@Override
	protected JSONArray listOf(JSONObject response) throws Exception {
		// A missing or JSON-null data field yields null rather than an empty array.
		return response.isNull("data") ? null : response.getJSONArray("data");
	}

	@Override
	protected IntegralLog parse(JSONObject obj) throws Exception {
		IntegralLog integral = new IntegralLog();
		integral.setIlogId(obj.getInt("ilogId"));
		// ilogCtx and integralNum fall back to empty text and 0; ilogId, ilogType and createTime
		// are required, and a missing one throws.
		integral.setIlogCtx(obj.isNull("ilogCtx") ? "" : obj.getString("ilogCtx"));
		integral.setType(obj.getInt("ilogType"));
		integral.setIntegralNum(obj.isNull("integralNum") ? 0 : obj.getInt("integralNum"));
		integral.setCreateTime(obj.getString("createTime"));
		return integral;
	}

	/**
	 * Type 1 shows as income and every other value as expense.
	 */
	@Override
	protected void bind(View item, IntegralLog integralLog) {
		((TextView) item.findViewById(R.id.integral_item_txFail_left)).setText(integralLog.getIlogCtx());
		((TextView) item.findViewById(R.id.integral_item_type)).setText(integralLog.getType() == 1 ? "收入" : "支出");
		((TextView) item.findViewById(R.id.integral_item_time)).setText(integralLog.getCreateTime());
		((TextView) item.findViewById(R.id.integral_item_money)).setText(String.valueOf(integralLog.getIntegralNum()));
	}
}
