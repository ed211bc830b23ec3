/*
 * Checks EpbFtpUtls.fileExists over SFTP by pointing FTP_SERVER at the SFTP server from StandIns,
 * and that a refused login answers false instead of throwing.
 */
package com.bririren.ftp;

import static org.junit.jupiter.api.Assertions.*;

import com.bririren.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServers;

class EpbFtpUtlsSftpTest {

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        // Set after start() so it replaces the FTP value; the sftp scheme is what sends EpbFtpUtls
        // over SFTP.
        System.setProperty("FTP_SERVER", "sftp://localhost:" + StandIns.sftpPort + "/HOME_FILE/");
        // Written to the server root, not HOME_FILE, yet found below.
        Files.write(new File(StandIns.root, "a.txt").toPath(), new byte[]{1});
    }

    @Test
    void findsFilesOverSftpAndAnswersFalseOnARefusedLogin() throws Exception {
        assertTrue(EpbFtpUtls.fileExists("a.txt"));
        // The folder argument is expected to make no difference over SFTP.
        assertTrue(EpbFtpUtls.fileExists("ignored", "a.txt"));
        assertFalse(EpbFtpUtls.fileExists("b.txt"));

        // the same server with another password for the account
        StandIns.sftp.stop();
        // Restarted on the same port with ftpuser's password changed, so the next login is
        // refused.
        StandInServers.startSftp(StandIns.sftpPort, StandIns.root, new File("hostkey.ser").toPath(),
                Arrays.asList("ftpuser:other"));
        assertFalse(EpbFtpUtls.fileExists("a.txt"));
    }
}
