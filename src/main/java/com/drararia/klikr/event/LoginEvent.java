/*
 * Carries one integer login type, set once by the constructor.
 */
package com.drararia.klikr.event;

/**
 * 类描述：登录事件
 */
public class LoginEvent {
    public int type;

    public LoginEvent(int type){
        this.type=type;
    }
}
