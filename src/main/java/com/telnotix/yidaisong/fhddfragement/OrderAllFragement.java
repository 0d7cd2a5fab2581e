/*
 * Shows the signed-in user's orders in a pull-to-refresh list and offers per-order actions chosen
 * from the order's status codes. initData, refreshData and loadMoreData all post to
 * order!displaym.do with a page number, the userId from UserObject.userJson and orderStatus 10.
 * They parse each entry of data.listOrder into an Order in the shared list, which MyBaseAdapter
 * renders; the first two reset page to 1 and replace the list, while loadMoreData advances page
 * and appends. Row buttons either open another screen with the order's ids in a Bundle, or post a
 * new orderStatus (10, 4 or 5) to order!updateStatus.do and reload page 1 on success. Every
 * request first stores a new LoadingDialog in the shared dialog field, and its callbacks dismiss
 * whatever that field holds when they run.
 */
package com.telnotix.yidaisong.fhddfragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.telnotix.yidaisong.AddEvalActivity;
import com.telnotix.yidaisong.GuijiActivity;
import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.OrderDetailActivity;
import com.telnotix.yidaisong.PayOrderActivity;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.TousuActivity;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询
 */
public class OrderAllFragement extends Fragment {
    /**
     * Shared by all request methods: each assigns a fresh LoadingDialog here before posting, and
     * the response callbacks dismiss the field's current value rather than a local copy.
     */
    LoadingDialog dialog;
    /**
     * Holds the host Activity, taken in onCreate; it is the context for every LoadingDialog
     * created below.
     */
    private Context mAppContext;
    private ZJPullListView pullDownListView;
    private ListView mListView;
    private LinearLayout noDatall;
    /**
     * Built in onCreate, so it already exists when initListView attaches it to the list view.
     */
    private MyBaseAdapter mAdapter;
    /**
     * The single data source for MyBaseAdapter, which reads it directly; the three loaders write
     * into it, and the first two clear it before filling it.
     */
    private List<Order> list = new ArrayList<Order>();
    /**
     * Cleared by loadMoreData when a page comes back without listOrder, which stops further
     * load-more requests; initData and refreshData set it back to true.
     */
    private boolean isHasmore = true;
    /**
     * loadMoreData raises this before each request and lowers it again when that request fails or
     * the server reports failure.
     */
    private int page = 1;//记录当前的页数
    /**
     * Sent as the "activityId" extra to the detail, pay, complaint and evaluation screens; it is
     * not used as a request code here.
     */
    private int ACTIVITY_LIST = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = getActivity();
        // The adapter needs only a context for its inflater, because its rows come straight from
        // the fragment's list field.
        mAdapter = new MyBaseAdapter(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.order_list_fragement, container, false);
        // initListView ends by calling initData, so every new view also starts a fresh load of
        // page 1.
        initListView(view);
        return view;
    }

    private void initListView(View view) {
  /*获取下拉刷新和加载更多View**/
        pullDownListView = (ZJPullListView) view.findViewById(R.id.pullDownListView);
        // The footer and header animation views are not used directly here; they are only passed
        // to the pull listener's constructor below.
        ZJPullListAnimate footView = (ZJPullListAnimate) view.findViewById(R.id.listFooterView);
        ZJPullListAnimate headerView = (ZJPullListAnimate) view.findViewById(R.id.listHeaderView);
        /*获取listView***/
        mListView = pullDownListView.getListView();
        // The divider and the background share one grey, so rows appear separated by 20-pixel gaps
        // of that colour.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        mListView.setDividerHeight(20);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        // Shown or hidden only through showNoData, depending on whether the first page returned
        // any listOrder.
        noDatall = (LinearLayout) view.findViewById(R.id.noData);
        /*设置下拉刷新和加载更多监听器*/
        pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, headerView, footView) {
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
        });
        // Runs last, after the adapter and noDatall are in place, because its success callback
        // uses both of them.
        initData();
    }

    /**
     * Loads page 1 behind a modal loading dialog. It runs on first display and after a child
     * screen returns RESULT_OK; unlike refreshData, it does not end a pull gesture.
     */
    public void initData() {
        try {
            dialog = new LoadingDialog(mAppContext);
            // Touching outside does not close the dialog, so it stays up until one of the
            // callbacks dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Resetting both values here means a later load-more starts again from page 2, even
            // after a run of pages ended with no more data.
            isHasmore = true;//初始化isHasmore
            page = 1;//初始化页数

            // If userJson has no userId, getInt throws here; the outer catch logs the exception
            // and no request is sent.
            int _userId = UserObject.userJson.getInt("userId");
            RequestParams params = new RequestParams();
            params.put("page", page);
            params.put("userId", _userId);
            // Every list request in this class sends this same orderStatus value together with the
            // page and userId.
            params.put("orderStatus",10);
            // The post is asynchronous, so initData returns at once; the handler methods run
            // later, when the response arrives.
            HttpUrlClient.post("order!displaym.do", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        // Android's JSONObject.getString coerces a boolean true to "true", so a
                        // boolean flag and a string flag both pass this test.
                        if (response.getString("success").equals("true")) {
                            JSONObject data = response.getJSONObject("data");
                            // removeAll with the list itself empties it, so page 1 replaces the
                            // old rows instead of being added after them.
                            list.removeAll(list);
                            mAdapter.notifyDataSetChanged();
                            // isNull is true both when listOrder is absent and when it is JSON
                            // null; both cases show the no-data view. An empty array is not null,
                            // so it hides the no-data view and leaves zero rows.
                            if (data.isNull("listOrder")) {
                                showNoData(0);
                            } else {
                                JSONArray listArray = data.getJSONArray("listOrder");
                                showNoData(1);
                                // Each getString or getInt throws if its key is missing. The catch
                                // below then logs the exception, the orders parsed so far stay in
                                // the list, and the final notify is skipped.
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject obj = listArray.getJSONObject(i);
                                    Order order = new Order();
                                    order.setOrderCode(obj.getString("orderCode"));
                                    order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                    order.setPayType(obj.getInt("payType"));
                                    order.setOrderStatus(obj.getInt("orderStatus"));
                                    order.setOrderPayStatus(obj.getInt("orderPayStatus"));
                                    order.setRecordId(obj.getInt("recordId"));
                                    order.setEval1(obj.getInt("eval1"));
                                    order.setRecordUserPhone(obj.getString("recordUserPhone"));
                                    order.setPayStatus(obj.getInt("payStatus"));
                                    order.setOrderId(obj.getInt("orderId"));
                                    order.setOrderPayStatus(obj.getInt("orderPayStatus"));
                                    order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                                    order.setOrderSenderXy(obj.getString("orderSenderXy"));
                                    order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                    order.setOrderRecverXy(obj.getString("orderRecverXy"));
                                    // A null or missing bespeakTime becomes an empty string, and
                                    // getView treats that as "no appointment".
                                    order.setBespeakTimes(obj.isNull("bespeakTime") ? "" : obj.getString("bespeakTime"));
                                    order.setUserIdSend(obj.getInt("userIdSend"));
                                    list.add(order);
                                }
                                // Notified once after the whole array is parsed, so the list
                                // redraws with all rows of the page at once.
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // When the server reports failure, the list keeps its previous rows
                            // and the server's msg text is shown.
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
                        // makeErrorJson builds a JSON object from the HTTP status code, and only
                        // its msg field is shown to the user.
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
    /*刷新数据**/

    public void refreshData() {

        // Repeats initData's request for the pull-to-refresh header. It is also called after
        // delete, zf and updateStatus succeed, and both of its callbacks close the pull state.
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            int _userId = UserObject.userJson.getInt("userId");
            // Page returns to 1 so that the next loadMoreData call asks for page 2.
            page = 1;
            isHasmore = true;//重新初始化isHasmore
            RequestParams params = new RequestParams();
            params.put("page", page);
            params.put("userId", _userId);
            params.put("orderStatus",10);
            HttpUrlClient.post("order!displaym.do", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The pull state is ended on both success and failure, so the header never
                    // stays stuck in its loading state after a response.
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try {
                        if (response.getString("success").equals("true")) {
                            JSONObject data = response.getJSONObject("data");
                            // The list is cleared only once the server has answered successfully;
                            // a network failure leaves the old rows on screen.
                            list.removeAll(list);
                            mAdapter.notifyDataSetChanged();
                            if (data.isNull("listOrder")) {
                                showNoData(0);
                            } else {
                                JSONArray listArray = data.getJSONArray("listOrder");
                                showNoData(1);
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject obj = listArray.getJSONObject(i);
                                    Order order = new Order();
                                    order.setOrderCode(obj.getString("orderCode"));
                                    order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                    order.setPayType(obj.getInt("payType"));
                                    order.setOrderStatus(obj.getInt("orderStatus"));
                                    order.setOrderPayStatus(obj.getInt("orderPayStatus"));
                                    order.setRecordId(obj.getInt("recordId"));
                                    order.setEval1(obj.getInt("eval1"));
                                    order.setRecordUserPhone(obj.getString("recordUserPhone"));
                                    order.setPayStatus(obj.getInt("payStatus"));
                                    order.setOrderId(obj.getInt("orderId"));
                                    order.setOrderPayStatus(obj.getInt("orderPayStatus"));
                                    order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                                    order.setOrderSenderXy(obj.getString("orderSenderXy"));
                                    order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                    order.setOrderRecverXy(obj.getString("orderRecverXy"));
                                    order.setBespeakTimes(obj.isNull("bespeakTime") ? "" : obj.getString("bespeakTime"));
                                    order.setUserIdSend(obj.getInt("userIdSend"));
                                    list.add(order);
                                }
                                mAdapter.notifyDataSetChanged();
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
                    // The failure path ends the pull state and dismisses the dialog in the same
                    // way as the success path.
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

    /**
     * 加载更多数据**
     */
    public void loadMoreData() {
        // Page is raised before isHasmore is checked, so it also rises on calls that send no
        // request; initData and refreshData set it back to 1. Example: when page is 1, the request
        // asks for page 2, and a failure brings page back to 1.
        page++;
        if (isHasmore) {
            try {
                dialog = new LoadingDialog(mAppContext);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // No page rollback is made if reading userId throws here, because the outer catch
                // only logs the exception.
                int _userId = UserObject.userJson.getInt("userId");
                RequestParams params = new RequestParams();
                params.put("page", page);
                params.put("userId", _userId);
                params.put("orderStatus",10);
                HttpUrlClient.post("order!displaym.do", params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        pullDownListView.endingRefreshOrLoadMore();
                        dialog.dismiss();
                        try {
                            if (response.getString("success").equals("true")) {
                                JSONObject data = response.getJSONObject("data");
                                // A page without listOrder counts as the end of the data:
                                // isHasmore goes false, and later calls take the else branch below
                                // without any network request.
                                if (data.isNull("listOrder")) {
                                    isHasmore = false;
                                    Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray listArray = data.getJSONArray("listOrder");
                                    // Nothing is cleared in this path, so each parsed order is
                                    // appended after the rows already shown.
                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        Order order = new Order();
                                        order.setOrderCode(obj.getString("orderCode"));
                                        order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                        order.setPayType(obj.getInt("payType"));
                                        order.setOrderStatus(obj.getInt("orderStatus"));
                                        order.setOrderPayStatus(obj.getInt("orderPayStatus"));
                                        order.setRecordId(obj.getInt("recordId"));
                                        order.setEval1(obj.getInt("eval1"));
                                        order.setRecordUserPhone(obj.getString("recordUserPhone"));
                                        order.setPayStatus(obj.getInt("payStatus"));
                                        order.setOrderId(obj.getInt("orderId"));
                                        order.setOrderPayStatus(obj.getInt("orderPayStatus"));
                                        order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                                        order.setOrderSenderXy(obj.getString("orderSenderXy"));
                                        order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                        order.setOrderRecverXy(obj.getString("orderRecverXy"));
                                        order.setBespeakTimes(obj.isNull("bespeakTime") ? "" : obj.getString("bespeakTime"));
                                        order.setUserIdSend(obj.getInt("userIdSend"));
                                        list.add(order);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Undoing the increment makes the next pull-up ask for the same
                                // page again.
                                page--;
                                Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // The rollback runs before anything else in the failure path, so page is
                        // already restored when the next pull-up starts.
                        page--;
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
        } else {
            // dialog holds the last request's dialog, which its callback has normally dismissed
            // already; the null check covers the case where no request has ever run.
            if (dialog != null) {
                dialog.dismiss();
            }
            // The footer is released even though no request was made, because onLoadMore has
            // already started the pull state.
            pullDownListView.endingRefreshOrLoadMore();
            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders the outer list field directly, so any change to that list must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private class MyBaseAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;


        private MyBaseAdapter(Context ctx) {
            this.mContext = ctx;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // The id is only the row position, so it refers to a different order after each reload
            // or append.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Order order = list.get(position);
            OrderItem item;
            // Only new rows are inflated. A recycled row reuses its OrderItem holder through the
            // view tag, which is why every field below is set again on each call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.order_list_item, null);
                item = new OrderItem(convertView);
                convertView.setTag(item);
            } else {
                item = (OrderItem) convertView.getTag();
            }

            // 订单号
            item.ddhView.setText(order.getOrderCode());
            // 订单状态
            if (order.getOrderStatus() == 0) {
                // Codes 1 and 2 share the in-transit label; for codes outside 0 to 5 this view is
                // not written.
                item.ddztView.setText("待接单");
            } else if (order.getOrderStatus() == 1 || order.getOrderStatus() == 2) {
                item.ddztView.setText("发货中");
            } else if (order.getOrderStatus() == 3) {
                item.ddztView.setText("已完成");
            } else if (order.getOrderStatus() == 4) {
                item.ddztView.setText("已作废");
            } else if (order.getOrderStatus() == 5) {
                item.ddztView.setText("接单取消");
            }


            // 地址
            item.addressView.setText(order.getOrderRecverAddr());

            // A payStatus of 2 replaces the pay-type text from Global.userPayType with the unpaid
            // label.
            String _type = Global.userPayType(order.getPayType());
            if (order.getPayStatus() != 2) {
                item.zffsView.setText(_type);
            } else {
                item.zffsView.setText("未付款");
            }

            // The literal text "null" counts as no appointment too. INVISIBLE, rather than GONE,
            // keeps the icon's space so rows line up.
            if (order.getBespeakTimes() == null || "".equals(order.getBespeakTimes()) || "null".equals(order.getBespeakTimes())) {
                item.yyImg.setVisibility(View.INVISIBLE);//预约

            } else {
                item.yyImg.setVisibility(View.VISIBLE);
            }
            // Global.fkzt turns the numeric orderPayStatus into its display text.
            String _status = Global.fkzt(order.getOrderPayStatus());
            item.fkztView.setText(_status);
            // A new listener is set on every bind, and it captures this call's final order, so a
            // recycled row opens the order it now shows.
            item.detailll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderDetail(order);
                }
            });

            // All three buttons start hidden because a recycled row may still show buttons for
            // another order. The status blocks below then make visible only the buttons that
            // apply.
            item.firstBtn.setVisibility(View.GONE);
            item.secondBtn.setVisibility(View.GONE);
            item.threeBtn.setVisibility(View.GONE);
            // The three checks for status 0 run in order, and a later one may hide buttons that an
            // earlier one showed. Example: payStatus 1 with orderPayStatus 2 gives pay, skips
            // delete, then shows void and keeps pay; payStatus 0 with orderPayStatus 0 shows only
            // delete.
            if (order.getOrderStatus() == 0) {//待接单
                //去支付 继续支付
                if (order.getPayStatus() == 2 || (order.getPayStatus() == 1 && order.getOrderPayStatus() != 3 && order.getOrderPayStatus() != 4)) {//去支付 继续支付
                    item.firstBtn.setBackgroundResource(R.drawable.commom_blue_btn);
                    item.firstBtn.setVisibility(View.VISIBLE);
                    // orderPayStatus 1 or 2 gets the continue-payment label; any other value that
                    // reaches this point gets the plain pay label.
                    if (order.getOrderPayStatus() == 1 || order.getOrderPayStatus() == 2) {
                        item.firstBtn.setText("继续付款");
                    } else {
                        item.firstBtn.setText("付款");
                    }
                    item.firstBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pay(order);
                        }
                    });
                    item.threeBtn.setVisibility(View.GONE);
                }
                //删除
                if ((order.getPayStatus() == 1 || order.getPayStatus() == 0 || order.getPayStatus() == 2) && (order.getOrderPayStatus() == 0 || order.getOrderPayStatus() == 1)) {
                    // Delete is offered for payStatus 0, 1 or 2 only while orderPayStatus is 0 or
                    // 1. Example: payStatus 2 with orderPayStatus 1 shows continue-payment and
                    // delete together.
                    item.secondBtn.setBackgroundResource(R.drawable.common_mgh_btn);
                    item.secondBtn.setVisibility(View.VISIBLE);
                    item.secondBtn.setText("删除");
                    item.secondBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog scDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delete(order);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                            scDialog.show();
                        }
                    });
                    item.threeBtn.setVisibility(View.GONE);
                    if (order.getPayStatus() == 0) {
                        item.firstBtn.setVisibility(View.GONE);
                    }

                }
                // 此单作废
                if ((order.getPayStatus() == 1 || order.getPayStatus() == 0) && (order.getOrderPayStatus() == 2 || order.getOrderPayStatus() == 3) && order.getOrderStatus() != 3 && order.getOrderStatus() != 4) {
                    // Void needs payStatus 0 or 1 with orderPayStatus 2 or 3. In that case the
                    // delete button is hidden, and the pay button stays only when orderPayStatus
                    // is 2.
                    item.threeBtn.setBackgroundResource(R.drawable.common_mgh_btn);
                    item.threeBtn.setVisibility(View.VISIBLE);
                    item.threeBtn.setText("此单作废");
                    item.threeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog zfDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定要作废吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    zf(order);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                            zfDialog.show();
                        }
                    });
                    if (order.getOrderPayStatus() != 2) {
                        item.firstBtn.setVisibility(View.GONE);
                    }
                    item.secondBtn.setVisibility(View.GONE);
                }
            }
            // Status 5 offers two actions: republish through updateStatus, and void after a
            // confirmation dialog.
            if (order.getOrderStatus() == 5) {//接单取消
                //重新发布
                item.firstBtn.setBackgroundResource(R.drawable.commom_blue_btn);
                item.firstBtn.setVisibility(View.VISIBLE);
                item.firstBtn.setText("重新发布");
                item.firstBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateStatus(order);
                    }
                });
                // 此单作废
                item.secondBtn.setBackgroundResource(R.drawable.common_mgh_btn);
                item.secondBtn.setVisibility(View.VISIBLE);
                item.secondBtn.setText("此单作废");
                item.secondBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation dialog is built on each click; only its positive button
                        // calls zf, and the negative button just closes it.
                        Dialog zfDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定要作废吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                zf(order);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                        zfDialog.show();
                    }
                });
                item.threeBtn.setVisibility(View.GONE);
            }
            // A voided order offers only delete, placed on the first button, after a confirmation
            // dialog.
            if (order.getOrderStatus() == 4) {//已作废
                // 删除
                item.firstBtn.setBackgroundResource(R.drawable.common_mgh_btn);
                item.firstBtn.setVisibility(View.VISIBLE);
                item.firstBtn.setText("删除");
                item.firstBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog scDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(order);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                        scDialog.show();
                    }
                });
                item.secondBtn.setVisibility(View.GONE);
                item.threeBtn.setVisibility(View.GONE);
            }
            // Orders with status 1 or 2 always get all three buttons: tracking, a complaint about
            // the courier, and a call to the courier.
            if (order.getOrderStatus() == 1 || order.getOrderStatus() == 2) {//发货中
                // 轨迹
                item.firstBtn.setBackgroundResource(R.drawable.common_qls_btn);
                item.firstBtn.setVisibility(View.VISIBLE);
                item.firstBtn.setText("轨迹");
                item.firstBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guiji(order);
                    }
                });
                // 投诉送货员
                item.secondBtn.setVisibility(View.VISIBLE);
                item.secondBtn.setBackgroundResource(R.drawable.common_mgh_btn);
                item.secondBtn.setText("投诉送货员");
                item.secondBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tousu(order);
                    }
                });
                // 联系送货员
                item.threeBtn.setVisibility(View.VISIBLE);
                item.threeBtn.setBackgroundResource(R.drawable.commom_blue_btn);
                item.threeBtn.setText("联系送货员");
                item.threeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the recordUserPhone value stored on the order when the row was
                        // parsed.
                        callPHone(order.getRecordUserPhone());
                    }
                });
            }

            // A completed order always offers delete. The evaluation button appears only when
            // recordId is non-zero, which is also the id that dpj passes on.
            if (order.getOrderStatus() == 3) {//已完成
                if (order.getRecordId() != 0) {
                    // 待评价
                    item.firstBtn.setVisibility(View.VISIBLE);
                    item.firstBtn.setBackgroundResource(R.drawable.common_jhs_btn);
                    if (order.getEval1() == 0) {
                        item.firstBtn.setText("待评价");
                        item.firstBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dpj(order);
                            }
                        });

                    } else if (order.getEval1() != 0) {
                        item.firstBtn.setText("已评价");
                        // The listener is cleared because a recycled button may still carry the
                        // pending-evaluation listener of another order.
                        item.firstBtn.setOnClickListener(null);
                    }
                }
                // 删除
                item.secondBtn.setVisibility(View.VISIBLE);
                item.secondBtn.setBackgroundResource(R.drawable.common_mgh_btn);
                item.secondBtn.setText("删除");
                item.secondBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog scDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(order);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                        scDialog.show();
                    }
                });
                item.threeBtn.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Started with startActivity rather than for a result, so returning from the detail screen
     * does not reload this list.
     */
    public void orderDetail(Order _order) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", _order.getOrderId());
        bundle.putInt("activityId", ACTIVITY_LIST);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 删除订单
     */
    public void delete(Order _order) {
        // Asks the server to set this order's status to 10, sending the user's id with it, after
        // the user has confirmed. On success it reloads page 1 through refreshData.
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestParams params = new RequestParams();
            params.put("orderId", _order.getOrderId());
            params.put("userId", UserObject.userJson.getInt("userId"));
            params.put("orderStatus", 10);
            HttpUrlClient.post("order!updateStatus.do", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The dialog is dismissed before refreshData runs, and refreshData then
                    // creates and shows its own dialog.
                    dialog.dismiss();
                    try {
                        if (response.getString("success").equals("true")) {
                            refreshData();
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

    /**
     * 重新发布订单
     */
    public void updateStatus(Order _order) {
        // Sends orderStatus 5 with a platform of ANDROID and no userId, unlike delete and zf. On
        // success it reloads page 1.
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            RequestParams params = new RequestParams();
            params.put("orderId", _order.getOrderId());
            params.put("orderStatus", 5);
            params.put("platform", "ANDROID");
            HttpUrlClient.post("order!updateStatus.do", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        if (response.getString("success").equals("true")) {
                            refreshData();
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

    /**
     * 去支付
     */
    public void pay(Order _order) {

        // Launched without a request code, so this list only updates after a payment when the user
        // pulls to refresh.
        Intent intent = new Intent(getActivity(), PayOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", _order.getOrderId());
        bundle.putInt("activityId", ACTIVITY_LIST);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void callPHone(String phone) {
        // ACTION_CALL dials at once instead of opening the dialer; Android allows this only when
        // the app holds the CALL_PHONE permission.
        Intent phone_intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
        getActivity().startActivity(phone_intent);

    }

    public void guiji(Order order) {
        // Passes both addresses and their coordinate strings, the order id and the user id to the
        // tracking screen.
        Intent intent2 = new Intent(getActivity(), GuijiActivity.class);
        Bundle bundle = new Bundle();
        try {
            bundle.putString("senderAddr", order.getOrderSenderAddr());
            bundle.putString("senderXy", order.getOrderSenderXy());
            bundle.putString("recverAddr", order.getOrderRecverAddr());
            bundle.putString("recverXy", order.getOrderRecverXy());
            bundle.putInt("orderId", order.getOrderId());
            bundle.putInt("userId", UserObject.userJson.getInt("userId"));
            intent2.putExtras(bundle);
            startActivity(intent2);

        } catch (JSONException e) {
            // If userJson has no userId, the JSONException is printed and the tracking screen does
            // not open.
            e.printStackTrace();
        }

    }

    public void tousu(Order order) {
        // Request code 3 makes onActivityResult reload the list when the complaint screen returns
        // RESULT_OK.
        Intent intent3 = new Intent(getActivity(), TousuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", order.getOrderId());
        bundle.putInt("userIdSend", order.getUserIdSend());
        bundle.putInt("activityId", ACTIVITY_LIST);
        intent3.putExtras(bundle);
        startActivityForResult(intent3,3);

    }

    //作废
    public void zf(Order order) {
        // Asks the server to set the order's status to 4, sending the user's id with it, after a
        // confirmation dialog. On success it reloads page 1.
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            RequestParams params = new RequestParams();
            params.put("orderId", order.getOrderId());
            params.put("userId", UserObject.userJson.getInt("userId"));
            params.put("orderStatus", 4);
            HttpUrlClient.post("order!updateStatus.do", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        if (response.getString("success").equals("true")) {
                            refreshData();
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

    // 待评价
    public void dpj(Order order) {
        // Passes the order's recordId; request code 4 triggers a reload when the evaluation screen
        // returns RESULT_OK.
        Intent intent4 = new Intent(getActivity(), AddEvalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("recordId", order.getRecordId());
        bundle.putInt("activityId", ACTIVITY_LIST);
        intent4.putExtras(bundle);
        startActivityForResult(intent4,4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. Codes 2, 3 and 4 all reload page 1 through
        // initData, and only 3 and 4 are request codes this fragment starts itself.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    initData();
                    break;
                case 2:
                    initData();
                    break;
                case 3:
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 刷新是否需要显示暂无数据
     **/
    private void showNoData(int length) {
        // The argument works only as a flag: 0 shows the no-data view, and any other value hides
        // it.
        mAdapter.notifyDataSetChanged();
        if (length == 0) {
            noDatall.setVisibility(View.VISIBLE);
        } else {
            noDatall.setVisibility(View.GONE);
        }
    }


    /**
     * Holder for one row's views, stored in the row's tag so that recycled rows skip the
     * findViewById lookups.
     */
    private class OrderItem {
        TextView ddhView, ddztView, addressView, zffsView, fkztView;
        LinearLayout detailll;
        Button firstBtn, secondBtn, threeBtn;
        ImageView yyImg;

        /**
         * Looks up each child view once, when the row is first inflated; getView only writes to
         * these fields afterwards.
         */
        public OrderItem(View view) {
            ddhView = (TextView) view.findViewById(R.id.order_list_item_tv); //订单号
            ddztView = (TextView) view.findViewById(R.id.order_detail_zdzt_value); //订单状态
            addressView = (TextView) view.findViewById(R.id.order_detail_shdz_value); //收货地址
            zffsView = (TextView) view.findViewById(R.id.order_detail_zflx_value); //支付类型
            fkztView = (TextView) view.findViewById(R.id.order_detail_zfzt_value); //付款状态
            threeBtn = (Button) view.findViewById(R.id.dilivery_item_three);
            secondBtn = (Button) view.findViewById(R.id.dilivery_item_second);
            firstBtn = (Button) view.findViewById(R.id.dilivery_item_first);
            detailll = (LinearLayout) view.findViewById(R.id.order_list_item_top_all);//详情点击
            yyImg = (ImageView) view.findViewById(R.id.order_list_img_yuyue);//是否有预约图标

        }
    }


}
