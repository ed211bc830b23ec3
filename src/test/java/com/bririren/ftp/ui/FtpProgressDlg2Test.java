/*
 * Drives FtpProgressDlg2 through its real Swing components: one test checks the destination list
 * built from the settings, selects destinations with the buttons, picks files in the file chooser
 * and uploads them; the other uploads one file to a destination given in code and closes a dialog
 * with nothing chosen. Windows are found by polling Window.getWindows, modal ones are opened with
 * invokeLater so the test thread can answer them, and results are read from the server folder and
 * the dialog's components.
 */
package com.bririren.ftp.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.bririren.StandIns;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Needs a display: run under xvfb-run. */
class FtpProgressDlg2Test {

    static {
        // Set in a static block so it holds before any AWT class starts up.
        System.setProperty("java.awt.headless", "false");
    }

    static String home;
    static File report;

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        home = "ftp://localhost:" + StandIns.ftpPort + "/HOME_FILE/";
        // SUB and SYNFTP_DBID C01 form the home + "SUB/C01/" destinations expected below.
        System.setProperty("SYNFTP_SERVER", home + "SUB");
        System.setProperty("SYNFTP_DBID", "C01");
        System.setProperty("SYS_PACKAGE", "Pack");
        System.setProperty("B2BFILE", "Y");
        // Read as a 1 kb limit: 1024 bytes pass, 1025 bytes give the size message.
        System.setProperty("SYNFTP_FILESIZE", "1");
        // REPORT exists before the tests so the one-file upload can land there.
        report = new File(StandIns.root, "HOME_FILE/SUB/C01/REPORT");
        report.mkdirs();
    }

    /**
     * Depth-first, returning the first match in component order, or null.
     */
    static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a showing window that holds a component of this type. */
    static <T> T await(Class<T> type) throws Exception {
        // Up to 200 tries 100 ms apart, about 20 seconds, before failing.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // Hidden windows stay in getWindows after closing, so only showing ones count.
                T found = window.isShowing() ? find(window, type) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window with a " + type.getSimpleName());
    }

    static String closeMessage() throws Exception {
        JOptionPane pane = await(JOptionPane.class);
        // Setting the value on the event thread closes the pane's dialog and lets the code that
        // showed it carry on.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        return pane.getMessage().toString();
    }

    static File file(String name, int length) throws Exception {
        File file = new File(StandIns.dir, name);
        // The length doubles as the seed, so files of different sizes differ in content.
        Files.write(file.toPath(), StandIns.bytes(length, length));
        return file;
    }

    @Test
    void buildsDestinationsThenSelectsAndUploadsThroughItsButtons() throws Exception {
        // An array carries the dialog out of the lambda.
        FtpProgressDlg2[] dialog = new FtpProgressDlg2[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new FtpProgressDlg2();
            dialog[0].setVisible(true);
        });
        FtpProgressDlg2 dlg = dialog[0];
        JComboBox<?> combo = find(dlg, JComboBox.class);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        String sub = home + "SUB/C01/";
        String shell = home + "PATCH_ASP/DEMO/NORMAL/Shell";
        // Order matters; DEMO comes from DB_ID, and EXCEL_REPORT sits at the server root rather
        // than under HOME_FILE.
        assertEquals(List.of(sub + "REPORT", sub + "TEMPLATE", "ftp://localhost:" + StandIns.ftpPort + "/EXCEL_REPORT/SUB/C01",
                home + "ASP/DEMO/NORMAL/Shell/picture", shell, shell + "/lib", shell + "/classpath",
                shell + "/appcfg/standard/app", shell + "/classes/com/bririren/pst/entity", shell + "/classes/com/bririren/beans",
                shell + "/appcfg/pack/lov", home + "ASP/DEMO/NORMAL/Shell/appcfg/standard/app", home + "SUB/misc",
                sub + "template", sub + "portal/Ecbanner", sub + "portal/Eccat", sub + "portal/Ecsubcat", sub + "portal/Ec3rdcat"),
                items);
        SwingUtilities.invokeAndWait(dlg.reportButton::doClick);
        assertEquals(sub + "REPORT", combo.getSelectedItem());
        SwingUtilities.invokeAndWait(dlg.pictureButton::doClick);
        assertEquals(home + "ASP/DEMO/NORMAL/Shell/picture", combo.getSelectedItem());
        File picture = new File(StandIns.root, "HOME_FILE/ASP/DEMO/NORMAL/Shell/picture");
        // Made only after the picture button chose this destination, before anything is uploaded
        // there.
        picture.mkdirs();

        File first = file("first.txt", 700);
        File second = file("second.txt", 1024);
        File big = file("big.txt", 1025);
        // 700, 10, 1025 and 1024 bytes; the odd name and the too big file must be dropped, with
        // only the size shown as a message.
        File[] chosen = {first, file("bad\u4e00name.txt", 10), big, second};
        // invokeLater, since the modal chooser would block invokeAndWait.
        SwingUtilities.invokeLater(dlg.openFileButton::doClick);
        JFileChooser chooser = await(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFiles(chosen);
            chooser.approveSelection();
        });
        assertEquals("File size is too big than 1kb " + big.getAbsolutePath(), closeMessage());
        JTextArea selected = find(dlg, JTextArea.class);
        // The text area may fill only after the message closes; waits up to 5 seconds.
        for (int i = 0; i < 50 && selected.getText().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The kept files in chosen order, joined by \r\n.
        assertEquals(first.getAbsolutePath() + "\r\n" + second.getAbsolutePath(), selected.getText());
        // a cancelled chooser keeps the selection
        SwingUtilities.invokeLater(dlg.openFileButton::doClick);
        JFileChooser again = await(JFileChooser.class);
        SwingUtilities.invokeAndWait(again::cancelSelection);

        // invokeLater, since the upload ends with a modal message.
        SwingUtilities.invokeLater(dlg.uploadButton::doClick);
        assertEquals("Upload successfully.", closeMessage());
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(picture, "first.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(picture, "second.txt").toPath()));
        assertFalse(new File(picture, "big.txt").exists());
        // The bar ends at the last file's 1024 bytes, not the 1724 total.
        assertEquals(1024, dlg.progressBar.getValue());
        SwingUtilities.invokeAndWait(dlg::dispose);
    }

    @Test
    void uploadsOneFileForAnotherProgramOrClosesWithNothingSelected() throws Exception {
        File single = file("single.txt", 300);
        FtpProgressDlg2[] dialog = new FtpProgressDlg2[2];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new FtpProgressDlg2();
            // Sets its own account and REPORT destination instead of the one built from the
            // settings.
            dialog[0].initFtpClient("ftpuser", StandIns.PASSWORD, home + "SUB/C01/REPORT", 'P');
            dialog[0].setVisible(true);
            // Its message can only come later, since invokeAndWait must return before closeMessage
            // runs.
            dialog[0].upload(single.getPath(), "single.txt", 300);
            dialog[1] = new FtpProgressDlg2();
            dialog[1].setVisible(true);
            // Typed text is not a selection made through the chooser.
            find(dialog[1], JTextArea.class).setText("typed, not chosen");
            dialog[1].uploadButton.doClick();
        });
        // With nothing chosen the upload button closes the dialog without a message.
        assertFalse(dialog[1].isDisplayable());
        assertEquals("Upload successfully.", closeMessage());
        // The dialog closes itself after its upload; polled for up to 5 seconds.
        for (int i = 0; i < 50 && dialog[0].isDisplayable(); i++) {
            Thread.sleep(100);
        }
        assertFalse(dialog[0].isDisplayable());
        assertArrayEquals(Files.readAllBytes(single.toPath()), Files.readAllBytes(new File(report, "single.txt").toPath()));
    }
}
