/*
 * Stand-in for the host ERP framework's session objects, read from the settings.
 */
package com.ipt.epbfrw;

import com.bririren.persistence.utl.BusinessUtility;

import java.io.File;

public class EpbSharedObjects {

    public static String getCharset() {
        return BusinessUtility.getSetting("CHARSET");
    }

    public static String getTransferWsdl() {
        return BusinessUtility.getSetting("TRANSFER_WSDL");
    }

    public static String getDbId() {
        return BusinessUtility.getSetting("DB_ID");
    }

    public static File getApplicationLaunchPath() {
        return new File(BusinessUtility.getSetting("LAUNCH_PATH"));
    }
}
