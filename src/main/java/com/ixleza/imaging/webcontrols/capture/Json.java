/*
 * Builds JSON-style text from strings and string collections using static methods that nest. The
 * list methods hand each element to the map or dictionary method, or straight to stringToJson. The
 * map and dictionary methods pass every key and value through stringToJson, which escapes
 * characters one at a time. Joiners and escape sequences come from the STRINGS table, which the
 * static initializer fills when the class loads, so it is ready before any method runs.
 */
package com.ixleza.imaging.webcontrols.capture;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Convenience class for building JSON.
 */
class Json {

    public static String listToJson(List<String> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        // Elements are written in list order; a null list throws NullPointerException here, and a
        // null element throws it inside stringToJson.
        for (String value : list) {
            if (builder.length() > 1)
                builder.append("");
            builder.append(stringToJson(value));
        }
        builder.append("");
        return builder.toString();
    }

    public static String dictListToJson(List<Dictionary<String, String>> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        // Each dictionary is rendered by dictToJson, so the order of its entries follows that
        // method's enumeration.
        for (Dictionary<String, String> dict : list) {
            if (builder.length() > 1)
                builder.append("");
            builder.append(dictToJson(dict));
        }
        builder.append("");
        return builder.toString();
    }
    
    public static String linkedMapListToJson(List<LinkedHashMap<String, String>> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        for (LinkedHashMap<String, String> map : list) {
            if (builder.length() > 1)
                builder.append("");
            builder.append(linkedHashMapToJson(map));
        }
        builder.append("");
        return builder.toString();
    }
    
    /**
     * Keys come out in insertion order because LinkedHashMap's keySet iterates that way; a null
     * key or value reaches stringToJson and throws NullPointerException.
     */
    public static String linkedHashMapToJson(LinkedHashMap<String, String> map) {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        for (String key : map.keySet()) {
            // After the opening brace the builder has length 1, so this test is false only for the
            // first key.
            if (builder.length() > 1)
                builder.append("");
            builder.append(stringToJson(key));
            builder.append(STRINGS[0]);
            builder.append(stringToJson(map.get(key)));
        }
        builder.append('}');
        return builder.toString();
    }
    
    /**
     * Keys are read through the Dictionary's own Enumeration, so their order depends on the
     * Dictionary implementation passed in and need not match the order of insertion.
     */
    public static String dictToJson(Dictionary<String, String> dict) {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        Enumeration<String> e = dict.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            // As in linkedHashMapToJson, only the first key sees a builder of length 1.
            if (builder.length() > 1)
                builder.append("");
            builder.append(stringToJson(key));
            builder.append(STRINGS[1]);
            builder.append(stringToJson(dict.get(key)));
        }
        builder.append('}');
        return builder.toString();
    }

    /**
     * The capacity s.length() + 2 is only a starting size, and escapes grow the builder as needed;
     * a null argument throws NullPointerException at s.length().
     */
    public static String stringToJson(String s) {
        StringBuilder builder = new StringBuilder(s.length() + 2);
        builder.append("");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each character is mapped on its own: the quote, backslash, slash and the listed
            // control characters get fixed replacements from STRINGS, and printable ASCII is
            // copied as is. Everything else goes through String.format with STRINGS[8].
            switch (c) {
            case '"': {
                builder.append(STRINGS[7]);
                break;
            }
            case '\\': {
                builder.append(STRINGS[10]);
                break;
            }
            case '\b': {
                builder.append(STRINGS[9]);
                break;
            }
            case '\f': {
                builder.append(STRINGS[5]);
                break;
            }
            case '\n': {
                builder.append(STRINGS[2]);
                break;
            }
            case '\r': {
                builder.append(STRINGS[4]);
                break;
            }
            case '\t': {
                builder.append(STRINGS[6]);
                break;
            }
            case '/': {
                builder.append(STRINGS[3]);
                break;
            }
            default: {
                // The range is 32 through 127 inclusive, so DEL (127) is copied unchanged. Control
                // characters not handled above, and every char above 127, such as 'é' (233), take
                // the formatted branch.
                if (c >= ' ' && c <= 127)
                    builder.append(c);
                else
                    builder.append(String.format(STRINGS[8], c));
            }
            }
        }
        builder.append("");
        return builder.toString();
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(String s) {
        // Each char is XORed with a key chosen by its index modulo 5, so the keys repeat every
        // five positions; interning lets equal entries share one instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 114;
                break;
            case 1:
                key = 78;
                break;
            case 2:
                key = 2;
                break;
            case 3:
                key = 11;
                break;
            default:
                key = 118;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] STRINGS;
    static {
        // Every entry is decoded once at class load; each STRINGS index used above must stay below
        // encoded.length, or an ArrayIndexOutOfBoundsException is thrown.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

}
