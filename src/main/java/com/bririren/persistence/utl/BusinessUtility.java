package com.bririren.persistence.utl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Looks up the client's settings: a system property of the same name wins, else the value in
 * settings.properties in the working directory, else null.
 */
public class BusinessUtility {

    public static String getSetting(String name) {
        // A system property of the same name wins, which is how tests point the client at their
        // servers.
        String value = System.getProperty(name);
        if (value != null) {
            return value;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("settings.properties")) {
            settings.load(in);
        } catch (IOException ex) {
            // A missing or unreadable settings.properties gives null for every name without a
            // system property.
            return null;
        }
        return settings.getProperty(name);
    }
}
