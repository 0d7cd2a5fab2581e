/*
 * Shows a paged list of open orders fetched from "order!listmore.do", with pull-to-refresh and
 * load-more. The field `list` holds the rows the adapter draws. initData and refreshData reset
 * paging to page 1 and replace its contents. loadMoreData raises `page`, appends the next page,
 * and steps `page` back when a request fails. Each row shows the distance from the device's
 * location to the sender, plus money, addresses and notes, and has buttons for the route, the
 * order details and grabbing the order. Grabbing first loads base configuration through initBase,
 * which sets the static baseData; qd then confirms with the user and posts to
 * "orderRecord!insertV2.do".
 */
package com.telnotix.yidaisong.yyfragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telnotix.yidaisong.DiliveryActivity;
import com.telnotix.yidaisong.LoginActivity;
import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.OrderDetailActivity;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.XianluActivity;
import com.telnotix.yidaisong.application.LocationApplication;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadData;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.telnotix.yidaisong.delegate.RefreshVoice;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RefreshVoice so that LoadData, which holds this instance in its static refreshVoice
 * field, can call refreshListView from elsewhere.
 */
public class ListBrowsFragement extends Fragment implements RefreshVoice {
    private LocationApplication locationApplication;
    private MyBaseAdapter mAdapter;
    private ListView mListView;
    private Context context;
    /**
     * Shared by every request except initBase; each request puts a new LoadingDialog here, so a
     * handler dismisses whatever dialog the field holds when the handler runs.
     */
    LoadingDialog dialog;
    /**
     * Static, so every instance of this fragment shares it; initBase writes it, and the grab
     * button reads it to decide whether grabbing is blocked. Null means the server sent no data
     * object.
     */
    public static JSONObject baseData = null;
    private LinearLayout noDatall;
    /**
     * Backing list for MyBaseAdapter; page-1 loads clear and refill it, while load-more appends to
     * it.
     */
    private List<Order> list = new ArrayList<>();
    /**
     * Cleared only when a load-more response has a null listOrder; initData and refreshData set it
     * back to true.
     */
    private boolean isHasmore = true;
    /**
     * One-based page number sent as the "page" parameter; it is 1 after initData or refreshData
     * and is raised before each load-more request.
     */
    private int page = 1;
    /**
     * Sent to OrderDetailActivity as "activityId" so that screen can tell which list opened it.
     */
    private static int ACTIVITY_LIST = 0;
    private ZJPullListView pullDownListView;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        locationApplication = (LocationApplication) getActivity().getApplication();
        context = getActivity();
        mAdapter = new MyBaseAdapter(getActivity());
        LoadData.refreshVoice = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this fragment, so a newer
        // instance that registered since is left in place.
        if (LoadData.refreshVoice == this) {
            LoadData.refreshVoice = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_brows,container,false);
        Log.i("time","onCreateView onCreateViewonCreateViewonCreateView");

        // initListView also starts the first page load, so a fetch happens each time the view is
        // created.
        initListView(view);

        return view;
    }

    private void initListView(View view) {
        pullDownListView = (ZJPullListView) view.findViewById(R.id.pullDownListView);
        ZJPullListAnimate listFooterView = (ZJPullListAnimate) view.findViewById(R.id.listFooterView);
        ZJPullListAnimate listHeaderView = (ZJPullListAnimate) view.findViewById(R.id.listHeaderView);

        mListView = pullDownListView.getListView();
        // The divider and the list background share one colour, so the 30-pixel gap between rows
        // looks like plain spacing; setDividerHeight takes raw pixels, not dp.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        mListView.setDividerHeight(30);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));

        noDatall = (LinearLayout) view.findViewById(R.id.noData);

        // The library listener drives the header and footer animations; the overrides call super
        // first to keep them, then start the matching request. The request handlers call
        // endingRefreshOrLoadMore to stop the animation.
        pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView,listHeaderView,listFooterView){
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


        // Loads page 1 and replaces any rows already held.
        initData();
    }





    /**
     * Converts dp to pixels with the screen's density. For example, 10 dp at density 3.0 gives 30
     * px; the cast truncates any fraction.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());

    }

    /**
     * Called through LoadData.refreshVoice. It redraws the list and shows or hides the empty view
     * based on the size of LoadData.staticList.
     */
    @Override
    public void refreshListView() {
        Log.i("time","列表刷新了  数据条数："+LoadData.staticList.size());
        mAdapter.notifyDataSetChanged();
        showNoData(LoadData.staticList.size());
    }

    /**
     * Adapter over the fragment's `list`; row clicks call back into the fragment's lx,
     * orderDetail, qd and initBase.
     */
    private class MyBaseAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private final Context mContext;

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
            // Every row reports the same id of 0, so nothing can tell rows apart by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //自定义视图
            final Order order = list.get(position);
            final MyDiliveryItem myDiliveryItem;
            // Holder pattern: the row layout is inflated and its views looked up only once per
            // recycled view, then cached in the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_dilivery_item, null);
                myDiliveryItem = new MyDiliveryItem(convertView);
                convertView.setTag(myDiliveryItem);
            }else{
                myDiliveryItem = (MyDiliveryItem) convertView.getTag();
            }
            // Distance from the device's last known location to the sender, in km with two
            // decimals; see jsdistance.
            myDiliveryItem.jnglView.setText(jsdistance(order.getOrderSenderXy()));
            myDiliveryItem.orderPayMoneyView.setText(order.getOrderPay() + "元");
            myDiliveryItem.fahuoAdressView.setText(order.getOrderSenderAddress());
            myDiliveryItem.shouhuoAdressView.setText(order.getOrderRecverAddr());
            myDiliveryItem.juliView.setText(String.valueOf(order.getOrderGoodDis()));
            myDiliveryItem.guzhiView.setText(order.getOrderReckonPay() + "元");
            // Global.userPayType turns the numeric payType into the label shown.
            String _type = Global.userPayType(order.getPayType());
            myDiliveryItem.payType.setText(_type);
            // A booking time counts as absent when it is null, empty or the literal text "null".
            // With a booking, the note starts with the booking prefix and time and adds goodMs
            // after a space. For example, time "10:00" and goodMs "fragile" give the prefix, then
            // "10:00 fragile". The booking icon is then shown.
            if(order.getBespeakTimes() != null && !"".equals(order.getBespeakTimes()) && !"null".equals(order.getBespeakTimes())){
                String temp = "预约取货 "+order.getBespeakTimes();
                if(order.getGoodMs() != null && !"".equals(order.getGoodMs()) && !"null".equals(order.getGoodMs())){
                    myDiliveryItem.beizhuView.setText(temp+" "+order.getGoodMs());
                }else{
                    myDiliveryItem.beizhuView.setText(temp);
                }
                myDiliveryItem.yuView.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE, not GONE, keeps the icon's space so the row layout does not shift.
                // Setting the text in every branch, even to "", matters because recycled rows
                // still hold the previous order's text.
                myDiliveryItem.yuView.setVisibility(View.INVISIBLE);
                if(order.getGoodMs() != null && !"".equals(order.getGoodMs()) && !"null".equals(order.getGoodMs())){
                    myDiliveryItem.beizhuView.setText(order.getGoodMs());
                }else{
                    myDiliveryItem.beizhuView.setText("");
                }
            }
            // Listeners are set again on every getView so a recycled row acts on the order it now
            // shows; each one captures the final `order` of this position.
            myDiliveryItem.lxBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lx(order);
                }
            });
            myDiliveryItem.middlefly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderDetail(order);
                }
            });

            myDiliveryItem.qdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 基础配置返回后再判断是否可以抢单
                    initBase(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(baseData!= null && !baseData.isNull("baseCtx")){
                                    Toast.makeText(getActivity(), baseData.getString("baseCtx") , Toast.LENGTH_LONG).show();
                                }else{
                                    if(UserObject.userJson == null){
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(),LoginActivity.class);
                                        startActivity(intent);
                                    }else{
                                        qd(order);
                                    }
                                }
                            } catch (Exception e) {
                                // Any JSON error while reading baseCtx is logged, and nothing else
                                // happens.
                                Global.errorLog(e);
                            }
                        }
                    });
                }
            });

            return convertView;
        }


    }

    /**
     * Holds the views of one row so getView avoids repeated findViewById calls.
     */
    private class MyDiliveryItem {
        Button qdBtn;
        TextView jnglView;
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
            middlefly = (FrameLayout)convertView.findViewById(R.id.my_dilivery_middle);
            qdBtn = (Button) convertView.findViewById(R.id.qd_btn);
            jnglView = (TextView) convertView.findViewById(R.id.my_dilivery_junin_value);
        }
    }

    /**
     * 获取订单列表
     */
    public void initData(){

        // Shows a modal loading dialog that touches outside cannot close, then resets paging so
        // later load-more requests continue from page 2.
        dialog = new LoadingDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        isHasmore = true;
        page = 1;

        RequestParams params = new RequestParams();
        params.put("page", page);
        HttpUrlClient.post("order!listmore.do",params,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                dialog.dismiss();
                try{
                    // The server's "success" flag is compared as a string, so only the exact text
                    // "true" counts; otherwise the server's "msg" is shown.
                    if(jsonObject.getString("success").equals("true")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        // removeAll(list) empties the list in place, so the adapter keeps the same
                        // list object.
                        list.removeAll(list);
                        // A null listOrder shows the empty-state view. Any array that is present,
                        // even one with no elements, hides it.
                        if (data.isNull("listOrder")) {
                            showNoData(0);
                        } else {
                            JSONArray listArray = data.getJSONArray("listOrder");
                            showNoData(1);
                            for (int j = 0; j < listArray.length(); j++) {
                                JSONObject obj = listArray.getJSONObject(j);
                                Order _order = new Order();
                                // Here a null orderPay becomes 0; the other fields are read with
                                // getDouble, getInt or getString, which throw if the key is
                                // missing.
                                _order.setOrderPay(obj.isNull("orderPay") ? 0 : obj.getDouble("orderPay"));
                                // The sender address uses orderSenderAddress when present and
                                // falls back to orderSenderAddr when it is null.
                                _order.setOrderSenderAddress(obj.isNull("orderSenderAddress") ? obj.getString("orderSenderAddr") : obj.getString("orderSenderAddress"));
                                _order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                _order.setOrderGoodDis(obj.getDouble("orderGoodDis"));
                                _order.setOrderReckonPay(obj.getDouble("orderReckonPay"));
                                _order.setPayType(obj.getInt("payType"));
                                _order.setGoodMs(obj.getString("goodMs"));
                                // A null bespeakTimes is stored as "", which getView treats as no
                                // booking.
                                _order.setBespeakTimes(obj.isNull("bespeakTimes") ? "" :  obj.getString("bespeakTimes"));
                                _order.setOrderId(obj.getInt("orderId"));
                                _order.setUserIdSend(obj.getInt("userIdSend"));
                                _order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                                _order.setOrderSenderXy(obj.getString("orderSenderXy"));
                                _order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                _order.setOrderRecverXy(obj.getString("orderRecverXy"));
                                list.add(_order);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e){
                    mAdapter.notifyDataSetChanged();
                    Global.errorLog(e);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                dialog.dismiss();
                try {
                    // The server body is replaced: makeErrorJson builds the message shown from the
                    // HTTP status code alone.
                    jsonObject = HttpUrlClient.makeErrorJson(i);
                    Toast.makeText(getActivity(),jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
        });
    }

    /**
     * Same page-1 reload as initData, but it is started by the pull-down gesture or after a
     * successful grab, so every response also ends the pull animation.
     */
    public void refreshData(){
        dialog = new LoadingDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        page = 1;

        isHasmore = true;

        RequestParams params = new RequestParams();
        params.put("page", page);
        HttpUrlClient.post("order!listmore.do",params,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                pullDownListView.endingRefreshOrLoadMore();
                dialog.dismiss();
                try{
                    if(jsonObject.getString("success").equals("true")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        list.removeAll(list);
                        // Redraws right after clearing, so the list is empty before it is refilled
                        // and redrawn at the end.
                        mAdapter.notifyDataSetChanged();
                        if (data.isNull("listOrder")) {
                            showNoData(0);
                        } else {
                            JSONArray listArray = data.getJSONArray("listOrder");
                            showNoData(1);
                            for (int j = 0; j < listArray.length(); j++) {
                                System.out.print(listArray.getJSONObject(j));
                                JSONObject obj = listArray.getJSONObject(j);
                                Order _order = new Order();
                                // Unlike initData, a null orderPay here throws, which drops this
                                // row and the rows after it into the catch block.
                                _order.setOrderPay(obj.getDouble("orderPay"));
                                _order.setOrderSenderAddress(obj.isNull("orderSenderAddress") ? obj.getString("orderSenderAddr") : obj.getString("orderSenderAddress"));
                                _order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                _order.setOrderGoodDis(obj.getDouble("orderGoodDis"));
                                _order.setOrderReckonPay(obj.getDouble("orderReckonPay"));
                                _order.setPayType(obj.getInt("payType"));
                                _order.setGoodMs(obj.getString("goodMs"));
                                _order.setBespeakTimes(obj.isNull("bespeakTimes") ? "" :  obj.getString("bespeakTimes"));
                                _order.setOrderId(obj.getInt("orderId"));
                                _order.setUserIdSend(obj.getInt("userIdSend"));
                                _order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                                _order.setOrderSenderXy(obj.getString("orderSenderXy"));
                                _order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                _order.setOrderRecverXy(obj.getString("orderRecverXy"));
                                list.add(_order);
                            }
                        }
                            mAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch(Exception e){
                    mAdapter.notifyDataSetChanged();
                    Global.errorLog(e);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                pullDownListView.endingRefreshOrLoadMore();
                dialog.dismiss();
                try {
                    jsonObject = HttpUrlClient.makeErrorJson(i);
                    Toast.makeText(getActivity(),jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
        });
    }

    /**
     * 加载更多 发送请求
     */
    public void loadMoreData(){
        // The page is raised before the check. For example, a failed request for page 2 steps back
        // to 1, so the next pull asks for page 2 again.
        page++;
        if(isHasmore){
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestParams params = new RequestParams();
            params.put("page", page);
            HttpUrlClient.post("order!listmore.do",params,new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try{
                        if(jsonObject.getString("success").equals("true")){
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A null listOrder marks the end: no further requests are sent until a
                            // page-1 load sets isHasmore back to true. The page number is not
                            // stepped back.
                            if (data.isNull("listOrder")) {
                                isHasmore = false;
                                Toast.makeText(getActivity(),"没有更多数据", Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray listArray = data.getJSONArray("listOrder");
                                for (int j = 0; j < listArray.length(); j++) {
                                    JSONObject obj = listArray.getJSONObject(j);
                                    Order _order = new Order();
                                    _order.setOrderPay(obj.getDouble("orderPay"));
                                    _order.setOrderSenderAddress(obj.isNull("orderSenderAddress") ? obj.getString("orderSenderAddr") : obj.getString("orderSenderAddress"));
                                    _order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                    _order.setOrderGoodDis(obj.getDouble("orderGoodDis"));
                                    _order.setOrderReckonPay(obj.getDouble("orderReckonPay"));
                                    _order.setPayType(obj.getInt("payType"));
                                    _order.setGoodMs(obj.getString("goodMs"));
                                    _order.setBespeakTimes(obj.isNull("bespeakTimes") ? "" :  obj.getString("bespeakTimes"));
                                    _order.setOrderId(obj.getInt("orderId"));
                                    _order.setUserIdSend(obj.getInt("userIdSend"));
                                    _order.setOrderSenderAddr(obj.getString("orderSenderAddr"));
                                    _order.setOrderSenderXy(obj.getString("orderSenderXy"));
                                    _order.setOrderRecverAddr(obj.getString("orderRecverAddr"));
                                    _order.setOrderRecverXy(obj.getString("orderRecverXy"));
                                    list.add(_order);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }else{
                            // A non-success reply rolls the page back so the same page is asked
                            // for again next time.
                            page--;
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception e){
                        Global.errorLog(e);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    page--;
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try {
                        jsonObject = HttpUrlClient.makeErrorJson(i);
                        Toast.makeText(getActivity(),jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }
            });
        }else{
            // No request is made on this path, so it only dismisses any leftover dialog and stops
            // the footer animation.
            if(dialog!=null)
                dialog.dismiss();
            pullDownListView.endingRefreshOrLoadMore();
            Toast.makeText(getActivity(),"没有更多数据", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 确认后提交抢单请求
     */
    public void qd(final Order _order){
        // Asks for confirmation first. Only the positive button sends the grab request, with the
        // logged-in userId, the orderId and the sender's userIdSend.
        Dialog installDialog = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("您确定要抢单吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            dialog = new LoadingDialog(context);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            // getInt throws if userJson has no userId; the outer catch only logs
                            // that.
                            int userId = UserObject.userJson.getInt("userId");
                            RequestParams params = new RequestParams();
                            params.put("userId", userId);
                            params.put("orderId", _order.getOrderId());
                            params.put("userIdSend", _order.getUserIdSend());

                            HttpUrlClient.post("orderRecord!insertV2.do",params,new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                                    dialog.dismiss();
                                    try{
                                        if(jsonObject.getString("success").equals("true")){
                                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                            // After a grab succeeds, both choices reload page 1;
                                            // "start delivery" also opens DiliveryActivity.
                                            Dialog qdDialog = new AlertDialog.Builder(getActivity())
                                                    .setTitle("提示")
                                                    .setMessage("继续抢单OR开始送货?")
                                                    .setPositiveButton("开始送货",new                                     DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            refreshData();
                                                            //打开送货界面
                                                            Intent it = new Intent(getActivity(),DiliveryActivity.class);
                                                            startActivity(it);
                                                        }
                                                    }).setNegativeButton("继续抢单", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            refreshData();
                                                        }
                                                    }).create();
                                            qdDialog.show();
                                        }else{
                                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                        }
                                    }catch(Exception e){
                                        Global.errorLog(e);
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                                    dialog.dismiss();
                                    try {
                                        jsonObject = HttpUrlClient.makeErrorJson(i);
                                        Toast.makeText(getActivity(),jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create();
        // The cancel button's listener does nothing, so cancelling only closes the dialog.
        installDialog.show();
    }


    @Override
    public void onActivityResult( int  requestCode,  int  resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 matches the one orderDetail uses; only a RESULT_OK return from that
        // screen reloads page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            initData();
        }
    }

    /**
     * 进入订单详情页面
     */
    public void orderDetail(Order _order) {
        try {
            // Opened for a result with request code 5 so onActivityResult can reload the list when
            // the detail screen returns RESULT_OK.
            Intent it = new Intent(getActivity(), OrderDetailActivity.class);
            Bundle bl = new Bundle();
            bl.putInt("orderId", _order.getOrderId());
            bl.putInt("activityId", ACTIVITY_LIST);
            it.putExtras(bl);
            startActivityForResult(it, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 路线查看  获取两点之间的路线
     */
    public void lx(Order _order) {
        // Passes both addresses and both coordinate strings to XianluActivity unchanged.
        Intent it = new Intent(getActivity(), XianluActivity.class);
        Bundle bl = new Bundle();
        bl.putString("senderAddr", _order.getOrderSenderAddr());
        bl.putString("senderXy", _order.getOrderSenderXy());
        bl.putString("recverAddr", _order.getOrderRecverAddr());
        bl.putString("recverXy", _order.getOrderRecverXy());
        it.putExtras(bl);
        startActivity(it);
    }

    /**
     * 计算两点之间的距离   起  讫
     *
     * @return 单位 km
     */
    public String jsdistance(String orderSenderXy) {
        // Returns "0" when the sender coordinates or the device latitude are null or empty. The
        // coordinates are "longitude,latitude", so index 1 is latitude. For example,
        // "116.40,39.91" becomes LatLng(39.91, 116.40).
        String lat = LocationApplication.latitude;
        String lng = LocationApplication.longitude;
        if (orderSenderXy == null || "".equals(orderSenderXy) || lat == null || "".equals(lat)) {
            return "0";
        }
        Log.i("time ", "jsdistance " + lat + ":" + lng);

        String[] senderXy = orderSenderXy.split(",");
        Log.i("time ", "jsdistance2 " + senderXy[1] + ":" + senderXy[0]);
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        LatLng sendXyLang = new LatLng(Double.parseDouble(senderXy[1]), Double.parseDouble(senderXy[0]));
        String distances = "";
        DecimalFormat df = new DecimalFormat("######0.00");
        // DistanceUtil returns metres; a result of -1 is shown as "0". Otherwise it is divided by
        // 1000 and formatted with two decimals, so 2500 m gives "2.50".
        double jl = DistanceUtil.getDistance(latLng, sendXyLang);
        if (jl != -1) {
            distances = df.format(jl / 1000d);
        } else {
            distances = "0";
        }
        return distances;
    }

    /**
     * A count of 0 shows the empty-state layout, and any other value removes it with GONE.
     */
    private void showNoData(int count) {
        if (count == 0) {
            noDatall.setVisibility(View.VISIBLE);
        }else {
            noDatall.setVisibility(View.GONE);
        }
    }

    /**
     * 加载基础配置数据
     */
    private void initBase(final Runnable next) {
        // Uses its own local loading dialog, which shadows the field, so this request does not
        // replace the dialog other requests use. On success it sets baseData, or null when "data"
        // is null, and then runs `next`. On a non-success reply or a failure, `next` never runs.
        try {
            final LoadingDialog dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            HttpUrlClient.post("order!loadWeb.do", null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                    dialog.dismiss();
                    try {
                        if (jsonObject.getString("success").equals("true")) {
                            if (jsonObject.isNull("data")) {
                                baseData = null;
                            } else {
                                baseData = jsonObject.getJSONObject("data");
                            }
                            next.run();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    dialog.dismiss();
                    try {
                        // As elsewhere, the message shown comes from makeErrorJson for the status
                        // code, not from the response body.
                        jsonObject = HttpUrlClient.makeErrorJson(i);
                        Toast.makeText(getActivity(),jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Global.errorLog(e);
        }
    }
}
