/*
 * Example: the host program's part, run against the stand-in servers (standin.StandInServers)
 * with settings.properties. It sends <launch path>/report/temp and lang/temp, checks a sent report
 * with EpbFtpUtls, then sizes, downloads and deletes it with EpbFtpClient.
 */
package example;

import com.bririren.ftp.EpbFtpClient;
import com.bririren.ftp.EpbFtpUtls;
import com.bririren.ftp.FtpEvent;
import com.bririren.ftp.FtpListener;
import com.bririren.ftp.report.FtpReportUpload;
import com.bririren.ftp.term.FtpTermUpload;
import com.bririren.persistence.utl.BusinessUtility;
import com.ipt.epbfrw.EpbSharedObjects;

import java.io.File;

/**
 * Runs the host program's transfers once, from settings and launch path as EpbSharedObjects and
 * BusinessUtility give them.
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        // Listed before the uploads, since BatchUploadTest shows a batch upload removes each sent
        // file from temp; list() gives null when the folder is missing, which the check below
        // treats as nothing sent.
        String[] reports = new File(EpbSharedObjects.getApplicationLaunchPath(), "report/temp").list();
        new FtpReportUpload().upload();
        new FtpTermUpload().upload();

        String reportFolder = "PATCH_ASP/" + EpbSharedObjects.getDbId() + "/NORMAL/Shell/report";
        // ftpFileFolderExists answers true only when the folder was missing and has just been
        // made, so false here means lang was already there.
        System.out.println("LANG folder had to be made: "
                + EpbFtpUtls.ftpFileFolderExists("PATCH_ASP/" + EpbSharedObjects.getDbId() + "/NORMAL/Shell/lang"));
        if (reports == null || reports.length == 0) {
            System.out.println("no report was sent");
            return;
        }
        String name = reports[0];
        System.out.println(name + " on the server: " + EpbFtpUtls.fileExists(reportFolder, name));

        String url = BusinessUtility.getSetting("SYNFTP_SERVER").replace("ftp:", "") + reportFolder;
        EpbFtpClient client = new EpbFtpClient(BusinessUtility.getSetting("SYNFTP_SERVER_USER"),
                BusinessUtility.getSetting("SYNFTP_SERVER_PWD"), url);
        client.addFtpListener(new FtpListener() {
            public void uploadProgressValueChanged(FtpEvent ftpe) {
                System.out.println("uploaded " + ftpe.getUploadProgressValue() + " bytes");
            }

            public void downloadProgressValueChanged(FtpEvent ftpe) {
                System.out.println("downloaded " + ftpe.getDownloadProgressValue() + " bytes");
            }
        });
        // getFileSize needs a connected client and gives -1 for a missing file; downloadFile below
        // is called unconnected, as EpbFtpClientTest does too.
        if (client.connect()) {
            System.out.println(name + " size: " + client.getFileSize(name));
            client.disconnect();
        }
        client.setRemoteFileName(name);
        client.setFileName(new File(EpbSharedObjects.getApplicationLaunchPath(), name).getPath());
        client.downloadFile();
        // deleteFile removes the remote file named by setRemoteFileName and is only called once
        // connect has succeeded.
        if (client.connect()) {
            client.deleteFile();
            client.disconnect();
        }
        // Expected to print false once the delete has gone through.
        System.out.println(name + " on the server after delete: " + EpbFtpUtls.fileExists(reportFolder, name));
    }
}
