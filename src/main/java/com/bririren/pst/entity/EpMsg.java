/*
 * Immutable holder of a message text and its title, both set once by the constructor and read only
 * through getters.
 */
package com.bririren.pst.entity;

/**
 * A user-facing message and its title.
 */
public class EpMsg {

    private final String msg;
    private final String msgTitle;

    public EpMsg(String msg, String msgTitle) {
        this.msg = msg;
        this.msgTitle = msgTitle;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgTitle() {
        return msgTitle;
    }
}
