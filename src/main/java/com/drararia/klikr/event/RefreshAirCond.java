/*
 * Data-free event whose no-argument constructor sets no state.
 */
package com.drararia.klikr.event;

/**
 * 类描述：刷新空调
 */
public class RefreshAirCond {
    public RefreshAirCond(){

    }
}
