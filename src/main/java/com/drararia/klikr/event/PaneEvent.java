/*
 * Carries a key id and a count; the one-argument constructor leaves currCount at 0.
 */
package com.drararia.klikr.event;

/**
 * 类描述：刷新面板的事件
 */
public class PaneEvent {
    public int keyId;
    public int currCount = 0;

    public PaneEvent(int keyId) {
        this.keyId = keyId;
    }

    public PaneEvent(int keyId, int currCount) {
        this.keyId = keyId;
        this.currCount = currCount;
    }
}
