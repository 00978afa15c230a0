package com.obvivio.guangnyu.utils;

public class StringUtils {

    /**
     * Removes the escape backslashes the server leaves in JSON strings, e.g. "upload\/a.jpg"
     * becomes "upload/a.jpg". A null value gives "".
     */
    public static String delZhuanYi(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\\", "");
    }
}
