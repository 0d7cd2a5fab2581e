// Stand-in for Baidu's TTS SDK (not served by any registry): the engine's modes.
package com.baidu.tts.client;

public enum TtsMode {
	MIX
}
