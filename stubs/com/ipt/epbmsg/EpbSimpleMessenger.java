/*
 * Stand-in for the host ERP framework's simple messenger: prints to standard error.
 */
package com.ipt.epbmsg;

public class EpbSimpleMessenger {

    public static void showSimpleMessage(String message, String title) {
        System.err.println(title + ": " + message);
    }
}
