/*
 * Settings screen that turns push notifications on or off by adding or clearing a single JPush
 * tag. The switch state lives in the private "config" preferences under "ischecked": a non-empty
 * value means on, an empty string means off, and a missing key counts as on. initView re-applies
 * the stored state to JPush each time the screen opens, and the checkbox listener then flips it,
 * writing the preference and posting the tag change. Every JPush call goes through mHandler
 * messages, and the tag callback re-posts the same message after a timeout, so the first attempt
 * and any retries share one path.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.application.LocationApplication;
import com.telnotix.yidaisong.common.CheckNetWork;
import com.telnotix.yidaisong.common.Global;

import java.util.LinkedHashSet;
import java.util.Set;

public class SettingActivity extends Activity {
    private Context context;
    private LinearLayout leftll;//左侧的布局
    private TextView parentTitle;//头部第一个标题
    private TextView childTitle;//头部第二个标题
    private ImageView checkBox;//右侧的选择框
    /**
     * True while the box shows unchecked, meaning the next click will try to turn notifications
     * on; it is the inverse of what the box displays.
     */
    private boolean ischecked = true;
    /**
     * Raw stored preference value; it is assigned only in onCreate, so later clicks do not update
     * it.
     */
    private String isTs = null;//判断是否要通知
    private SharedPreferences sp;
    /**
     * The only tag this screen ever registers; setTag sends it as a one-element set.
     */
    private String tag = "yidaisong";
    private static final String TAG = "JPush";//jpush日志标签

    /**
     * Message codes for mHandler: MSG_SET_ALIAS is posted only by the timeout retry in
     * mAliasCallback, and MSG_SET_TAGS by setTag, deleteTag and the retry in mTagsCallback.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        sp=getSharedPreferences("config",MODE_PRIVATE);
        // Defaults to "true", so on a fresh install notifications start switched on without the
        // activation check that the click path applies.
        isTs=sp.getString("ischecked","true");
        context=this;
        initView();
    }

    public void initView(){
        parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
        parentTitle.setText("个人中心");
        childTitle=(TextView) findViewById(R.id.common_second_top_center);
        childTitle.setText("设置");

        checkBox=(ImageView) findViewById(R.id.setting_right);
        Log.i("isTswwwww", isTs + ":::" + ischecked);
        // Any non-empty value, not just "true", counts as on; the tag is sent again here so JPush
        // matches the saved choice each time the screen opens.
        if(isTs!=null&&!"".equals(isTs)){//未点击则是显示选择状态
            checkBox.setImageResource(R.drawable.checked_box);
            setTag();
            ischecked=false;
            Log.i("isTswwwww","11111");
        }else{
            checkBox.setImageResource(R.drawable.check_box);
            deleteTag();
            ischecked=true;
            Log.i("isTswwwww","2222222");
        }
        Log.i("isTs", isTs + ":::" + ischecked);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = sp.edit();
                if(ischecked) {
                    try {
                        // Turning on is allowed only when userActive equals 2. Any other value
                        // leaves the box, the flag and the preference unchanged and only shows a
                        // toast. If userJson is missing or lacks the key, the exception is logged
                        // and nothing changes either.
                        if(UserObject.userJson.getInt("userActive")==2){//已经激活可以设置
                            checkBox.setImageResource(R.drawable.checked_box);
                            setTag();
                            Log.i("time", "设置标签成功 ");

                            ischecked=false;
                            edit.putString("ischecked", "true");
                        }else{//未激活不能进行设置
                            Toast.makeText(SettingActivity.this, "抱歉，您还未激活成功，不能设置消息推送哦 ", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        Global.errorLog(e);
                    }
                }else{
                    // Turning off needs no activation check; it clears the tag, stores an empty
                    // string and also sets LocationApplication.isLISTENING to false.
                    checkBox.setImageResource(R.drawable.check_box);
                    deleteTag();
                    Log.i("time", "删除标签成功 ");
                    ischecked=true;
                    edit.putString("ischecked","");
                    //关闭位置请求
                    LocationApplication.isLISTENING=false;
                }
                // Commits in every branch, including the not-activated one where nothing was put,
                // so that case writes no change.
                edit.commit();
            }
        });


        leftll=(LinearLayout)findViewById(R.id.common_second_top_left_all);
        leftll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });


    }
    //返回上一级页面
    private void back(View view){
        // Finishes first, then replaces the exit transition: 0 gives no enter animation, and
        // scroll_right_out animates the closing screen.
        finish();
        overridePendingTransition(0, R.anim.scroll_right_out);
    }

    private void setTag(){
        // 调用 Handler 来异步设置标签
        Set<String> tagSet=new LinkedHashSet<String>();
        tagSet.add(tag);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    /**
     * Sends an empty set with the same message code as setTag, so the same callback and retry
     * logic handle clearing.
     */
    private void deleteTag(){
        // 调用 Handler 来异步清空标签
        Set<String> tagSet=new LinkedHashSet<String>();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (CheckNetWork.isNetworkAvailable(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };


    // tag回调
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (CheckNetWork.isNetworkAvailable(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 30);
                    } else {
                        Toast.makeText(SettingActivity.this, "无网络连接，请检查设置", Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Created without a looper argument while the activity is being constructed, so its messages
     * run on the main thread that builds activities.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    // Passes a null alias together with the tag set; the unchecked cast relies on
                    // MSG_SET_TAGS always carrying a Set<String>, as every sender here does.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
}
