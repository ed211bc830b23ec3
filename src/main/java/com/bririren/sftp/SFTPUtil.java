package com.bririren.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * One SFTP session over JSch, logged in with a user name and password.
 */
public class SFTPUtil {

    private String username;
    private String password;
    private String host;
    private int port;
    private Session session;
    private ChannelSftp sftp;

    /**
     * A negative port, as URL.getPort() gives for a URL without one, means the SSH default 22.
     */
    public SFTPUtil(String username, String password, String host, int port) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port < 0 ? 22 : port;
    }

    public void login() throws JSchException {
        session = new JSch().getSession(username, host, port);
        session.setPassword(password);
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect();
        sftp = (ChannelSftp) session.openChannel("sftp");
        sftp.connect();
    }

    /**
     * Each part is closed only if it was opened, so this may follow a failed or partial login.
     */
    public void logout() {
        if (sftp != null) {
            sftp.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
    }

    public Vector listFiles(String directory) throws SftpException {
        return sftp.ls(directory);
    }

    public void upload(String directory, String uploadFile) throws SftpException, IOException {
        upload(directory, uploadFile, false);
    }

    /**
     * stay: true leaves the session in directory afterwards, so that fileExist, listFiles and
     * download with relative names look there; false returns to the folder it was in.
     */
    public void upload(String directory, String uploadFile, boolean stay) throws SftpException, IOException {
        // The working folder is read before cd so the session can return to it.
        String previous = sftp.pwd();
        sftp.cd(directory);
        try (InputStream in = new FileInputStream(uploadFile)) {
            // The file is stored under the local file's bare name in directory, and JSch's default
            // mode overwrites a file of that name.
            sftp.put(in, new File(uploadFile).getName());
        }
        // If reading or put throws, the session stays in directory whatever stay says.
        if (!stay) {
            sftp.cd(previous);
        }
    }

    public boolean fileExist(String fileName) {
        try {
            // Any SftpException answers false, a missing name included.
            return !sftp.ls(fileName).isEmpty();
        } catch (SftpException ex) {
            return false;
        }
    }

    public void download(String directory, String downloadFile, String saveFile) throws SftpException {
        // The session is left in directory. downloadFile is relative to it, and saveFile is a
        // local path.
        sftp.cd(directory);
        sftp.get(downloadFile, saveFile);
    }
}
