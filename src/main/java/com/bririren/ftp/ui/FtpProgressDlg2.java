/*
 * A Swing dialog that lets the user pick local files and upload them to a folder on a server set
 * up through BusinessUtility settings, with a progress bar for each file. Each constructor builds
 * the components first and then runs getFTPSetting, which fills the editable cmbFTP_Path combo
 * with folder URLs built from the server URL, the database id and other settings. The Report and
 * Picture buttons jump to two of those entries. Select File fills m_selectedFiles and the text
 * area. Upload reads both, points the shared EpbFtpClient at the chosen folder through
 * initFtpClient, connects, and uploads the files one by one on a background thread, while the
 * client's FtpListener callbacks drive the progress bar; with boolSftp set, the same steps use an
 * SFTPUtil session instead.
 */
package com.bririren.ftp.ui;

import com.bririren.ftp.EpbFtpClient;
import com.bririren.ftp.FileCheck;
import com.bririren.ftp.FtpEvent;
import com.bririren.ftp.FtpListener;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.sftp.SFTPUtil;
import com.ipt.epbfrw.EpbSharedObjects;
import com.ipt.epbglb.EpbGlobalSetting;
import com.ipt.epbmsg.EpbExceptionMessenger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FtpProgressDlg2 extends JDialog implements FtpListener {

    /**
     * Commons-logging logger used by the SFTP setup and SFTP upload steps; the other error paths
     * log through java.util.logging at the level EpbGlobalSetting gives.
     */
    private static final Log LOG = LogFactory.getLog(FtpProgressDlg2.class);
    /**
     * One client for the life of the dialog; initFtpClient sets its credentials, URL and mode
     * again before every connect and registers this dialog to receive its progress events.
     */
    private EpbFtpClient epbFtpClient = new EpbFtpClient();
    /**
     * The folder URL last passed to initFtpClient, with any "ftp:" removed and a trailing slash
     * added; this is what the client receives as its URL.
     */
    private String ftpSitePath;
    /**
     * Value returned by upload; an upload thread sets it to false only when it throws, and nothing
     * here sets it back to true.
     */
    private boolean bSuceed = true;
    private String m_DB_ID = "";
    /**
     * Upload size limit in kilobytes, read from SYNFTP_FILESIZE; 0, the value when the setting is
     * missing or empty, means no limit.
     */
    private long m_FTP_FILESIZE = 0L;
    /**
     * Raw SYNFTP_SERVER value, later given a trailing slash; REPORT, TEMPLATE, EXCEL_REPORT, misc
     * and the portal folders are built on it.
     */
    private String ori_FTP_URL = "";
    /**
     * SYNFTP_SERVER cut just after "/HOME_FILE/"; the ASP and PATCH_ASP folders are built on it,
     * so they can sit higher in the tree than the folders built on ori_FTP_URL.
     */
    private String m_FTP_URL = "";
    /**
     * Transfer mode passed to initFtpClient; only the first character of SYNFTP_MODE is kept.
     */
    private Character m_FTP_MODE = EpbFtpClient.PASSIVE;
    private String m_FTP_User = "";
    private String m_FTP_Password = "";
    /**
     * Host, port, base path and scheme-plus-authority of the server, filled only by the SFTP
     * branch of getFTPSetting; sftpUrl is stripped from combo entries to get remote directories.
     */
    private String sftpHost = "";
    private int sftpPort = 22;
    private String sftpDefPath = "/HOME_FILE/";
    private String sftpUrl = "";
    /**
     * Combo entries that the Picture and Report buttons select; both stay empty until
     * getFTPSetting has run.
     */
    private String m_Picture_Ftp = "";
    private String m_Report_Ftp = "";
    /**
     * Chooses between the SFTPUtil path and the EpbFtpClient path in getFTPSetting, upload and the
     * Upload button.
     */
    private boolean boolSftp = false;
    /**
     * Files accepted by the last approved file chooser; the upload thread iterates over this list.
     */
    private ArrayList<File> m_selectedFiles = new ArrayList<File>();

    /**
     * Reads the server settings and rebuilds the destination combo from them, so it must run after
     * initComponents has created cmbFTP_Path. The order of the addItem calls is the order the user
     * sees in the list.
     */
    private void getFTPSetting() {
        m_DB_ID = EpbSharedObjects.getDbId();
        m_FTP_FILESIZE = 0L;
        String fileSize = BusinessUtility.getSetting("SYNFTP_FILESIZE");
        if (fileSize != null && !"".equals(fileSize)) {
            // A non-numeric SYNFTP_FILESIZE throws NumberFormatException, which nothing here
            // catches, so it escapes from the constructor.
            m_FTP_FILESIZE = Long.parseLong(fileSize);
        }
        System.out.println("m_FTP_FILESIZE=" + m_FTP_FILESIZE);
        String b2bFileSetting = BusinessUtility.getSetting("B2BFILE");

        ori_FTP_URL = BusinessUtility.getSetting("SYNFTP_SERVER");
        m_FTP_User = BusinessUtility.getSetting("SYNFTP_SERVER_USER");
        m_FTP_Password = BusinessUtility.getSetting("SYNFTP_SERVER_PWD");

        String ftpModeSetting = BusinessUtility.getSetting("SYNFTP_MODE");
        // A missing or empty setting gives PASSIVE; otherwise only the first character counts, so
        // a value "AB" gives 'A'.
        m_FTP_MODE = (ftpModeSetting == null || ftpModeSetting.length() == 0) ? EpbFtpClient.PASSIVE : ftpModeSetting.charAt(0);
        String synftpDbId = BusinessUtility.getSetting("SYNFTP_DBID");
        String defPackId = BusinessUtility.getSetting("SYS_PACKAGE");
        // The lowercased package id names the appcfg folder of the lov path: "STD" gives
        // ".../appcfg/std/lov", and a blank value gives ".../appcfg/default/lov".
        if (defPackId == null || defPackId.trim().isEmpty()) {
            defPackId = "default";
        } else {
            defPackId = defPackId.toLowerCase();
        }

        // SFTP mode is switched off; the plain FTP branch is always taken
        boolSftp = false;
        if (boolSftp) {
            try {
                int position = ori_FTP_URL.indexOf("/", ori_FTP_URL.lastIndexOf(":"));
                sftpUrl = ori_FTP_URL.substring(0, position);
                sftpDefPath = ori_FTP_URL.substring(position);
                if (!sftpDefPath.endsWith("/")) {
                    sftpDefPath = sftpDefPath + "/";
                }
                // java.net.URL has no handler for "sftp", so the scheme is swapped to "ftp:" only
                // to parse the host and port; getPort returns -1 when the URL names no port.
                URL url = new URL(sftpUrl.toLowerCase().replace("sftp:", "ftp:"));
                sftpHost = url.getHost();
                sftpPort = url.getPort();

                // The entries match the plain FTP branch, in the same order, except that this
                // branch adds no EXCEL_REPORT folder; every entry starts with sftpUrl so uploads
                // can strip it off again.
                cmbFTP_Path.removeAllItems();
                String defPath = this.sftpUrl + sftpDefPath;
                String sPath;
                // With SYNFTP_DBID "D1" the report folder is defPath + "D1/REPORT"; without it the
                // folder is defPath + "REPORT".
                if (synftpDbId != null && synftpDbId.length() != 0) {
                    sPath = defPath + synftpDbId + "/REPORT";
                } else {
                    sPath = defPath + "REPORT";
                }
                cmbFTP_Path.addItem(sPath);
                m_Report_Ftp = sPath;

                if (synftpDbId != null && synftpDbId.length() != 0) {
                    sPath = defPath + synftpDbId + "/TEMPLATE";
                } else {
                    sPath = defPath + "TEMPLATE";
                }
                cmbFTP_Path.addItem(sPath);

                sPath = defPath + "ASP/" + m_DB_ID + "/NORMAL/Shell/picture";
                m_Picture_Ftp = sPath;
                cmbFTP_Path.addItem(sPath);

                sPath = defPath + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell";
                cmbFTP_Path.addItem(sPath);

                sPath = defPath + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/lib";
                cmbFTP_Path.addItem(sPath);

                sPath = defPath + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/classpath";
                cmbFTP_Path.addItem(sPath);

                sPath = defPath + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/appcfg/standard/app";
                cmbFTP_Path.addItem(sPath);

                sPath = defPath + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/classes/com/bririren/pst/entity";
                cmbFTP_Path.addItem(sPath);
                
                sPath = defPath + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/classes/com/bririren/beans";
                cmbFTP_Path.addItem(sPath);
                
                sPath = defPath + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/appcfg/"+ defPackId +"/lov";
                cmbFTP_Path.addItem(sPath);

                sPath = defPath + "ASP/" + m_DB_ID + "/NORMAL/Shell/appcfg/standard/app";
                cmbFTP_Path.addItem(sPath);
                
                sPath = defPath + "misc";
                cmbFTP_Path.addItem(sPath);
                
                // The lowercase "template" folder is offered only when B2BFILE is exactly "Y".
                if ("Y".equals(b2bFileSetting)) {
                    sPath = defPath + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "template";
                    cmbFTP_Path.addItem(sPath);
                }
                
                sPath = defPath + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "portal/Ecbanner";
                cmbFTP_Path.addItem(sPath);
                
                sPath = defPath + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "portal/Eccat";
                cmbFTP_Path.addItem(sPath);
                
                sPath = defPath + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "portal/Ecsubcat";
                cmbFTP_Path.addItem(sPath);
                
                sPath = defPath + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "portal/Ec3rdcat";
                cmbFTP_Path.addItem(sPath);
                            
                
            } catch (Throwable ex) {
                // Any failure while parsing or filling is logged and shown to the user, and the
                // combo keeps whatever entries were added before the failure.
                Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), ex.getMessage(), ex);
                EpbExceptionMessenger.showExceptionMessage(ex);
            }
        } else {
            // keep the server URL up to and including "/HOME_FILE/"
            m_FTP_URL = ori_FTP_URL;
            int index = m_FTP_URL.indexOf("/HOME_FILE/");
            m_FTP_URL = (index > 0) ? m_FTP_URL.substring(0, index + 11) : m_FTP_URL;
            System.out.println("SYNFTP_SERVER:" + m_FTP_URL);
            // The empty check comes first because substring(length - 1) on an empty string throws.
            if (!m_FTP_URL.equals("") && !m_FTP_URL.substring(m_FTP_URL.length() - 1).equals("/")) {
                m_FTP_URL = m_FTP_URL + "/";
            }
            System.out.println("m_FTP_URL=" + m_FTP_URL);
            System.out.println("m_FTP_User=" + m_FTP_User);
            System.out.println("m_FTP_MODE=" + m_FTP_MODE);

            if (!ori_FTP_URL.equals("") && !ori_FTP_URL.substring(ori_FTP_URL.length() - 1).equals("/")) {
                ori_FTP_URL = ori_FTP_URL + "/";
            }
            
            cmbFTP_Path.removeAllItems();
            String sPath;
            // A DBID of only spaces counts as present here, because this test checks length and
            // not trimmed content.
            if (synftpDbId != null && synftpDbId.length() != 0) {
                sPath = ori_FTP_URL + synftpDbId + "/REPORT";
            } else {
                sPath = ori_FTP_URL + "REPORT";
            }
            cmbFTP_Path.addItem(sPath);
            // The Report button selects this first entry.
            m_Report_Ftp = sPath;
            if (synftpDbId != null && synftpDbId.length() != 0) {
                sPath = ori_FTP_URL + synftpDbId + "/TEMPLATE";
            } else {
                sPath = ori_FTP_URL + "TEMPLATE";
            }
            cmbFTP_Path.addItem(sPath);
            String excelPath;
            if (synftpDbId != null && synftpDbId.length() != 0) {
                excelPath = ori_FTP_URL.replace("HOME_FILE/", "EXCEL_REPORT/") + synftpDbId;
            } else {
                excelPath = ori_FTP_URL.replace("HOME_FILE/", "EXCEL_REPORT");
            }
            cmbFTP_Path.addItem(excelPath);

            sPath = m_FTP_URL + "ASP/" + m_DB_ID + "/NORMAL/Shell/picture";
            m_Picture_Ftp = sPath;
            cmbFTP_Path.addItem(sPath);

            // The PATCH_ASP entries mirror the Shell tree (root, lib, classpath, appcfg, classes)
            // so files can be dropped straight into the matching subfolder.
            sPath = m_FTP_URL + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell";
            cmbFTP_Path.addItem(sPath);

            sPath = m_FTP_URL + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/lib";
            cmbFTP_Path.addItem(sPath);

            sPath = m_FTP_URL + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/classpath";
            cmbFTP_Path.addItem(sPath);

            sPath = m_FTP_URL + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/appcfg/standard/app";
            cmbFTP_Path.addItem(sPath);

            sPath = m_FTP_URL + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/classes/com/bririren/pst/entity";
            cmbFTP_Path.addItem(sPath);
            
            sPath = m_FTP_URL + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/classes/com/bririren/beans";
            cmbFTP_Path.addItem(sPath);
            
            sPath = m_FTP_URL + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/appcfg/"+ defPackId +"/lov";
            cmbFTP_Path.addItem(sPath);

            sPath = m_FTP_URL + "ASP/" + m_DB_ID + "/NORMAL/Shell/appcfg/standard/app";
            cmbFTP_Path.addItem(sPath);
            
            // misc, the B2B template folder and the portal folders go back to ori_FTP_URL, so any
            // path configured below HOME_FILE applies to them.
            sPath = ori_FTP_URL + "misc";
            cmbFTP_Path.addItem(sPath);
            
            if ("Y".equals(b2bFileSetting)) {
                sPath = ori_FTP_URL + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "template";
                cmbFTP_Path.addItem(sPath);
            }
            
            // These tests trim the DBID, so a value of only spaces adds no prefix here, unlike the
            // REPORT and TEMPLATE entries.
            sPath = ori_FTP_URL + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "portal/Ecbanner";
            cmbFTP_Path.addItem(sPath);
            
            sPath = ori_FTP_URL + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "portal/Eccat";
            cmbFTP_Path.addItem(sPath);
            
            sPath = ori_FTP_URL + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "portal/Ecsubcat";
            cmbFTP_Path.addItem(sPath);
            
            sPath = ori_FTP_URL + ((synftpDbId == null || "".equals(synftpDbId.trim())) ? "" : (synftpDbId + "/")) + "portal/Ec3rdcat";
            cmbFTP_Path.addItem(sPath);
        }

    }

    /**
     * Owned by a frame; like every constructor it lays out the components and then loads the
     * settings into the combo.
     */
    public FtpProgressDlg2(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getFTPSetting();
    }

    /**
     * Same as the frame constructor, but owned by another dialog.
     */
    public FtpProgressDlg2(JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getFTPSetting();
    }

    public FtpProgressDlg2() {
        initComponents();
        getFTPSetting();
    }

    public FtpProgressDlg2(Frame parent, String userName, String passWord, String fileName) {
        initComponents();
        getFTPSetting();
    }

    /**
     * Uploads one file outside the button flow. On the FTP path it does not call initFtpClient, so
     * the client must already have its URL, credentials and listener set. An empty local name
     * closes the dialog and returns false. Otherwise the method starts the worker thread and
     * returns bSuceed at once, without waiting for the thread.
     */
    public boolean upload(final String localFileName, final String remoteFileName, int fileSize) {
        if (localFileName.length() <= 0) {
            exitDialog();
            return false;
        }
        if (boolSftp) {
            this.localFile.setForeground(Color.RED);
            final SFTPUtil sftpUtil = setupSFTPClient();
            // fileSize becomes the bar maximum, so the progress values the client reports map onto
            // the same scale.
            progressBar.setMaximum(fileSize);
            // When login fails, setupSFTPClient returns null, no thread starts, and the method
            // returns bSuceed unchanged.
            if (sftpUtil != null) {
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            String remoteDirectory = cmbFTP_Path.getSelectedItem().toString().replace(sftpUrl, "");
                            if (!remoteDirectory.endsWith("/")) {
                                remoteDirectory = remoteDirectory + "/";
                            }
                            sftpUtil.upload(remoteDirectory, localFileName);
                            boolean success = sftpUtil.fileExist(localFileName);
                            // A file that cannot be found after the upload ends the thread with no
                            // message, and the dialog stays open.
                            if (!success) {
                                return;
                            }
                            JOptionPane.showMessageDialog(rootPane, "Upload successfully.");
                            exitDialog();
                        } catch (Throwable throwable) {
                            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
                            EpbExceptionMessenger.showExceptionMessage(throwable);
                            bSuceed = false;
                        }
                    }
                };
                thread.start();
            }
        } else {
            epbFtpClient.setFileName(localFileName);
            epbFtpClient.setRemoteFileName(remoteFileName);
            progressBar.setMaximum(fileSize);
            // When connect fails, no thread starts and the method returns bSuceed as it stood.
            if (epbFtpClient.connect()) {
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            // A false result from uploadFile ends the thread silently, so neither
                            // the success message nor the close happens.
                            if (!epbFtpClient.uploadFile()) {
                                return;
                            }
                            JOptionPane.showMessageDialog(rootPane, "Upload successfully.");
                            exitDialog();
                        } catch (Throwable throwable) {
                            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
                            EpbExceptionMessenger.showExceptionMessage(throwable);
                            bSuceed = false;
                        }
                    }
                };
                thread.start();
            }
        }
        return bSuceed;
    }

    /**
     * Must be called before connect(). The URL's "ftp:" prefix is removed, in any case, and the
     * listener is registered here, once however often it is called. The dialog is centred as if
     * it were 600x300, whatever its real size.
     */
    public void initFtpClient(String userName,
            String passWord, String URL, Character ftpMode) {
        this.localFile.setForeground(Color.RED);
        epbFtpClient.setUserName(userName);
        epbFtpClient.setPassWord(passWord);
        ftpSitePath = URL.replaceAll("(?i)ftp:", "");
        if (!ftpSitePath.endsWith("/")) {
            ftpSitePath = ftpSitePath + "/";
        }
        epbFtpClient.setURL(ftpSitePath);
        epbFtpClient.setFtpMode(ftpMode);

        epbFtpClient.removeFtpListener(this);
        epbFtpClient.addFtpListener(this);

        Dimension screenSize =
                Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(
                (screenSize.width - 600) / 2,
                (screenSize.height - 300) / 2);
    }

    /**
     * Opens and logs in an SFTP session with the configured user and password and the parsed host
     * and port. Any failure is logged and turns into a null return instead of an exception.
     */
    private SFTPUtil setupSFTPClient() {
        try {
            LOG.debug("connecting to SFTP: " + sftpHost + " (" + sftpPort + ")");
            SFTPUtil sftp = new SFTPUtil(this.m_FTP_User, this.m_FTP_Password, sftpHost, sftpPort);
            sftp.login();
            return sftp;
        } catch (Throwable throwable) {
            LOG.error("error setting up SFTP client", throwable);
            return null;
        }
    }

    /**
     * FtpListener callback: the client sends the byte count as a string, which is parsed onto the
     * bar. With a maximum of 2000 and a value of 500, getPercentComplete is 0.25, shown as "25 %".
     * A non-numeric value throws NumberFormatException out of the callback.
     */
    public void uploadProgressValueChanged(FtpEvent ftpe) {
        progressBar.setValue(Integer.parseInt(ftpe.getUploadProgressValue()));
        int proc = (int) Math.round(progressBar.getPercentComplete() * 100);
        progressBar.setString(proc + " %");
        progressBar.repaint();
    }

    /**
     * Download counterpart of the callback above; it drives the same bar in the same way.
     */
    public void downloadProgressValueChanged(FtpEvent ftpe) {
        progressBar.setValue(Integer.parseInt(ftpe.getDownloadProgressValue()));
        int proc = (int) Math.round(progressBar.getPercentComplete() * 100);
        progressBar.setString(proc + " %");
        progressBar.repaint();
    }

    /**
     * Called after a successful single upload and for empty input; dispose releases the window,
     * just as the DISPOSE_ON_CLOSE close button does.
     */
    public void exitDialog() {
        dispose();
    }

    /**
     * Rebuilds the selection from scratch each time. A file is dropped silently if FileCheck
     * rejects its name, and dropped with a message if it is larger than the limit. Cancelling the
     * chooser keeps the previous selection.
     */
    private void doOpenFileButtonActionPerformed() {
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        fc.setDialogTitle("Choose file...");
        int result = fc.showOpenDialog(this);
        File[] files = null;
        if (result == JFileChooser.APPROVE_OPTION) {
            files = fc.getSelectedFiles();
        }
        if (files != null) {
            m_selectedFiles.clear();
            String sFiles = "";
            for (File file : files) {
                String fileName = file.getName();
                if (FileCheck.checkString(fileName)) {
                    // With a 500 KB limit the cap is 500 * 1024 = 512000 bytes; a file of exactly
                    // 512000 bytes passes, and one of 512001 is refused. A limit of 0 accepts any
                    // size.
                    if (m_FTP_FILESIZE == 0 || m_FTP_FILESIZE * 1024L >= file.length()) {
                        m_selectedFiles.add(file);
                        // Accepted paths are joined with CRLF, so the text area shows one file per
                        // line.
                        if ("".equals(sFiles)) {
                            sFiles = file.getAbsolutePath();
                        } else {
                            sFiles = sFiles + "\r\n" + file.getAbsolutePath();
                        }
                    } else {
                        JOptionPane.showMessageDialog(rootPane, "File size is too big than " + m_FTP_FILESIZE + "kb" + " " + file.getAbsolutePath());
                    }
                }
            }
            // When every file is refused, the text area is cleared, and a later Upload click then
            // just closes the dialog.
            localFile.setText(sFiles);
        }
    }

    private void doReportButtonActionPerformed() {
        // The combo is editable, so setSelectedItem shows the stored path even when it is not one
        // of the list entries.
        this.cmbFTP_Path.setSelectedItem(m_Report_Ftp);
    }

    private void doPictureButtonActionPerformed() {
        this.cmbFTP_Path.setSelectedItem(m_Picture_Ftp);
    }

    /**
     * Uploads every selected file to the folder chosen in the combo, using one background thread.
     * The files come from m_selectedFiles; with none selected, whatever the text area holds, the
     * dialog closes.
     */
    private void doUploadButtonActionPerformed() {

        if (localFile.getText().length() <= 0 || m_selectedFiles.isEmpty()) {
            exitDialog();
            return;
        }
        if (boolSftp) {
            this.localFile.setForeground(Color.RED);
            // One session serves the whole batch and is logged out in the finally block, whether
            // the loop ends, returns early or throws.
            final SFTPUtil sftpUtil = setupSFTPClient();
            Thread thread = new Thread() {

                @Override
                public void run() {
                    try {
                        boolean success;
                        for (File file : m_selectedFiles) {
                            System.out.println("Begin to upload " + file.getAbsolutePath());
                            localFileLoading.setText(file.getAbsolutePath());
                            // The bar maximum and value are reset for each file, so the bar shows
                            // the current file's progress, not the progress of the batch.
                            progressBar.setMaximum(((int) file.length()));
                            progressBar.setValue(0);
                            LOG.info("sftpUrl:" + sftpUrl);
                            // The destination is read again from the combo on each pass, on the
                            // worker thread, so a selection changed mid-batch affects the
                            // remaining files.
                            String remoteDirectory = cmbFTP_Path.getSelectedItem().toString().replace(sftpUrl, "");
                            if (!remoteDirectory.endsWith("/")) {
                                remoteDirectory = remoteDirectory + "/";
                            }
                            LOG.info("remoteDirectory:" + remoteDirectory);
                            sftpUtil.upload(remoteDirectory, file.getAbsolutePath(), true);
                            // The existence check uses the bare file name; a miss ends the batch
                            // with no message, and later files are skipped.
                            success = sftpUtil.fileExist(file.getName());
                            if (!success) {
                                return;
                            }
                        }
                        // The success message appears only after every file in the list has gone
                        // through.
                        localFileLoading.setText("");
                        JOptionPane.showMessageDialog(rootPane, "Upload successfully.");
                    } catch (Throwable throwable) {
                        Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
                        EpbExceptionMessenger.showExceptionMessage(throwable);
                    } finally {
                        if (sftpUtil != null) {
                            sftpUtil.logout();
                        }
                    }
                }
            };
            thread.start();
        } else {
            // Whatever the editable combo shows, including a URL the user typed, becomes the
            // client's folder URL.
            initFtpClient(this.m_FTP_User, this.m_FTP_Password, cmbFTP_Path.getSelectedItem().toString(), m_FTP_MODE);

            // When connect returns false, no thread starts and the dialog stays as it was.
            if (epbFtpClient.connect()) {
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            for (File file : m_selectedFiles) {
                                System.out.println("Begin to upload " + file.getAbsolutePath());
                                localFileLoading.setText(file.getAbsolutePath());
                                epbFtpClient.setFileName(file.getAbsolutePath());
                                // Each file keeps its own name on the server, inside the folder
                                // given by the client URL.
                                epbFtpClient.setRemoteFileName(file.getName());
                                progressBar.setMaximum(((int) file.length()));
                                progressBar.setValue(0);
                                // The first file that fails stops the batch silently, leaving its
                                // path in the loading field.
                                if (!epbFtpClient.uploadFile()) {
                                    return;
                                }
                            }
                            localFileLoading.setText("");
                            JOptionPane.showMessageDialog(rootPane, "Upload successfully.");
                        } catch (Throwable throwable) {
                            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
                            EpbExceptionMessenger.showExceptionMessage(throwable);
                        }
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        dualLabel1 = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        dualLabel2 = new javax.swing.JLabel();
        cmbFTP_Path = new javax.swing.JComboBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        localFile = new javax.swing.JTextArea();
        localFileLoading = new javax.swing.JTextField();
        openFileButton = new javax.swing.JButton();
        reportButton = new javax.swing.JButton();
        pictureButton = new javax.swing.JButton();
        uploadButton = new javax.swing.JButton();

        // Closing the window only disposes the dialog; the main method adds its own listener to
        // exit the JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Upload File");

        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 24, Short.MAX_VALUE)
        );

        progressBar.setString("10%");

        // Editable so the user can type a destination that is not in the generated list.
        cmbFTP_Path.setEditable(true);

        localFile.setColumns(20);
        localFile.setRows(5);
        jScrollPane1.setViewportView(localFile);

        // Read-only field that the upload thread fills with the path of the file being sent.
        localFileLoading.setEditable(false);

        openFileButton.setFont(new java.awt.Font("SansSerif", 1, 12));
        openFileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/bririren/ftp/ui/resources/open.gif"))); // NOI18N
        openFileButton.setText("Select File");
        openFileButton.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        openFileButton.setPreferredSize(new java.awt.Dimension(110, 23));
        // Each button handler forwards to its do... method, which holds the actual logic.
        openFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileButtonActionPerformed(evt);
            }
        });

        reportButton.setFont(new java.awt.Font("SansSerif", 1, 12));
        reportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/bririren/ftp/ui/resources/changeFolder.png"))); // NOI18N
        reportButton.setLabel("Report");
        reportButton.setPreferredSize(new java.awt.Dimension(90, 23));
        reportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reportButtonActionPerformed(evt);
            }
        });

        pictureButton.setFont(new java.awt.Font("SansSerif", 1, 12));
        pictureButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/bririren/ftp/ui/resources/changeFolder.png"))); // NOI18N
        pictureButton.setText("Picture");
        pictureButton.setPreferredSize(new java.awt.Dimension(90, 23));
        pictureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pictureButtonActionPerformed(evt);
            }
        });

        uploadButton.setFont(new java.awt.Font("SansSerif", 1, 12));
        uploadButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/bririren/ftp/ui/resources/openfromserver.png"))); // NOI18N
        uploadButton.setText("Upload");
        uploadButton.setPreferredSize(new java.awt.Dimension(90, 23));
        uploadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(dualLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 865, Short.MAX_VALUE)
                    .addComponent(cmbFTP_Path, javax.swing.GroupLayout.Alignment.TRAILING, 0, 865, Short.MAX_VALUE)
                    .addComponent(localFileLoading, javax.swing.GroupLayout.DEFAULT_SIZE, 865, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 865, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                        .addComponent(openFileButton, javax.swing.GroupLayout.PREFERRED_SIZE, 127, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(reportButton, javax.swing.GroupLayout.PREFERRED_SIZE, 101, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pictureButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(uploadButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(43, 43, 43)
                        .addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGap(5, 5, 5))
            .addComponent(dualLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The four buttons are forced to the width of the widest of them.
        mainPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {openFileButton, pictureButton, reportButton, uploadButton});

        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(dualLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(openFileButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(reportButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(pictureButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(uploadButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 122, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cmbFTP_Path, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(localFileLoading, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(dualLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        // Sizes the dialog to the preferred layout, with the main column about 865 pixels wide.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Generated handler for Select File.
     */
    private void openFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openFileButtonActionPerformed

        doOpenFileButtonActionPerformed();
    }//GEN-LAST:event_openFileButtonActionPerformed

    /**
     * Generated handler for Upload.
     */
    private void uploadButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_uploadButtonActionPerformed
        doUploadButtonActionPerformed();
    }//GEN-LAST:event_uploadButtonActionPerformed

    /**
     * Generated handler for Report.
     */
    private void reportButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_reportButtonActionPerformed
        doReportButtonActionPerformed();
    }//GEN-LAST:event_reportButtonActionPerformed

    /**
     * Generated handler for Picture.
     */
    private void pictureButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pictureButtonActionPerformed
        doPictureButtonActionPerformed();
    }//GEN-LAST:event_pictureButtonActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds the dialog on the event thread; the constructor reads the settings just as it
        // does inside the application.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                FtpProgressDlg2 dialog = new FtpProgressDlg2(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing this standalone dialog ends the JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JPanel buttonPanel;
    /**
     * Destination folder URLs: filled by getFTPSetting, selected by the Report and Picture
     * buttons, and read by the upload paths.
     */
    private javax.swing.JComboBox cmbFTP_Path;
    public javax.swing.JLabel dualLabel1;
    public javax.swing.JLabel dualLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Shows the selected paths, one per line; it is editable, but uploads use m_selectedFiles, not
     * this text.
     */
    private javax.swing.JTextArea localFile;
    private javax.swing.JTextField localFileLoading;
    public javax.swing.JPanel mainPanel;
    public javax.swing.JButton openFileButton;
    public javax.swing.JButton pictureButton;
    /**
     * Public, so callers can reach the bar that the listener callbacks and the upload paths
     * update.
     */
    public javax.swing.JProgressBar progressBar;
    public javax.swing.JButton reportButton;
    public javax.swing.JButton uploadButton;
    // End of variables declaration//GEN-END:variables
}
