/*
 * A support Fragment that fetches the current user's evaluation records from the server page by
 * page and shows them in a pull-to-refresh list, with an empty-state view when there are none.
 * onCreate builds the adapter, onCreateView inflates the layout, and initListView wires the pull
 * list before calling initData for page 1. Pulling down calls refreshData, which reloads page 1
 * and replaces the list; pulling up calls loadMoreData, which requests the next page and appends
 * it. All three loaders post the same endpoint with page, userId and type 0, and they share the
 * list, page, isHasmore and dialog fields, while the inner adapter reads the list directly.
 */
package com.telnotix.yidaisong.evalfragement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.telnotix.yidaisong.Model.Eval;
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

public class MyEvalFragement extends Fragment {
    /**
     * Backing store for the adapter. The three loaders fill it and MyBaseAdapter reads it by
     * position, so every change must be followed by notifyDataSetChanged.
     */
    private List<Eval> list = new ArrayList<>();
    private ListView mListView;
    private ZJPullListView pullDownListView;
    private MyBaseAdapter mAdapter;
    private Context mAppContext;
    /**
     * Set to false only when a load-more response has a null or missing "list"; initData and
     * refreshData set it back to true. While it is false, loadMoreData posts no request.
     */
    private boolean isHasmore = true;
    /**
     * The last page number requested. It is reset to 1 by init and refresh, incremented before
     * each load-more attempt, and decremented again when that request fails or the server does not
     * report success.
     */
    private int page = 1;
    /**
     * Each request replaces this with a new dialog, and the response callbacks dismiss whatever
     * instance the field holds when they run.
     */
    LoadingDialog dialog;
    /**
     * Empty-state layout, shown or hidden only through showNoData.
     */
    private LinearLayout noDatall;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity, kept to construct a LoadingDialog for each request.
        mAppContext = this.getActivity();
        // The adapter is created before onCreateView so that initListView can attach it to the
        // list straight away.
        mAdapter = new MyBaseAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container itself.
        View view = inflater.inflate(R.layout.my_eval, container, false);
        initListView(view);
        return view;
    }

    private void initListView(View view)
    {
        pullDownListView = (ZJPullListView) view.findViewById(R.id.pullDownListView);
        ZJPullListAnimate listFooterView = ((ZJPullListAnimate) view.findViewById(R.id.listFooterView));
        ZJPullListAnimate listHeaderView = ((ZJPullListAnimate) view.findViewById(R.id.listHeaderView));
        mListView = pullDownListView.getListView();
        // The divider uses the same colour as the list background, so the 20-pixel divider reads
        // as a gap between item cards.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        mListView.setDividerHeight(20);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        noDatall = (LinearLayout) view.findViewById(R.id.noData);

        // In both overrides the super call runs first so the library's own pull handling starts
        // before the request is posted. Every request callback later calls endingRefreshOrLoadMore
        // to close the pull state.
        pullDownListView.setOnPullHeightChangeListener(new ZJPullListListenerImpl(pullDownListView, listHeaderView, listFooterView)
        {
            @Override
            public void onRefresh()
            {
                super.onRefresh();
                refreshData();
            }

            @Override
            public void onLoadMore()
            {
                super.onLoadMore();
                loadMoreData();
            }
        });
        // This must run after noDatall and the adapter are set, because its response handler uses
        // both through showNoData and notifyDataSetChanged.
        initData();
    }
    /**
     * Performs the first-page load when the view is created. It sends the same request as
     * refreshData but does not call endingRefreshOrLoadMore, because no pull gesture is active at
     * this point.
     */
    public void initData(){
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Resetting the paging state here means the first pull-up after this load asks for
            // page 2.
            isHasmore = true;
            page = 1;
            // If the global user JSON has no "userId", this throws. The outer catch then logs it
            // and no request is sent.
            int userId = UserObject.userJson.getInt("userId");
            RequestParams params = new RequestParams();
            params.put("page", page);
            params.put("userId", userId);
            // The type parameter is always 0 in all three of this fragment's requests.
            params.put("type",0);
            HttpUrlClient.post("orderEval!listOneById.do", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        // getString converts a boolean JSON value to text, so both true and "true"
                        // pass this check.
                        if (response.getString("success").equals("true")) {
                            JSONObject data = response.getJSONObject("data");
                            // The list is emptied and the adapter notified before parsing, so the
                            // view never shows stale rows. For example, {"data":{"list":null}}
                            // leaves the list empty and shows the empty-state view, while an empty
                            // array hides that view and shows no rows.
                            list.removeAll(list);
                            mAdapter.notifyDataSetChanged();
                            if (data.isNull("list")) {
                                showNoData(0);
                            } else {
                                JSONArray listArray = data.getJSONArray("list");
                                showNoData(1);
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject obj = listArray.getJSONObject(i);
                                    Eval _eval = new Eval();
                                    // evalLeavel, evalCtx, orderCode and evalTimeStr are required,
                                    // and a missing one throws into the catch below, leaving the
                                    // items already added in the list. userAlias is optional and
                                    // defaults to an empty string.
                                    _eval.setEvalLeavel(obj.getInt("evalLeavel"));
                                    _eval.setEvalCtx(obj.getString("evalCtx"));
                                    _eval.setOrderCode(obj.getString("orderCode"));
                                    _eval.setEvalTime(obj.getString("evalTimeStr"));
                                    _eval.setUserAlias(obj.isNull("userAlias") ? "" : obj.getString("userAlias"));
                                    list.add(_eval);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // When the server reports failure, its "msg" is shown and the list is
                            // left as it is.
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
                        // makeErrorJson builds a message from the HTTP status code, and its "msg"
                        // field is shown to the user.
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
     * Called by the pull-down gesture. It reloads page 1 and replaces the whole list, using the
     * same parsing as initData.
     */
    public void refreshData(){
        try {
            dialog = new LoadingDialog(mAppContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            int userId = UserObject.userJson.getInt("userId");
            page = 1;
            isHasmore = true;
            RequestParams params = new RequestParams();
            params.put("page",page);
            params.put("userId", userId);
            params.put("type",0);
            HttpUrlClient.post("orderEval!listOneById.do",params,new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode,Header[] headers,JSONObject response)
                {
                    // The pull state is ended before parsing, so the header resets even if parsing
                    // throws.
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try
                    {
                        if(response.getString("success").equals("true"))
                        {
                            JSONObject data = response.getJSONObject("data");
                            // As in initData, the list is cleared only after a successful
                            // response. A failed refresh therefore keeps the rows that were
                            // already shown.
                            list.removeAll(list);
                            mAdapter.notifyDataSetChanged();
                            if (data.isNull("list"))
                            {
                                showNoData(0);
                            } else
                            {
                                JSONArray listArray = data.getJSONArray("list");
                                showNoData(1);
                                for(int i=0;i<listArray.length();i++)
                                {
                                    JSONObject obj = listArray.getJSONObject(i);
                                    Eval _eval = new Eval();
                                    _eval.setEvalLeavel(obj.getInt("evalLeavel"));
                                    _eval.setEvalCtx(obj.getString("evalCtx"));
                                    _eval.setOrderCode(obj.getString("orderCode"));
                                    _eval.setEvalTime(obj.getString("evalTimeStr"));
                                    _eval.setUserAlias(obj.isNull("userAlias")?"":obj.getString("userAlias"));
                                    list.add(_eval);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getActivity(),response.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e)
                    {
                        Global.errorLog(e);
                    }
                }
                @Override
                public void onFailure(int statusCode,Header[] headers,Throwable throwable,JSONObject errorResponse)
                {
                    pullDownListView.endingRefreshOrLoadMore();
                    dialog.dismiss();
                    try {

                        JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                        Toast.makeText(getActivity(),json.getString("msg"),Toast.LENGTH_LONG).show();
                    } catch (Exception e)
                    {
                        Global.errorLog(e);
                    }
                }

            });
        } catch (Exception e)
        {
            Global.errorLog(e);
        }
    }
    /**
     * Called by the pull-up gesture. Trace: after init page is 1, and a pull-up requests page 2. A
     * failure brings page back to 1, and a null "list" sets isHasmore to false while page stays at
     * 2.
     */
    public void loadMoreData()
    {
        // The page is incremented even when no request follows. Refresh and init later reset it to
        // 1.
        page ++;
        if(isHasmore) {
            try {
                dialog = new LoadingDialog(mAppContext);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                int userId = UserObject.userJson.getInt("userId");
                RequestParams params = new RequestParams();
                params.put("page", page);
                params.put("userId", userId);
                params.put("type",0);
                HttpUrlClient.post("orderEval!listOneById.do", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        pullDownListView.endingRefreshOrLoadMore();
                        dialog.dismiss();
                        try {
                            if (response.getString("success").equals("true")) {
                                JSONObject data = response.getJSONObject("data");
                                // A null or missing "list" is treated as the end of the data. The
                                // page number that returned nothing is kept.
                                if (data.isNull("list")) {
                                    isHasmore = false;
                                    Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray listArray = data.getJSONArray("list");
                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        Eval _eval = new Eval();
                                        _eval.setEvalLeavel(obj.getInt("evalLeavel"));
                                        _eval.setEvalCtx(obj.getString("evalCtx"));
                                        _eval.setOrderCode(obj.getString("orderCode"));
                                        _eval.setEvalTime(obj.getString("evalTimeStr"));
                                        _eval.setUserAlias(obj.isNull("userAlias") ? "" : obj.getString("userAlias"));

                                        // New items are appended after the existing ones, so the
                                        // rows already shown keep their positions.
                                        list.add(_eval);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Undoing the increment means the next pull-up asks for the same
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
                        // The page is rolled back here too, before the pull state is ended and the
                        // dialog dismissed.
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
        }
        else {
            // No request is made in this branch. Any dialog left from an earlier request is
            // dismissed, and the pull-up state is ended at once.
            if(dialog!=null){
                dialog.dismiss();
            }
            pullDownListView.endingRefreshOrLoadMore();
            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * A count of 0 shows the empty-state view and any other value hides it. Callers pass 0 or 1,
     * not a real size.
     */
    private void showNoData(int count)
    {
        mAdapter.notifyDataSetChanged();
        if(count==0)
        {
            noDatall.setVisibility(View.VISIBLE);
        } else {
            noDatall.setVisibility(View.GONE);
        }
    }
    /**
     * Reads the fragment's list directly, with no copy of its own, and uses each row's position as
     * its id.
     */
    private class MyBaseAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private MyBaseAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }
        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MyEvalItem myEvalItem;
            Eval _eval = list.get(position);
            // A row view is inflated and a holder created only when there is no recycled view.
            // Recycled views reuse the holder stored in their tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.my_other_eval_item,null);
                myEvalItem = new MyEvalItem(convertView);
                convertView.setTag(myEvalItem);
            } else
            {
                myEvalItem = (MyEvalItem)convertView.getTag();
            }
            // All three stars are reset first because a recycled row still shows the previous
            // item's stars. For example, level 2 fills the first two stars and leaves the third
            // empty, while a level outside 1 to 3, such as 0, leaves all three empty.
            myEvalItem.firstImg.setImageResource(R.drawable.zj_star_background);
            myEvalItem.secondImg.setImageResource(R.drawable.zj_star_background);
            myEvalItem.threeImg.setImageResource(R.drawable.zj_star_background);
            if(_eval.getEvalLeavel()==1)
            {
                myEvalItem.firstImg.setImageResource(R.drawable.zj_star_above);
            } else if(_eval.getEvalLeavel()==2)
            {
                myEvalItem.firstImg.setImageResource(R.drawable.zj_star_above);
                myEvalItem.secondImg.setImageResource(R.drawable.zj_star_above);
            } else if(_eval.getEvalLeavel()==3) {
                myEvalItem.firstImg.setImageResource(R.drawable.zj_star_above);
                myEvalItem.secondImg.setImageResource(R.drawable.zj_star_above);
                myEvalItem.threeImg.setImageResource(R.drawable.zj_star_above);
            }
            // Every text field is set on each call so that no value from a recycled row remains.
            myEvalItem.contextView.setText(_eval.getEvalCtx());
            myEvalItem.codeView.setText(_eval.getOrderCode());
            myEvalItem.aliasView.setText(_eval.getUserAlias());
            myEvalItem.timeView.setText(_eval.getEvalTime());
            return convertView;
        }
    }
    /**
     * A view holder that looks up the row's three star images and four text views once per
     * inflated row, so getView does not search for them again.
     */
    private class MyEvalItem
    {
        ImageView firstImg,secondImg,threeImg;
        TextView contextView,codeView,aliasView,timeView;
        public MyEvalItem(View convertView)
        {
            firstImg = (ImageView)convertView.findViewById(R.id.my_other_item_first_btn);
            secondImg = (ImageView)convertView.findViewById(R.id.my_other_item_second_btn);
            threeImg = (ImageView)convertView.findViewById(R.id.my_other_item_three_btn);
            contextView = (TextView)convertView.findViewById(R.id.my_other_item_context);
            codeView = (TextView)convertView.findViewById(R.id.my_other_item_order_code);
            aliasView = (TextView)convertView.findViewById(R.id.my_other_item_pjr_value);
            timeView = (TextView)convertView.findViewById(R.id.my_other_item_pjsj_value);
        }
    }
}
