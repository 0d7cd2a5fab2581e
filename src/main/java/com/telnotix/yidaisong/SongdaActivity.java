/*
 * Delivery-code screen: it reads the order record id passed by the caller, checks that the typed
 * code is six characters after trimming, and posts it to orderRecord!finishV2.do. While the
 * request runs, a LoadingDialog that touches outside cannot dismiss stays over the screen until
 * either response callback closes it. A server-confirmed success finishes the activity with
 * RESULT_OK, and so does the back button.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

//送达验证界面
public class SongdaActivity extends Activity{
    private Context context;
    LoadingDialog dialog;
    private Intent intent;//用于上个界面的传值
    private Bundle bl;//同上
    private int recordId;//订单的id值
    private ImageView leftImg;//返回按钮
    private TextView titleTxv;//标题
    private TextView rightTxv;//右上角的确定按钮
    private EditText checkCode;//验证码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.song_da);
        //添加当前的activity到栈中，用作关闭Activity
        CloseAllActivityUtil.getInstance().addActivity(this);
        intent=getIntent();
        // getExtras returns null when the intent carries no extras, and bl.getInt would then
        // throw, so callers must pass a bundle; a missing recordId key reads as 0.
        bl=intent.getExtras();
        recordId=bl.getInt("recordId");
        initView();
    }
    public void initView(){
        titleTxv=(TextView) findViewById(R.id.common_top_center);
        titleTxv.setText("送达验证码");
        checkCode=(EditText) findViewById(R.id.song_da_edit);
        rightTxv=(TextView) findViewById(R.id.common_top_right);
        rightTxv.setText("验证");
        rightTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        leftImg=(ImageView) findViewById(R.id.common_top_left);
        leftImg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back(v);
                    }
                }
        );
    }
    //返回上一级页面
    private void back(View view){
        Intent intent = new Intent();
        // Returns RESULT_OK with an empty intent even on a plain back press, so the caller cannot
        // tell a verified delivery from a cancel by the result code alone.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.scroll_right_out);
    }
    //提交送达验证码
    public void initData(){
        try {
            String _checkCode=checkCode.getText().toString();
            // The empty test uses the untrimmed text, so whitespace-only input passes it and is
            // rejected by the length test instead.
            if(_checkCode.isEmpty()){
                Toast.makeText(this,"请输入验证码！",Toast.LENGTH_LONG).show();
            }else{
                // Example: "123456 " trims to 6 characters and is accepted, but the untrimmed
                // string, trailing space included, is what gets sent as checkCode.
                if(_checkCode.trim().length()!=6){
                    Toast.makeText(this,"验证码的格式错误！",Toast.LENGTH_LONG).show();
                }else {
                    dialog = new LoadingDialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    RequestParams params = new RequestParams();
                    params.put("recordId", recordId);
                    // Reads the logged-in user's id from the shared UserObject JSON; if that
                    // throws, the outer catch logs it and no request is sent.
                    params.put("userId", UserObject.userJson.getInt("userId"));
                    params.put("checkCode",_checkCode);
                    params.put("platform", "ANDROID");
                    HttpUrlClient.post("orderRecord!finishV2.do", params,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    dialog.dismiss();
                                    try {
                                        // getString returns the value's text form, so both a JSON
                                        // boolean true and the string "true" count as success; the
                                        // server's msg is shown in either branch.
                                        if(response.getString("success").equals("true")){
                                            Toast.makeText(SongdaActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            // Finishes without overridePendingTransition, unlike
                                            // back, so the default exit animation plays.
                                            finish();
                                        }else{
                                            Toast.makeText(SongdaActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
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
                                        // The server's error body is not read; the toast text
                                        // comes from makeErrorJson, built from the status code
                                        // alone.
                                        JSONObject json=HttpUrlClient.makeErrorJson(statusCode);
                                        Toast.makeText(SongdaActivity.this,json.getString("msg"),Toast.LENGTH_LONG).show();
                                    }catch (Exception e){
                                        Global.errorLog(e);
                                    }
                                }
                            });
                }
            }
        }catch (Exception e){
            Global.errorLog(e);
        }
    }
}
