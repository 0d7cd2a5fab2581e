/*
 * Complaint screen: the caller passes an order id, an optional sender user id and an activity id
 * in the intent extras. Three buttons act as a single-choice complaint type: each stores 3, 4 or 5
 * in i and restyles the other two. The text box holds the complaint itself. Submitting sends the
 * type, the text and the logged-in user's id and phone to userCscr!insert.do while a LoadingDialog
 * is shown, and the screen finishes with RESULT_OK only when the server reports success.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

//申请投诉界面
public class TousuActivity extends Activity {
    private Context context;
    LoadingDialog dialog;
    private Intent intent;//用于上个界面的传值
    private Bundle bl;//同上
    private int orderId;//订单的id值
    private int activityId;//活动参与的id号
    private int userIdSend;//活动发送者的id号
    private ImageView leftImg;//返回按钮
    private TextView titleTxv;//标题
    private TextView rightTxv;//右上角的确定按钮
    private Button tsBtn;
    private Button jbBtn;
    private Button qtBtn;
    private EditText contextTxt;
    private String temp="";
    /**
     * Complaint type sent as cscrStyle: 3, 4 or 5 from the three buttons, or 0 if none has been
     * tapped before submitting.
     */
    private int i=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.tou_su);
        //添加当前的activity到栈中，用作关闭Activity
        CloseAllActivityUtil.getInstance().addActivity(this);
        intent=getIntent();
        // A null extras bundle makes the getInt calls throw; any missing key reads as 0.
        bl=intent.getExtras();
        orderId=bl.getInt("orderId");
        activityId=bl.getInt("activityId");
        userIdSend=bl.getInt("userIdSend");
        initView();
    }
    public void initView(){
        titleTxv=(TextView) findViewById(R.id.common_top_center);
        titleTxv.setText("投诉");
        rightTxv=(TextView) findViewById(R.id.common_top_right);
        rightTxv.setText("提交");
        rightTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        contextTxt=(EditText) findViewById(R.id.tou_su_edit);
        leftImg=(ImageView) findViewById(R.id.common_top_left);
        leftImg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back(v);
                    }
                }
        );

        tsBtn=(Button) findViewById(R.id.tou_su_ts_btn);
        tsBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the other two buttons before highlighting this one, so exactly
                        // one looks selected after any tap.
                        chageImg(jbBtn,qtBtn);
                        tsBtn.setBackgroundResource(R.drawable.commom_blue_btn);
                        tsBtn.setTextColor(Color.parseColor("#FFFFFF"));
                        i=3;
                    }
                }
        );
        jbBtn=(Button) findViewById(R.id.tou_su_jb_btn);
        jbBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chageImg(tsBtn,qtBtn);
                        jbBtn.setBackgroundResource(R.drawable.commom_blue_btn);
                        jbBtn.setTextColor(Color.parseColor("#FFFFFF"));
                        i=4;
                    }
                }
        );
        qtBtn=(Button) findViewById(R.id.tou_su_qt_btn);
        qtBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chageImg(tsBtn,jbBtn);
                        qtBtn.setBackgroundResource(R.drawable.commom_blue_btn);
                        qtBtn.setTextColor(Color.parseColor("#FFFFFF"));
                        i=5;
                    }
                }
        );
    }
    /**
     * Puts both buttons back in the unselected look, an outlined background with #249df3 text, the
     * inverse of the filled blue background and white text of the selected one.
     */
    private void chageImg(Button btn1,Button btn2){
        btn1.setBackgroundResource(R.drawable.common_solid_blue_btn);
        btn1.setTextColor(Color.parseColor("#249df3"));
        btn2.setBackgroundResource(R.drawable.common_solid_blue_btn);
        btn2.setTextColor(Color.parseColor("#249df3"));
    }
    //返回上一级页面
    private void back(View view){
        // No setResult call, so the caller receives the default RESULT_CANCELED when the user
        // backs out.
        this.finish();
        overridePendingTransition(0, R.anim.scroll_right_out);
    }
    //提交投诉
    public void initData(){
        try {
            // No input is checked before sending: an untouched type goes as 0 and an empty text
            // box goes as an empty string.
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            int userId=UserObject.userJson.getInt("userId");
            RequestParams params = new RequestParams();
            params.put("orderId", orderId);
            params.put("userId",userId);
            Log.i("time", "initData "+String.valueOf(userIdSend));
            // userIdSend is 0 when the extra was absent, and in that case the parameter is left
            // out of the request entirely.
            if(userIdSend!=0){
                params.put("userIdSend",userIdSend);
            }
            // Read with getLong, so the value must be numeric in userJson; if it is missing or not
            // numeric, the outer catch logs the exception and no request is sent.
            params.put("userPhone",UserObject.userJson.getLong("userPhone"));
            params.put("cscrStyle",i);
            params.put("cscrCtx",contextTxt.getText().toString());
            HttpUrlClient.post("userCscr!insert.do", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        dialog.dismiss();
                        try {
                            // The text form of success must equal "true"; otherwise the server's
                            // msg is shown and the screen stays open for another try.
                            if(response.getString("success").equals("true")){
                                Toast.makeText(TousuActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }else{
                                Toast.makeText(TousuActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            Global.errorLog(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        dialog.dismiss();
                        try {
                            // The toast message comes from makeErrorJson using only the status
                            // code; errorResponse is not read.
                            JSONObject json=HttpUrlClient.makeErrorJson(statusCode);
                            Toast.makeText(TousuActivity.this,json.getString("msg"),Toast.LENGTH_LONG).show();
                        }catch (Exception e){
                            Global.errorLog(e);
                        }
                    }
                });
        }catch (Exception e){
            Global.errorLog(e);
        }
    }
}
