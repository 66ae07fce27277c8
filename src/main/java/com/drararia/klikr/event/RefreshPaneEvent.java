/*
 * Tells the pane with a matching local_id whether its device is DISCONNECTED (0) or CONNECTED (1).
 * The two constructors take connectState and local_id in opposite orders. Only the three-argument
 * one sets isRelearn, which otherwise stays false.
 */
package com.drararia.klikr.event;

/**
 * 类描述：刷新面板状态的事件（是否连接）
 */
public class RefreshPaneEvent {
    public String local_id;
    public int connectState;
    public boolean isRelearn;
    public static final int DISCONNECTED=0x00;
    public static final int CONNECTED=0x01;

    public RefreshPaneEvent(String local_id,int connectState){
        this.local_id=local_id;
        this.connectState=connectState;
    }

    public RefreshPaneEvent(int connectState,String local_id,boolean isRelearn){
        this.connectState=connectState;
        this.local_id=local_id;
        this.isRelearn=isRelearn;
    }
}
