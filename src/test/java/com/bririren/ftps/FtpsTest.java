package com.bririren.ftps;

import static org.junit.jupiter.api.Assertions.*;

import com.bririren.StandIns;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FtpsTest {

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        // Uploads go to SENT and are read back from StandIns.root/SENT, so the folder must exist
        // before any test runs.
        new File(StandIns.root, "SENT").mkdirs();
    }

    @Test
    void storesAndListsOverPrivateTls() throws Exception {
        File local = new File(StandIns.dir, "a.txt");
        Files.write(local.toPath(), StandIns.bytes(30000, 3));
        assertTrue(Ftps.storeFile("localhost", StandIns.ftpPort, "ftpuser", StandIns.PASSWORD, "SENT", local));
        assertArrayEquals(StandIns.bytes(30000, 3), Files.readAllBytes(new File(StandIns.root, "SENT/a.txt").toPath()));
        String[] names = Ftps.listFiles("localhost", StandIns.ftpPort, "ftpuser", StandIns.PASSWORD, "SENT");
        assertEquals(1, names.length);
        // Checked with endsWith, so the test still passes if the server returns the name with a
        // leading path.
        assertTrue(names[0].endsWith("a.txt"));
    }

    @Test
    void refusedLoginOrMissingFileAnswersFalseOrEmpty() {
        File local = new File(StandIns.dir, "b.txt");
        // b.txt is never written, so this call fails at login, and the next fails on the missing
        // local file even with the right password.
        assertFalse(Ftps.storeFile("localhost", StandIns.ftpPort, "ftpuser", "wrong", "SENT", local));
        assertFalse(Ftps.storeFiles("localhost", StandIns.ftpPort, "ftpuser", StandIns.PASSWORD, "SENT", new File[]{local}));
        assertEquals(0, Ftps.listFiles("localhost", StandIns.ftpPort, "ftpuser", "wrong", "SENT").length);
    }

    @Test
    void everyDataConnectionResumesTheControlSession() throws Exception {
        SSLSessionReuseFTPSClient ftps = new SSLSessionReuseFTPSClient() {
            @Override
            protected Socket _openDataConnection_(String command, String arg) throws IOException {
                Socket data = super._openDataConnection_(command, arg);
                // Equal session ids show that the data socket's handshake resumed the control
                // connection's session rather than starting a new one.
                assertArrayEquals(((SSLSocket) _socket_).getSession().getId(), ((SSLSocket) data).getSession().getId());
                return data;
            }
        };
        ftps.connect("localhost", StandIns.ftpPort);
        assertTrue(ftps.login("ftpuser", StandIns.PASSWORD));
        // PBSZ 0 and PROT P come after login and before any transfer, so data sockets are TLS;
        // without PROT P they would be plain and the SSLSocket cast would fail.
        ftps.execPBSZ(0);
        ftps.execPROT("P");
        ftps.enterLocalPassiveMode();
        // Five uploads open five data connections, each checked by the override, with the same
        // remote file overwritten each time.
        for (int i = 0; i < 5; i++) {
            assertTrue(ftps.storeFile("/SENT/reuse.txt", new ByteArrayInputStream(StandIns.bytes(7000, i))));
        }
        ftps.disconnect();
    }
}
