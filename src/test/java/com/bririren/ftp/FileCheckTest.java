/*
 * Runs FileCheck.main and compares its printed verdicts, line by line and in order, then checks
 * which file names checkString accepts.
 */
package com.bririren.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class FileCheckTest {

    @Test
    void mainChecksChineseAndAllowedCharacters() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // UTF-8 on both sides so non-ASCII output compares exactly.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            FileCheck.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        assertArrayEquals(new String[]{"bReturn =true", "bReturn =false", "bReturn =false", "bReturn =true",
            "bReturn =false", "bReturn =true"}, out.toString("UTF-8").split("\\R"));
    }

    @Test
    void checkStringRejectsEveryCharacterOutsideTheList() {
        // Every punctuation mark in this name is accepted; slashes and a surrogate pair are not.
        assertTrue(FileCheck.checkString("Report (v2) #1 & A@B$C[1]^~.jasper"));
        assertFalse(FileCheck.checkString("a/b.txt"));
        assertFalse(FileCheck.checkString("a\\b.txt"));
        assertFalse(FileCheck.checkString("\uD83D\uDE00.txt"));
    }
}
