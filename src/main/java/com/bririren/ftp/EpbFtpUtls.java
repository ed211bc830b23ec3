/*
 * Static helpers that check for remote files and folders on the single server named in the
 * application settings, which are read once when the class loads. fileExists dispatches on the
 * server string: an "sftp:" prefix goes to SFTPUtil, and anything else goes to a fresh FTPClient.
 * setupFTPClient connects that client, logs in and moves it to the URL's path. Each FTP helper
 * that builds its own client disconnects it in a finally block, and every failure is only logged,
 * with false returned.
 */
package com.bririren.ftp;

import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.sftp.SFTPUtil;

import java.net.URL;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class EpbFtpUtls {

    /**
     * Read once at class initialisation; later changes to these settings are not seen by this
     * class.
     */
    private static String ftpServer = BusinessUtility.getSetting("FTP_SERVER");
    private static String username = BusinessUtility.getSetting("FTP_SERVER_USER");
    private static String password = BusinessUtility.getSetting("FTP_SERVER_PWD");
    private static String ftpModeSetting = BusinessUtility.getSetting("SYNFTP_MODE");

    @Deprecated
    public static boolean fileExists(String remoteFileName) {
        if (ftpServer == null || ftpServer.length() == 0) {
            return false;
        } else {
            // The prefix test is case-sensitive, so "SFTP:" goes down the FTP path.
            boolean sftp = ftpServer.startsWith("sftp:");
            if (sftp) {
                return sftpFileExists(remoteFileName);
            } else {
                return ftpFileExists(remoteFileName);
            }
        }
    }

    /**
     * ftpPath is used only on the FTP side; the SFTP branch looks up remoteFileName alone.
     */
    public static boolean fileExists(String ftpPath,String remoteFileName) {
        if (ftpServer == null || ftpServer.length() == 0) {
            return false;
        } else {
            boolean sftp = ftpServer.startsWith("sftp:");
            if (sftp) {
                return sftpFileExists(remoteFileName);
            } else {
                return ftpFileExists(ftpPath, remoteFileName);
            }
        }
    }

    /**
     * Returns true only when the folder did not exist and was just created; an existing folder, a
     * blank path or a failed setup all give false.
     */
    public static boolean ftpFileFolderExists(String path) {
        FTPClient ftpClient = new FTPClient();
        try {
            if (path == null || path.trim().isEmpty()) {
                return false;
            }
            if (!setupFTPClient(ftpClient)) {
                return false;
            }
            if (ftpClient.changeWorkingDirectory(path)) {
                return false;
            } else if (ftpClient.makeDirectory(path)) {
                ftpClient.changeWorkingDirectory(path);
                return true;
            } else {
                return false;
            }
        } catch (Throwable throwable) {
            LOG.error("error ftpFileFolderExists", throwable);
            return false;
        } finally {
            disconnect(ftpClient);
        }
    }

    /**
     * Same test on a caller's connected client, which the caller keeps and disconnects; its
     * working directory changes whenever the folder exists or gets created.
     */
    public static boolean ftpFileFolderExists(FTPClient ftpClient, String path) {
        try {
            if (path == null || path.trim().isEmpty()) {
                return false;
            }
            if (ftpClient.changeWorkingDirectory(path)) {
                return false;
            } else if (ftpClient.makeDirectory(path)) {
                return ftpClient.changeWorkingDirectory(path);
            } else {
                return false;
            }
        } catch (Throwable throwable) {
            LOG.error("error ftpFileFolderExists", throwable);
            return false;
        }
    }

    @Deprecated
    private static boolean ftpFileExists(String remoteFileName) {
        FTPClient ftpClient = new FTPClient();
        try {
            if (remoteFileName == null || remoteFileName.trim().isEmpty()) {
                return false;
            }
            if (!setupFTPClient(ftpClient)) {
                return false;
            }
            // At least one listing entry counts as the file existing.
            int fileCount = ftpClient.listFiles(remoteFileName).length;
            ftpClient.logout();
            return fileCount > 0;
        } catch (Throwable throwable) {
            LOG.error("error checking file exists", throwable);
            return false;
        } finally {
            disconnect(ftpClient);
        }
    }

    private static boolean ftpFileExists(String path, String remoteFileName) {
        FTPClient ftpClient = new FTPClient();
        try {
            if (remoteFileName == null || remoteFileName.trim().isEmpty()) {
                return false;
            }
            if (!setupFTPClient(ftpClient)) {
                return false;
            }
            // The path is relative to the directory setupFTPClient moved to from the server URL.
            if (path != null && path.length() != 0 && !ftpClient.changeWorkingDirectory(path)
                    && ftpClient.makeDirectory(path)) {
                // a freshly created folder holds no files yet
                ftpClient.changeWorkingDirectory(path);
                return false;
            }

            int fileCount = ftpClient.listFiles(remoteFileName).length;
            ftpClient.logout();
            return fileCount > 0;
        } catch (Throwable throwable) {
            LOG.error("error checking file exists", throwable);
            return false;
        } finally {
            disconnect(ftpClient);
        }
    }

    private static boolean sftpFileExists(String remoteFileName) {
        SFTPUtil sftp = null;
        try {
            // java.net.URL has no sftp handler, so after lowercasing the scheme is swapped to ftp:
            // only to parse host and port; a missing port comes through as -1.
            URL url = new URL(ftpServer.toLowerCase().replace("sftp:", "ftp:"));
            String ftpHost = url.getHost();
            int ftpPort = url.getPort();
            sftp = new SFTPUtil(username, password, ftpHost, ftpPort);
            sftp.login();
            Vector files = sftp.listFiles(remoteFileName);
            return (files != null && !files.isEmpty());
        } catch (Throwable throwable) {
            LOG.error(throwable);
            return false;
        } finally {
            if (sftp != null) {
                sftp.logout();
            }
        }
    }

    /**
     * Unlike the client class, the setting is parsed as given, so it must carry a scheme URL
     * accepts, or the MalformedURLException is caught and false returned. Mode is the first
     * character of SYNFTP_MODE, passive when empty.
     */
    private static boolean setupFTPClient(FTPClient ftpClient) {
        try {
            Character ftpMode = ftpModeSetting == null || ftpModeSetting.length() == 0 ? PASSIVE : ftpModeSetting.charAt(0);
            URL url = new URL(ftpServer);
            String host = url.getHost();
            int port = url.getPort();
            String path = url.getPath();
            LOG.debug("connecting to FTP: " + host + " (" + port + ")");
            if (port < 0) {
                ftpClient.connect(host);
            } else {
                ftpClient.connect(host, port);
            }
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                return false;
            }
            if (!ftpClient.login(username, password)
                    || (path != null
                    && !path.isEmpty()
                    && !ftpClient.changeWorkingDirectory(path))
                    || !ftpClient.setFileType(FTP.BINARY_FILE_TYPE)) {
                // Failures here are written only to the debug log.
                logFTPResponse(ftpClient);
                return false;
            }
            if (ACTIVE.equals(ftpMode)) {
                ftpClient.enterLocalActiveMode();
            } else {
                ftpClient.enterLocalPassiveMode();
            }
            return true;
        } catch (Throwable throwable) {
            LOG.error("error setting up FTP client", throwable);
            return false;
        }
    }

    private static void disconnect(FTPClient ftpClient) {
        try {
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        } catch (Throwable throwable) {
            LOG.error("error disconnecting", throwable);
        }
    }

    private static void logFTPResponse(FTPClient ftpClient) {
        LOG.debug(Integer.toString(ftpClient.getReplyCode()) + ":" + ftpClient.getReplyString());
    }
    private static final Log LOG = LogFactory.getLog(EpbFtpUtls.class);
    private static final Character PASSIVE = 'P';
    private static final Character ACTIVE = 'A';
}
