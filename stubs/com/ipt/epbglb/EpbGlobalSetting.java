/*
 * Stand-in for the host ERP framework's global settings.
 */
package com.ipt.epbglb;

import java.util.logging.Level;

public class EpbGlobalSetting {

    public static Level getLoggingLevel() {
        return Level.WARNING;
    }
}
