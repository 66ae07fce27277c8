/*
 * Data-free event; its constructor takes no arguments and sets nothing.
 */
package com.drararia.klikr.event;

/**
 * 类描述：注销事件
 */
public class LogoutEvent {

    public LogoutEvent(){

    }
}
