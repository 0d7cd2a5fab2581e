/*
 * Shows the signed-in user's coupons in a pull-to-refresh list that is filled from a paged POST
 * endpoint. initData runs on creation and refreshData runs on pull-down; both request page 1 and
 * replace listData. loadMoreData runs on pull-up, asks for the next page and appends to the list.
 * The three share the page counter, the isHasmore flag and one dialog field, and each turns every
 * JSON item into a Coupons object before notifying CouponsAdapter, which renders listData
 * directly. A back tap returns RESULT_OK and finishes with a slide-out animation.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import com.telnotix.yidaisong.Model.Coupons;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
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

public class CouponsListActivity extends Activity {

    private Context mAppContext;

    private TextView parentTitle, childTitle;
    private LinearLayout leftll;
    private ListView mListView;

    /**
     * Created in onCreate before initView, because initView hands it to the ListView and initData
     * may start filling listData.
     */
    private CouponsAdapter cAdapter;

    /**
     * Shared by the response handlers and the adapter; only the onSuccess handlers change it, and
     * each change must be followed by notifyDataSetChanged so the ListView's item count matches.
     */
    private List<Coupons> listData = new ArrayList<>();
    /**
     * Reassigned by every request method, and the callbacks read this field, so a callback
     * dismisses whichever dialog was created most recently.
     */
    LoadingDialog dialog;
    /**
     * Reset to 1 on a full load, raised by one before each load-more, and lowered again when that
     * load fails or the server answers without success.
     */
    private int page = 1;// 当前数据页数
    /**
     * Cleared when a load-more page comes back empty; initData and refreshData set it back to
     * true.
     */
    private boolean isHasmore = true;
    private ZJPullListView pullDownListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons_list);
        mAppContext = this;
        CloseAllActivityUtil.getInstance().addActivity(this);

        cAdapter = new CouponsAdapter(this);

        initView();
    }

    public void initView() {
        parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
        parentTitle.setText("个人信息");
        childTitle = (TextView) findViewById(R.id.common_second_top_center);
        childTitle.setText("优惠劵");

        leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
        leftll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back(arg0);
            }
        });

        pullDownListView = (ZJPullListView) findViewById(R.id.pullDownListView);
        ZJPullListAnimate listFooterView = (ZJPullListAnimate) findViewById(R.id.listFooterView);
        ZJPullListAnimate listHeaderView = (ZJPullListAnimate) findViewById(R.id.listHeaderView);
        // The ListView sits inside the pull container, so the divider, adapter and background are
        // applied to this inner list.
        mListView = pullDownListView.getListView();
        // The dividers use the same colour as the list background, so the 20-pixel dividers show
        // as plain gaps between rows.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        mListView.setDividerHeight(20);
        mListView.setAdapter(cAdapter);
        mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));

        // The anonymous subclass keeps the library's own refresh and load-more handling by calling
        // super first and then starts the matching request; those requests' callbacks call
        // endingRefreshOrLoadMore to release the gesture.
        pullDownListView.setOnPullHeightChangeListener(
                new ZJPullListListenerImpl(pullDownListView,
                        listHeaderView,
                        listFooterView) {
                    @Override
                    public void onRefresh() {
                        super.onRefresh();
                        refreshData();
                    }

                    @Override
                    public void onLoadMore() {
                        super.onLoadMore();
                        loadMoreData();
                    }
                }
        );

        // Loads page 1 only after the adapter and the pull listener are in place.
        initData();

    }


    /**
     * Shows a loading dialog that a touch outside does not dismiss, resets paging and fetches the
     * first page. Unlike refreshData it never calls endingRefreshOrLoadMore.
     */
    public void initData() {
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            isHasmore = true;
            page = 1;
            // getInt throws if userJson has no userId; the outer catch then logs the error and no
            // request is sent.
            int userId = UserObject.userJson.getInt("userId");
            RequestParams rp = new RequestParams();
            rp.put("page", page);
            rp.put("userId", userId);
            HttpUrlClient.post("user!getAllCoupon.do", rp, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        // JSONObject.getString turns a boolean true into the text true, so both a
                        // boolean and a string success flag pass this check.
                        if (response.getString("success").equals("true")) {
                            JSONArray listArray = response.getJSONArray("data");
                            // Removing every element empties the list, and notifying at once keeps
                            // the ListView from showing old rows when the new page is empty.
                            listData.removeAll(listData);
                            cAdapter.notifyDataSetChanged();
                            if (listArray.length() == 0) {
                                Toast.makeText(CouponsListActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                            } else {
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject _obj = listArray.getJSONObject(i);
                                    Coupons coupons = new Coupons();
                                    // For example, estartmoney 10 and eendmoney 50 give a range
                                    // string containing (10-50). A missing key throws, and the
                                    // catch below logs the error.
                                    coupons.setQj("可使用区间(" + _obj.getString("estartmoney") + "-" + _obj.getString("eendmoney") + ")元");
                                    coupons.setYxq("有效期:" + _obj.getString("edateStarts") + " 至 " + _obj.getString("edateEnds"));
                                    coupons.setJe(_obj.getString("emoney"));
                                    coupons.setEid(_obj.getInt("eid"));
                                    listData.add(coupons);
                                }
                                cAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any success value other than true shows the server's msg text
                            // instead.
                            Toast.makeText(CouponsListActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dialog.dismiss();
                    try {
                        // The message shown is built by HttpUrlClient.makeErrorJson from the
                        // status code; errorResponse is not read.
                        JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                        Toast.makeText(CouponsListActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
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
     * Sends the same page-1 request as initData but is triggered by pull-down. Its callbacks also
     * call endingRefreshOrLoadMore before dismissing the dialog, so the header view returns to
     * rest.
     */
    public void refreshData() {
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            int userId = UserObject.userJson.getInt("userId");
            page = 1;
            isHasmore = true;
            RequestParams rp = new RequestParams();
            rp.put("page", page);
            rp.put("userId", userId);
            HttpUrlClient.post("user!getAllCoupon.do", rp, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try {
                        if (response.getString("success").equals("true")) {
                            JSONArray listArray = response.getJSONArray("data");
                            listData.removeAll(listData);
                            cAdapter.notifyDataSetChanged();
                            if (listArray.length() == 0) {
                                Toast.makeText(CouponsListActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                            } else {
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject _obj = listArray.getJSONObject(i);
                                    Coupons coupons = new Coupons();
                                    coupons.setQj("可使用区间(" + _obj.getString("estartmoney") + "-" + _obj.getString("eendmoney") + ")元");
                                    coupons.setYxq("有效期:" + _obj.getString("edateStarts") + " 至 " + _obj.getString("edateEnds"));
                                    coupons.setJe(_obj.getString("emoney"));
                                    coupons.setEid(_obj.getInt("eid"));
                                    listData.add(coupons);
                                }
                                cAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(CouponsListActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(CouponsListActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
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
     * Advances page before checking isHasmore. It then either requests that page and appends its
     * items, or, once the end is known, closes the dialog and the footer straight away. Example:
     * after refreshData page is 1, so a pull-up requests page 2; if that call fails page goes back
     * to 1, and if it returns an empty array isHasmore becomes false.
     */
    public void loadMoreData() {
        dialog = new LoadingDialog(mAppContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        page = page + 1;
        if (isHasmore) {
            try {
                int userId = UserObject.userJson.getInt("userId");
                RequestParams rp = new RequestParams();
                rp.put("page", page);
                rp.put("userId", userId);
                HttpUrlClient.post("user!getAllCoupon.do", rp, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        pullDownListView.endingRefreshOrLoadMore();
                        dialog.dismiss();
                        try {
                            if (response.getString("success").equals("true")) {
                                JSONArray listArray = response.getJSONArray("data");
                                // An empty page marks the end of the list; page keeps the empty
                                // page's number.
                                if (listArray.length() == 0) {
                                    isHasmore = false;
                                    Toast.makeText(CouponsListActivity.this, "没有更多数据", Toast.LENGTH_LONG).show();
                                } else {
                                    // New items go after the existing rows; listData is not
                                    // cleared here.
                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject _obj = listArray.getJSONObject(i);
                                        Coupons coupons = new Coupons();
                                        coupons.setQj("可使用区间(" + _obj.getString("estartmoney") + "-" + _obj.getString("eendmoney") + ")元");
                                        coupons.setYxq("有效期:" + _obj.getString("edateStarts") + " 至 " + _obj.getString("edateEnds"));
                                        coupons.setJe(_obj.getString("emoney"));
                                        coupons.setEid(_obj.getInt("eid"));
                                        listData.add(coupons);
                                    }
                                    cAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Undoes the increment so the next pull-up asks for the same page
                                // again.
                                page = page - 1;
                                Toast.makeText(CouponsListActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // The same rollback applies to a network or HTTP failure, and it happens
                        // before the footer is released.
                        page = page - 1;
                        pullDownListView.endingRefreshOrLoadMore();
                        dialog.dismiss();
                        try {
                            JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                            Toast.makeText(CouponsListActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }
                    }
                });
            } catch (Exception e) {
                Global.errorLog(e);
            }
        } else {
            // With no more pages no request is sent, so the dialog just shown is dismissed and the
            // footer is reset immediately.
            dialog.dismiss();
            pullDownListView.endingRefreshOrLoadMore();
            Toast.makeText(CouponsListActivity.this, "没有更多数据", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns RESULT_OK with an empty Intent to the caller and finishes; the transition is
     * replaced with no enter animation and the slide-out exit.
     */
    private void back(View v) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        this.finish();
        overridePendingTransition(0, R.anim.scroll_right_out);
    }

    /**
     * Holds the three text views of one coupons_item row, so a recycled row does not look them up
     * again.
     */
    private class CouponsItem {
        TextView qjView, timeView, moneyView;

        public CouponsItem(View convertView) {
            qjView = (TextView) convertView.findViewById(R.id.coupons_item_qj);
            timeView = (TextView) convertView.findViewById(R.id.coupons_item_yxq);
            moneyView = (TextView) convertView.findViewById(R.id.coupons_item_yhq_value);
        }
    }

    /**
     * Reads the activity's listData directly, so its count and rows reflect the list as it stands;
     * callers must notify it after every change.
     */
    private class CouponsAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private CouponsAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay fixed across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Coupons cs = listData.get(position);
            CouponsItem si = null;
            // A new row is inflated and tagged with its holder; a recycled row gets its holder
            // back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.coupons_item, null);
                si = new CouponsItem(convertView);
                convertView.setTag(si);
            } else {
                si = (CouponsItem) convertView.getTag();
            }

            // All three texts are set on every call, so a recycled row never keeps text from the
            // coupon it showed before.
            si.qjView.setText(cs.getQj());
            si.timeView.setText(cs.getYxq());
            si.moneyView.setText(cs.getJe());

            return convertView;
        }
    }
}
