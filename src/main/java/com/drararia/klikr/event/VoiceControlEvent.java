/*
 * Data-free event that AVFragment posts when its microphone key is tapped.
 */
package com.drararia.klikr.event;

/**
 * 类描述：声音控制
 */
public class VoiceControlEvent {

    public VoiceControlEvent() {
    }
}
