/*
 * Shows a paged, pull-to-refresh list of delivery orders fetched from "order!listmore.do", and
 * lets the user open an order's details, view its route, or grab it. initData and refreshData
 * reset page to 1 and replace the shared list, while loadMoreData advances page and appends to it.
 * Each of the three parses the JSON orders into Order objects and then calls notifyDataSetChanged,
 * and MyBaseAdapter reads the same list to draw rows. The fields page, isHasmore, list and the
 * single dialog field are shared by all request callbacks. onCreate must set context and create
 * the adapter before initListView, which binds the adapter and starts the first load.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.application.LocationApplication;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields that the anonymous request handlers read and write after
 * each HTTP call completes.
 */
public class MyDiliveryActivity extends Activity {
    /**
     * Sent to the detail screen as the "activityId" extra, so that screen can tell which list it
     * was opened from.
     */
    private static int ACTIVITY_LIST = 0;
    private MyBaseAdapter mAdapter;
    private ListView mListView;

    /**
     * Set true by every page-1 load and set false when a load-more page comes back empty. While it
     * is false, loadMoreData only stops the footer animation and shows a toast.
     */
    private boolean isHasmore = true;

    /**
     * Kept so callbacks can build a LoadingDialog; inside an anonymous handler "this" is the
     * handler, not the activity.
     */
    private Context context;
    /**
     * One loading dialog shared by all requests. Each request replaces it, and its callbacks
     * dismiss whatever the field holds when they run.
     */
    LoadingDialog dialog;
    private ZJPullListView pullDownListView;

    /**
     * 1-based page number sent as "page". loadMoreData increments it before requesting and
     * decrements it when a request fails, so the next pull asks for the same page again.
     */
    private int page = 1;

    private LocationApplication locationApplication;
    /**
     * Backing store for the adapter. It is cleared and refilled on page-1 loads and appended to on
     * load-more.
     */
    private List<Order> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and initListView look up views by id.
        setContentView(R.layout.my_dilivery);
        locationApplication = (LocationApplication) getApplication();
        context = this;
        // Created before initListView, which attaches it to the list view.
        mAdapter = new MyBaseAdapter(this);
        CloseAllActivityUtil.getInstance().addActivity(this);
        initView();
        initListView();
    }

    private TextView titleTxv;

    /**
     * Sets the title text and makes the top-left image act as the back button.
     */
    public void initView() {
        titleTxv = (TextView) findViewById(R.id.common_top_center);
        titleTxv.setText("我要送货");

        leftImg = (ImageView) findViewById(R.id.common_top_left);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });

    }

    /**
     * Closes the screen with no enter animation (0) and the scroll_right_out exit animation.
     */
    private void back(View v) {
        MyDiliveryActivity.this.finish();
        overridePendingTransition(0, R.anim.scroll_right_out);
    }


    private ImageView leftImg;

    /**
     * Takes the inner ListView from the pull container, styles it and binds the adapter. It then
     * wires pull-down to refreshData and pull-up to loadMoreData, and loads the first page.
     */
    private void initListView() {

        pullDownListView = (ZJPullListView) findViewById(R.id.pullDownListView);

        ZJPullListAnimate listFooterView = (ZJPullListAnimate) findViewById(R.id.listFooterView);
        ZJPullListAnimate listHeaderView = (ZJPullListAnimate) findViewById(R.id.listHeaderView);

        mListView = pullDownListView.getListView();
        // The divider has the same colour as the list background, so rows appear as separate
        // blocks with a gap. setDividerHeight takes raw pixels, so the gap is 30 px on every
        // screen density.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        mListView.setDividerHeight(30);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));

        // The super calls keep the library's own header and footer handling. The request callbacks
        // later call endingRefreshOrLoadMore to stop the animation.
        pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, listHeaderView, listFooterView) {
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

        initData();
    }


    /**
     * Converts dp to pixels using the display density, and the cast truncates. Example: at density
     * 2.0, 15 dp becomes 30.0, which returns 30; at density 1.5, 15 dp becomes 22.5, which returns
     * 22.
     */
    public static int dp2px(Context mContext, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * First-page load behind a modal loading dialog. It is used at startup and after the detail
     * screen returns RESULT_OK. It does not call endingRefreshOrLoadMore because no pull gesture
     * started it.
     */
    public void initData() {
        dialog = new LoadingDialog(context);
        // Stops a tap outside the dialog from closing it while the request runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Resets paging so that a later load-more starts again from page 2.
        isHasmore = true;
        page = 1;
        RequestParams params = new RequestParams();
        params.put("page", page);

        // Expects a reply like {"success":"true","data":{"listOrder":[...]}, "msg":...}. "success"
        // is compared as a string, and getString also turns a JSON boolean true into "true".
        HttpUrlClient.post("order!listmore.do", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                dialog.dismiss();
                try {
                    if (response.getString("success").equals("true")) {
                        JSONObject resultJson = response.getJSONObject("data");
                        JSONArray listArray = resultJson.getJSONArray("listOrder");
                        // Empties the list before adding page 1, so this reload replaces the rows
                        // instead of appending to them.
                        list.removeAll(list);
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject obj = listArray.getJSONObject(i);
                            Order order = new Order();
                            // Each getX call throws JSONException if its key is missing or has the
                            // wrong type. The catch below logs the error, and parsing of this
                            // response stops there.
                            order.setOrderPay(obj.getDouble("orderPay"));
                            order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                            order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                            order.setOrderGoodDis(obj.getDouble("orderGoodDis"));
                            order.setOrderReckonPay(obj.getDouble("orderReckonPay"));
                            order.setPayType(obj.getInt("payType"));
                            order.setGoodMs(obj.getString("goodMs"));
                            // A JSON null bespeakTime becomes "", which the adapter treats as "no
                            // appointment" and hides the booking icon.
                            order.setBespeakTimes(obj.isNull("bespeakTime") ? "" : obj.getString("bespeakTime"));
                            order.setOrderId(obj.getInt("orderId"));
                            order.setUserIdSend(obj.getInt("userIdSend"));
                            order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                            order.setOrderSenderXy(obj.getString("orderSenderXy"));
                            order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                            order.setOrderRecverXy(obj.getString("orderRecverXy"));
                            list.add(order);
                        }
                        // The adapter is notified once, after every order has been added.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // When the server reports failure, its "msg" is shown and the current rows
                        // are left unchanged.
                        Toast.makeText(MyDiliveryActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                try {
                    // Builds a JSON object whose "msg" field describes the HTTP status code, so
                    // the user sees a message even without a response body.
                    JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                    Toast.makeText(MyDiliveryActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
        });
    }


    /**
     * Same request and parsing as initData, but started by pull-down. Both of its callbacks
     * therefore end the header animation.
     */
    public void refreshData() {
        dialog = new LoadingDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        page = 1;
        isHasmore = true;
        RequestParams params = new RequestParams();
        params.put("page", page);
        HttpUrlClient.post("order!listmore.do", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The pull animation ends first, whatever the outcome, so the header never stays
                // stuck open.
                pullDownListView.endingRefreshOrLoadMore();
                dialog.dismiss();
                try {
                    if (response.getString("success").equals("true")) {
                        JSONObject resultJson = response.getJSONObject("data");
                        JSONArray listArray = resultJson.getJSONArray("listOrder");
                        list.removeAll(list);
                        for (int i = 0; i < listArray.length(); i++) {
                            // Writes each raw order object to standard output before parsing it.
                            System.out.print(listArray.getJSONObject(i));
                            JSONObject obj = listArray.getJSONObject(i);
                            Order order = new Order();
                            order.setOrderPay(obj.getDouble("orderPay"));
                            order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                            order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                            order.setOrderGoodDis(obj.getDouble("orderGoodDis"));
                            order.setOrderReckonPay(obj.getDouble("orderReckonPay"));
                            order.setPayType(obj.getInt("payType"));
                            order.setGoodMs(obj.getString("goodMs"));
                            order.setBespeakTimes(obj.isNull("bespeakTime") ? "" : obj.getString("bespeakTime"));
                            order.setOrderId(obj.getInt("orderId"));
                            order.setUserIdSend(obj.getInt("userIdSend"));
                            order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                            order.setOrderSenderXy(obj.getString("orderSenderXy"));
                            order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                            order.setOrderRecverXy(obj.getString("orderRecverXy"));
                            list.add(order);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(MyDiliveryActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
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
                    Toast.makeText(MyDiliveryActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
        });
    }


    /**
     * Loads the next page and appends it. Example: after page 1, a pull-up sets page to 2 and
     * requests it. If listOrder comes back empty, isHasmore becomes false and the list is not
     * changed.
     */
    public void loadMoreData() {
        page++;

        // The page number has already been advanced before this check, whether or not a request is
        // sent.
        if (isHasmore) {
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestParams params = new RequestParams();
            params.put("page", page);

            HttpUrlClient.post("order!listmore.do", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try {
                        if (response.getString("success").equals("true")) {
                            JSONObject resultJson = response.getJSONObject("data");
                            JSONArray listArray = resultJson.getJSONArray("listOrder");
                            // An empty page marks the end of the data. No rows are added and the
                            // adapter is not notified.
                            if (listArray.length() == 0) {
                                isHasmore = false;
                            } else {
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject obj = listArray.getJSONObject(i);
                                    Order order = new Order();
                                    order.setOrderPay(obj.getDouble("orderPay"));
                                    order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                                    order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                    order.setOrderGoodDis(obj.getDouble("orderGoodDis"));
                                    order.setOrderReckonPay(obj.getDouble("orderReckonPay"));
                                    order.setPayType(obj.getInt("payType"));
                                    order.setGoodMs(obj.getString("goodMs"));
                                    order.setBespeakTimes(obj.isNull("bespeakTime") ? "" : obj.getString("bespeakTime"));
                                    order.setOrderId(obj.getInt("orderId"));
                                    order.setUserIdSend(obj.getInt("userIdSend"));
                                    order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                                    order.setOrderSenderXy(obj.getString("orderSenderXy"));
                                    order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                    order.setOrderRecverXy(obj.getString("orderRecverXy"));
                                    list.add(order);
                                }
                                // New orders are added after the existing ones, so rows already on
                                // screen keep their positions.
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Rolls back the increment. Example: if page 3 is rejected, page
                            // returns to 2, and the next pull requests page 3 again.
                            page--;
                            Toast.makeText(MyDiliveryActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    // A network or HTTP failure rolls back the page number the same way as a
                    // rejected reply.
                    page--;
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try {
                        JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                        Toast.makeText(MyDiliveryActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }
            });
        } else {
            // No request runs on this path, so only the leftover dialog and the footer animation
            // are closed before telling the user there is no more data.
            if (dialog != null) {
                dialog.dismiss();
            }
            pullDownListView.endingRefreshOrLoadMore();
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the detail screen with the order id and ACTIVITY_LIST. Request code 5 is the one
     * onActivityResult checks.
     */
    public void orderDetail(Order order) {
        Intent it = new Intent(this, OrderDetailActivity.class);
        Bundle bl = new Bundle();
        bl.putInt("orderId", order.getOrderId());
        bl.putInt("activityId", ACTIVITY_LIST);
        it.putExtras(bl);
        startActivityForResult(it, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 5 reloads page 1, so changes made on the detail screen
        // appear. A cancelled return leaves the list as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    initData();
                    break;
            }
        }
    }

    /**
     * Asks for confirmation, then grabs the order for the current user.
     */
    public void qd(final Order order) {
        // Confirmation dialog. The positive button posts to "orderRecord!insert.do" with the
        // current user's id, the order id and the sender's user id.
        Dialog installDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您确定要抢单吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface confirmDialog, int which) {
                        try {
                            // Replaces the shared dialog field. The callbacks below dismiss it
                            // when the request finishes.
                            dialog = new LoadingDialog(context);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            // Reads the logged-in user's id from UserObject.userJson. If that
                            // throws, the outer catch logs it and no request is sent.
                            int userId = UserObject.userJson.getInt("userId");
                            RequestParams params = new RequestParams();
                            params.put("userId", userId);
                            params.put("orderId", order.getOrderId());
                            params.put("userIdSend", order.getUserIdSend());
                            HttpUrlClient.post("orderRecord!insert.do", params, new JsonHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    dialog.dismiss();
                                    try {
                                        if (response.getString("success").equals("true")) {
                                            Toast.makeText(MyDiliveryActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                            // After a successful grab, a second dialog offers two
                                            // choices. "开始送货" reloads the list and opens
                                            // DiliveryActivity. "继续抢单" only reloads the list, so
                                            // the grabbed order's new state is fetched again.
                                            Dialog qdDialog = new AlertDialog.Builder(MyDiliveryActivity.this)
                                                    .setTitle("提示")
                                                    .setMessage("继续抢单OR开始送货?")
                                                    .setPositiveButton("开始送货", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dlg, int which) {
                                                            // The refresh starts before the delivery screen
                                                            // opens, so its callbacks can run while this
                                                            // activity is in the background.
                                                            refreshData();
                                                            Intent it = new Intent(MyDiliveryActivity.this, DiliveryActivity.class);
                                                            startActivity(it);
                                                        }
                                                    }).setNegativeButton("继续抢单", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dlg, int which) {
                                                            refreshData();
                                                        }
                                                    }).create();
                                            qdDialog.show();
                                        } else {
                                            Toast.makeText(MyDiliveryActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        Global.errorLog(e);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable, JSONObject errorResponse) {
                                    dialog.dismiss();
                                    try {
                                        JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                                        Toast.makeText(MyDiliveryActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        Global.errorLog(e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Empty handler: AlertDialog buttons close the dialog by themselves, so "取消"
                    // only dismisses it.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        installDialog.show();
    }

    /**
     * Opens the route screen for the order's sender and receiver.
     */
    public void lx(Order order) {
        // Passes both addresses and both coordinate strings to the route screen exactly as stored
        // in the Order.
        Intent it = new Intent(this, XianluActivity.class);
        Bundle bl = new Bundle();
        bl.putString("senderAddr", order.getOrderSenderAddr());
        bl.putString("senderXy", order.getOrderSenderXy());
        bl.putString("recverAddr", order.getOrderRecverAddr());
        bl.putString("recverXy", order.getOrderRecverXy());
        it.putExtras(bl);
        startActivity(it);
    }


    /**
     * Distance in km from the current location to the sender, "lng,lat" input.
     */
    public String jsdistance(String orderSenderXy) {
        // The current position comes from static strings in LocationApplication. Both strings and
        // the input must parse as numbers, and the input must contain a comma; otherwise this
        // throws.
        String lat = LocationApplication.latitude;
        String lng = LocationApplication.longitude;
        Log.i("time ", "jsdistance " + lat + ":" + lng);
        // The input is "lng,lat", so index 1 is latitude and index 0 is longitude. Example:
        // "116.40,39.90" becomes LatLng(39.90, 116.40).
        String[] senderXy = orderSenderXy.split(",");
        Log.i("time ", "jsdistance2 " + senderXy[1] + ":" + senderXy[0]);
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        LatLng sendXyLang = new LatLng(Double.parseDouble(senderXy[1]), Double.parseDouble(senderXy[0]));
        // Always at least one integer digit and exactly two decimals. Example: 1234.567 m divided
        // by 1000 is 1.234567 km, shown as "1.23"; 500 m is shown as "0.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        double jl = DistanceUtil.getDistance(latLng, sendXyLang);
        // The code treats -1 as a failed measurement and returns "0" in that case.
        if (jl != -1) {
            return df.format(jl / 1000);
        }
        return "0";
    }


    /**
     * Reads the outer activity's list directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class MyBaseAdapter extends BaseAdapter {
        private final Context mContext;
        private LayoutInflater mInflater;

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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Order order = list.get(position);
            MyDiliveryItem myDiliveryItem;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_dilivery_item, null);
                myDiliveryItem = new MyDiliveryItem(convertView);
                convertView.setTag(myDiliveryItem);
            } else {
                myDiliveryItem = (MyDiliveryItem) convertView.getTag();
            }

            // The distance is recomputed from the current location each time a row is bound, so
            // scrolling shows the latest value.
            myDiliveryItem.jnglView.setText(jsdistance(order.getOrderSenderXy()));
            myDiliveryItem.orderPayMoneyView.setText(order.getOrderPay() + "元");
            myDiliveryItem.fahuoAdressView.setText(order.getOrderSenderAddr());
            myDiliveryItem.shouhuoAdressView.setText(order.getOrderRecverAddr());
            // Shown as a plain double with no unit suffix, unlike the two money fields.
            myDiliveryItem.juliView.setText(String.valueOf(order.getOrderGoodDis()));
            myDiliveryItem.guzhiView.setText(order.getOrderReckonPay() + "元");
            // Global.userPayType turns the numeric payType into the label shown in the row.
            String _type = Global.userPayType(order.getPayType());
            myDiliveryItem.payType.setText(_type);
            // An appointment exists when bespeakTimes is not null, not empty and not the literal
            // "null". The remark then starts with "预约取货 " and the time, followed by the goods
            // description if there is one, and the booking icon is shown.
            if (order.getBespeakTimes() != null && !"".equals(order.getBespeakTimes()) && !"null".equals(order.getBespeakTimes())) {
                String temp = "预约取货 " + order.getBespeakTimes();
                if (order.getGoodMs() != null && !"".equals(order.getGoodMs()) && !"null".equals(order.getGoodMs())) {
                    myDiliveryItem.beizhuView.setText(temp + " " + order.getGoodMs());
                } else {
                    myDiliveryItem.beizhuView.setText(temp);
                }
                myDiliveryItem.yuView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space in the layout. Both branches set the icon and
                // the remark explicitly because recycled rows keep their old values.
                myDiliveryItem.yuView.setVisibility(View.INVISIBLE);
                if (order.getGoodMs() != null && !"".equals(order.getGoodMs()) && !"null".equals(order.getGoodMs())) {
                    myDiliveryItem.beizhuView.setText(order.getGoodMs());
                } else {
                    myDiliveryItem.beizhuView.setText("");
                }
            }

            // Each listener captures the final order of this position, so the route, detail and
            // grab actions apply to the row that was tapped.
            myDiliveryItem.lxBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lx(order);
                }
            });

            myDiliveryItem.middlefly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderDetail(order);
                }
            });

            myDiliveryItem.qdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    qd(order);
                }
            });

            return convertView;
        }
    }

    /**
     * View holder that looks up a row's child views once, when the row is inflated, and is stored
     * as the row's tag.
     */
    private class MyDiliveryItem {
        TextView orderPayMoneyView;
        TextView fahuoAdressView;
        TextView shouhuoAdressView;
        TextView juliView;
        TextView guzhiView;
        TextView payType;
        TextView beizhuView;
        ImageView yuView;
        Button lxBtn;
        FrameLayout middlefly;
        Button qdBtn;
        TextView jnglView;

        public MyDiliveryItem(View convertView) {
            orderPayMoneyView = (TextView) convertView.findViewById(R.id.my_dilivery_money);
            fahuoAdressView = (TextView) convertView.findViewById(R.id.my_dilivery_txt_fa);
            shouhuoAdressView = (TextView) convertView.findViewById(R.id.my_dilivery_txt_sh);
            juliView = (TextView) convertView.findViewById(R.id.my_dilivery_txt_jl);
            guzhiView = (TextView) convertView.findViewById(R.id.my_dilivery_txt_gz);
            payType = (TextView) convertView.findViewById(R.id.my_dilivery_txt_zffs);
            beizhuView = (TextView) convertView.findViewById(R.id.my_dilivery_txt_zh);
            yuView = (ImageView) convertView.findViewById(R.id.my_dilivery_img_yuyue);
            lxBtn = (Button) convertView.findViewById(R.id.my_dilivery_lx);
            middlefly = (FrameLayout) convertView.findViewById(R.id.my_dilivery_middle);
            qdBtn = (Button) convertView.findViewById(R.id.qd_btn);
            jnglView = (TextView) convertView.findViewById(R.id.my_dilivery_junin_value);
        }
    }

    /**
     * Hides the button with INVISIBLE, so it still takes up its space in the layout.
     */
    public void displayBtn(Button btnv) {
        btnv.setVisibility(View.INVISIBLE);
    }
}
