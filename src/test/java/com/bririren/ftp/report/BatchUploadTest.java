/*
 * Runs FtpReportUpload and FtpTermUpload against the servers from StandIns and checks that every
 * file in the local temp folder reaches the matching Shell folder, that each sent file leaves
 * temp, and that the transfer service gets one call. A failed login must instead throw, keep the
 * files and leave the service uncalled.
 */
package com.bririren.ftp.report;

import static org.junit.jupiter.api.Assertions.*;

import com.bririren.StandIns;
import com.bririren.ftp.term.FtpTermUpload;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TransferService;

class BatchUploadTest {

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
    }

    /** Puts two files in <launch path>/<local>/temp and makes the server's folder. */
    static File[] prepare(String local, String remote) throws Exception {
        // LAUNCH_PATH is dir/client, so this is <launch path>/<local>/temp.
        File temp = new File(StandIns.dir, "client/" + local + "/temp");
        temp.mkdirs();
        File[] files = {new File(temp, "a.jasper"), new File(temp, "b.jasper")};
        for (int i = 0; i < files.length; i++) {
            // Sizes 15000 and 15001 with seeds 0 and 1 keep the two files distinct; assertSent
            // rebuilds the same bytes.
            Files.write(files[i].toPath(), StandIns.bytes(15000 + i, i));
        }
        // DEMO comes from the DB_ID setting StandIns sets.
        new File(StandIns.root, "HOME_FILE/PATCH_ASP/DEMO/NORMAL/Shell/" + remote).mkdirs();
        // The service's record is static and shared by all tests, so it is emptied before each
        // batch.
        TransferService.HOME_FILE_SETTINGS.clear();
        return files;
    }

    static void assertSent(File[] files, String remote) throws Exception {
        for (int i = 0; i < files.length; i++) {
            File sent = new File(StandIns.root, "HOME_FILE/PATCH_ASP/DEMO/NORMAL/Shell/" + remote + "/" + files[i].getName());
            assertArrayEquals(StandIns.bytes(15000 + i, i), Files.readAllBytes(sent.toPath()));
            // A sent file is removed from temp.
            assertFalse(files[i].exists());
        }
        // Exactly one service call per batch, with epbwelcome and the DEMO db id.
        assertEquals(List.of("epbwelcome,DEMO"), TransferService.HOME_FILE_SETTINGS);
    }

    @Test
    void reportUploadSendsEveryReportAndTellsTheService() throws Exception {
        File[] files = prepare("report", "report");
        assertTrue(new FtpReportUpload().upload());
        assertSent(files, "report");
    }

    @Test
    void termUploadSendsEveryLanguageFileAndTellsTheService() throws Exception {
        File[] files = prepare("lang", "lang");
        assertTrue(new FtpTermUpload().upload());
        assertSent(files, "lang");
    }

    @Test
    void failedUploadKeepsTheFileAndThrows() throws Exception {
        File[] files = prepare("report", "report");
        // A system property wins over settings.properties, so this forces a refused login; it is
        // reset in finally because properties are JVM-wide.
        System.setProperty("SYNFTP_SERVER_PWD", "wrong");
        try {
            assertThrows(Exception.class, () -> new FtpReportUpload().upload());
        } finally {
            System.setProperty("SYNFTP_SERVER_PWD", StandIns.PASSWORD);
        }
        // Both files stay in temp and the service was never told.
        assertTrue(files[0].exists() && files[1].exists());
        assertTrue(TransferService.HOME_FILE_SETTINGS.isEmpty());
    }
}
