/*
 * Uploads local files to, or lists names in, one folder on an FTPS server. Each public method
 * opens its own SSLSessionReuseFTPSClient, so no connection or state is shared between calls. Each
 * call connects, checks the greeting, logs in, sets binary transfer with UTF-8 control encoding,
 * protects the data channel and switches to passive mode, in that order, before any transfer. A
 * finally block logs out and then disconnects on every path, and failures are logged and reported
 * through the return value rather than thrown.
 */
package com.bririren.ftps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class Ftps {

    /**
     * Returns false for a null file; a file that is missing on disk is caught later, inside
     * storeFiles.
     */
    public static boolean storeFile(String ftpsAddr, int port, String ftpsUserId, String ftpsPsw, String ftpsFolder, File localFile) {
        if (localFile == null) {
            LOG.info(localFile + " does not exists");
            return false;
        } else {
            return Ftps.storeFiles(ftpsAddr, port, ftpsUserId, ftpsPsw, ftpsFolder, new File[]{localFile});
        }
    }

    /**
     * Uploads the files in array order and stops at the first missing or failed file, returning
     * false. Files uploaded before that point stay on the server.
     */
    public static boolean storeFiles(String ftpsAddr, int port, String ftpsUserId, String ftpsPsw, String ftpsFolder, File[] fileList) {
        SSLSessionReuseFTPSClient ftps = new SSLSessionReuseFTPSClient();
        try {
            // Runs inside the try, so the finally block still runs, although no connection has
            // been made yet.
            if (fileList == null || fileList.length == 0) {
                LOG.info("No file to upload");
                return false;
            }
            ftps.connect(ftpsAddr, port);
            int reply = ftps.getReplyCode();
            LOG.info("reply:" + reply);
            // Only a 2xx greeting leads to login; any other code falls through to the final false.
            if (FTPReply.isPositiveCompletion(reply)) {
                boolean isLoggedIn = ftps.login(ftpsUserId, ftpsPsw);
                if (isLoggedIn) {
                    LOG.info("logged on");

                    ftps.setFileType(FTP.BINARY_FILE_TYPE);
                    ftps.setControlEncoding("UTF-8");

                    // Set protection buffer size to 0
                    ftps.execPBSZ(0);

                    // Set data channel protection to private
                    ftps.execPROT("P");

                    ftps.enterLocalPassiveMode();

                    for (int i = 0; i < fileList.length; ++i) {
                        File file = fileList[i];
                        if (!file.exists()) {
                            LOG.info(file.getPath() + " does not exists");
                            return false;
                        }
                        FileInputStream input = new FileInputStream(file);
                        // For example, folder "SENT" and file "a.txt" give "/SENT/a.txt"; only the
                        // file's name is kept, not its local directory.
                        String remoteFileName = "/" + ftpsFolder + "/" + file.getName();
                        System.out.println("remoteFileName:" + remoteFileName);
                        boolean success;
                        // Closed before the result is checked so the stream is released on every
                        // path.
                        try {
                            success = ftps.storeFile(remoteFileName, input);
                        } finally {
                            input.close();
                        }
                        if (success) {
                            LOG.info(remoteFileName + " uploaded");
                        } else {
                            LOG.info("Failed to upload. " + remoteFileName);
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (Throwable ex) {
            LOG.error("Failed to storeFiles", ex);
            return false;
        } finally {
            try {
                if (ftps.isConnected()) {
                    // The nested finally makes disconnect run even when logout throws.
                    try {
                        ftps.logout();
                    } finally {
                        ftps.disconnect();
                    }
                }
            } catch (IOException ex) {
                LOG.error("Failed to storeFiles(logout)", ex);
            }
        }
        // Reached after a rejected greeting or a failed login: nothing was stored.
        return false;
    }

    /**
     * Returns listNames' result unchanged, null included, once logged in; on a rejected greeting,
     * failed login or exception it returns an empty array.
     */
    public static String[] listFiles(String ftpsAddr, int port, String ftpsUserId, String ftpsPsw, String ftpsFolder) {
        SSLSessionReuseFTPSClient ftps = new SSLSessionReuseFTPSClient();
        try {
            ftps.connect(ftpsAddr, port);
            int reply = ftps.getReplyCode();
            LOG.info("reply:" + reply);
            if (FTPReply.isPositiveCompletion(reply)) {
                boolean isLoggedIn = ftps.login(ftpsUserId, ftpsPsw);
                if (isLoggedIn) {
                    LOG.info("logged on");

                    ftps.setFileType(FTP.BINARY_FILE_TYPE);
                    ftps.setControlEncoding("UTF-8");

                    // Set protection buffer size to 0
                    ftps.execPBSZ(0);

                    // Set data channel protection to private
                    ftps.execPROT("P");

                    ftps.enterLocalPassiveMode();

                    // Names are listed over the protected passive data channel set up above.
                    String[] files = ftps.listNames(ftpsFolder);
                    if (files != null && files.length > 0) {
                        for (String file : files) {
                            LOG.info(file);
                        }
                    }
                    return files;
                }
            }
        } catch (Throwable ex) {
            LOG.error("Failed to listFiles", ex);
        } finally {
            try {
                if (ftps.isConnected()) {
                    try {
                        ftps.logout();
                    } finally {
                        ftps.disconnect();
                    }
                }
            } catch (IOException ex) {
                LOG.error("Failed to listFiles(logout)", ex);
            }
        }
        return new String[0];
    }
    /**
     * Shared by every static method of this class for both info and error output.
     */
    private final static Log LOG = LogFactory.getLog(Ftps.class);

    /**
     * Lists the "SENT" folder on port 2121 as a manual check; the returned names are discarded and
     * only logged.
     */
    public static void main(String[] args) {
        String ftpsAddr = "ftps.example";
        int port = 2121;
        String ftpsUserId = "ftpuser";
        String ftpsPsw = "<password>";
        String ftpsFolder = "SENT";
        Ftps.listFiles(ftpsAddr, port, ftpsUserId, ftpsPsw, ftpsFolder);
    }
}
