// Stand-in for Baidu's TTS SDK (not served by any registry): the answer of its licence check.
package com.baidu.tts.answer.auth;

import com.baidu.tts.client.SpeechError;

public class AuthInfo {
	private final SpeechError ttsError;

	public AuthInfo(SpeechError ttsError) {
		this.ttsError = ttsError;
	}

	public boolean isSuccess() {
		return ttsError == null;
	}

	public SpeechError getTtsError() {
		return ttsError;
	}
}
