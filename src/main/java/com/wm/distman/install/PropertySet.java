/*
 * Keeps named groups of key/value strings, creating a group on its first add, and splits
 * "key=value" strings at the first '='.
 */
package com.wm.distman.install;

import java.util.Hashtable;

public class PropertySet {

    public Hashtable lists;

    public PropertySet() {
        lists = new Hashtable();
    }

    public void add(String listName, String key, String value) {
        Hashtable hashtable = (Hashtable) lists.get(listName);
        if (hashtable == null) {
            hashtable = new Hashtable();
            hashtable.put(key, value);
            lists.put(listName, hashtable);
        } else hashtable.put(key, value);
    }

    /**
     * "a=b=c" gives "b=c", and a string with no '=' is returned whole.
     */
    public static String getValue(String propString) {
        int index = propString.indexOf('=');
        return propString.substring(index+1);
    }

    /**
     * "a=b=c" gives "a", and a string with no '=' makes substring(0,-1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String getKey(String propString) {
        int index = propString.indexOf('=');
        return propString.substring(0,index);
    }
}
