package com.bririren.sftp;

import static org.junit.jupiter.api.Assertions.*;

import com.bririren.StandIns;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TestSFtpTest {

    @Test
    void uploadsListsAndDownloadsTheTextFile() throws Exception {
        StandIns.start();
        System.setProperty("sftp.host", "localhost");
        System.setProperty("sftp.port", Integer.toString(StandIns.sftpPort));
        byte[] data = StandIns.bytes(5000, 4);
        // the name the program gives, a file of the working folder here
        Files.write(new File("D:\\lhl.txt").toPath(), data);
        // Removing any leftover local copy first means the later read can only succeed on what the
        // program downloaded.
        new File("D:lhl.txt").delete();

        TestSFtp.main(new String[0]);

        assertArrayEquals(data, Files.readAllBytes(new File(StandIns.root, "D:lhl.txt").toPath()));
        assertArrayEquals(data, Files.readAllBytes(new File("D:lhl.txt").toPath()));
    }
}
