// Stand-in for Baidu's TTS SDK (not served by any registry). Its licence check, auth, always refuses:
// there is no licence here. speak() makes no sound; it runs the utterance's timeline silently on the
// main looper (start, progress each second, finish after 300 ms a character), so the app goes on as
// it would while the text is read.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.answer.auth.AuthInfo;

public class SpeechSynthesizer {
	public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
	public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
	public static final String PARAM_SPEAKER = "spd";
	public static final String PARAM_VOLUME = "vol";
	public static final String PARAM_SPEED = "spd_speed";
	public static final String PARAM_PITCH = "pit";
	public static final String SPEAKER_FEMALE = "0";
	private static final long MILLIS_A_CHARACTER = 300;

	private static SpeechSynthesizer instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SpeechSynthesizerListener listener;
	private int utterance = 0;

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null) {
			instance = new SpeechSynthesizer();
		}
		return instance;
	}

	public void setContext(Context context) {
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public int setParam(String key, String value) {
		return 0;
	}

	public int setAppId(String appId) {
		return 0;
	}

	public int setApiKey(String apiKey, String secretKey) {
		return 0;
	}

	public AuthInfo auth(TtsMode mode) {
		return new AuthInfo(new SpeechError("授权失败：没有百度语音合成的授权"));
	}

	public int initTts(TtsMode mode) {
		// Always -1, where Baidu's engine gives 0 on success.
		return -1;
	}

	public int speak(String text) {
		stop();
		final String id = String.valueOf(++utterance);
		final long duration = text.length() * MILLIS_A_CHARACTER;
		// onSynthesizeDataArrived never fires here, while Baidu's engine hands over the audio
		// through it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSynthesizeStart(id);
				listener.onSynthesizeFinish(id);
				listener.onSpeechStart(id);
			}
		});
		for (long t = 1000; t < duration; t += 1000) {
			final int progress = (int) (100 * t / duration);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onSpeechProgressChanged(id, progress);
				}
			}, t);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onSpeechFinish(id);
			}
		}, duration);
		return 0;
	}

	public int stop() {
		handler.removeCallbacksAndMessages(null);
		return 0;
	}
}
