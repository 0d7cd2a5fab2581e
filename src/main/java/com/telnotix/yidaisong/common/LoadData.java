/*
 * Static state shared by the order-listening screens, the push receiver and LocationApplication:
 * pending voice orders, all pushed orders, speech flags, the speech synthesizer and page
 * callbacks. A delegate that is set keeps its page reachable until it is replaced.
 */
package com.telnotix.yidaisong.common;

import com.baidu.tts.client.SpeechSynthesizer;
import com.telnotix.yidaisong.Model.Order;
import com.telnotix.yidaisong.Model.VoiceData;
import com.telnotix.yidaisong.delegate.RefreshVoice;
import com.telnotix.yidaisong.delegate.TimeDelegate;
import com.telnotix.yidaisong.delegate.TimeFinishDelegate;
import com.telnotix.yidaisong.delegate.XGMessageReceiverDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 听单的全局数据：推送来的订单、语音播报状态和各页面的回调
 */
public class LoadData {
	// 待播报的订单
	public static List<VoiceData> voiceList = new ArrayList<VoiceData>();
	// 推送来的全部订单
	public static List<Order> staticList = new ArrayList<Order>();
	public static boolean isSpeaking = false;
	// 由通知栏打开
	public static boolean isOpenByReceive = false;
	public static SpeechSynthesizer mSpeechSynthesizer;
	public static RefreshVoice refreshVoice;
	/**
	 * MyReceiver hands every push other than a notification open to this delegate, and drops the
	 * push while it is null.
	 */
	public static XGMessageReceiverDelegate xgDelegate;
	/**
	 * timeDelegate and timeFinishDelegate are called by LocationApplication's countdown, each
	 * second and at zero, and only when set.
	 */
	public static TimeDelegate timeDelegate;
	public static TimeFinishDelegate timeFinishDelegate;
}
