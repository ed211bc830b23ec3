/*
 * Stand-in for the host ERP framework's query utility: only the members this project calls.
 */
package com.ipt.epbett.util;

import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpMsg;

public class EpbCommonQueryUtility {

    public static String getSetting(String name) {
        return BusinessUtility.getSetting(name);
    }

    /**
     * The host looks the text up by message id; here the default text given is the message.
     */
    public static EpMsg getMessage(String charset, String appCode, String className, String msgId, String defaultMsg, String lang) {
        return new EpMsg(defaultMsg, appCode);
    }
}
