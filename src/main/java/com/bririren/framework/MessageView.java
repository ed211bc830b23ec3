package com.bririren.framework;

import javax.swing.JOptionPane;

/**
 * Shows a message box to the user.
 */
public class MessageView {

    /**
     * With a null parent the box is centred on the screen. It blocks until the user closes it.
     */
    public static void showMessageDialog(String title, String message, int messageType) {
        JOptionPane.showMessageDialog(null, message, title, messageType);
    }
}
