/*
 * Sends each plain file waiting in the application's report/temp folder to a per-database report
 * folder on an FTP server, deleting every local copy once its upload succeeds, then makes one
 * closing call to a transfer web service. upload drives the work: getFTPSetting reads the server,
 * credentials and mode from settings and builds the service port, initFtpClient configures the
 * shared FTP client, and uploadSub is then retried until one attempt finishes. The port created
 * while reading settings is reused at the end, so getFTPSetting must run before anything else.
 */
package com.bririren.ftp.report;

import com.bririren.ftp.EpbFtpClient;
import com.bririren.trans.EPBTRANS;
import com.bririren.trans.EPBTRANSService;
import com.ipt.epbett.util.EpbCommonQueryUtility;
import com.ipt.epbfrw.EpbSharedObjects;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

public class FtpReportUpload {

    /**
     * One client instance serves every attempt. initFtpClient sets its credentials, address and
     * mode once, and each uploadSub call connects and disconnects it.
     */
    private EpbFtpClient epbFtpClient = new EpbFtpClient();
    private String ftpSitePath;
    private String m_DB_ID = "";
    private String m_FTP_URL = "";
    private String m_FTP_URL2 = "";
    private Character m_FTP_MODE = EpbFtpClient.PASSIVE;
    private String m_FTP_User = "";
    private String m_FTP_Password = "";
    private String m_TRANS_URL = "";
    private String m_ASP_FLG = "N";
    private String m_Local_Path = "";
    private ArrayList m_arrayFile;
    private EPBTRANSService m_Service = null;
    /**
     * Built in getASP_FLG and reused by upload for its closing call, so it stays null until
     * getFTPSetting has run.
     */
    private EPBTRANS m_Port = null;

    public FtpReportUpload() {
    }

    /**
     * Collects absolute paths of plain files directly in sPath. Subfolders are neither listed nor
     * descended into, and a missing folder holds no files.
     */
    private ArrayList getFiles(String sPath) throws Exception {
        try {
            ArrayList arrayFile = new ArrayList();
            File f = new File(sPath);
            File[] ff = f.listFiles();

            // listFiles also returns null when the path names a file instead of a folder or the
            // listing fails, and that case gives an empty list too.
            int iCount = ff == null ? 0 : ff.length;
            for (int i = 0; i < iCount; i++) {
                if (ff[i].isFile()) {
                    arrayFile.add(ff[i].getAbsolutePath());
                }
            }

            return arrayFile;

        } catch (Exception ex) {
            throw ex;
        }
    }

    private String getASP_FLG(String sTRANS_URL) throws Exception {
        try {
            m_Service = new EPBTRANSService(new URL(sTRANS_URL), new QName("http://trans.bririren.com/", "EPB_TRANSService"));
            m_Port = m_Service.getEPBTRANSPort();
            // Set endpoint URL
            ((BindingProvider) m_Port).getRequestContext().put(
                    BindingProvider.ENDPOINT_ADDRESS_PROPERTY, sTRANS_URL);



            // Add TimeOut
            Map<String, Object> context = ((BindingProvider) m_Port).getRequestContext();
            // These are timeouts in milliseconds for the JAX-WS reference implementation: 30 s to
            // connect and 120 s to wait for the reply.
            context.put("com.sun.xml.ws.connect.timeout", 30000);
            context.put("com.sun.xml.ws.request.timeout", 120000);


            return m_Port.fGetASPFLG();
        } catch (Exception ex) {
            throw ex;
        }
    }

    private void getFTPSetting() throws Exception {
        try {


            String sEPCLOUD_FILEWS_URL = EpbCommonQueryUtility.getSetting("EPCLOUD_FILEWS_URL");
            if (sEPCLOUD_FILEWS_URL == null || sEPCLOUD_FILEWS_URL.equals("")) {
                sEPCLOUD_FILEWS_URL = EpbSharedObjects.getTransferWsdl();
            }

            m_TRANS_URL = sEPCLOUD_FILEWS_URL;
            m_DB_ID = EpbSharedObjects.getDbId();

            System.out.println("m_TRANS_URL=" + m_TRANS_URL);
            System.out.println("m_DB_ID=" + m_DB_ID);


            // This call also creates m_Port. If the service cannot be reached, upload stops here
            // before any FTP work.
            m_ASP_FLG = getASP_FLG(m_TRANS_URL);

            m_FTP_URL = EpbCommonQueryUtility.getSetting("SYNFTP_SERVER");
            // ==== Cut to home file folder ====
            int index = m_FTP_URL == null ? -1 : m_FTP_URL.indexOf("/HOME_FILE/"); //11 length
            // Keeps the setting only up to and including the HOME_FILE folder. For
            // srv/base/HOME_FILE/old/x, indexOf finds "/HOME_FILE/", and adding its 11 characters
            // keeps srv/base/HOME_FILE/. A match at position 0, or no match, leaves the value
            // unchanged.
            m_FTP_URL = index > 0 ? m_FTP_URL.substring(0, index + 11) : m_FTP_URL;
            System.out.println("SYNFTP_SERVER:" + m_FTP_URL);
            if (m_FTP_URL == null) {
                m_FTP_URL = "";
            }

            if (!m_FTP_URL.equals("") && !(m_FTP_URL.substring(m_FTP_URL.length() - 1).equals("/"))) {
                m_FTP_URL += "/";
            }



            m_FTP_User = EpbCommonQueryUtility.getSetting("SYNFTP_SERVER_USER");
            if (m_FTP_User == null) {
                m_FTP_User = "";
            }


            m_FTP_Password = EpbCommonQueryUtility.getSetting("SYNFTP_SERVER_PWD");
            if (m_FTP_Password == null) {
                m_FTP_Password = "";
            }

            String ftpModeSetting = EpbCommonQueryUtility.getSetting("SYNFTP_MODE");
            // Only the first character of SYNFTP_MODE reaches the client. A missing or empty
            // setting means passive mode.
            m_FTP_MODE = (ftpModeSetting == null || ftpModeSetting.length() == 0) ? EpbFtpClient.PASSIVE : ftpModeSetting.charAt(0);

            System.out.println("m_FTP_URL=" + m_FTP_URL);
            // The target is the per-database report folder under the home folder, for example
            // srv/base/HOME_FILE/PATCH_ASP/<db id>/NORMAL/Shell/report.
            m_FTP_URL2 = m_FTP_URL + "PATCH_ASP/" + m_DB_ID + "/NORMAL/Shell/report";
            System.out.println("m_FTP_URL2=" + m_FTP_URL2);


            //Local Path
            String sPath_Local = EpbSharedObjects.getApplicationLaunchPath().getPath();
            // The regex needs four backslashes in the source to match one, so every backslash
            // becomes a forward slash before the path is joined.
            sPath_Local = sPath_Local.replaceAll("\\\\", "/");
            if (!sPath_Local.equals("") && !(sPath_Local.substring(sPath_Local.length() - 1).equals("/"))) {
                sPath_Local += "/";
            }

            m_Local_Path = sPath_Local + "report/temp";
            System.out.println("m_Local_Path=" + m_Local_Path);


        } catch (Exception ex) {
            throw ex;
        }
    }

    public boolean upload() throws Exception {
        try {
            this.getFTPSetting();
            System.out.println("m_FTP_User=" + m_FTP_User);
            System.out.println("m_FTP_Password=******");
            System.out.println("m_FTP_URL2=" + m_FTP_URL2);

            this.initFtpClient(m_FTP_User, m_FTP_Password, m_FTP_URL2, m_FTP_MODE);





            // Makes up to 8 guarded attempts. uploadSub returns true whenever it finishes, so the
            // first attempt that throws nothing ends the loop, and a failed attempt is only
            // logged. Because each attempt lists the folder again, files already sent and deleted
            // are not sent twice.
            int iCount = 8;
            boolean bReturn = false;
            for (int i = 0; i < iCount; i++) {
                try {
                    bReturn = uploadSub();
                    if (bReturn) {
                        break;
                    }
                } catch (Exception ex) {
                    System.out.println("End Try " + (i + 1) + " time");
                    System.out.println(ex.toString());
                }
            }


            // Runs only when all 8 attempts threw. This try is unguarded, so its exception leaves
            // upload and the closing service call is skipped.
            if (!bReturn) {
                uploadSub();  //Upload last time
            }



            m_Port.fHomeFileSetting2("epbwelcome", m_DB_ID);

            return true;


        } catch (Exception ex) {
            throw ex;
        }
    }

    private boolean uploadSub() throws Exception {
        try {
            try {

                if (m_arrayFile != null) {
                    m_arrayFile.clear();
                    m_arrayFile = null;
                }

                m_arrayFile = getFiles(m_Local_Path);

                // Connects even when the folder is empty, so an unreachable server still fails the
                // attempt.
                epbFtpClient.connect();

                // Upload each local file to the FTP site
                int iCount = m_arrayFile.size();
                for (int i = 0; i < iCount; i++) {
                    String sPath_FileName = m_arrayFile.get(i).toString();
                    System.out.println("sPath_FileName=" + sPath_FileName);

                    File fileUpload = new File(sPath_FileName);


                    String fileName = fileUpload.getName();
                    int fileSize = (int) fileUpload.length();
                    System.out.println("fileSize = " + fileSize);



                    epbFtpClient.setFileName(sPath_FileName);
                    epbFtpClient.setRemoteFileName(fileName);
                    // A false result is turned into an exception so the retry loop in upload
                    // counts the attempt as failed. Later files wait for the next attempt.
                    if (!epbFtpClient.uploadFile()) {
                        throw new Exception("Failed upload " + sPath_FileName);
                    }
                    System.out.println("Success upload " + sPath_FileName);

                    // The local copy is removed only after a confirmed upload. The result of
                    // delete is ignored, so a file that could not be deleted is sent again by any
                    // later attempt or call.
                    fileUpload.delete();
                }



            } catch (Exception ex) {
                throw ex;
            }

        } finally {
            try {
                // Runs after success or failure. Its own errors are swallowed so they never
                // replace the upload exception or turn a success into a failure.
                epbFtpClient.disconnect();
            } catch (Exception ex) {
            }
        }
        return true;
    }

    private void initFtpClient(String userName, String passWord, String URL, Character ftpMode) throws Exception {
        try {

            epbFtpClient.setUserName(userName);
            epbFtpClient.setPassWord(passWord);
            ftpSitePath = URL.replaceAll("(?i)ftp:", "");
            if (!ftpSitePath.endsWith("/")) {
                ftpSitePath += "/";
            }

            epbFtpClient.setURL(ftpSitePath);
            epbFtpClient.setFtpMode(ftpMode);

        } catch (Exception ex) {
            throw ex;
        }
    }
}
