/*
 * Wraps an Apache Commons Net FTP client to upload, download or delete one file on a server given
 * by a URL string, user name and password, and reports byte progress to registered listeners.
 * uploadFile and downloadFile first drop any old session and call connect. connect builds the
 * client and runs setupFTPClient, which logs in, moves to the URL's path, and picks binary type
 * and active or passive mode. They then hand off to storeFile or retrieveFile, which copy byte by
 * byte and log out on success. The public deleteFile reuses whatever session connect left open.
 * Transfer exceptions are caught and shown in dialogs rather than thrown, and connect keeps the
 * raw control streams so getExecutionResponse and getFileSize can send raw commands.
 */
package com.bririren.ftp;

import com.bririren.framework.MessageView;
import com.bririren.pst.entity.EpMsg;
import com.ipt.epbett.util.EpbCommonQueryUtility;
import com.ipt.epbfrw.EpbSharedObjects;
import com.ipt.epbglb.EpbGlobalSetting;
import com.ipt.epbmsg.EpbExceptionMessenger;
import com.ipt.epbmsg.EpbSimpleMessenger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class EpbFtpClient {



    /**
     * MSG_ID_1 is the default text handed to the message lookup when connect throws.
     */
    public static final String MSG_ID_1 = "Can not connect to FTP server.";
    public static final String MSG_ID_2 = "Open failed! Please check if a file exists.";
    /**
     * Size of the stream buffers and also the progress step: an event fires after every 10240
     * bytes copied, so a 25000-byte file reports 10240, 20480 and then the final 25000.
     */
    public static final int BUFFER_SIZE = 10240;
    /**
     * Transfer modes compared with ftpMode; 'A' selects active mode and any other value, null
     * included, selects passive.
     */
    public static final Character PASSIVE = 'P';
    public static final Character ACTIVE = 'A';
    private static final Log LOG = LogFactory.getLog(EpbFtpClient.class);
    private String userName;
    private String passWord;
    /**
     * Server location as a URL string; setupFTPClient prefixes "ftp:" when it is missing and takes
     * host, optional port and starting directory from it.
     */
    private String URL;
    private Character ftpMode;
    /**
     * Local file path: the source for uploads and the target for downloads; downloadFile fills it
     * from remoteFileName when it is empty.
     */
    private String fileName;
    private String remoteFileName;
    /**
     * Replaced by each connect and set to null by disconnect(), so getFtpClient can return null.
     */
    private FTPClient ftpClient;
    private ArrayList<FtpListener> ftpListeners = new ArrayList<FtpListener>();
    private Thread thread;
    /**
     * Control-connection streams captured in connect; getExecutionResponse writes and reads
     * through them, so they exist only once connect has opened the socket.
     */
    private PrintStream outputStream = null;
    private BufferedReader inputStream = null;

    public FTPClient getFtpClient() {
        return ftpClient;
    }

    public void addFtpListener(FtpListener ftpListener) {
        ftpListeners.add(ftpListener);
    }

    public void removeFtpListener(FtpListener ftpListener) {
        ftpListeners.remove(ftpListener);
    }

    /**
     * Listeners are called in registration order on the transferring thread, with the cumulative
     * byte count as the event's first string and the second left null.
     */
    public void fireUploadProgressValueChangeEvent(final FtpEvent ftpe) {

        for (FtpListener ftpListener : ftpListeners) {
            ftpListener.uploadProgressValueChanged(ftpe);
        }



    }

    /**
     * Download events carry the cumulative byte count in the second string, leaving the first
     * null.
     */
    public void fireDownloadProgressValueChangeEvent(FtpEvent ftpe) {

        for (FtpListener ftpListener : ftpListeners) {
            ftpListener.downloadProgressValueChanged(ftpe);
        }



    }

    /**
     * Defaults to passive mode; the no-argument constructor leaves ftpMode null, which storeFile
     * and setupFTPClient also treat as passive.
     */
    public EpbFtpClient(String userName, String passWord, String URL) {
        this.userName = userName;
        this.passWord = passWord;
        this.URL = URL;
        this.ftpMode = PASSIVE;
    }

    public EpbFtpClient(String userName, String passWord, String URL, Character ftpMode) {
        this.userName = userName;
        this.passWord = passWord;
        this.URL = URL;
        this.ftpMode = ftpMode;
    }

    public EpbFtpClient() {
    }

    public String getURL() {
        return URL;
    }

    public String getRemoteFileName() {
        return this.remoteFileName;
    }

    public void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Character getFtpMode() {
        return ftpMode;
    }

    public void setFtpMode(Character ftpMode) {
        this.ftpMode = ftpMode;
    }

    /**
     * Returns false when the connect, login or directory change fails, after disconnecting.
     */
    public boolean connect() {
        try {
            // Anonymous subclass hooks the moment the socket opens so the raw control streams can
            // be kept for getExecutionResponse.
            ftpClient = new FTPClient() {
                @Override
                protected void _connectAction_() throws IOException {
                    super._connectAction_();
                    // getExecutionResponse talks over this control connection
                    outputStream = new PrintStream(_output_, true, getControlEncoding());
                    inputStream = _controlInput_;
                }
            };
            // A failed greeting, login, directory change or type switch, or a dropped connection,
            // ends in disconnect, so ftpClient becomes null.
            if (!setupFTPClient(ftpClient, URL, userName, passWord) || !ftpClient.isConnected()) {
                disconnect();
                return false;
            }
            LOG.debug("FTP Connected");
            // Timeouts in milliseconds: 180 seconds for data sockets opened afterwards and 60
            // seconds for later connects.
            ftpClient.setDataTimeout(180 * 1000);
            ftpClient.setConnectTimeout(60 * 1000);
            return true;
        } catch (Throwable throwable) {
            // Anything thrown here is logged, and the user gets a dialog built from the message
            // looked up under key MSG_ID_1, with that constant's text supplied as well.
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            LOG.error(throwable);
            EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "FTPCLIENT",
                    EpbFtpClient.class.getSimpleName(), "MSG_ID_1", MSG_ID_1, null);
            EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg(), epMsg.getMsgTitle());
            return false;
        }
    }

    /**
     * Can be called repeatedly; it closes only a live connection but always clears the field, so
     * the next connect starts fresh.
     */
    public void disconnect() {
        if (ftpClient != null && ftpClient.isConnected()) {
            disconnect(ftpClient);
        }
        ftpClient = null;
    }

    /**
     * Close errors are logged and swallowed so cleanup in finally blocks does not replace the
     * method's own result.
     */
    private void closeResource(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable throwable) {
            LOG.error("error closing resource", throwable);
        }
    }

    private void disconnect(FTPClient ftpClient) {
        try {
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        } catch (Throwable throwable) {
            LOG.error("error disconnecting", throwable);
        }
    }

    /**
     * Returns false without a dialog when not connected; on any I/O error it shows the exception
     * and returns false, and when the server refuses the stored data it shows the reply.
     */
    private boolean storeFile(String localFileName, String remoteFileName) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        int b;
        long count = 0;
        try {
            if (ftpClient == null) {
                return false;
            } else if (!ftpClient.isConnected()) {
                return false;
            }
            // Mode is set again before each transfer because it decides how the data connection
            // for the coming transfer is opened.
            if (ACTIVE.equals(ftpMode)) {
                ftpClient.enterLocalActiveMode();
            } else {
                ftpClient.enterLocalPassiveMode();
            }
            LOG.debug("local file:" + localFileName);
            LOG.debug("storing remote file:" + remoteFileName);
            bis = new BufferedInputStream(new FileInputStream(localFileName), BUFFER_SIZE);
            // storeFileStream opens the data connection and sends the store command; the file is
            // then copied one byte at a time through the two buffers.
            bos = new BufferedOutputStream(ftpClient.storeFileStream(remoteFileName), BUFFER_SIZE);
            while ((b = bis.read()) != -1) {
                bos.write(b);
                if (++count % BUFFER_SIZE == 0) {
                    fireUploadProgressValueChangeEvent(new FtpEvent(this, Long.toString(count), null));
                }
            }
            // The data stream must be closed before completePendingCommand, because the server
            // sends its final reply only once the data connection ends.
            bos.flush();
            bos.close();
            bis.close();
            fireUploadProgressValueChangeEvent(new FtpEvent(this, Long.toString(count), null));
            // The server's reply after the data says whether the file was stored.
            if (!ftpClient.completePendingCommand()) {
                promptFTPResponse(ftpClient);
                return false;
            }
            // A successful store ends the session with logout, which is why each public transfer
            // starts by reconnecting.
            ftpClient.logout();
            return true;
        } catch (Throwable throwable) {
            LOG.error("error storing file", throwable);
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return false;
        } finally {
            // Closing again after the success path does no harm since closeResource swallows
            // errors, and the finally also releases streams when the copy throws midway.
            closeResource(bos);
            closeResource(bis);
        }
    }

    /**
     * Returns silently when not connected or when the name is blank; a refused delete shows the
     * server reply and skips logout.
     */
    private void deleteFile(String remoteFileName) {
        try {
            if (ftpClient == null) {
                return;
            } else if (!ftpClient.isConnected()) {
                return;
            }
            if (remoteFileName == null || remoteFileName.trim().isEmpty()) {
                return;
            }
            LOG.debug("deleting remote file");
            boolean ret = ftpClient.deleteFile(remoteFileName);
            if (!ret) {
                promptFTPResponse(ftpClient);
                return;
            }
            ftpClient.logout();
        } catch (Throwable throwable) {
            LOG.error("error deleting file", throwable);
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    private void retrieveFile(String remoteFileName, String localFileName) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        int b;
        long count = 0;
        try {
            if (ftpClient == null) {
                return;
            } else if (!ftpClient.isConnected()) {
                return;
            }
            if (remoteFileName == null || remoteFileName.trim().isEmpty()) {
                return;
            }
            if (ACTIVE.equals(ftpMode)) {
                ftpClient.enterLocalActiveMode();
            } else {
                ftpClient.enterLocalPassiveMode();
            }
            // Downloads only when the listing returns exactly one entry, so a missing file or a
            // name that lists several entries returns without any message.
            FTPFile[] files = ftpClient.listFiles(remoteFileName);
            if (files == null || files.length != 1) {
                return;
            }
            bis = new BufferedInputStream(ftpClient.retrieveFileStream(remoteFileName), BUFFER_SIZE);
            // The local file is overwritten, not appended to.
            bos = new BufferedOutputStream(new FileOutputStream(localFileName, false));
            while ((b = bis.read()) != -1) {
                bos.write(b);
                if (++count % BUFFER_SIZE == 0) {
                    fireDownloadProgressValueChangeEvent(new FtpEvent(this, null, Long.toString(count)));
                }
            }
            bos.flush();
            bos.close();
            bis.close();
            fireDownloadProgressValueChangeEvent(new FtpEvent(this, null, Long.toString(count)));
            ftpClient.logout();
        } catch (Throwable throwable) {
            LOG.error("error retrieving file", throwable);
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        } finally {
            closeResource(bos);
            closeResource(bis);
        }
    }

    /**
     * Returns false rather than throwing; only the login, path or type failure shows the reply in
     * a dialog, while a bad greeting is silent and exceptions are only logged.
     */
    private boolean setupFTPClient(FTPClient ftpClient, String ftpServer, String username, String password) {
        try {
            LOG.debug("ftpServer: " + ftpServer);
            String host;
            int port;
            String path;
            {
                String tmpServer = ftpServer.toLowerCase().startsWith("ftp:") ? ftpServer : "ftp:" + ftpServer;
                URL url = new URL(tmpServer);
                host = url.getHost();
                port = url.getPort();
                path = url.getPath();
            }
            LOG.debug("connecting to FTP: " + host + " (" + port + ")");
            if (port < 0) {
                ftpClient.connect(host);
            } else {
                ftpClient.connect(host, port);
            }
            // A non-positive greeting returns false without disconnecting; connect() then
            // disconnects.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                return false;
            }
            // Short-circuit order: login first, then the directory change only for a non-empty
            // path, then binary type so files transfer byte for byte.
            if (!ftpClient.login(username, password)
                    || (path != null
                    && !path.isEmpty()
                    && !ftpClient.changeWorkingDirectory(path))
                    || !ftpClient.setFileType(FTP.BINARY_FILE_TYPE)) {
                promptFTPResponse(ftpClient);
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

    /**
     * Passes the last numeric reply code and the full reply text to the dialog.
     */
    private void promptFTPResponse(FTPClient ftpClient) {
        MessageView.showMessageDialog(Integer.toString(ftpClient.getReplyCode()), ftpClient.getReplyString(), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * A failed connect is not checked; retrieveFile then returns quietly because connect left
     * ftpClient null.
     */
    public void downloadFile() {
        disconnect();
        connect();
        if (fileName == null || fileName.length() == 0) {
            fileName = remoteFileName;
        }
        retrieveFile(remoteFileName, fileName);
    }

    /**
     * Uses the current session without reconnecting, so connect must have run first; otherwise the
     * private deleteFile returns without action.
     */
    public void deleteFile() {
        try {
            deleteFile(remoteFileName);
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    /**
     * Connection failures are not checked here; storeFile then returns false because connect()
     * has disconnected the client.
     */
    public boolean uploadFile() throws Exception {
        disconnect();
        connect();
        if ((fileName == null) || (fileName.length() == 0)) {
            return false;
        } else if (storeFile(fileName, remoteFileName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops the three-digit reply code and its separator, so "213 4096" becomes "4096"; replies
     * under five characters are returned whole.
     */
    private String excludeCode(String response) {
        if (response.length() < 5) {
            return response;
        }
        return response.substring(4);
    }

    /**
     * Sends a raw SIZE command; a reply that does not parse as a number, such as "550 No such
     * file" reduced to "No such file", yields -1.
     */
    public long getFileSize(String fileName) throws IOException {
        String response = excludeCode(getExecutionResponse("size " + fileName));
        try {
            return Long.parseLong(response);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Needs connect to have opened the control connection first; the command is written straight
     * to the socket, outside FTPClient's own command methods.
     */
    public String getExecutionResponse(String command) throws IOException {
        outputStream.println(command);
        return getFullServerReply();
    }

    /**
     * Skips lines until one whose first three characters are digits followed by a space, which
     * marks the last line of an FTP reply; continuation lines such as "211-..." are discarded.
     */
    private String getFullServerReply() throws IOException {
        String reply;
        do {
            reply = inputStream.readLine();
        } while (!Character.isDigit(reply.charAt(0))
                || !Character.isDigit(reply.charAt(1))
                || !Character.isDigit(reply.charAt(2))
                || reply.charAt(3) != ' ');
        return reply;
    }
}
