/*
 * Loads the current user's invitation data from the server, shows it with a QR code, and sets up a
 * Umeng share panel. onCreate fills the shared share service with text, an image and four platform
 * handlers (QQ, QZone, WeChat, WeChat circle), all targeting tjUrl. onCreateView binds the views,
 * removes two platforms, wires the share button, builds a 200-pixel QR encoder and then calls
 * initData. initData chains two POSTs: pushQrcode.do fills three text views, and only on its
 * success returnUrl.do returns text that is joined with the invitation code and encoded as the QR
 * image. onActivityResult hands login results back to the matching SSO handler.
 */
package com.telnotix.yidaisong.tjyjfragement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.yoojia.zxing.qrcode.Encoder;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MyYaoqingFragment extends Fragment {
    private String TAG = "MyYaoqingFragment";
    private Button fxBtn;
    /**
     * Shared by onCreate (content and platforms), onCreateView (platform removal and opening the
     * panel) and onActivityResult (SSO handler lookup).
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    Context context;
    /**
     * One dialog spans both chained requests in initData, so every branch that ends the chain
     * dismisses it.
     */
    LoadingDialog dialog;
    private TextView yqmTxv,yqrsTxv,hdjjTxv;
    private ImageView codeImg;
    /**
     * Built in onCreateView before initData runs, and used only in the second request's success
     * callback.
     */
    private Encoder mEncoder;
    //推荐网址
    private static String tjUrl = HttpUrlClient.BASE_URL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate ");
        //友盟分享
        //设置分享内容
        mController.setShareContent("我正在使用易代送推荐有奖活动，小伙伴们赶紧和我一起来体验吧,"+tjUrl);
        //设置分享图片
        mController.setShareMedia(new UMImage(getActivity(),
                R.drawable.icon));
        // 添加qq平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.setTargetUrl(tjUrl);
        qqSsoHandler.addToSocialSDK();
        //添加QQ空间
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(), "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.setTargetUrl(tjUrl);
        qZoneSsoHandler.addToSocialSDK();
        //添加微信
        UMWXHandler wxHandler = new UMWXHandler(getActivity(), "YOUR_WX_APP_ID", "YOUR_WX_APP_ID");
        wxHandler.setTargetUrl(tjUrl);
        wxHandler.addToSocialSDK();
        //添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), "YOUR_WX_APP_ID", "YOUR_WX_APP_ID");
        wxCircleHandler.setTargetUrl(tjUrl);
        // Built the same way as the WeChat handler above; setToCircle(true) is the only difference
        // between the two.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tuijian_wdyq, container, false);
        this.yqmTxv=(TextView)v.findViewById(R.id.tjyj_ndyqm_right);
        this.yqrsTxv=(TextView)v.findViewById(R.id.tjyj_rs_num);
        this.hdjjTxv=(TextView)v.findViewById(R.id.tjyj_jj_num);
        this.codeImg=(ImageView)v.findViewById(R.id.tjyj_wdyq_img);
        //移除指定平台
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN ,SHARE_MEDIA.DOUBAN);
        this.fxBtn = (Button) v.findViewById(R.id.fx_btn);
        this.fxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开分享面板
                mController.openShare(getActivity(), false);
            }
        });

        Log.i(TAG,"onCreateView ");
        //获取上下文
        context = getActivity();
        // The QR bitmap is 200×200 pixels, ARGB black code (0xFF000000) on opaque white
        // (0xFFFFFFFF), with no padding.
        int size = 200;
        this.mEncoder = new Encoder.Builder().setBackgroundColor(0xFFFFFFFF)
                .setCodeColor(0xFF000000)
                .setOutputBitmapPadding(0)
                .setOutputBitmapWidth(size)
                .setOutputBitmapHeight(size)
                .build();
        // Called each time the view is created, so coming back to the fragment fetches the data
        // again.
        initData();
        return v;
    }
    /**
     * 获取数据
     */
    public void initData(){
        // The outer catch only logs through Global.errorLog; it covers failures while building the
        // request, such as a missing "userId".
        try {
            //加载对话框
            dialog  = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestParams params = new RequestParams();
            // userId comes from the static UserObject.userJson; getInt throws if the key is absent
            // or not numeric, and the catch below handles that.
            params.put("userId", UserObject.userJson.getInt("userId"));
            //访问推送二维码内容等数据接口
            HttpUrlClient.post("user!pushQrcode.do", params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                    try{
                        // "success" is compared as text; org.json's getString turns a JSON boolean
                        // true into "true", so both the string and the boolean forms pass.
                        if(response.getString("success").equals("true")){
                            JSONObject obj = response.getJSONObject("obj");
                            // Declared final so the nested handler below can capture it and append
                            // it to the returned address.
                            final String invitetionCode = obj.getString("invitetionCode");
                            yqmTxv.setText(invitetionCode);
                            yqrsTxv.setText(obj.getString("pushCount"));
                            hdjjTxv.setText(obj.getString("pushIncomeSum"));
                            //获取二维码地址的接口
                            HttpUrlClient.post("user!returnUrl.do", null, new JsonHttpResponseHandler(){
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                                    // Dismissed before parsing, so the dialog closes even if
                                    // reading the response throws.
                                    dialog.dismiss();
                                    try{
                                        if(response.getString("success").equals("true")){
                                            // The returned "obj" string and the code are joined
                                            // directly with no separator; for example, obj "X/"
                                            // and code "123" encode the text "X/123".
                                            String temp=response.getString("obj") + invitetionCode;
                                            //根据网址和邀请码生成二维码
                                            final Bitmap bitmap = mEncoder.encode(temp);
                                            codeImg.setImageBitmap(bitmap);
                                        }else{
                                            Toast.makeText(getActivity(), response.getString("msg"),Toast.LENGTH_LONG).show();
                                        }
                                    }catch (Exception e){
                                        Global.errorLog(e);
                                    }
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
                                    dialog.dismiss();
                                    try {
                                        // The toast text comes from
                                        // HttpUrlClient.makeErrorJson(statusCode), not from
                                        // errorResponse.
                                        JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                                        Toast.makeText(getActivity(), json.getString("msg"),Toast.LENGTH_LONG).show();
                                    }catch (Exception e){
                                        Global.errorLog(e);
                                    }
                                }
                            });

                        }else{
                            // This branch must dismiss the dialog itself, because the second
                            // request, which would otherwise close it, is never sent.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), response.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        // Also dismisses on parse errors, such as a missing "obj" or
                        // "invitetionCode", so the dialog does not stay on screen.
                        dialog.dismiss();
                        Global.errorLog(e);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
                    //取消对话框显示
                    dialog.dismiss();
                    try {
                        JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
                        Toast.makeText(getActivity(), json.getString("msg"),Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        Global.errorLog(e);
                    }
                }
            });
        }catch (Exception e){
            Global.errorLog(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code selects the SSO handler registered in the share config; for any other
        // code the lookup gives null and the result is ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
