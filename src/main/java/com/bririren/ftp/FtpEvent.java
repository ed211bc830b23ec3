/*
 * Immutable progress event that EpbFtpClient hands to each FtpListener, with upload and download
 * byte counts kept as decimal text.
 */
package com.bririren.ftp;

import java.util.EventObject;

/**
 * Carries the number of bytes moved so far, as text.
 */
public class FtpEvent extends EventObject {

    /**
     * The tests see one value per 10240 bytes and then the total, e.g. 10240, 20480, 25000.
     */
    private final String uploadProgressValue;
    private final String downloadProgressValue;

    public FtpEvent(Object source, String uploadProgressValue, String downloadProgressValue) {
        super(source);
        this.uploadProgressValue = uploadProgressValue;
        this.downloadProgressValue = downloadProgressValue;
    }

    public String getUploadProgressValue() {
        return uploadProgressValue;
    }

    public String getDownloadProgressValue() {
        return downloadProgressValue;
    }
}
