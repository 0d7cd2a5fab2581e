// Stand-in for Baidu's TTS SDK (not served by any registry): an error of the engine or of its licence.
package com.baidu.tts.client;

public class SpeechError {
	private final String detailMessage;

	public SpeechError(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	@Override
	public String toString() {
		return "SpeechError: " + detailMessage;
	}
}
