package com.bririren.ftp;

import java.util.EventListener;

/**
 * Hears the progress of EpbFtpClient's transfers.
 */
public interface FtpListener extends EventListener {

    /**
     * Called each time the running upload byte count grows, with the count so far.
     */
    void uploadProgressValueChanged(FtpEvent ftpe);

    void downloadProgressValueChanged(FtpEvent ftpe);
}
