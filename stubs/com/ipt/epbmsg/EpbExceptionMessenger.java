/*
 * Stand-in for the host ERP framework's exception messenger: prints to standard error.
 */
package com.ipt.epbmsg;

public class EpbExceptionMessenger {

    public static void showExceptionMessage(Throwable throwable) {
        System.err.println(throwable);
    }
}
