/*
 * Carries the local_id of the pane whose return key AVFragment saw tapped.
 */
package com.drararia.klikr.event;

/**
 * 类描述：面板切换
 */
public class SwitchPaneEvent {

    public String local_id;
    public SwitchPaneEvent(String local_id){
        this.local_id=local_id;
    }
}
