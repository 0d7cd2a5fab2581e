/*
 * Fetches a ranking list from the server and shows it in a ListView. onCreateView creates
 * RankAdapter over the fragment's listData, attaches it and calls initData. initData shows a
 * loading dialog, posts getRanking.do, then clears listData, refills it with one UserObject per
 * "rankingList" entry and notifies the adapter. RankAdapter reads listData directly and shows
 * medal images for the first three rows and a 1-based rank number for the rest; RankItem caches
 * each row's views in the row's tag.
 */
package com.telnotix.yidaisong.tjyjfragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankFragement extends Fragment {

    Context context;
    LoadingDialog dialog;
    private ListView listView;
    private RankAdapter mAdapter;
    /**
     * Mutated in place and never reassigned, so the adapter's getCount/getView always see the
     * current contents once notified.
     */
    private List<UserObject> listData = new ArrayList<UserObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tuijian_phb, container, false);
        //获取上下文
        this.context = getActivity();
        this.mAdapter = new RankAdapter(getActivity());
        this.listView =(ListView) v.findViewById(R.id.tjyj_phb_list);
        this.listView.setAdapter(mAdapter);
        initData();
        return v;
    }
    /**
     * 获取数据
     */
    public void initData(){
        //加载对话框
        dialog  = new LoadingDialog(context);
        // Touches outside the dialog do not close it; it closes only when one of the callbacks
        // below dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //访问接口
        HttpUrlClient.post("user!getRanking.do", null ,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                dialog.dismiss();
                try {
                    if (response.getString("success").equals("true")) {
                        JSONObject obj = response.getJSONObject("obj");
                        // Removing all of its own elements empties the list before refilling, so
                        // repeated loads do not stack old entries.
                        listData.removeAll(listData);
                        // isNull is true for both a missing key and a JSON null, so either case
                        // shows the toast and leaves the list empty.
                        if(obj.isNull("rankingList")){
                            Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_LONG).show();
                        }else {
                            JSONArray data = obj.getJSONArray("rankingList");
                            Log.i("QQQ", "onSuccess "+data.length());
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject json = data.getJSONObject(i);
                                UserObject userObject = new UserObject();
                                // A missing or null field becomes an empty string instead of going
                                // through getString.
                                userObject.setUserAlias(json.isNull("userAlias") ? "" : json.getString("userAlias"));
                                userObject.setUserPhone(json.isNull("userPhone") ? "" : json.getString("userPhone"));
                                // getString also converts a numeric count to text, for example 5
                                // becomes "5".
                                userObject.setYqNum(json.isNull("pushUserCount")?"":json.getString("pushUserCount"));
                                listData.add(userObject);
                            }
                        }
                        // Runs for both the empty and the filled case, so an empty result also
                        // clears any rows shown earlier.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // When "success" is not "true", listData is not touched and the previous
                        // rows stay visible.
                        Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
                dialog.dismiss();
                try {
                    JSONObject data = HttpUrlClient.makeErrorJson(statusCode);
                    Toast.makeText(getActivity(), data.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Handles failures whose body is plain text rather than JSON by forwarding to the
                // JSONObject overload with a null errorResponse; the cast selects that overload,
                // so both failure paths show the same toast.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
    /**
     * View holder: built once per inflated row and stored as the row's tag, so recycled rows skip
     * the findViewById lookups.
     */
    private class RankItem{
        ImageView phbImg;
        TextView numView;
        TextView userAliasView;
        TextView userPhoneView;
        TextView totalView;
        public RankItem(View convertView){
            this.phbImg = (ImageView)convertView.findViewById(R.id.phbImg);
            this.numView = (TextView)convertView.findViewById(R.id.phb_pm);
            this.userAliasView = (TextView)convertView.findViewById(R.id.phb_nc_top);
            this.userPhoneView = (TextView)convertView.findViewById(R.id.phb_sjh_bottom);
            this.totalView = (TextView)convertView.findViewById(R.id.tjyj_ndyqm_right);
        }
    }
    private class RankAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;

        private RankAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // The count follows listData directly, so the ListView only picks up changes after
            // notifyDataSetChanged.
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids describe places in the list, not particular
            // users.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserObject item = listData.get(position);
            RankItem it;
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in; recycled views get
                // their holder back from the tag.
                it = new RankItem(convertView = mInflater.inflate(R.layout.tuijian_phb_item, null));
                convertView.setTag(it);
            }  else {
                it = (RankItem) convertView.getTag();
            }

            // Every branch sets both the image and the number visibility, because a recycled row
            // may still show the state of another position.
            if(position==0){
                it.numView.setVisibility(View.GONE);
                it.phbImg.setVisibility(View.VISIBLE);
                it.phbImg.setImageResource(R.drawable.tuijian_diyim);
            }else if(position==1){
                it.numView.setVisibility(View.GONE);
                it.phbImg.setVisibility(View.VISIBLE);
                it.phbImg.setImageResource(R.drawable.tuijian_dierm);
            }else if(position==2){
                it.numView.setVisibility(View.GONE);
                it.phbImg.setVisibility(View.VISIBLE);
                it.phbImg.setImageResource(R.drawable.tuijian_disanm);
            }else{
                it.numView.setVisibility(View.VISIBLE);
                it.phbImg.setVisibility(View.GONE);
                // Positions start at 0, so the fourth row (position 3) shows "4".
                it.numView.setText(String.valueOf(position+1));
            }
            it.userAliasView.setText(item.getUserAlias());
            it.userPhoneView.setText(item.getUserPhone());
            // For example, an invite count of "5" shows "已邀请5位"; an empty count shows "已邀请位".
            it.totalView.setText("已邀请"+item.getYqNum()+"位");
            return convertView;
        }
    }

}
