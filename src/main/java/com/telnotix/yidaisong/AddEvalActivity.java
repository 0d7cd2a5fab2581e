/*
 * Lets the user rate one delivery record with up to three stars and a free-text comment, then
 * posts the rating to the server. onCreate reads the record and activity IDs from the launching
 * intent before initView runs, because initView and the submit handler both branch on the activity
 * ID. Each star's listener flips a lit flag and a 0/1 score, and the submit button sums the three
 * scores into the rating level. Success finishes the screen with RESULT_OK; any reply dismisses
 * the loading dialog and shows a message.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AddEvalActivity extends Activity {

	private Context context; // 上下文
	private LinearLayout leftll; // 图标
	private TextView childTitle; // 标题
	private TextView parentTitle; // 标题
	private Intent intent; // 意图
	private Bundle extras; // 接受参数Bundle
	private EditText contextTxt; // 内容
	private Button addbtn; // 提交按钮
	private ImageView oneImage; // 第一颗星
	private ImageView twoImage; // 第二颗星
	private ImageView threeImage; // 第三颗星
	private boolean fisrtBg = true; //第一颗星是否点亮
	private boolean twoBg = true; //第二颗星是否点亮
	private boolean threeBg = true; //第三颗星是否点亮
	/**
	 * Every star starts lit and worth 1, so an untouched form submits a level of 3.
	 */
	private int firstStar = 1; //第一颗星的分数
	private int secondStar = 1; //第二颗星的分数
	private int thirdStar = 1; //第三颗星的分数
	private int recordId; //接收评价配送记录ID
	private int activityId; //接收配送记录的活动ID

	LoadingDialog dialog; // 进度对话框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_eval);
		context = this;
		CloseAllActivityUtil.getInstance().addActivity(this);
		intent = getIntent();
		extras = intent.getExtras(); // Bundle
		// Bundle.getInt yields 0 for an absent key, so a caller that omits these extras gets
		// recordId 0 and the non-1 activity branches.
		recordId = extras.getInt("recordId"); //配送记录ID赋值
		activityId = extras.getInt("activityId"); //配送记录的活动ID赋值
		initView();
	}
	/****
	 *  初始化视图
	 */
	public void initView() {
		parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
		// Only activity ID 1 is treated specially; every other value, including 0, takes the else
		// branch here and when choosing evalStyle.
		if(activityId == 1){ //活动ID为1，设置页面标题为送货订单
			parentTitle.setText("送货订单");
		}else{ //其他活动ID，设置页面标题为发货订单
			parentTitle.setText("发货订单");
		}

		childTitle = (TextView) findViewById(R.id.common_second_top_center);
		childTitle.setText("评价");

		leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
		leftll.setOnClickListener(new View.OnClickListener() { // 回退到上一页
					@Override
					public void onClick(View arg0) {
						back(arg0);
					}
				});
		oneImage = (ImageView) findViewById(R.id.add_eval_first_btn);
		oneImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping a lit star dims it and sets its score to 0; tapping again relights it
				// and restores 1. The stars toggle independently, so any combination is possible,
				// not just a left-to-right fill.
				if(fisrtBg){
					Log.i("fisrtBg",fisrtBg+":::1");
					oneImage.setImageResource(R.drawable.zj_star_background);
					fisrtBg = false;
					firstStar = 0;
				}else{
					Log.i("fisrtBg",fisrtBg+":::2");
					oneImage.setImageResource(R.drawable.zj_star_above);
					fisrtBg = true;
					firstStar = 1;
				}
			}
		});

		twoImage = (ImageView) findViewById(R.id.add_eval_second_btn);
		twoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(twoBg){
					twoImage.setImageResource(R.drawable.zj_star_background);
					twoBg = false;
					secondStar = 0;
				}else{
					twoImage.setImageResource(R.drawable.zj_star_above);
					twoBg = true;
					secondStar = 1;
				}
			}
		});
		threeImage = (ImageView) findViewById(R.id.add_eval_three_btn);
		threeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(threeBg){
					threeImage.setImageResource(R.drawable.zj_star_background);
					threeBg = false;
					thirdStar = 0;
				}else{
					threeImage.setImageResource(R.drawable.zj_star_above);
					threeBg = true;
					thirdStar = 1;
				}
			}
		});
        contextTxt = (EditText) findViewById(R.id.tou_su_edit);

		addbtn = (Button)findViewById(R.id.add_eval_btn);
		addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {

					// The dialog cannot be closed by touching outside, and it is dismissed in both
					// onSuccess and onFailure, so it stays up only while the post is in flight.
					dialog = new LoadingDialog(context);
					dialog.setCanceledOnTouchOutside(false); // 设定点击屏幕Dialog不消失
					dialog.show(); // 显示Dialog
                    String _contextTxt = contextTxt.getText().toString();

                    RequestParams params = new RequestParams();
					params.put("userId", UserObject.userJson.getInt("userId"));
					params.put("recordId", recordId);
                    params.put("evalCtx", _contextTxt);
					if(activityId == 1){ //活动ID为1，评价类型为3
						params.put("evalStyle", 3);
					}else{ //其他活动ID，评价类型为1
						params.put("evalStyle", 1);
					}
					// Example: with the first and third stars dimmed, the level is 0 + 1 + 0 = 1;
					// the possible range is 0 to 3.
					params.put("evalLeavel", firstStar+secondStar+thirdStar);
					Log.i("evalLeavel", "evalLeavel:::"+(firstStar+secondStar+thirdStar));

					// 提交评价接口
					HttpUrlClient.post("orderEval!insert.do", params,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
													  Header[] headers, JSONObject response) {
									dialog.dismiss();
									try {
										// The success field is read as a string and compared to
										// "true", so only that exact text counts as success; the
										// server's msg is shown in both branches.
										if (response.getString("success")
												.equals("true")) {
											Toast.makeText(AddEvalActivity.this,
													response.getString("msg"),
													Toast.LENGTH_LONG).show();
											Intent intent = new Intent();
											// The result tells the calling screen the evaluation
											// was saved; failure paths leave this screen open and
											// set no result.
											AddEvalActivity.this.setResult(RESULT_OK, intent);
											finish();
										} else {
											Toast.makeText(AddEvalActivity.this,
													response.getString("msg"),
													Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										Global.errorLog(e);
									}

								}

								@Override
								public void onFailure(int statusCode,
													  Header[] headers, Throwable throwable,
													  JSONObject errorResponse) {
									dialog.dismiss();
									try {
										// The shown message is built from the status code alone;
										// the errorResponse body is not read.
										JSONObject json = HttpUrlClient
												.makeErrorJson(statusCode);
										Toast.makeText(AddEvalActivity.this,
												json.getString("msg"),
												Toast.LENGTH_LONG).show();
									} catch (Exception e) {
										Global.errorLog(e);
									}

								}
							});

				} catch (Exception e) {
					Global.errorLog(e);
				}
			}
		});
	}
	//返回上一页面
	private void back(View v) {
		this.finish();
		// Runs right after finish so the closing screen uses the scroll_right_out exit animation
		// with no enter animation.
		overridePendingTransition(0, R.anim.scroll_right_out);

	}

}
