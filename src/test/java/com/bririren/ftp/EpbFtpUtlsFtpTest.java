/*
 * Checks EpbFtpUtls against the FTP server from StandIns, whose FTP_SERVER setting points at
 * HOME_FILE: fileExists with and without a folder, and both forms of ftpFileFolderExists. Results
 * are read back from the server folder on disk.
 */
package com.bririren.ftp;

import static org.junit.jupiter.api.Assertions.*;

import com.bririren.StandIns;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EpbFtpUtlsFtpTest {

    static File home;

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        home = new File(StandIns.root, "HOME_FILE");
        // Written straight into HOME_FILE, where relative names given to fileExists resolve.
        Files.write(new File(home, "a.txt").toPath(), new byte[]{1});
    }

    @Test
    void findsFilesAndMakesMissingFolders() throws Exception {
        assertTrue(EpbFtpUtls.fileExists("a.txt"));
        assertFalse(EpbFtpUtls.fileExists("b.txt"));
        // A missing folder is made on the way, then the file is not found in it.
        assertFalse(EpbFtpUtls.fileExists("NEW", "a.txt"));
        assertTrue(new File(home, "NEW").isDirectory());
        Files.write(new File(home, "NEW/a.txt").toPath(), new byte[]{1});
        assertTrue(EpbFtpUtls.fileExists("NEW", "a.txt"));

        // true only when the folder was missing and has been made
        assertTrue(EpbFtpUtls.ftpFileFolderExists("DIR1"));
        assertFalse(EpbFtpUtls.ftpFileFolderExists("DIR1"));
        assertTrue(new File(home, "DIR1").isDirectory());

        // The variant taking an FTPClient works on the caller's logged-in client, relative to the
        // login root rather than HOME_FILE.
        FTPClient ftpClient = new FTPClient();
        ftpClient.connect("localhost", StandIns.ftpPort);
        assertTrue(ftpClient.login("ftpuser", StandIns.PASSWORD));
        assertTrue(EpbFtpUtls.ftpFileFolderExists(ftpClient, "DIR2"));
        // It leaves the client's working directory inside the folder it checked or made.
        assertEquals("/DIR2", ftpClient.printWorkingDirectory());
        // A leading slash names the same folder, now present, so false.
        assertFalse(EpbFtpUtls.ftpFileFolderExists(ftpClient, "/DIR2"));
        ftpClient.disconnect();
        assertTrue(new File(StandIns.root, "DIR2").isDirectory());
    }
}
