/*
 * Carries a power type for one pane; AVFragment stores it only for a matching pane that is not
 * connected.
 */
package com.drararia.klikr.event;

/**
 * 类描述：开机与关机切换
 */
public class PowerEvent {
    public int powerType; //开关机按键的启用与禁用
    public String local_id;

    public PowerEvent(int powerType, String local_id) {
        this.powerType = powerType;
        this.local_id = local_id;
    }
}
