/*
 * Shows a server-paged list of items with pull-down refresh and pull-up load-more. onCreate builds
 * the adapter over the shared list. onCreateView inflates the layout, wires the list and pull
 * listener in initListView, then runs initData for page 1. initData and refreshData both clear the
 * list and refill it from page 1. loadMoreData asks for the next page and appends to the list. All
 * three turn each element of "activitelist" into a MessageBean and then call notifyDataSetChanged.
 * A null list marks either no data at all (page 1) or the end of paging (isHasmore becomes false).
 */
package com.telnotix.yidaisong.inforfragement;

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

import com.telnotix.yidaisong.Model.MessageBean;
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

public class HdFragement extends Fragment {
    private LinearLayout noDatall;   //显示无数据页面

    private Context mAppContext;

    /**
     * Shared by the response callbacks and the adapter, which reads it directly for count and
     * rows, so each change must be followed by notifyDataSetChanged before the ListView lays out
     * again.
     */
    private List<MessageBean> list = new ArrayList<>();
    private MyBaseAdapter mAdapter;
    private ListView mListView;
    private ZJPullListView pullDownListView;
    /**
     * Holds only the latest loading dialog. Each request builds a new one and overwrites this
     * field, and the callbacks dismiss whatever this field holds when they run.
     */
    LoadingDialog dialog;
    /**
     * Set false only when a load-more response has a null list. initData and refreshData set it
     * back to true, and while it is false loadMoreData sends no request.
     */
    private boolean isHasmore = true;
    /**
     * 1-based page number sent as the "page" parameter. Load-more raises it before sending and
     * lowers it again when the request fails or the server reports failure.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity, not the application context, is kept here because LoadingDialog is
        // built from it for every request.
        mAppContext = getActivity();
        // Built in onCreate, before any view exists, so initListView can attach it and it is
        // reused when the view is recreated.
        mAdapter = new MyBaseAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messge_hd, container, false);
        initListView(view);
        return view;
    }

    private void initListView(View view) {
        pullDownListView = (ZJPullListView) view.findViewById(R.id.pullDownListView);
        ZJPullListAnimate footerView = (ZJPullListAnimate) view.findViewById(R.id.listFooterView);
        ZJPullListAnimate headerView = (ZJPullListAnimate) view.findViewById(R.id.listHeaderView);
        // ZJPullListView wraps a plain ListView, so the adapter, divider and background are set on
        // the inner list.
        mListView = pullDownListView.getListView();
        // The divider has the same colour as the list background, so the 20-pixel divider shows as
        // blank spacing between rows.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        mListView.setDividerHeight(20);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        noDatall = (LinearLayout) view.findViewById(R.id.noData);

        // The header and footer views are handed to the listener for its pull animations. Each
        // overridden callback runs the superclass behaviour first, and every request started here
        // must end with endingRefreshOrLoadMore to stop the animation.
        pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, headerView, footerView) {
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
        // The first load starts once the list and listener are wired. It runs again each time the
        // view is created.
        initData();

    }

    /**
     * First-page load. It matches refreshData except that it never calls endingRefreshOrLoadMore,
     * since no pull gesture is in progress.
     */
    public void initData() {
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            isHasmore = true;
            page =1;
            RequestParams params = new RequestParams();
            params.put("page", page);
            HttpUrlClient.post("user!getActivtityByType.do", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        // JSONObject.getString turns a boolean into its text, so both a boolean
                        // true and the string "true" pass this check.
                        String success = response.getString("success");
                        if (success.equals("true")) {
                            JSONObject data = response.getJSONObject("data");
                            // removeAll with the list itself empties it, and the notify shows the
                            // empty list before the no-data decision.
                            list.removeAll(list);
                            mAdapter.notifyDataSetChanged();
                            // isNull is true both when the key is absent and when it is JSON null,
                            // and then the no-data panel is shown. An empty array counts as data:
                            // the panel is hidden and the list stays empty.
                            if (data.isNull("activitelist")) {
                                showNoData(0);
                            } else {
                                JSONArray listArray = data.getJSONArray("activitelist");
                                showNoData(1);
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject obj = listArray.getJSONObject(i);
                                    MessageBean messageBean = new MessageBean();
                                    messageBean.setTitle(obj.getString("mnName"));
                                    messageBean.setContext(obj.getString("mnCtx"));

                                    // Only the first 10 characters of each timestamp are kept. The
                                    // end time is read only when the start time is not null. A
                                    // missing end time, or a timestamp shorter than 10 characters,
                                    // throws, and that exception lands in the catch below.
                                    if (!obj.isNull("activiteSrarttime")) {
                                        messageBean.setTimeStr("活动日期：" + obj.getString("activiteSrarttime").substring(0, 10) + " 至 " + obj.getString("activiteEndtime").substring(0, 10));
                                    } else {
                                        messageBean.setTimeStr("");
                                    }

                                    list.add(messageBean);
                                }
                                mAdapter.notifyDataSetChanged();
                            }


                        } else {
                            Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception here stops the loop. Items already added stay in the list,
                        // but the notify after the loop is skipped.
                        Global.errorLog(e);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dialog.dismiss();
                    try {
                        // errorResponse is ignored. The message shown comes only from the status
                        // code through makeErrorJson.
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
     * Runs on pull-down. Resetting page and isHasmore lets load-more work again after the end of
     * the data was reached.
     */
    public void refreshData() {
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            page = 1;
            isHasmore = true;

            RequestParams params = new RequestParams();
            params.put("page", page);

            HttpUrlClient.post("user!getActivtityByType.do", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The pull animation ends before parsing, so an exception in the parse cannot
                    // leave the header stuck.
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try {
                        String success = response.getString("success");
                        if (success.equals("true")) {
                            JSONObject data = response.getJSONObject("data");
                            list.removeAll(list);
                            mAdapter.notifyDataSetChanged();
                            if (data.isNull("activitelist")) {
                                showNoData(0);
                            } else {
                                JSONArray listArray = data.getJSONArray("activitelist");
                                showNoData(1);
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject obj = listArray.getJSONObject(i);
                                    MessageBean messageBean = new MessageBean();
                                    messageBean.setTitle(obj.getString("mnName"));
                                    messageBean.setContext(obj.getString("mnCtx"));

                                    if (!obj.isNull("activiteSrarttime")) {
                                        messageBean.setTimeStr("活动日期：" + obj.getString("activiteSrarttime").substring(0, 10) + " 至 " + obj.getString("activiteEndtime").substring(0, 10));
                                    } else {
                                        messageBean.setTimeStr("");
                                    }

                                    list.add(messageBean);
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
     * page rises even when isHasmore is false and no request goes out. For example, page 3 becomes
     * 4 and then 5 on further pulls, until initData or refreshData resets it to 1.
     */
    public void loadMoreData() {
        page = page + 1;
        if (isHasmore) {
            try {
                dialog = new LoadingDialog(mAppContext);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                RequestParams params = new RequestParams();
                params.put("page", page);
                HttpUrlClient.post("user!getActivtityByType.do", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        pullDownListView.endingRefreshOrLoadMore();
                        dialog.dismiss();
                        try {
                            String success = response.getString("success");
                            if (success.equals("true")) {
                                JSONObject data = response.getJSONObject("data");

                                // A null list means the end of the data, and page keeps the empty
                                // page's number. For example, with pages 1 and 2 shown, a pull
                                // sends page 3 and a null reply leaves page at 3 with isHasmore
                                // false.
                                if (data.isNull("activitelist")) {
                                    isHasmore = false;
                                    Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray listArray = data.getJSONArray("activitelist");

                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        MessageBean messageBean = new MessageBean();
                                        messageBean.setTitle(obj.getString("mnName"));
                                        messageBean.setContext(obj.getString("mnCtx"));

                                        if (!obj.isNull("activiteSrarttime")) {
                                            messageBean.setTimeStr("活动日期：" + obj.getString("activiteSrarttime").substring(0, 10) + " 至 " + obj.getString("activiteEndtime").substring(0, 10));
                                        } else {
                                            messageBean.setTimeStr("");
                                        }

                                        list.add(messageBean);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // The server refused the request, so page is rolled back and the
                                // next pull asks for the same page again.
                                page = page - 1;
                                Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Same rollback on a transport or HTTP failure, so the failed page is
                        // requested again.
                        page = page - 1;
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
            // No request was sent, so this dismisses the last dialog if one exists rather than a
            // new one.
            if (dialog != null) {
                dialog.dismiss();
            }
            // No callback will end the footer animation here, so it is ended directly.
            pullDownListView.endingRefreshOrLoadMore();
            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Reads the outer list field directly rather than holding its own copy. Item ids are just
     * positions.
     */
    private class MyBaseAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageBean messageBean = list.get(position);
            // View-holder pattern: the MeaageItem stored in the row's tag lets recycled rows skip
            // the findViewById lookups.
            HdFragement.MeaageItem pi = null;
            if (convertView == null) {
                // With a null parent, the layout_ attributes on message_item's root element are
                // not applied.
                convertView = mInflater.inflate(R.layout.message_item, null);
                pi = new HdFragement.MeaageItem(convertView);
                convertView.setTag(pi);
            } else {
                pi = (HdFragement.MeaageItem) convertView.getTag();
            }
            pi.titleView.setText(messageBean.getTitle());
            pi.contextView.setText(messageBean.getContext());
            pi.dateView.setText(messageBean.getTimeStr());
            return convertView;
        }
    }

    /**
     * Caches the three text views of one message_item row. The adapter creates it once per
     * inflated row.
     */
    private class MeaageItem {
        TextView titleView;
        TextView contextView;
        TextView dateView;

        public MeaageItem(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.message_title);
            contextView = (TextView) convertView.findViewById(R.id.message_context);
            dateView = (TextView) convertView.findViewById(R.id.message_date);
        }
    }

    /**
     * Only zero versus non-zero matters: zero shows the noData panel and any other value hides it.
     * It also notifies the adapter so the list redraws together with the panel change.
     */
    private void showNoData(int count) {
        mAdapter.notifyDataSetChanged();
        if (count == 0) {
            noDatall.setVisibility(View.VISIBLE);
        } else {
            noDatall.setVisibility(View.GONE);
        }
    }

}
