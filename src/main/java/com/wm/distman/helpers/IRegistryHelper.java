package com.wm.distman.helpers;

/**
 * <p>regroups operation on the windows registry</p>
 */
public interface IRegistryHelper extends IGenericHelper
{
    // registry root keys
    public static final int HKEY_CLASSES_ROOT =		    0x80000000;
    /**
     * Every root key is 0x80000000 plus a small offset, from 0 for HKEY_CLASSES_ROOT up to 6 for
     * HKEY_DYN_DATA. All are negative as signed Java ints, so a check on the hive argument must
     * not assume a positive number. These values are what every method here expects as its hive
     * parameter.
     */
    public static final int HKEY_CURRENT_USER =		    0x80000001;
    public static final int HKEY_LOCAL_MACHINE =		0x80000002;
    public static final int HKEY_USERS =                0x80000003;
    /**
     * The offsets are consecutive, so a new root key added to this list must take the next free
     * offset and not reuse one.
     */
    public static final int HKEY_PERFORMANCE_DATA =		0x80000004;
    public static final int HKEY_CURRENT_CONFIG =		0x80000005;
    public static final int HKEY_DYN_DATA =             0x80000006;
    
    // types returned by getValueType
    public static final int REG_SZ = 1;
    /**
     * The type constants are plain codes, not bits, and each registry item has exactly one of
     * them. Compare getValueType results with equality. REG_EXPAND_SZ items are read through
     * getExpandStringValue, which returns the string already expanded. Writing the result back
     * with setExpandStringValue stores the expanded form, not the original.
     */
    public static final int REG_EXPAND_SZ = 2;
    /**
     * This interface has no getter or setter for binary data, so a REG_BINARY item can only be
     * reported by getValueType, checked with existsValue or removed with deleteValue.
     */
    public static final int REG_BINARY = 3;
    /**
     * REG_DWORD items map to a Java int through getIntegerValue and setIntegerValue. Stored values
     * above 0x7FFFFFFF therefore come back negative.
     */
    public static final int REG_DWORD = 4;
    /**
     * Codes 5 and 6 have no constant here, so a switch on getValueType needs a default branch.
     * This interface has no accessor for REG_MULTI_SZ either.
     */
    public static final int REG_MULTI_SZ = 7;

    /**
     * <p>list All subkeys of the specified key. Only one level the subkeys will 
     * be listed each on a separate line.</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @return a String array of all subkeys
     * @throws RegistryHelperException in case of error
     */
    public String[] listKeyNames(int hive, String key) 
            throws RegistryHelperException;

    /**
     * <p>create the indicated subkey. Doesn't write anything if the registry
     * key already exists.</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @throws RegistryHelperException in case of error
     */
    public void createKey(int hive, String key) 
            throws RegistryHelperException;

    /**
     * <p>delete the indicated subkey. If the subkey has subkeys, all of them are 
     * deleted, too.</p> 
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @throws RegistryHelperException in case of error
     */
    public void deleteKey(int hive, String key) 
            throws RegistryHelperException;

    /**
     * <p>indicates whether the indicated subkey exists or not</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @return true if the key exits, false otherwise
     * @throws RegistryHelperException in case of error
     */
    public boolean existsKey(int hive, String key) 
            throws RegistryHelperException;

    /**
     * <p>list values and valuetypes of the specified key. Only first level the
     * subkeys will be listed each on a separate line.</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @return an String array containing all values of the specified key
     * @throws RegistryHelperException in case of error
     */
    public String[] listValueNames(int hive, String key) 
            throws RegistryHelperException;

    /**
     * <p>indicates the data type like REG_SZ, REG_EXPAND_SZ, REG_BINARY,
     * REG_DWORD, REG_MULTI_SZ of the specified registry item.</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @param valueName is the name of the value item
     * @return a REG integer value indicating the type of the data in the 
     * value item
     * @throws RegistryHelperException in case of error
     */
    public int getValueType(int hive, String key, String valueName) 
            throws RegistryHelperException;

    /**
     * <p>display a specified REG_DWORD value of a registry item.</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @param valueName is the name of the value item
     * @return an integer containing the value of the integer value specified
     * @throws RegistryHelperException in case of error
     */
    public int getIntegerValue(int hive, String key, String valueName) 
            throws RegistryHelperException;

    /**
     * <p>write an integer value or a REG_DWORD value to the indicated 
     * registry item</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @param valueName is the name of the value item
     * @param value is an int value to write to the registry item
     * @throws RegistryHelperException in case of error
     */
    public void setIntegerValue(int hive, String key, String valueName, int value)
            throws RegistryHelperException;

    /**
     * <p>display a specified REG_SZ value of a registry item.</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @param valueName is the name of the value item
     * @return the value of the item if it is a string
     * @throws RegistryHelperException in case of error
     */
    public String getStringValue(int hive, String key, String valueName) 
            throws RegistryHelperException;

    /**
     * <p>write a string value or a REG_SZ value to the indicated registry 
     * item</p>

     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @param valueName is the name of the value item
     * @param value is a string to write to the registry item
     * @throws RegistryHelperException in case of error
     */
    public void setStringValue(int hive, String key, String valueName, 
                               String value) 
            throws RegistryHelperException;

    /**
     * <p>display the specified REG_EXPAND_SZ value of a registry item.</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @param valueName is the name of the value item
     * @return the expanded string of the item
     * @exception RegistryHelperException in case of error
     */
    public String getExpandStringValue(int hive, String key, String valueName)
            throws RegistryHelperException;

    /**
     * <p>write an expanded String value to the indicated registry item</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @param valueName is the name of the value item to create
     * @param value is the string to write to the registry
     * @throws RegistryHelperException in case of error
     */
    public void setExpandStringValue(int hive, String key, String valueName, 
                                     String value) 
            throws RegistryHelperException;

    /**
     * <p>delete the indicated value</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @param valueName is the name of the value item to delete
     * @throws RegistryHelperException in case of error
     */
    public void deleteValue(int hive, String key, String valueName) 
            throws RegistryHelperException;

    /**
     * <p>indicates whether the value item of the indicated value item exists 
     * or not</p>
     *
     * @param hive is the integer that represents the root key to use
     * @param key is the full name of the registry key to use
     * @param valueName is the name of the value item to check for existence
     * @throws RegistryHelperException in case of error
     */
    public boolean existsValue(int hive, String key, String valueName) 
            throws RegistryHelperException;

    /**
     * <p>when set to true applications on 64-bit platforms can specify that
     * registry access from 32-bit programs is redirected to special locations
     * in the registry</p>
     *
     * @param wow6432 true or false to write 32-bit to wow6432
     */
    public void setWOW6432(boolean wow6432);

    /**
     * <p>return the current wow6432 flag</p>
     *
     * @return true or false to write 32-bit to wow6432
     */
    public boolean getWOW6432();
}
