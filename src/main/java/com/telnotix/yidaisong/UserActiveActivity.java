/*
 * Collects a name, an 18-character ID number and three photos, then asks the server to activate
 * the account. Each of the three image views opens the same gallery config. onActivityResult takes
 * the chosen photo, and setImage uploads it at once, marking that slot as uploaded only when the
 * server answers success. currentImageView carries the tapped slot from the click to the later
 * result callback. initData submits the name, ID number, user id and alias only after every field
 * passes and all three flags are set, then returns RESULT_OK and closes.
 */
package com.telnotix.yidaisong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.telnotix.yidaisong.uploadimg.GlideImageLoader;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActiveActivity extends Activity {

	private Context context;
	private TextView parentTitle,childTitle;
	private LinearLayout leftll;
	private EditText useName,userCard;
	private ImageView zmImg,fmImg,scImg;
	private Button updateBtn;
	LoadingDialog dialog;
	/**
	 * Set on each image tap and read when the gallery result arrives; setImage captures it as a
	 * parameter, so the upload callback uses the view from the moment of the call.
	 */
	private ImageView currentImageView;
	/**
	 * The three upload flags start false, are set true only by a successful upload for the
	 * matching view, and are never reset; initData checks them in the order zm, fm, sc.
	 */
	private  boolean zmImgIsUpload=false;
	private  boolean fmImgIsUpload=false;
	private  boolean scImgIsUpload=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_active);
		context = this;
		CloseAllActivityUtil.getInstance().addActivity(this);// 获取Activity进行关闭操作

		initView();
	}

	public void initView(){
		parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
		parentTitle.setText("个人信息");
		childTitle = (TextView) findViewById(R.id.common_second_top_center);
		childTitle.setText("账户激活");
		leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
		leftll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back(v);

			}
		});
		// Configures the shared ImageLoader, which must be done before setImage displays a photo.
		initImageLoader(this);
		useName = (EditText) findViewById(R.id.user_active_xm_right);
		userCard = (EditText) findViewById(R.id.user_active_sfzh_txt);
		zmImg = (ImageView) findViewById(R.id.user_active_img_zm);
		// One config serves all three slots: a single square-cropped photo, with the camera and
		// rotation offered.
		GalleryConfig config = new GalleryConfig.Builder(UserActiveActivity.this)
				.singleSelect()
				.mutiSelectMaxSize(8)
				.enableRotate()
				.showCamera()
				.imageloader(new GlideImageLoader())
				.cropSquare()
				.build();
		zmImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentImageView=zmImg;
				GalleryFinal.open(config);

			}
		});
		fmImg = (ImageView) findViewById(R.id.user_active_img_fm);
		fmImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentImageView=fmImg;
				GalleryFinal.open(config);

			}
		});
		scImg = (ImageView) findViewById(R.id.user_active_img_sc);
		scImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentImageView=scImg;
				GalleryFinal.open(config);


			}
		});
		updateBtn = (Button) findViewById(R.id.user_active_btn);
		updateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册选图成功返回
		if (requestCode == 1002&&resultCode==1000) {
			List<PhotoInfo> resultList = (List<PhotoInfo>) data.getSerializableExtra("gallery_result_list_data");
			if (resultList != null) {
				// Only the first photo is taken, which matches the single-select config.
				String photoPath = resultList.get(0).getPhotoPath();
				setImage(photoPath,currentImageView);
			}
		}
	}
	/**
	 * Sends the file as "upload1" with the user id. The local file is shown only after a success
	 * reply, so the view keeps its old image after an error or a false success. The view is then
	 * compared by reference with the three fields to pick which flag to set.
	 */
	void setImage(final String imagePath, final ImageView ivPhoto){
		File myFile = new File(imagePath);
		RequestParams params = new RequestParams();
		try {
			params.put("userId", UserObject.userJson.get("userId"));
			params.put("upload1", myFile );
		} catch (FileNotFoundException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dialog = new LoadingDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpUrlClient.post("user!uploadImg.do", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				dialog.dismiss();
				try {
					// Read as a boolean here, while initData compares getString with "true".
					boolean success=response.getBoolean("success");
					if (success==true){
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnFail(R.drawable.ic_gf_default_photo)
								.showImageForEmptyUri(R.drawable.ic_gf_default_photo)
								.showImageOnLoading(R.drawable.ic_gf_default_photo).build();
						ImageLoader.getInstance().displayImage("file://" + imagePath, ivPhoto,options);
						if (ivPhoto==zmImg){
							zmImgIsUpload=true;
						}else if (ivPhoto==fmImg){
							fmImgIsUpload=true;
						}else if (ivPhoto==scImg){
							scImgIsUpload=true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				try {
					JSONObject backJson = HttpUrlClient.makeErrorJson(statusCode);
					Toast.makeText(UserActiveActivity.this, backJson.getString("msg"), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Global.errorLog(e);
				}
			}
		});
	}
	private void back(View v) {
		Intent intent = new Intent();
		// 设置结果返回值
		setResult(RESULT_OK, intent);
		// 关闭该Activity
		finish();
		// 切换效果：从左往右滑动
		overridePendingTransition(0, R.anim.scroll_right_out);
	}
	/**
	 * The name must be non-empty and at most 20 characters after trimming, so "  Li  " trims to 2
	 * and passes. The ID number must be exactly 18 characters after trimming, with no check on
	 * which characters they are. Then the front, back and hand-held photo flags are checked in
	 * that order, and the first failure shows its toast.
	 */
	private void initData(){
		try {
			String useNameStr = useName.getText().toString();
			String cardStr = userCard.getText().toString();
			if(useNameStr.trim().isEmpty()){
				Toast.makeText(UserActiveActivity.this, "请输入姓名！", Toast.LENGTH_LONG).show();
			}else if(useNameStr.trim().length()>20){
				Toast.makeText(UserActiveActivity.this, "姓名的长度过长！！", Toast.LENGTH_LONG).show();
			}else if(cardStr.trim().isEmpty()){
				Toast.makeText(UserActiveActivity.this, "请输入身份证号！", Toast.LENGTH_LONG).show();
			}else if(cardStr.trim().length()!=18){
				Toast.makeText(UserActiveActivity.this, "身份证号的长度不符合要求！", Toast.LENGTH_LONG).show();
			}else if(!zmImgIsUpload){
				Toast.makeText(UserActiveActivity.this, "身份证正面尚未上传！", Toast.LENGTH_LONG).show();
			}else if(!fmImgIsUpload){
				Toast.makeText(UserActiveActivity.this, "身份证反面尚未上传！", Toast.LENGTH_LONG).show();
			}else if(!scImgIsUpload){
				Toast.makeText(UserActiveActivity.this, "手持身份证尚未上传！", Toast.LENGTH_LONG).show();
			}else{
				dialog = new LoadingDialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				RequestParams params = new RequestParams();
				params.put("userId", UserObject.userJson.getInt("userId"));
				params.put("userName", useNameStr.trim());
				params.put("userCardId", cardStr.trim());
				// userAlias is read from the same global user JSON as userId.
				params.put("userAlias", UserObject.userJson.getString("userAlias"));
				HttpUrlClient.post("user!activiteUser.do", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						dialog.dismiss();
						try {
							// On success the screen closes with RESULT_OK; on a failure reply it
							// stays open and shows the server's message.
							if(response.getString("success").equals("true")){
								Toast.makeText(UserActiveActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								// 设置结果返回值
								setResult(RESULT_OK, intent);
								// 关闭该Activity
								finish();
							}else{
								Toast.makeText(UserActiveActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						dialog.dismiss();
						try {
							JSONObject backJson = HttpUrlClient.makeErrorJson(statusCode);
							Toast.makeText(UserActiveActivity.this, backJson.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Global.errorLog(e);
						}
					}
				});
			}
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}
	/**
	 * Static setup of the global ImageLoader: lowered thread priority, one cached size per image
	 * in memory, MD5-named disk cache files capped at 50 × 1024 × 1024 = 52,428,800 bytes, and
	 * LIFO order so the most recently requested image loads first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

}
