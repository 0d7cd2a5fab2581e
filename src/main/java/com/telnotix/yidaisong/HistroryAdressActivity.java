/*
 * Shows the current user's saved sender addresses and hands the one tapped back to the calling
 * screen. On create it fetches the list from the server, turns each entry that has coordinates
 * into an Order, and fills listData, which the inner adapter reads directly for its count, items
 * and rows. A tap looks up the same listData index and returns that address's name, detail and
 * coordinates as extras with result code 0. Leaving by the back arrow or the back key returns
 * result code 10 with no data, so the caller can tell a pick from a cancel.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.Model.Order;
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
import org.json.JSONException;
import org.json.JSONObject;

public class HistroryAdressActivity extends Activity {
    private HistroryAdressAdapter mAdapter;
    private ListView listView;
    private TextView parentTitle;
    private TextView childTitle;
    LoadingDialog dialog;
    private Context context;
    /**
     * Shared by the activity and HistroryAdressAdapter and filled only in the success callback, so
     * the list shows no rows until the request returns.
     */
    private List<Order> listData = new ArrayList<Order>();
    private LinearLayout leftll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_address);
        this.context = this;
        CloseAllActivityUtil.getInstance().addActivity(this);
        mAdapter = new HistroryAdressAdapter(this);
        // listView must be looked up here, before initView runs, because initView attaches the
        // item-click listener to it.
        listView = (ListView) findViewById(R.id.hostory_address_list);
        listView.setAdapter(mAdapter);
        this.initView();
        this.initData();
    }

    public void initView() {
        parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
        parentTitle.setText("我要发货");
        childTitle = (TextView) findViewById(R.id.common_second_top_center);
        childTitle.setText("历史地址");
        leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
        leftll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the listData index because the adapter maps rows one-to-one
                // onto that list.
                nextInent(position);
            }
        });
    }

    private void back(View v) {
        // Result code 10 with no intent marks a cancelled pick, distinct from the 0 that nextInent
        // sets along with the chosen address.
        this.setResult(10);
        this.finish();
        // Called after finish: no enter animation for the screen underneath, while this one slides
        // out to the right.
        this.overridePendingTransition(0, R.anim.scroll_right_out);
    }

    public void initData() {
        try {
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestParams params = new RequestParams();
            // getInt throws JSONException if the stored user has no userId; the outer catch then
            // logs it and no request is sent.
            params.put("userId", UserObject.userJson.getInt("userId"));
            HttpUrlClient.post("user!oftenSenderAddr.do", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        // success arrives as a string, so only the exact text "true" counts; any
                        // other value shows the server's msg instead.
                        if (response.getString("success").equals("true")) {
                            JSONObject obj = response.getJSONObject("data");
                            // A null list only shows a toast and leaves listData as it was.
                            if (obj.isNull("senderAddrList")) {
                                Toast.makeText(HistroryAdressActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray data = obj.getJSONArray("senderAddrList");
                                Log.i("QQQ", "onSuccess " + data.length());
                                // Empties the list before refilling, so a repeated load replaces
                                // the rows rather than appending to them.
                                listData.removeAll(listData);
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject addrObj = data.getJSONObject(i);
                                    Order order = new Order();
                                    // A missing name or detail becomes an empty string, so the
                                    // joined text never contains "null".
                                    String addrName = addrObj.isNull("addrName") ? "" : addrObj.getString("addrName");
                                    String addrMs = addrObj.isNull("addrMs") ? "" : addrObj.getString("addrMs");
                                    // The row text joins name and detail with no separator, e.g.
                                    // "Main St" and "No. 5" give "Main StNo. 5".
                                    order.setOrderSenderAddr(addrName + addrMs);
                                    order.setSenderAddr(addrName);
                                    order.setSenderAddInforr(addrMs);
                                    // A null coordinate is stored as an empty string, but such
                                    // entries are then dropped by the check below, so every listed
                                    // Order carries server coordinates.
                                    order.setOrderSenderXy(addrObj.isNull("addrXy") ? "" : addrObj.getString("addrXy"));
                                    Log.i("onSuccess", order.getOrderSenderXy());
                                    // only addresses with coordinates are listed
                                    if (!addrObj.isNull("addrXy")) {
                                        listData.add(order);
                                    }
                                }
                            }
                            // Runs even when senderAddrList was null, so the view stays in step
                            // with listData.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(HistroryAdressActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any missing key or type mismatch in the response lands here and is only
                        // logged; the dialog was already dismissed above.
                        Global.errorLog(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dialog.dismiss();
                    try {
                        // The toast text is built from the HTTP status code alone; the
                        // errorResponse body is not read.
                        JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                        Toast.makeText(HistroryAdressActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }
            });
        } catch (JSONException e) {
            Global.errorLog(e);
        }
    }


    public void nextInent(int position) {
        Log.i("senderAddr", "onSuccess " + listData.get(position).getSenderAddr());
        Log.i("senderAddInforr", "onSuccess " + listData.get(position).getSenderAddInforr());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The values come straight from the Order built in initData: senderAddr is addrName,
        // senderAddInforr is addrMs and orderSenderXy is addrXy.
        bundle.putString("senderAddr", listData.get(position).getSenderAddr());
        bundle.putString("senderAddInforr", listData.get(position).getSenderAddInforr());
        bundle.putString("orderSenderXy", listData.get(position).getOrderSenderXy());
        intent.putExtras(bundle);
        // Result code 0 tells the caller a pick was made; unlike back, no transition is overridden
        // here.
        this.setResult(0, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Same result code 10 as the back arrow, but with the default exit animation.
        this.setResult(10);
        this.finish();
    }

    /**
     * Holds a row's views so getView does not look them up again when a row is recycled.
     */
    private class HistroryAdressItem {
        ImageView fhImg;
        TextView fhdzView;

        public HistroryAdressItem(View convertView) {
            this.fhImg = (ImageView) convertView.findViewById(R.id.history_address_img);
            this.fhdzView = (TextView) convertView.findViewById(R.id.history_address_tv);
        }
    }

    /**
     * Reads the outer activity's listData directly, so any change to that list has to be followed
     * by notifyDataSetChanged.
     */
    private class HistroryAdressAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;

        private HistroryAdressAdapter(Context context) {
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
            // The position doubles as the id, so ids shift whenever the list is refilled.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Order order = listData.get(position);
            final HistroryAdressItem histroryAdressItem;

            if (convertView == null) {
                // A row is inflated and tagged with a new holder only when no recycled view is
                // passed in; otherwise the holder comes back from the tag. Inflating with a null
                // parent means the item layout's own root layout parameters are not applied.
                convertView = mInflater.inflate(
                        R.layout.history_address_item, null);
                histroryAdressItem = new HistroryAdressItem(convertView);
                convertView.setTag(histroryAdressItem);
            } else {
                histroryAdressItem = (HistroryAdressItem) convertView.getTag();
            }
            // Shows the combined name-plus-detail text; the image view is left as inflated.
            histroryAdressItem.fhdzView.setText(order.getOrderSenderAddr());
            return convertView;
        }

    }
}
