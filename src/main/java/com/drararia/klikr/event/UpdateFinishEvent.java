/*
 * Data-free event; its constructor sets nothing.
 */
package com.drararia.klikr.event;

/**
 * 类描述：更新完成事件
 */
public class UpdateFinishEvent {
    public UpdateFinishEvent() {
    }
}
