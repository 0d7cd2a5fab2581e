/*
 * Shows the user's points balance, with a points exchange action and a link to the points records
 * screen. initData fetches the user from the server, replaces the shared UserObject.userJson with
 * it and displays its userIntegral. jfdhData posts an exchange request and, on success, calls
 * initData again so the balance reflects the exchange. Returning from IntegralActivity with
 * RESULT_OK also triggers initData. Each request reads userId from UserObject.userJson, so a user
 * must already be stored there, as LoginActivity does on login.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class JiFenActivity extends Activity {

    private Context context;
    private TextView titleTxv;
    private ImageView leftImg;
    private TextView jfTxv;
    /**
     * Each request assigns a fresh LoadingDialog here before showing it, and its callbacks dismiss
     * it through this field.
     */
    LoadingDialog dialog;
    private LinearLayout jfdhll;//积分兑换
    private LinearLayout jfjlll; //积分记录

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.jifen);
        this.initView();
        this.initData();
    }

    public void initView() {
        titleTxv = (TextView) findViewById(R.id.common_top_center);
        titleTxv.setText("我的积分");
        leftImg = (ImageView) findViewById(R.id.common_top_left);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });
        jfTxv = (TextView) findViewById(R.id.jf_txt_val);
        jfdhll = (LinearLayout) findViewById(R.id.jfdh_first);
        jfdhll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exchange request goes out on the tap itself; there is no confirmation step
                // before it.
                jfdhData();

            }
        });
        jfjlll = (LinearLayout) findViewById(R.id.jf_second);
        jfjlll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(JiFenActivity.this, IntegralActivity.class);
                // Request code 2 is not checked in onActivityResult; only the result code decides
                // whether to reload.
                startActivityForResult(intent, 2);
            }
        });
    }

    private void back(View v) {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        this.finish();
        this.overridePendingTransition(0, R.anim.scroll_right_out);
    }

    private void initData() {
        try {
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestParams params = new RequestParams();
            // getInt throws if the stored user lacks userId; the outer catch logs it and no
            // request is sent.
            int userId = UserObject.userJson.getInt("userId");
            params.put("userId", userId);
            HttpUrlClient.post("order!getTymoney.do", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        if (response.getString("success").equals("true")) {
                            JSONObject obj = response.getJSONObject("data");
                            JSONObject user = obj.getJSONObject("user");
                            // Overwrites the shared user with the server copy, so later reads of
                            // userId and userIntegral on any screen see the fresh values.
                            UserObject.userJson = user;
                            // A null userIntegral is shown as 0 instead of making the parse fail.
                            int jifen = user.isNull("userIntegral") ? 0 : user.getInt("userIntegral");
                            jfTxv.setText(String.valueOf(jifen));

                        } else {
                            Toast.makeText(JiFenActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dialog.dismiss();
                    try {
                        // Only the status code shapes the message; the error body is ignored.
                        JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                        Toast.makeText(JiFenActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Global.errorLog(e);
        }
    }

    public void jfdhData() {
        try {
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestParams params = new RequestParams();
            int userId = UserObject.userJson.getInt("userId");
            params.put("userId", userId);
            // The platform field is fixed to "ANDROID" for every exchange request.
            params.put("platform", "ANDROID");
            HttpUrlClient.post("memberIntegral!getExchangeMoney.do", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dialog.dismiss();
                    try {
                        if (response.getString("success").equals("true")) {
                            // Both outcomes show the server's msg; only success leads to a reload.
                            Toast.makeText(JiFenActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            // Reloads the balance with a new request, which shows its own loading
                            // dialog.
                            initData();
                        } else {
                            Toast.makeText(JiFenActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(JiFenActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Global.errorLog(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request code whenever the child returned RESULT_OK, as IntegralActivity
        // does from its top-left arrow.
        if (resultCode == RESULT_OK) {
            initData();
        }
    }
}
