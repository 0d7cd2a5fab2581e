/*
 * Shows the signed-in user's bills as a paginated, pull-to-refresh list. Bills can be opened in a
 * detail screen or deleted by swiping. Three loaders post to "userBill!list.do" with the same page
 * and userId parameters and turn each "listBill" entry into a UserBill in the shared list, which
 * the adapter reads directly. initData runs on start and after a delete, refreshData runs on
 * pull-down, and loadMoreData runs on pull-up. Pagination state lives in page and isHasmore: the
 * two reloads reset them, while load-more advances page and rolls it back if the request fails.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.pulldownlistslideitem.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistslideitem.Listener.ZJListItemClickListener;
import cn.valberen.pulldownlistslideitem.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistslideitem.SlideView;
import cn.valberen.pulldownlistslideitem.ZJPullListView;

import com.telnotix.yidaisong.Model.UserBill;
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

/**
 * Implements ZJListItemClickListener so the pull list can report taps on a row body (zjitemClick)
 * and on the row's swipe buttons (slideItemClick).
 */
public class MybillActivity extends Activity implements ZJListItemClickListener {
    private ListView mListView;
    private MyBaseAdapter mAdapter;
    private ZJPullListView pullDownListView;

    /**
     * Single source of rows, shared by the adapter and every response callback. Reloads clear it
     * and load-more appends to it, so the adapter must be notified after each change.
     */
    private List<UserBill> list = new ArrayList<UserBill>();
    private TextView parentTitle, childTitle;
    private LinearLayout leftll;
    private LinearLayout noDatall;
    /**
     * Cleared only when a load-more response carries a null or absent listBill. Both reloads set
     * it back to true.
     */
    private boolean isHasmore = true;

    /**
     * One-based page number of the last page requested. Load-more pre-increments it, and the error
     * paths decrement it again.
     */
    private int page = 1;
    /**
     * Holds the loading dialog of the latest request. Every request path builds a new one before
     * posting, and the callbacks dismiss whatever this field holds when they run.
     */
    LoadingDialog dialog;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bill);

        context = this;
        // The adapter has to exist before initListView, because that method attaches it to the
        // ListView.
        mAdapter = new MybillActivity.MyBaseAdapter(this);
        // Registers this activity with the CloseAllActivityUtil singleton.
        CloseAllActivityUtil.getInstance().addActivity(this);

        initView();
        // Runs after initView. It also starts the first page load through initData.
        initListView();
    }

    /**
     * Fills the shared top bar with the parent and page titles and makes its left area act as a
     * back button.
     */
    public void initView() {
        parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
        parentTitle.setText("个人中心");
        childTitle = (TextView) findViewById(R.id.common_second_top_center);
        childTitle.setText("账单信息");
        leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
        leftll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });

    }

    /**
     * overridePendingTransition runs right after finish so that it applies to this closing
     * transition: no enter animation, with scroll_right_out as the exit animation.
     */
    private void back(View v) {
        finish();
        overridePendingTransition(0,R.anim.scroll_right_out);
    }

    /**
     * Wires the pull-down control. The header and footer animation views go to
     * ZJPullListListenerImpl, which calls back into refreshData and loadMoreData.
     */
    private void initListView() {
        // 初始化下拉刷新控件
        pullDownListView = (ZJPullListView) findViewById(R.id.pullDownListView);
        pullDownListView.setListItemClickListener(this);

        ZJPullListAnimate listFooterView = (ZJPullListAnimate) findViewById(R.id.listFooterView);
        ZJPullListAnimate listHeaderView = (ZJPullListAnimate) findViewById(R.id.listHeaderView);

        mListView = pullDownListView.getListView();
        mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        // setDividerHeight takes pixels, so this gap is 20 px on any screen density.
        mListView.setDividerHeight(20);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        // Looked up before initData runs, because showNoData toggles this view from the response
        // callbacks.
        noDatall = (LinearLayout) findViewById(R.id.noData);
        pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, listHeaderView,
                listFooterView) {
            @Override
            public void onRefresh() {
                // Calls super first so the library's own refresh handling runs before the network
                // reload starts.
                super.onRefresh();
                refreshData();
            }

            @Override
            public void onLoadMore() {
                // As with refresh, the library handles the footer before loadMoreData decides
                // whether to request another page.
                super.onLoadMore();
                loadMoreData();
            }

        });
        initData();
    }

    /**
     * applyDimension multiplies dp by the screen density, and the int cast truncates the result.
     * For example, 10 dp at density 1.5 gives 15.0, which becomes 15. 3 dp gives 4.5, which
     * becomes 4.
     */
    public static int dp2px(Context context, int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
        return px;
    }

    /**
     * Reads the outer list directly rather than keeping a copy, so getCount and getView always
     * reflect the list as it is when the ListView asks.
     */
    private class MyBaseAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;

        private MyBaseAdapter(Context pContext) {
            mContext = pContext;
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
            // The row id is just the position, so ids shift whenever rows are removed or a reload
            // replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MybillItem mybillItem;
            UserBill _userBill = list.get(position);
            // The cast relies on every recycled view coming from this method, which only returns
            // SlideView instances.
            SlideView slideView = (SlideView) convertView;
            if (slideView == null) {
                LinearLayout itemView = (LinearLayout) mInflater.inflate(R.layout.my_bill_item, null);
                mybillItem = new MybillItem(itemView);
                // use custom SlideView
                slideView = new SlideView(MybillActivity.this, R.layout.slide_view_merge, R.id.view_content,
                        R.id.left_holder, R.id.right_holder);
                slideView.setContentView(itemView);
                // store mybillItem as a tag
                slideView.setTag(mybillItem);
            } else {
                // get our mybillItem
                mybillItem = (MybillItem) slideView.getTag();
            }

            mybillItem.billTypeView.setText(_userBill.getBillStyles());
            mybillItem.DataView.setText(_userBill.getBillTimes());
            // The sign test works on the text of the double. For example, -12.5 becomes "-12.5"
            // and takes the red branch, while 25.0 becomes "25.0" and shows as "25.0元" in blue.
            // Only the colour differs between the two branches.
            if (String.valueOf(_userBill.getBillNum()).indexOf("-") == -1) {
                mybillItem.moneyView.setText(_userBill.getBillNum() + "元");
                mybillItem.moneyView.setTextColor(Color.parseColor("#66bbf7"));
            } else
            {
                mybillItem.moneyView.setText(_userBill.getBillNum() + "元");
                mybillItem.moneyView.setTextColor(Color.parseColor("#ff6664"));
            }
            // Shows either the server's txFail text or the status text chosen at parse time.
            mybillItem.txFailView.setText(_userBill.getTxFail());

            return slideView;
        }
    }

    /**
     * 列表信息显示
     */
    private class MybillItem {

        TextView billTypeView; // 交易类型
        TextView DataView; // 交易时间
        TextView moneyView;
        RelativeLayout rlt;
        TextView txFailView; // 交易结果

        public MybillItem(View convertView) {
            billTypeView = (TextView) convertView.findViewById(R.id.my_bill_item_money_type);
            DataView = (TextView) convertView.findViewById(R.id.my_bill_item_money_time);
            moneyView = (TextView) convertView.findViewById(R.id.my_bill_item_money);
            rlt = (RelativeLayout) convertView.findViewById(R.id.my_bill_item_all);
            txFailView = (TextView) convertView.findViewById(R.id.my_bill_item_txFail_right);
        }
    }

    /**
     * 获取数据
     */
    public void initData() {
        try {
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // userId comes from the static UserObject.userJson. If the key is missing, getInt
            // throws and control jumps to the outer catch.
            int userId = UserObject.userJson.getInt("userId");
            // 初始参数
            page = 1;
            this.isHasmore = true;
            RequestParams params = new RequestParams();
            params.put("page", page);
            params.put("userId", userId);
            HttpUrlClient.post("userBill!list.do", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        // Android's getString coerces the value, so this matches both a boolean
                        // true and the string "true".
                        if (response.getString("success").equals("true")) {
                            JSONObject data = response.getJSONObject("data");

                            //清空集合
                            list.removeAll(list);
                            // isNull is true both for a missing key and for an explicit JSON null,
                            // and either case shows the no-data view.
                            if (data.isNull("listBill")) {
                                showNoData(0);
                            } else {
                                JSONArray listArray = data.getJSONArray("listBill");
                                showNoData(1);
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject obj = listArray.getJSONObject(i);
                                    UserBill _userBill = new UserBill();
                                    // The displayed type text is billStyle passed through
                                    // Global.zflx.
                                    _userBill.setBillStyles(Global.zflx(obj.getString("billStyle")));
                                    _userBill.setBillTimes(obj.getString("billTimes"));
                                    // getDouble also accepts a numeric string. A non-numeric value
                                    // throws and ends parsing in the catch below.
                                    _userBill.setBillNum(obj.getDouble("billNum"));
                                    _userBill.setBillId(obj.getInt("billId"));
                                    // A non-empty txFail text wins. For example, with
                                    // {"txFail":"", "billStatus":n}, the row shows Global.fkzt(n)
                                    // instead.
                                    if (!obj.isNull("txFail") && !"".equals(obj.getString("txFail"))) {
                                        _userBill.setTxFail(obj.getString("txFail"));
                                    } else {
                                        _userBill.setTxFail(Global.fkzt(obj.getInt("billStatus")));
                                    }

                                    list.add(_userBill);
                                }
                            }
                            Log.i("QQQ", "onSuccess " + list.size());
                            // showNoData already notified the adapter before parsing. This second
                            // notify makes the newly added rows appear.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // When success is not "true", the server's msg is shown and the list
                            // is left as it was.
                            Toast.makeText(MybillActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // If a bill fails to parse, the rows parsed before it stay in the list,
                        // but this notify is skipped.
                        Global.errorLog(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dialog.dismiss();
                    try {
                        // HttpUrlClient.makeErrorJson builds the message from the status code
                        // alone. errorResponse is not read.
                        JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                        Toast.makeText(MybillActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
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
     * 刷新数据
     */
    public void refreshData() {
        try {
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            int userId = UserObject.userJson.getInt("userId");
            // 初始参数
            page = 1;
            this.isHasmore = true;
            RequestParams params = new RequestParams();
            params.put("page", page);
            params.put("userId", userId);
            HttpUrlClient.post("userBill!list.do", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Ends the refresh animation before any parsing, so a parse exception cannot
                    // leave the header stuck open.
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try {
                        if (response.getString("success").equals("true")) {
                            JSONObject data = response.getJSONObject("data");
                            //清空集合
                            list.removeAll(list);
                            if (data.isNull("listBill")) {
                                showNoData(0);
                            } else {
                                JSONArray listArray = data.getJSONArray("listBill");
                                showNoData(1);
                                for (int i = 0; i < listArray.length(); i++) {
                                    // Prints each raw entry to standard output before parsing it.
                                    System.out.print(listArray.getJSONObject(i));
                                    JSONObject obj = listArray.getJSONObject(i);
                                    UserBill _userBill = new UserBill();
                                    _userBill.setBillStyles(Global.zflx(obj.getString("billStyle")));
                                    _userBill.setBillTimes(obj.getString("billTimes"));
                                    _userBill.setBillNum(obj.getDouble("billNum"));
                                    _userBill.setBillId(obj.getInt("billId"));
                                    if (!obj.isNull("txFail") && !"".equals(obj.getString("txFail"))) {
                                        _userBill.setTxFail(obj.getString("txFail"));
                                    } else {
                                        _userBill.setTxFail(Global.fkzt(obj.getInt("billStatus")));
                                    }
                                    list.add(_userBill);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(MybillActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(MybillActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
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
     * 加载更多数据
     */
    public void loadMoreData() {
        page = page + 1;
        // When isHasmore is false, no request is made and the else branch below just ends the
        // footer animation.
        if (isHasmore) {
            try {
                dialog = new LoadingDialog(context);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                int userId = UserObject.userJson.getInt("userId");
                RequestParams params = new RequestParams();
                params.put("page", page);
                params.put("userId", userId);
                HttpUrlClient.post("userBill!list.do", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        pullDownListView.endingRefreshOrLoadMore();
                        dialog.dismiss();
                        try {
                            if (response.getString("success").equals("true")) {
                                JSONObject data = response.getJSONObject("data");
                                // A null listBill marks the end of the data. Later pulls go to the
                                // else branch without hitting the network until a reload resets
                                // the flag.
                                if (data.isNull("listBill")) {
                                    isHasmore = false;
                                    Toast.makeText(MybillActivity.this, "没有更多数据", Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray listArray = data.getJSONArray("listBill");
                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        UserBill _userBill = new UserBill();
                                        _userBill.setBillStyles(Global.zflx(obj.getString("billStyle")));
                                        _userBill.setBillTimes(obj.getString("billTimes"));
                                        _userBill.setBillNum(obj.getDouble("billNum"));
                                        _userBill.setBillId(obj.getInt("billId"));
                                        if (!obj.isNull("txFail") && !"".equals(obj.getString("txFail"))) {
                                            _userBill.setTxFail(obj.getString("txFail"));
                                        } else {
                                            _userBill.setTxFail(Global.fkzt(obj.getInt("billStatus")));
                                        }

                                        list.add(_userBill);
                                    }
                                    // Notifies only when rows were added. The end-of-data case
                                    // leaves the adapter untouched.
                                    mAdapter.notifyDataSetChanged();
                                }

                            } else {
                                // Rolls page back so the next pull asks for the same page again.
                                // For example, page is 3 after the increment, returns to 2 here,
                                // and the retry asks for 3 again.
                                page = page - 1;
                                Toast.makeText(MybillActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Network or HTTP failure rolls page back too, before the animation ends.
                        page = page - 1;
                        pullDownListView.endingRefreshOrLoadMore();
                        dialog.dismiss();
                        try {
                            JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                            Toast.makeText(MybillActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }
                    }
                });
            } catch (Exception e) {
                Global.errorLog(e);
            }
        } else {
            // The dialog may still be null if no request has ever run.
            if (dialog != null) {
                dialog.dismiss();
            }
            pullDownListView.endingRefreshOrLoadMore();
            Toast.makeText(MybillActivity.this, "没有更多数据", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens MyBillDetailActivity with the bill id under the extra key "billId".
     */
    public void myBillDetail(int billId) {
        Intent it = new Intent(MybillActivity.this, MyBillDetailActivity.class);
        Bundle bl = new Bundle();
        bl.putInt("billId", billId);
        it.putExtras(bl);
        startActivity(it);
    }

    /**
     * Asks for confirmation, then posts "userBill!delete.do" with userId and billId. billId is
     * final so the anonymous listener can capture it.
     */
    public void deleteBill(final int billId) {
        Dialog installDialog = new AlertDialog.Builder(MybillActivity.this).
                setTitle("账单信息").setMessage("您确定要删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // The parameter is named dialog1, so dialog below still refers to the activity's
            // LoadingDialog field.
            public void onClick(DialogInterface dialog1, int which) {
                try {
                    dialog = new LoadingDialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    int userId = UserObject.userJson.getInt("userId");
                    RequestParams params = new RequestParams();
                    params.put("userId",userId);
                    params.put("billId",billId);
                    HttpUrlClient.post("userBill!delete.do", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            dialog.dismiss();
                            try {
                                if (response.getString("success").equals("true")) {
                                        // Reloads from page 1, which also resets pagination.
                                        // initData replaces the dialog field with its own loading
                                        // dialog.
                                        initData();
                                        // pullDownListView.shrink() is also called on cancel, so
                                        // both answers invoke it.
                                        pullDownListView.shrink();
                                        Toast.makeText(MybillActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(MybillActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            dialog.dismiss();
                            try {
                                JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                                Toast.makeText(MybillActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Here the parameter dialog shadows the LoadingDialog field.
            public void onClick(DialogInterface dialog, int which) {
                pullDownListView.shrink();
            }
        }).create();
        installDialog.show();
    }

    /**
     * 主要点击处理在这里
     */
    public void slideItemClick(View v) {
        int position = pullDownListView.getClickPosition(); // 点击位置
        Log.i("CCC", "slideItemClick " + pullDownListView.getClickPosition());
        Log.i("CCC", "slideItemClick " + v.getId());

        if (v.getId() == R.id.delete) {
            deleteBill(list.get(position).getBillId());
        }
    }

    // 点击除滑动外Item 事件处理
    @Override
    public void zjitemClick(int position) {
        Log.i("QQQ", "zjitemClick " + position);
        myBillDetail(list.get(position).getBillId());
    }

    /**
     * 显示没数据div
     */
    private void showNoData(int count) {
        // Notifies first so the ListView matches the list, which was cleared just before this
        // call.
        mAdapter.notifyDataSetChanged();
        if (count == 0) {
            noDatall.setVisibility(View.VISIBLE);
        } else {
            noDatall.setVisibility(View.GONE);

        }
    }

}
