/*
 * Starts the FTP server, the SFTP server and the transfer web service from StandInServers on free
 * ports over a new temporary folder, then sets system properties that BusinessUtility.getSetting
 * reads before settings.properties. Tests call start() in @BeforeAll and then read the static
 * fields for folders, ports and the password. Each call makes a new folder and new servers and
 * overwrites the properties, so the fields always describe the latest start.
 */
package com.bririren;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.sshd.server.SshServer;

import standin.StandInServers;

/**
 * Starts the stand-in servers in the test JVM on free ports, serving a new folder, and points the
 * settings at them.
 */
public final class StandIns {

    /**
     * Used by both accounts and both server settings; tests pass another value to force a refused
     * login.
     */
    public static final String PASSWORD = "<password>";
    public static File dir;
    /**
     * Served folder; the FTP settings below point at its HOME_FILE subfolder.
     */
    public static File root;
    public static int ftpPort;
    public static int sftpPort;
    public static SshServer sftp;

    public static void start() throws Exception {
        dir = Files.createTempDirectory("standin").toFile();
        root = new File(dir, "server");
        new File(root, "HOME_FILE").mkdirs();
        List<String> accounts = Arrays.asList("ftpuser:" + PASSWORD, "testsftp:" + PASSWORD);
        ftpPort = freePort();
        sftpPort = freePort();
        // The same URL with ?wsdl becomes EPCLOUD_FILEWS_URL below.
        String transfer = "http://localhost:" + freePort() + "/EPB_TRANS";
        // the key files are made once in the tests' working folder
        StandInServers.startFtp(ftpPort, root, new File("ftps.p12"), accounts);
        sftp = StandInServers.startSftp(sftpPort, root, new File("hostkey.ser").toPath(), accounts);
        StandInServers.startTransfer(transfer);
        // Ends in a slash so callers append paths directly, e.g. "PATCH_ASP/..." in HostExample.
        String ftp = "ftp://localhost:" + ftpPort + "/HOME_FILE/";
        // FTP_SERVER and SYNFTP_SERVER get the same server and account; tests override one of them
        // afterwards when they need another.
        for (String prefix : new String[]{"FTP_SERVER", "SYNFTP_SERVER"}) {
            System.setProperty(prefix, ftp);
            System.setProperty(prefix + "_USER", "ftpuser");
            System.setProperty(prefix + "_PWD", PASSWORD);
        }
        System.setProperty("SYNFTP_MODE", "P");
        System.setProperty("EPCLOUD_FILEWS_URL", transfer + "?wsdl");
        System.setProperty("DB_ID", "DEMO");
        System.setProperty("CHARSET", "UTF-8");
        System.setProperty("ASP_FLG", "N");
        System.setProperty("LAUNCH_PATH", new File(dir, "client").getPath());
    }

    /**
     * Binding port 0 lets the OS pick a free port; the socket is closed at once so a server can
     * bind it.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Byte i is (i * 31 + seed) cut to 8 bits, e.g. seed 1 gives 1, 32, 63; calling again with the
     * same arguments rebuilds the same content for comparison.
     */
    public static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }
}
