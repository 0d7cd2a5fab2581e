/*
 * Logs a user in with phone number and password, then opens the main screen. On create it reads
 * any previously saved phone and password from the "config" preferences to prefill the fields, and
 * it shows a toast when no network is available without blocking the form. A successful login
 * saves the trimmed credentials back to those preferences and stores the returned user object in
 * UserObject.userJson for the other screens. It then starts IndexActivity, starts the location
 * client and finishes this activity. The register and forgot-password links each open their own
 * screen.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.application.LocationApplication;
import com.telnotix.yidaisong.common.CheckNetWork;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LoginActivity extends Activity {

    private static final String TAG = "LoginActivity";
    private Context context;
    private Button loginBtn;
    private Button registerBtn;
    private EditText userPhoneTxt;
    private EditText userPwdTxt;
    private TextView forgetPwdTxv;
    LoadingDialog dialog;
    private LocationApplication locationApplication;
    private SharedPreferences sp;
    /**
     * Both are read with "" as the default when the preference is missing, so they are not null
     * after onCreate.
     */
    private String _userPhone = null;
    private String _userPass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        locationApplication = (LocationApplication) getApplication();

        sp = this.getSharedPreferences("config", MODE_PRIVATE);
        _userPhone = sp.getString("userPhone", "");
        _userPass = sp.getString("userPass", "");

        Log.i("_userPhone,_userPhone", _userPhone);

        setContentView(R.layout.login);

        this.initView();
        // Only warns; the form stays usable while offline.
        boolean ischeck = CheckNetWork.isNetworkAvailable(LoginActivity.this);
        if (!ischeck) {
            Toast.makeText(this, "无网络连接，请检查设置", Toast.LENGTH_LONG).show();
        }

    }


    public void initView() {
        loginBtn = (Button) findViewById(R.id.denglu);
        registerBtn = (Button) findViewById(R.id.zhuce);
        userPhoneTxt = (EditText) findViewById(R.id.userPhone);
        userPwdTxt = (EditText) findViewById(R.id.userPassword);
        forgetPwdTxv = (TextView) findViewById(R.id.forget_password);

        // prefill the saved credentials
        if (_userPhone != null && !_userPhone.equals("")) {
            // Prefilling depends on the phone alone; a saved password is filled in only alongside
            // a saved phone.
            userPhoneTxt.setText(_userPhone);
            userPwdTxt.setText(_userPass);
        }

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = userPhoneTxt.getText().toString();
                final String pwd = userPwdTxt.getText().toString();
                // The checks use the raw text while the request trims it, so a field of only
                // spaces passes here and is sent as an empty string.
                if (phone.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "请输入您的手机号！", Toast.LENGTH_LONG).show();
                } else if (pwd.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "请输入您的登录密码！", Toast.LENGTH_LONG).show();
                } else {

                    dialog = new LoadingDialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    RequestParams params = new RequestParams();
                    // These trimmed values are the same ones written to the preferences on
                    // success.
                    params.put("userPhone", phone.trim());
                    params.put("userLoginPswd", pwd.trim());
                    HttpUrlClient.post("login!in.do", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            dialog.dismiss();
                            try {
                                // Credentials are saved only when the server reports success, so a
                                // failed attempt leaves the previously saved pair in place.
                                if (response.getString("success").equals("true")) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("userPhone", phone.trim());
                                    editor.putString("userPass", pwd.trim());
                                    editor.commit();
                                    // The user arrives under "obj" here; the other screens read
                                    // userId from this stored object.
                                    JSONObject obj = response.getJSONObject("obj");
                                    UserObject.userJson = obj;
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, IndexActivity.class);
                                    // Started before finish, so the main screen replaces the login
                                    // screen instead of the app closing.
                                    LoginActivity.this.startActivity(intent);
                                    //开始定位
                                    locationApplication.mLocationClient.start();
                                    LoginActivity.this.finish();
                                    // Plays push_up_in for the entering main screen, with no exit
                                    // animation for this one.
                                    LoginActivity.this.overridePendingTransition(R.anim.push_up_in, 0);
                                } else {
                                    Toast.makeText(LoginActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            dialog.dismiss();
                            try {
                                // The toast message is derived from the status code only;
                                // errorResponse is not read.
                                JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                                Toast.makeText(LoginActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                        }
                    });
                }
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without finishing, so going back returns to this login screen.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        forgetPwdTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
            }
        });

    }



}
