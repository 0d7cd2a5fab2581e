/*
 * Runs a voice order-listening screen. Push messages of type "4" carry an order id; the order's
 * details are fetched and queued as VoiceData in the shared LoadData.voiceList (and as Order in
 * LoadData.staticList). The head of the queue is shown on the first of two full-width cards in a
 * horizontal scroller and read aloud by the Baidu speech synthesizer, whose callbacks advance the
 * queue by sliding to the second card and then dropping the head. A button state kept in
 * LocationApplication.btnStatus (start, listening, countdown, grab) decides what the bottom button
 * shows and does, and grabbing posts the head order to the server after a confirmation dialog. All
 * view changes are funnelled through one Handler using the COMPLETED, SRCOLL, WENZI and CHANGEBTN
 * codes, and the fragment registers itself in LoadData's delegate fields in onCreate and clears
 * them in onDestroy.
 */
package com.telnotix.yidaisong.yyfragement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.telnotix.yidaisong.DiliveryActivity;
import com.telnotix.yidaisong.LoginActivity;
import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.Model.VoiceData;
import com.telnotix.yidaisong.R;
import com.telnotix.yidaisong.application.LocationApplication;
import com.telnotix.yidaisong.common.CheckNetWork;
import com.telnotix.yidaisong.common.FileReadUtil;
import com.telnotix.yidaisong.common.Global;
import com.telnotix.yidaisong.common.HttpUrlClient;
import com.telnotix.yidaisong.common.KeyUtil;
import com.telnotix.yidaisong.common.LoadData;
import com.telnotix.yidaisong.common.LoadingDialog;
import com.telnotix.yidaisong.common.ScrollListenerHorizontalScrollView;
import com.telnotix.yidaisong.delegate.TimeDelegate;
import com.telnotix.yidaisong.delegate.TimeFinishDelegate;
import com.telnotix.yidaisong.delegate.XGMessageReceiverDelegate;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The speech listener methods, receiveMessage, refreshBtnView and finishBtn are the overrides
 * through which the synthesizer and the components holding LoadData's delegate fields call back
 * into this fragment.
 */
public class VoiceFragement extends Fragment implements SpeechSynthesizerListener,XGMessageReceiverDelegate,TimeDelegate,TimeFinishDelegate {
	private static String TAG = "VoiceFragement";
	
	
	private ImageView finishImg;
	/**
	 * True from the moment myScroll starts the slide to the second card until the IDLE scroll
	 * event consumes it; the IDLE listener uses it to tell a finished order slide from any other
	 * idle event.
	 */
	private boolean isScrolling = false;
	/**
	 * Holds the "ischecked" preference read in onCreate, defaulting to "true"; changebtn only
	 * registers the push tag when this is null or empty.
	 */
	private String isTs = "";
	//推送标签
	private String tag = "yidaisong";
	//合成引擎
	private SpeechSynthesizer mSpeechSynthesizer;
	// 声学模型文件名
	private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";

	// 文本模型文件名
	private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";

	//初始化所需资源路径
	private static String mSampleDirPath = LocationApplication.mSampleDirPath;
	/**
	 * Message codes for the handler field. COMPLETED redraws the cards from the queue, SRCOLL
	 * slides to the second card, WENZI shows the next tip and CHANGEBTN restyles the button; they
	 * only need to differ from each other.
	 */
	private static final int COMPLETED = 0;
	private static final int SRCOLL = 1;
	private static final int WENZI = 2;
	private static final int CHANGEBTN = 3;
	private Context context;
	private ScrollListenerHorizontalScrollView hScrollView;
	private LinearLayout llscrollview;
	private LinearLayout closeBtn;
	private LinearLayout closeBtn2;
	/**
	 * Each card has its own progress bar, fed from VoiceData.getProcess by showView, so the speech
	 * progress stays with the order it belongs to.
	 */
	private ProgressBar mProgress;
	private ProgressBar mProgress2;
	private TextView senderAddrTxt;
	private TextView senderAddrTxt2;
	private TextView recverAddrTxt;
	private TextView recverAddrTxt2;
	private TextView orderPayTxt;
	private TextView orderPayTxt2;
	private TextView bzTxt;
	private TextView bzTxt2;
	private TextView distanceTxt;
	private TextView distanceTxt2;
	private LinearLayout startList;
	private TextView startTxt;
	private TextView endTxt;
	/**
	 * Passed to anmiScrollXTo for the slide and reset with setFinalX(0) once the slide has been
	 * consumed, so the next slide starts from zero again.
	 */
	private Scroller mScroller;
	private ImageView yytImg;
	private ImageView yytImg2;

	//年月日等
	private TextView yearTxt;
	private TextView weekTxt;
	public TextView lzTxt;

	/**
	 * Both cards come from the same item layout; first_view always shows queue entry 0 and
	 * sencod_view shows entry 1 when there is one.
	 */
	private View first_view;
	private View sencod_view;
	/**
	 * Static and set in onCreate from the display metrics; it is both the width of each card and
	 * the slide distance, so one slide moves exactly one card.
	 */
	public static int widthScreen;
	/**
	 * Tip texts filled by FileReadUtil in onCreate; setTextByLz indexes it with j, so it needs at
	 * least one entry before the first WENZI message.
	 */
	private List<String> wenziList = new ArrayList<String>();
	private int j = 0;

	//加载动画
	LoadingDialog dialog;

	/**
	 * The "config" preferences, read for isTs and written by changebtn when listening starts.
	 */
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters below: context must be set before initialTts, because setContext receives
		// it, and widthScreen must be set before onCreateView lays out the cards.
		super.onCreate(savedInstanceState);
		//获取全局变量
		locationApplication = (LocationApplication)getActivity().getApplication();
		context = getActivity();
		// Registering here replaces any earlier fragment's registration; onDestroy only clears the
		// fields while they still point at this instance.
		LoadData.xgDelegate = this;
		LoadData.timeDelegate = this;
		LoadData.timeFinishDelegate = this;
		//读取温馨提示
		FileReadUtil.readFileLanguage(context,wenziList);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthScreen = dm.widthPixels;
		mScroller = new Scroller(context);
		//初始化sp
		sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		isTs = sp.getString("ischecked", "true");
		//初始化合成引擎
		initialTts();
		Log.i("CountTime", "onSuccess eeeeeeeeeeeeeee");
	}

	// 页面销毁后不再接收推送与倒计时回调
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check keeps a newer instance's registration from being wiped when an older instance
		// is destroyed later.
		if (LoadData.xgDelegate == this) {
			LoadData.xgDelegate = null;
			LoadData.timeDelegate = null;
			LoadData.timeFinishDelegate = null;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.voice,container,false);
		initView(view);
		// The flag is consumed once, so the auto-play below happens only on the first view
		// creation after a push opened the screen.
		if(LoadData.isOpenByReceive){
			Log.i(TAG,"onSuccess eeeeeeeeeeeeeee");
			LoadData.isOpenByReceive = false;
			if(!LoadData.isSpeaking){
				// The message is only handled after onCreateView returns, so showView runs once
				// the inflated views are attached to the fields.
				handler.sendEmptyMessage(COMPLETED);
				Log.i(TAG,"onSuccess eeeeeeeeeeeeeee");
				if(LoadData.voiceList.size() != 0){
					VoiceData vData = LoadData.voiceList.get(0);
					String temp = "";
					// Builds the spoken text: an empty bespeak time means "实时" (real-time),
					// otherwise "预约" (booked), then sender address, receiver address, fee and
					// distance. For example, bespeak "", sender "A", receiver "B", pay 12.0 and
					// juli "3.25" give "实时发货地址A收货地址B代送费用12.0元距您约3.25公里". The same text is built in
					// four places (here, the scroll listener, receiveMessage and commCloseBtn), so
					// a wording change must be made in all of them.
					if("".equals(vData.getOrder().getBespeakTimes())){
						temp = "实时";
					}else{
						temp = "预约";
					}
					// getOrderSenderAddress is preferred; getOrderSenderAddr is used when it is
					// null or empty.
					if(vData.getOrder().getOrderSenderAddress() != null && !"".equals(vData.getOrder().getOrderSenderAddress())){
						temp += "发货地址"+vData.getOrder().getOrderSenderAddress()+"收货地址"+vData.getOrder().getOrderRecverAddr()+
								"代送费用"+vData.getOrder().getOrderPay()+"元距您约"+vData.getJuli() + "公里";
					}else{
						temp += "发货地址"+vData.getOrder().getOrderSenderAddr()+"收货地址"+vData.getOrder().getOrderRecverAddr()+
								"代送费用"+vData.getOrder().getOrderPay()+"元距您约"+vData.getJuli() + "公里";
					}

					Log.i("beginSpeak", "开始读文字: " + temp);
					// The flag is raised before speak so a push arriving in the meantime queues
					// its order instead of starting a second announcement; onSpeechStart raises it
					// again.
					LoadData.isSpeaking = true;
					mSpeechSynthesizer.speak(temp);
				}
			}
		}
		return view;
	}

	//初始化控件
	public void initView(View view){
		yearTxt = (TextView)view.findViewById(R.id.voice_years);
		weekTxt = (TextView)view.findViewById(R.id.voice_week);
		lzTxt = (TextView)view.findViewById(R.id.voice_txt);
		currentTime(yearTxt,weekTxt);
		// Shows the first tip straight away; later tips rotate after each finished announcement.
		handler.sendEmptyMessage(WENZI);
		hScrollView = (ScrollListenerHorizontalScrollView) view.findViewById(R.id.id_scrollview);
		llscrollview =  (LinearLayout)view.findViewById(R.id.id_gallery);
		startTxt = (TextView)view.findViewById(R.id.voice_txt_first);
		endTxt = (TextView)view.findViewById(R.id.voice_txt_sencond);

		startList = (LinearLayout)view.findViewById(R.id.voice_list);
		finishImg = (ImageView)view.findViewById(R.id.voice_list_finish);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null root, so the size comes only from the layoutParams passed to
		// addView below.
		first_view = inflater.inflate(R.layout.list_view_item,null);
		senderAddrTxt = (TextView) first_view.findViewById(R.id.common_top_middle_qd_center);
		recverAddrTxt = (TextView) first_view.findViewById(R.id.common_top_middle_zd_center);
		orderPayTxt = (TextView) first_view.findViewById(R.id.common_top_middle_fy_center);
		bzTxt = (TextView)first_view.findViewById(R.id.voice_index_bottom_context);
		distanceTxt = (TextView) first_view.findViewById(R.id.common_top_center);
		yytImg = (ImageView)first_view.findViewById(R.id.voice_index_top_left);
		closeBtn = (LinearLayout) first_view.findViewById(R.id.voice_index_top_btn);
		mProgress = (ProgressBar) first_view.findViewById(R.id.progress);

		sencod_view = inflater.inflate(R.layout.list_view_item,null);
		senderAddrTxt2 = (TextView) sencod_view.findViewById(R.id.common_top_middle_qd_center);
		recverAddrTxt2 = (TextView) sencod_view.findViewById(R.id.common_top_middle_zd_center);
		orderPayTxt2 = (TextView) sencod_view.findViewById(R.id.common_top_middle_fy_center);
		bzTxt2 = (TextView)sencod_view.findViewById(R.id.voice_index_bottom_context);
		distanceTxt2 = (TextView) sencod_view.findViewById(R.id.common_top_center);
		yytImg2 = (ImageView)sencod_view.findViewById(R.id.voice_index_top_left);
		closeBtn2 = (LinearLayout) sencod_view.findViewById(R.id.voice_index_top_btn);
		mProgress2 = (ProgressBar) sencod_view.findViewById(R.id.progress);

		Log.i("time","initView "+first_view+":"+sencod_view);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				widthScreen, ViewGroup.LayoutParams.MATCH_PARENT);
		llscrollview.addView(first_view,layoutParams);
		llscrollview.addView(sencod_view,layoutParams);
		hScrollView.setHandler(new Handler(){});
		//view事件监听
		hScrollView.setOnScrollStateChangedListener(new ScrollListenerHorizontalScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollListenerHorizontalScrollView.ScrollType scrollType) {
				// Only IDLE events matter. After an order slide, the head entry (already spoken
				// and now off screen) is dropped, the cards are redrawn and the scroller is
				// snapped back to 0 while hidden, so the next head appears on the first card
				// without a visible jump, and that head is spoken.
				if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.IDLE) {
					Log.i("onScrollChanged", "onScrollChanged ");
					if(isScrolling){
						//刷新订单列表
						LoadData.voiceList.remove(0);
						// Handled after the INVISIBLE call below, so showView then makes the cards
						// visible again, or GONE if the queue is now empty.
						handler.sendEmptyMessage(COMPLETED);
						isScrolling = false;
						hScrollView.setVisibility(View.INVISIBLE);
						mScroller.setFinalX(0);
						hScrollView.scrollTo(0, 0);
						if(LoadData.voiceList.size() != 0){
							Log.i("onScrollChanged", "rrrrrrrrrrrr ");
							VoiceData vData = LoadData.voiceList.get(0);
							String temp = "";
							if("".equals(vData.getOrder().getBespeakTimes())){
								temp = "实时";
							}else{
								temp = "预约";
							}
							if(vData.getOrder().getOrderSenderAddress() != null && !"".equals(vData.getOrder().getOrderSenderAddress())){
								temp += "发货地址"+vData.getOrder().getOrderSenderAddress()+"收货地址"+vData.getOrder().getOrderRecverAddr()+
										"代送费用"+vData.getOrder().getOrderPay()+"元距您约"+vData.getJuli() + "公里";
							}else{
								temp += "发货地址"+vData.getOrder().getOrderSenderAddr()+"收货地址"+vData.getOrder().getOrderRecverAddr()+
										"代送费用"+vData.getOrder().getOrderPay()+"元距您约"+vData.getJuli() + "公里";
							}
							LoadData.isSpeaking = true;
							mSpeechSynthesizer.speak(temp);
						}
					}else{
						hScrollView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		//触摸屏蔽
		hScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// The button state lives in LocationApplication, so it survives recreation of this
		// fragment and is re-applied to the new views here.
		handler.sendEmptyMessage(CHANGEBTN);
		//抢单与接单监听
		startList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// A missing user object sends the user to login; a userActive value other than
					// 2 only shows a toast.
					if(UserObject.userJson == null){
						startActivity(new Intent(getActivity(), LoginActivity.class));
						return;
					}
					if(UserObject.userJson.getInt("userActive") == 2){
						Log.i(TAG, "onClick "+ LocationApplication.btnStatus);
						// STARTLIST switches to LISTENING and QANGlIST grabs the order; taps in
						// the LISTENING or DAOJISHI states do nothing here.
						if(LocationApplication.btnStatus == LocationApplication.BtnStatus.STARTLIST){
							LocationApplication.btnStatus = LocationApplication.BtnStatus.LISTENING;
							handler.sendEmptyMessage(CHANGEBTN);
							LocationApplication.isLISTENING = true;
							Log.i(TAG, "LocationApplication.isLISTENING = true 361 ");
						}else if(LocationApplication.btnStatus == LocationApplication.BtnStatus.QANGlIST){
							if(UserObject.userJson == null){
								Intent intent=new Intent();
								intent.setClass(getActivity(), LoginActivity.class);
								startActivity(intent);
							}else {
								// Grabs the order at the head of the queue, the one currently on
								// the first card.
								qd(LoadData.voiceList.get(0).getOrder());
							}
						}
					}else{
						Toast.makeText(getActivity(),"抱歉，您还未激活成功，不能听单哦 ", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Global.errorLog(e);
				}

			}
		});
		// /听单结束
		finishImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops listening entirely: speech is cut off, cards hidden, the queue emptied and
				// the button returned to the start state.
				mSpeechSynthesizer.stop();
				hScrollView.setVisibility(View.GONE);

				LoadData.isSpeaking = false;
				//清除列表全部的值
				LoadData.voiceList.removeAll(LoadData.voiceList);
				// Resets the shared count that onSpeechStart sets to 10.
				LocationApplication.count = -1;
				LocationApplication.btnStatus = LocationApplication.BtnStatus.STARTLIST;
				handler.sendEmptyMessage(CHANGEBTN);
				// Restores clicks that refreshBtnView may have disabled during a countdown.
				startList.setClickable(true);
				LocationApplication.isLISTENING = false;
				Log.i("'time","LocationApplication.isLISTENING "+LocationApplication.isLISTENING);
			}
		});
		// Both cards' close buttons discard the head order the same way.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			  //抛弃
				commCloseBtn();
			}
		});
		closeBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//抛弃
				commCloseBtn();
			}
		});

	}

	private void myScroll(){
		// The guard stops a second slide from starting while one is already running; the IDLE
		// listener clears isScrolling when the slide ends.
		if (!isScrolling) {
			Log.i("time","initView "+widthScreen);
			hScrollView.anmiScrollXTo(mScroller, widthScreen);
			hScrollView.invalidate();
			isScrolling = true;
		}
	}
	//显示当前时间
	public void currentTime(TextView yeartxtView,TextView weektxtView){
		Calendar cal= Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int WeekOfYear = cal.get(Calendar.DAY_OF_WEEK);
		String temp = "";
		yeartxtView.setText(year+"年"+month+"月"+day+"日");
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; for example, a Wednesday gives 4
		// and so "星期三".
		if(WeekOfYear == 1){
			temp = "星期日";
		}else if(WeekOfYear == 2){
			temp = "星期一";
		}else if(WeekOfYear == 3){
			temp = "星期二";
		}else if(WeekOfYear == 4){
			temp = "星期三";
		}else if(WeekOfYear == 5){
			temp = "星期四";
		}else if(WeekOfYear == 6){
			temp = "星期五";
		}else if(WeekOfYear == 7){
			temp = "星期六";
		}
		weektxtView.setText(temp);
	}

	/**
	 * Shows tip j, then advances j and wraps to 0 after the last one; with three tips j runs 0, 1,
	 * 2, 0, and so on.
	 */
	private void setTextByLz(){
		lzTxt.setText(wenziList.get(j));
		Log.i(TAG,"setTextByLz "+j);
		if(j == wenziList.size() - 1){
			j = 0;
		}else{
			j++;
		}
	}
	//计算距离
	public String jsdistance(String orderSenderXy){
		String juli = "0";
		String lat = LocationApplication.latitude;
		String lng = LocationApplication.longitude;
		if(!TextUtils.isEmpty(orderSenderXy)&& !TextUtils.isEmpty(lat)){
			Log.i("time ","jsdistance "+lat+":"+lng);
			// orderSenderXy is "lng,lat": index 1 becomes the latitude and index 0 the longitude.
			// The string must contain a comma, and the parse errors that both this split and
			// parseDouble can raise are left to the caller.
			String[] senderXy = orderSenderXy.split(",");
			Log.i("time ","jsdistance2 "+senderXy[1]+":"+senderXy[0]);
			LatLng orderFrom = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			LatLng orderEnd = new LatLng(Double.parseDouble(senderXy[1]), Double.parseDouble(senderXy[0]));
			// The pattern always prints two decimals and at least one integer digit, so 3250
			// metres gives "3.25" and 850 metres gives "0.85".
			DecimalFormat df = new DecimalFormat("######0.00");
			double local = DistanceUtil.getDistance(orderFrom, orderEnd);
			if (local != -1) {
				juli = df.format(local / 1000);
			}
		}
		return juli;
	}
	/*
	 * 初始化语音引擎
	 */
	private void initialTts() {
		Log.i(TAG, "语音播报");
		if (mSpeechSynthesizer == null) {
			mSpeechSynthesizer = SpeechSynthesizer.getInstance();
			LoadData.mSpeechSynthesizer = mSpeechSynthesizer;
			mSpeechSynthesizer.setContext(context);
			mSpeechSynthesizer.setSpeechSynthesizerListener(this);
			// 文本模型文件路径 (离线引擎使用)
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + "/"
					+ TEXT_MODEL_NAME);
			// 声学模型文件路径 (离线引擎使用)
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/"
					+ SPEECH_FEMALE_MODEL_NAME);
			mSpeechSynthesizer.setAppId(KeyUtil.bdyy_appID);
			mSpeechSynthesizer.setApiKey(KeyUtil.bdyy_apiKey, KeyUtil.bdyy_secretKey);
			// 授权检测
			AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
			if (authInfo.isSuccess()) {
				Log.i(TAG, "授权成功 ");
				mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,
						SpeechSynthesizer.SPEAKER_FEMALE);
				mSpeechSynthesizer.initTts(TtsMode.MIX);
				// 设置音量
				mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "5");
				// 设置合成的语速
				mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
				// 设置合成的语调
				mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
			} else {
				String errorMsg = authInfo.getTtsError().getDetailMessage();
				Log.i(TAG, "initialTts errorMsg" + errorMsg);
			}
		}

	}
	/**
	 * onError 合成语音发生错误的回调
	 * */
	@Override
	public void onError(String utteranceId, SpeechError error) {
		// Only logs; the queue and the speaking flag are left as they are.
		Log.i(TAG,"onError "+error.toString());
	}
	/**
	 * onSpeechFinish 播放结束的回调
	 * */
	@Override
	public void onSpeechFinish(String utteranceId) {
		// Clears the speaking flag, rotates the tip, then advances the queue. An empty queue is
		// just redrawn, a single entry is dropped and redrawn, and two or more trigger the slide,
		// after which the IDLE listener drops the head and speaks the next one. For example, queue
		// [A, B] after A finishes goes SRCOLL, slide, remove A, speak B.
		Log.i(TAG,"onSpeechFinish "+utteranceId);
		LoadData.isSpeaking = false;
		handler.sendEmptyMessage(WENZI);
		if(LoadData.voiceList.size() == 0){
			handler.sendEmptyMessage(COMPLETED);
		}else if(LoadData.voiceList.size() == 1){
			LoadData.voiceList.remove(0);
			handler.sendEmptyMessage(COMPLETED);
		}else{
			handler.sendEmptyMessage(SRCOLL);
		}
	}
	/**
	 * onSpeechProgressChanged 播放进度的回调
	 * */
	@Override
	public void onSpeechProgressChanged(String utteranceId, int progress) {
		// Progress is stored on the head entry only while an announcement is running, and the
		// redraw is posted through the handler rather than touching views from the callback.
		if(LoadData.voiceList.size() != 0 && LoadData.isSpeaking){
			LoadData.voiceList.get(0).setProcess(progress);
			handler.sendEmptyMessage(COMPLETED);
		}

	}

	@Override
	public void onSpeechStart(String utteranceId) {
		Log.i(TAG,"onSpeechStart utteranceId:"+utteranceId);
		LoadData.isSpeaking = true;
		// Sets the shared count to 10 and posts locationApplication.runnable on this fragment's
		// handler one second later.
		LocationApplication.count = 10;
		handler.postDelayed(locationApplication.runnable,1000);
	}
	/**
	 * onSynthesizeDataArrived 音频数据到达的回调
	 */
	@Override
	public void onSynthesizeDataArrived(String utteranceId, byte[] data,
										int progress) {

	}
	/**
	 * onSynthesizeFinish 合成结束的回调
	 * */
	@Override
	public void onSynthesizeFinish(String utteranceId) {
		Log.i(TAG,"onSynthesizeFinish ");
	}
	/**
	 * onSynthesizeStart 合成开始的回调
	 * */
	@Override
	public void onSynthesizeStart(String utteranceId) {
		Log.i(TAG,"onSynthesizeStart ");
	}
	/**
	 * Created with no looper argument, so messages run on the thread that created the fragment;
	 * every view change requested from callbacks goes through these four codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED) {
				showView();
			}else if(msg.what == SRCOLL){
				myScroll();
			}else if(msg.what == WENZI){
				setTextByLz();
			}else if(msg.what == CHANGEBTN){
				changebtn();
			}
		}
	};
	@Override
	public void receiveMessage(Bundle bundle) {
		//自动推送直接监听
		if(LocationApplication.btnStatus != LocationApplication.BtnStatus.STARTLIST) {
			try {
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject extraJson = new JSONObject(extras);
				String type = extraJson.getString("type");
				if(type != null && !"".equals(type)){
					// Only type "4" with a non-empty orderId is handled; the order is then fetched
					// from "order!view.do" by its id.
					if("4".equals(type)){
						final String orderId = extraJson.getString("orderId");
						if(orderId != null && !"".equals(orderId)){
							Log.i(TAG,"onClick orderId:"+orderId);
							RequestParams params = new RequestParams();
							params.put("oId", orderId);
							Log.i(TAG, "receiveMessage " + orderId);
							HttpUrlClient.post("order!view.do", params, new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
									try {
										if(response.getString("success").equals("true")){
											JSONObject data = response.getJSONObject("obj");
											Log.i(TAG, "receiveMessage " + data);
											Order order = new Order();
											order.setOrderId(Integer.parseInt(orderId));
											// A null orderSenderAddress falls back to
											// orderSenderAddr, and the nullable fields get
											// defaults: pay 0.0, goodMs "" and bespeakTime "",
											// which later counts as real-time.
											order.setOrderSenderAddress(data.isNull("orderSenderAddress") ? data.getString("orderSenderAddr"):data.getString("orderSenderAddress"));
											order.setOrderGoodDis(data.getDouble("orderGoodDis"));
											order.setOrderReckonPay(data.getDouble("orderReckonPay"));
											order.setPayType(data.getInt("payType"));
											order.setOrderRecverXy(data.getString("orderRecverXy"));
											order.setOrderRecverAddr(data.getString("orderRecverAddr"));
											order.setOrderPay(data.isNull("orderPay")?0.0:data.getDouble("orderPay"));
											order.setGoodMs(data.isNull("goodMs")?"":data.getString("goodMs"));
											order.setOrderSenderXy(data.getString("orderSenderXy"));
											order.setBespeakTimes(data.isNull("bespeakTime")?"":data.getString("bespeakTime"));
											// A missing or empty userIdSend becomes 0; it is sent
											// back to the server when the order is grabbed.
											if(extraJson.getString("userIdSend") != null && !"".equals(extraJson.getString("userIdSend"))){
												order.setUserIdSend(Integer.parseInt(extraJson.getString("userIdSend")));
											}else{
												order.setUserIdSend(0);
											}

											VoiceData voiceData = new VoiceData();
											voiceData.setOrder(order);
											voiceData.setJuli(jsdistance(data.getString("orderSenderXy")));
											voiceData.setBundle(bundle);
											voiceData.setProcess(0);

											// A repeated push for an order id already in a list
											// does not add it twice.
											if(!Global.isExitOrderIdByV(Integer.parseInt(orderId), LoadData.voiceList)){
												LoadData.voiceList.add(voiceData);//添加到语音实体类
											}
											if(!Global.isExitOrderIdByO(Integer.parseInt(orderId), LoadData.staticList)){
												LoadData.staticList.add(order);
												Log.i("time", "添加订单数据 ");
												Log.i("time", "LoadData.refreshVoice： " + LoadData.refreshVoice);
												if (LoadData.refreshVoice != null) {
													LoadData.refreshVoice.refreshListView();//刷新列表
												}
											}
											Log.i(TAG, "onSuccess LoadData.isSpeaking" + LoadData.isSpeaking);
											// When nothing is speaking, the head of the queue is
											// shown and spoken, and this can be an older entry
											// rather than the order just fetched.
											if (!LoadData.isSpeaking) {
												handler.sendEmptyMessage(VoiceFragement.COMPLETED);
												Log.i(TAG, "onSuccess eeeeeeeeeeeeeee");
												VoiceData vData = LoadData.voiceList.get(0);
												String temp = "";
												if("".equals(vData.getOrder().getBespeakTimes())){
													temp = "实时";
												}else{
													temp = "预约";
												}
												if(vData.getOrder().getOrderSenderAddress() != null && !"".equals(vData.getOrder().getOrderSenderAddress())){
													temp += "发货地址"+vData.getOrder().getOrderSenderAddress()+"收货地址"+vData.getOrder().getOrderRecverAddr()+
															"代送费用"+vData.getOrder().getOrderPay()+"元距您约"+vData.getJuli() + "公里";
												}else{
													temp += "发货地址"+vData.getOrder().getOrderSenderAddr()+"收货地址"+vData.getOrder().getOrderRecverAddr()+
															"代送费用"+vData.getOrder().getOrderPay()+"元距您约"+vData.getJuli() + "公里";
												}

												Log.i("beginSpeak", "开始读文字: " + temp);
												LoadData.isSpeaking = true;
												mSpeechSynthesizer.speak(temp);
											}
										}else{
											// A reply whose "success" is not "true" only shows the
											// server's message.
											Toast.makeText(getActivity(),response.getString("msg"), Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										Global.errorLog(e);
									}

								}
								@Override
								public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
									try{
										// On an HTTP failure the toast text is built from the
										// status code alone.
										JSONObject json = HttpUrlClient.makeErrorJson(statusCode);
										Toast.makeText(getActivity(),json.getString("msg"), Toast.LENGTH_LONG).show();
									}catch (Exception e) {
										Global.errorLog(e);
									}
								}
							});
						}
					}
				}
			} catch (Exception e) {
				// Malformed extras, such as missing keys or bad JSON, are printed and the push is
				// dropped.
				e.printStackTrace();
			}

		}
	}
	/**
	 * Set in onCreate; onSpeechStart posts its runnable.
	 */
	private LocationApplication locationApplication;
	/**
	 * Redraws the cards from the queue. An empty queue hides them and forces the button to
	 * LISTENING, whatever the state was before; one entry fills the first card, and two or more
	 * also fill the second from entry 1.
	 */
	public void showView(){
		Log.i(TAG,"ShowView: "+LoadData.voiceList.size());
		if(LoadData.voiceList.size() == 0){
			hScrollView.setVisibility(View.GONE);
			LocationApplication.btnStatus = LocationApplication.BtnStatus.LISTENING;
			handler.sendEmptyMessage(CHANGEBTN);
		}else if(LoadData.voiceList.size() == 1){
			VoiceData v = LoadData.voiceList.get(0);
			mProgress.setProgress(v.getProcess());
			distanceTxt.setText("距您" + v.getJuli() + "公里");
			// Unlike the spoken text, the literal string "null" also counts as a missing sender
			// address here.
			if(v.getOrder().getOrderSenderAddress() != null && !"".equals(v.getOrder().getOrderSenderAddress())&&!"null".equals(v.getOrder().getOrderSenderAddress())){
				senderAddrTxt.setText(v.getOrder().getOrderSenderAddress());
			}else{
				senderAddrTxt.setText(v.getOrder().getOrderSenderAddr());
			}
			recverAddrTxt.setText(v.getOrder().getOrderRecverAddr());
			orderPayTxt.setText("" + v.getOrder().getOrderPay());
			bzTxt.setText(v.getOrder().getGoodMs());
			if("".equals(v.getOrder().getBespeakTimes())){
				yytImg.setImageResource(R.drawable.shishi);
			}else{
				yytImg.setImageResource(R.drawable.yuyue_img);
			}
			hScrollView.setVisibility(View.VISIBLE);
		}else{
			VoiceData vv = LoadData.voiceList.get(0);
			mProgress.setProgress(vv.getProcess());
			distanceTxt.setText("距您" + vv.getJuli() + "公里");
			if(vv.getOrder().getOrderSenderAddress() != null && !"".equals(vv.getOrder().getOrderSenderAddress())&&!"null".equals(vv.getOrder().getOrderSenderAddress())){
				senderAddrTxt.setText(vv.getOrder().getOrderSenderAddress());
			}else{
				senderAddrTxt.setText(vv.getOrder().getOrderSenderAddr());
			}
			recverAddrTxt.setText(vv.getOrder().getOrderRecverAddr());
			orderPayTxt.setText("" + vv.getOrder().getOrderPay());
			bzTxt.setText(vv.getOrder().getGoodMs());
			if("".equals(vv.getOrder().getBespeakTimes())){
				yytImg.setImageResource(R.drawable.shishi);
			}else{
				yytImg.setImageResource(R.drawable.yuyue_img);
			}
			VoiceData v = LoadData.voiceList.get(1);
			mProgress2.setProgress(v.getProcess());
			distanceTxt2.setText("距您" + v.getJuli() + "公里");
			if(v.getOrder().getOrderSenderAddress() != null && !"".equals(v.getOrder().getOrderSenderAddress())&&!"null".equals(v.getOrder().getOrderSenderAddress())){
				senderAddrTxt2.setText(v.getOrder().getOrderSenderAddress());
			}else{
				senderAddrTxt2.setText(v.getOrder().getOrderSenderAddr());
			}
			recverAddrTxt2.setText(v.getOrder().getOrderRecverAddr());
			orderPayTxt2.setText("" + v.getOrder().getOrderPay());
			bzTxt2.setText(v.getOrder().getGoodMs());
			if("".equals(v.getOrder().getBespeakTimes())){
				yytImg2.setImageResource(R.drawable.shishi);
			}else{
				yytImg2.setImageResource(R.drawable.yuyue_img);
			}
			hScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies the shared btnStatus to the button views: STARTLIST shows "开始"/"接单" and hides the
	 * finish image, while the other three states show the finish image.
	 */
	public void changebtn() {
		Log.i(TAG, "changebtn btnStatus：" + LocationApplication.btnStatus);
		if (LocationApplication.btnStatus == LocationApplication.BtnStatus.STARTLIST) {
			endTxt.setVisibility(View.VISIBLE);
			startTxt.setText("开始");
			endTxt.setText("接单");
			finishImg.setVisibility(View.GONE);

			Log.i(TAG, "LocationApplication.isLISTENING = true 869 ");
		} else if (LocationApplication.btnStatus == LocationApplication.BtnStatus.LISTENING) {
			endTxt.setVisibility(View.GONE);
			startTxt.setText("听单中");
			finishImg.setVisibility(View.VISIBLE);
			// With the default "true" this is skipped, so the push tag is only registered when the
			// stored preference is empty.
			if(isTs == null || "".equals(isTs)) {
				setTag();
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("ischecked","true");
			editor.commit();

		} else if (LocationApplication.btnStatus == LocationApplication.BtnStatus.DAOJISHI) {
			// DAOJISHI shows the countdown text through refreshBtnView, which also disables taps.
			refreshBtnView();
			endTxt.setVisibility(View.GONE);
			finishImg.setVisibility(View.VISIBLE);
		} else if (LocationApplication.btnStatus == LocationApplication.BtnStatus.QANGlIST) {
			// QANGlIST re-enables taps through finishBtn so the grab can be confirmed.
			finishBtn();
			startTxt.setText("抢单");
			endTxt.setVisibility(View.GONE);
			finishImg.setVisibility(View.VISIBLE);
		}
	}


	//抢单
	public void qd(final Order _order){
		Dialog installDialog=new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("您确定要抢单吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								try {
									dialog = new LoadingDialog(context);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
									// userJson is non-null here because the click handler checks
									// it before calling qd.
									int userId = UserObject.userJson.getInt("userId");
									RequestParams params = new RequestParams();
									params.put("userId", userId);
									params.put("orderId", _order.getOrderId());
									params.put("userIdSend", _order.getUserIdSend());
									Log.i(TAG, "onClick getOrderId():" + _order.getOrderId());
									HttpUrlClient.post("orderRecord!insertV2.do", params, new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
											// The loading dialog is dismissed first in both
											// callbacks, so it does not stay up whatever the reply
											// is.
											dialog.dismiss();
											try {
												if (response.getString("success").equals("true")) {
													Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
													// Success and refusal both discard the head order
													// through commCloseBtn; only success opens
													// DiliveryActivity.
													commCloseBtn();
													Intent it = new Intent(getActivity(), DiliveryActivity.class);
													startActivity(it);
												} else {
													//失败
													commCloseBtn();
													Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
												}
											} catch (Exception e) {
												Global.errorLog(e);
											}

										}

										@Override
										public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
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
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
		installDialog.show();
	}
	/**
	 * Codes for mHandler, which is separate from the view handler.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	/**
	 * Registers the single push tag "yidaisong" through mHandler, so the JPush call and its
	 * retries share one path.
	 */
	private void setTag(){
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add(tag);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	/**
	 * Same path as setTag, but with an empty tag set.
	 */
	private void deleteTag(){
		Set<String> tagSet = new LinkedHashSet<String>();
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	/**
	 * Code 0 only logs. Code 6002, which the log text calls a timeout, reposts the same tags after
	 * 1000 * 30 ms (30 seconds) when a network is available, otherwise shows a toast. Any other
	 * code is logged as an error.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					String logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					if (CheckNetWork.isNetworkAvailable(getActivity())) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 30);
					} else {
						Toast.makeText(getActivity(), "无网络连接，请检查设置", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					logs = "Failed with errorCode = " + code;
					Log.e(TAG, logs);
			}

		}

	};
	/**
	 * Same handling for the alias, but the retry waits 1000 * 60 ms (60 seconds) and a missing
	 * network is only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					String logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					if (CheckNetWork.isNetworkAvailable(getActivity())) {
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
	/**
	 * Makes the JPush calls and passes null for whichever of alias or tags is not being set, so
	 * each message type changes only its own part.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					Log.d(TAG, "Set alias in handler.");
					JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					break;
				case MSG_SET_TAGS:
					Log.d(TAG, "Set tags in handler.");
					JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
					break;
				default:
					Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	@Override
	public void refreshBtnView() {
		Log.i("CountTime","refreshBtnView");
		endTxt.setVisibility(View.GONE);
		startList.setClickable(false);
		startTxt.setText(LocationApplication.btnViewStr);
	}

	@Override
	public void finishBtn() {
		Log.i("CountTime","finishBtn");
		startTxt.setText("抢单");
		startList.setClickable(true);
	}
	/**
	 * Discards the head order and resumes listening. Speech is stopped and the flag cleared before
	 * the head is removed, then the button is set to LISTENING, and if entries remain the next
	 * head is shown and spoken.
	 */
	private void commCloseBtn(){
		LocationApplication.count = -1;
		hScrollView.setVisibility(View.GONE);
		mSpeechSynthesizer.stop();

		LoadData.isSpeaking = false;

		// The size check lets this run safely on an empty queue, for example after the finish
		// image has cleared it.
		if (LoadData.voiceList.size() != 0) {
			LoadData.voiceList.remove(0);
		}

		LocationApplication.btnStatus = LocationApplication.BtnStatus.LISTENING;
		handler.sendEmptyMessage(CHANGEBTN);
		if (LocationApplication.btnStatus == LocationApplication.BtnStatus.LISTENING && LoadData.voiceList.size() != 0) {
			handler.sendEmptyMessage(VoiceFragement.COMPLETED);
			VoiceData vData = LoadData.voiceList.get(0);
			String temp = "";
			if("".equals(vData.getOrder().getBespeakTimes())){
				temp = "实时";
			}else{
				temp = "预约";
			}
			if(vData.getOrder().getOrderSenderAddress() != null && !"".equals(vData.getOrder().getOrderSenderAddress())){
				temp += "发货地址"+vData.getOrder().getOrderSenderAddress()+"收货地址"+vData.getOrder().getOrderRecverAddr()+
						"代送费用"+vData.getOrder().getOrderPay()+"元距您约"+vData.getJuli() + "公里";
			}else{
				temp += "发货地址"+vData.getOrder().getOrderSenderAddr()+"收货地址"+vData.getOrder().getOrderRecverAddr()+
						"代送费用"+vData.getOrder().getOrderPay()+"元距您约"+vData.getJuli() + "公里";
			}

			Log.i("beginSpeak", "开始读文字: " + temp);
			LoadData.isSpeaking = true;
			mSpeechSynthesizer.speak(temp);
		}
	}
}
