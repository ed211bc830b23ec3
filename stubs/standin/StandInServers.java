/*
 * Stand-in servers for what the programs talk to, on this machine: Apache FtpServer (plain FTP
 * and explicit FTPS), a MINA SSHD SFTP server and the transfer web service. main starts all of
 * them from the settings; tests start them on their own ports.
 */
package standin;

import com.bririren.persistence.utl.BusinessUtility;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.Endpoint;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class StandInServers {

    private static final String KEYSTORE_PASSWORD = "standin";

    /** Accounts are "user:password"; every account's home is root. */
    public static FtpServer startFtp(int port, File root, File keystore, List<String> accounts) throws Exception {
        if (!keystore.exists()) {
            keystore.getAbsoluteFile().getParentFile().mkdirs();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "ftps", "-keyalg", "RSA",
                    "-dname", "CN=localhost", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                    .inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(KEYSTORE_PASSWORD);
        // TLS 1.3 as well, as current servers offer it
        ssl.setSslProtocol("TLSv1.2", "TLSv1.3");
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        listener.setServerAddress("127.0.0.1");
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setImplicitSsl(false);

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        for (String account : accounts) {
            String[] userAndPassword = account.split(":", 2);
            BaseUser user = new BaseUser();
            user.setName(userAndPassword[0]);
            user.setPassword(userAndPassword[1]);
            user.setHomeDirectory(root.getAbsolutePath());
            List<Authority> authorities = new ArrayList<Authority>();
            authorities.add(new WritePermission());
            authorities.add(new ConcurrentLoginPermission(0, 0));
            user.setAuthorities(authorities);
            users.save(user);
        }
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    public static SshServer startSftp(int port, File root, Path hostKey, List<String> accounts) throws Exception {
        Map<String, String> passwords = new HashMap<String, String>();
        for (String account : accounts) {
            String[] userAndPassword = account.split(":", 2);
            passwords.put(userAndPassword[0], userAndPassword[1]);
        }
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(hostKey));
        server.setPasswordAuthenticator((user, password, session) -> password.equals(passwords.get(user)));
        server.setSubsystemFactories(Arrays.asList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.getAbsoluteFile().toPath()));
        server.start();
        return server;
    }

    /** address: the service's URL; its WSDL is served at address + "?wsdl". */
    public static Endpoint startTransfer(String address) {
        return Endpoint.publish(address, new TransferService());
    }

    public static void main(String[] args) throws Exception {
        File root = new File(BusinessUtility.getSetting("STANDIN_ROOT"));
        root.mkdirs();
        List<String> accounts = Arrays.asList(BusinessUtility.getSetting("STANDIN_ACCOUNTS").split(","));
        int ftpPort = Integer.parseInt(BusinessUtility.getSetting("STANDIN_FTP_PORT"));
        int sftpPort = Integer.parseInt(BusinessUtility.getSetting("STANDIN_SFTP_PORT"));
        String transfer = BusinessUtility.getSetting("EPCLOUD_FILEWS_URL").replace("?wsdl", "");
        startFtp(ftpPort, root, new File("target/standin/ftps.p12"), accounts);
        startSftp(sftpPort, root, new File("target/standin/hostkey.ser").toPath(), accounts);
        startTransfer(transfer);
        System.out.println("FTP and FTPS on " + ftpPort + ", SFTP on " + sftpPort + ", transfer service at "
                + transfer + ", serving " + root.getAbsolutePath() + "; stop with Ctrl-C");
        Thread.currentThread().join();
    }
}
