/*
 * Names a pane by local_id; AVFragment enables only a matching pane that is not connected.
 */
package com.drararia.klikr.event;

/**
 * 类描述：启用面板事件
 */
public class EnablePaneEvent {
    public String local_id;

    public EnablePaneEvent(String local_id){
        this.local_id=local_id;
    }
}
