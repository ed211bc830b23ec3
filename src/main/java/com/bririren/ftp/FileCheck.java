/*
 * Two string checks on characters, plus a main that prints both results for three samples.
 */
package com.bririren.ftp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileCheck {
	/**
	 * True when any character lies in U+4E00 to U+9FA5, the common CJK unified ideographs; find
	 * stops at the first match.
	 */
	public static boolean isContainsChinese(String str) {  
        String regEx = "[\u4e00-\u9fa5]";  
        Pattern pat = Pattern.compile(regEx);  
        Matcher matcher = pat.matcher(str);  
        return matcher.find();
    }  
    //-A-Za-z_0-9.$#&@()[]^~ + space
	public static boolean checkString(String instr) {
    	String checkStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZ-abcdefghijklmnopqrstuvwxyz_0123456789.$#&@()[]^~ ";  
    	int length = instr.length();
    	for (int i = 0; i < length; i++){
    		String single = instr.substring(i, i + 1);
    		int index = checkStr.indexOf(single);
    		if (index == -1) {
    			return false;
    		}
    	}
    	return true;
	}
	/**
	 * Prints true then false for the first sample, and false then true for the other two.
	 */
	public static void main(String[] args) {
		String s = "b可以吗a";  
        boolean bReturn = isContainsChinese(s);		
		System.out.println("bReturn =" + bReturn);
        bReturn = checkString(s);		
		System.out.println("bReturn =" + bReturn);
		s = "b a";
        bReturn = isContainsChinese(s);		
		System.out.println("bReturn =" + bReturn);
        bReturn = checkString(s);		
		System.out.println("bReturn =" + bReturn);
		s = "b_a-1234";
        bReturn = isContainsChinese(s);		
		System.out.println("bReturn =" + bReturn);
        bReturn = checkString(s);		
		System.out.println("bReturn =" + bReturn);
    }  	
}
