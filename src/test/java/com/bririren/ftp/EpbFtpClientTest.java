/*
 * Drives EpbFtpClient against the FTP server from StandIns and checks results straight in the
 * server's folder on disk. The tests fix the call order the client is used with: uploadFile and
 * downloadFile run without a prior connect, while getFileSize and deleteFile follow an explicit
 * connect. They also pin the progress values, the -1 size of a missing file, and that a refused
 * login, a missing folder, a failed store or a missing download give false or write nothing rather
 * than throw.
 */
package com.bririren.ftp;

import static org.junit.jupiter.api.Assertions.*;

import com.bririren.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EpbFtpClientTest {

    static File home;

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        home = new File(StandIns.root, "HOME_FILE");
    }

    static EpbFtpClient client(String password, String folder) {
        // URL without scheme, relative to the server root, with the same 'P' value StandIns sets
        // as SYNFTP_MODE.
        return new EpbFtpClient("ftpuser", password, "//localhost:" + StandIns.ftpPort + folder, 'P');
    }

    @Test
    void uploadsSizesDownloadsAndDeletesWithProgress() throws Exception {
        // 25000 bytes make the expected progress steps 10240, 20480 and then the total 25000.
        byte[] data = StandIns.bytes(25000, 1);
        File local = new File(StandIns.dir, "a.bin");
        Files.write(local.toPath(), data);
        final List<String> uploaded = new ArrayList<String>();
        final List<String> downloaded = new ArrayList<String>();
        EpbFtpClient client = client(StandIns.PASSWORD, "/HOME_FILE");
        client.addFtpListener(new FtpListener() {
            public void uploadProgressValueChanged(FtpEvent ftpe) {
                uploaded.add(ftpe.getUploadProgressValue());
            }

            public void downloadProgressValueChanged(FtpEvent ftpe) {
                downloaded.add(ftpe.getDownloadProgressValue());
            }
        });
        client.setFileName(local.getPath());
        client.setRemoteFileName("a.bin");
        // Called without connect: uploadFile logs in itself and reports success as true.
        assertTrue(client.uploadFile());
        assertArrayEquals(data, Files.readAllBytes(new File(home, "a.bin").toPath()));
        assertEquals(List.of("10240", "20480", "25000"), uploaded);

        // getFileSize works only on a connected client; a missing name gives -1.
        assertTrue(client.connect());
        assertEquals(25000, client.getFileSize("a.bin"));
        assertEquals(-1, client.getFileSize("missing.bin"));
        client.disconnect();

        File copy = new File(StandIns.dir, "copy.bin");
        // The remote name stays a.bin from before; only the local target changes.
        client.setFileName(copy.getPath());
        client.downloadFile();
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        assertEquals(List.of("10240", "20480", "25000"), downloaded);

        // deleteFile needs a fresh connect since the client was disconnected above; it removes the
        // remote name set earlier.
        assertTrue(client.connect());
        client.deleteFile();
        assertFalse(new File(home, "a.bin").exists());
    }

    @Test
    void refusedLoginMissingFolderOrRefusedStoreGiveFalse() throws Exception {
        File local = new File(StandIns.dir, "b.bin");
        Files.write(local.toPath(), StandIns.bytes(100, 2));
        EpbFtpClient refused = client("wrong", "/HOME_FILE");
        assertFalse(refused.connect());
        refused.setFileName(local.getPath());
        refused.setRemoteFileName("b.bin");
        // Uploading after a refused login answers false rather than throwing.
        assertFalse(refused.uploadFile());

        EpbFtpClient missingFolder = client(StandIns.PASSWORD, "/HOME_FILE/NO_SUCH");
        missingFolder.setFileName(local.getPath());
        missingFolder.setRemoteFileName("b.bin");
        // A missing folder is not made by uploadFile; the upload fails with false.
        assertFalse(missingFolder.uploadFile());

        assertFalse(new File(home, "b.bin").exists());
        // Nothing may land in HOME_FILE or in the root as a fallback.
        assertFalse(new File(StandIns.root, "b.bin").exists());

        // the server cannot write /dev/full, as on a full disk, and answers 551 after the data
        Files.createSymbolicLink(new File(home, "full.bin").toPath(), Paths.get("/dev/full"));
        EpbFtpClient full = client(StandIns.PASSWORD, "/HOME_FILE");
        full.setFileName(local.getPath());
        full.setRemoteFileName("full.bin");
        // A store the server refuses after receiving the data still gives false.
        assertFalse(full.uploadFile());
    }

    @Test
    void downloadingAMissingFileWritesNothing() {
        File local = new File(StandIns.dir, "none.bin");
        EpbFtpClient client = client(StandIns.PASSWORD, "/HOME_FILE");
        client.setFileName(local.getPath());
        client.setRemoteFileName("none.bin");
        // A missing remote file must leave no empty local file behind.
        client.downloadFile();
        assertFalse(local.exists());
    }
}
