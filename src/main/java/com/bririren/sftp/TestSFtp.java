/*
 * Command-line check of SFTPUtil that logs in, uploads one local file into the root directory,
 * lists the entries matching "*.txt" there and downloads each by name, then logs out. Host and
 * port come from the sftp.host and sftp.port system properties, with defaults.
 */
package com.bririren.sftp;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.Vector;

public class TestSFtp {

    public static void main(String[] args) {
        try {
            String userName = "testsftp";   // 用户
            String password = "<password>";     // 密码
            // A non-numeric sftp.port makes parseInt throw NumberFormatException, which the outer
            // catch prints.
            int port = Integer.parseInt(System.getProperty("sftp.port", "22"));                  // SSH 默认端口
            String hostName = System.getProperty("sftp.host", "192.168.0.230");  // FTP 服务器
            String privateKeyFile = null;   // 密钥 xxxx/xxx/xx.key
            String passphrase = null;
            SFTPUtil sftp = new SFTPUtil(userName, password, hostName, port);
            sftp.login();
            String directory = "/";
            File file = new File("D:\\lhl.txt");
            sftp.upload(directory, file.getPath(), true);
            Vector files = sftp.listFiles("*.txt");

            // The Vector is raw; its entries are ChannelSftp.LsEntry.
            for (Object object : files) {
                String name = object.toString();
                System.out.println("begin download " + name);
                // The first print shows the entry's toString form; this cast gives the bare file
                // name used for the download.
                name = ((ChannelSftp.LsEntry) object).getFilename();
                System.out.println("begin download " + name);
                sftp.download(directory, name, name);
            }
            // Skipped when any earlier step throws, since it sits inside the same try.
            sftp.logout();
        } catch (Exception e) {
            System.out.println("main() " + e.toString());
        }
    }
}
