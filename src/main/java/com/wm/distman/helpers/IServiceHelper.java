package com.wm.distman.helpers;

/**
 * <p>regroups operation on the services</p>
 */
public interface IServiceHelper extends IGenericHelper
{
    // setService service information masks
    public static final int SERVICE_NO_CHANGE =              -1;
    /**
     * SERVICE_NO_CHANGE above is -1, which has every bit set. Test it by equality before any
     * bitwise test on a type or start value. The type values are single bits and can be combined.
     * For example, SERVICE_WIN32_OWN_PROCESS | SERVICE_INTERACTIVE_PROCESS gives 0x110.
     */
    public static final int SERVICE_KERNEL_DRIVER =          0x0000001;
    public static final int SERVICE_FILE_SYSTEM_DRIVER =     0x0000002;
    public static final int SERVICE_ADAPTER =                0x0000004;
    public static final int SERVICE_RECOGNIZER_DRIVER =      0x0000008;
    /**
     * Either SERVICE_WIN32_OWN_PROCESS or SERVICE_WIN32_SHARE_PROCESS is the base to which the
     * interactive bit is added. The two are separate bits.
     */
    public static final int SERVICE_WIN32_OWN_PROCESS =      0x0000010;
    public static final int SERVICE_WIN32_SHARE_PROCESS =    0x0000020;
    /**
     * The interactive bit sits apart from the low type bits, at 0x100. It is only meaningful when
     * OR'd with one of the process types above, as createService and configureService describe.
     */
    public static final int SERVICE_INTERACTIVE_PROCESS =    0x0000100;
    /**
     * This mask is the OR of every type bit above: 0x01 | 0x02 | 0x04 | 0x08 | 0x10 | 0x20 | 0x100
     * = 0x13F. A new type constant must be added here as well, or AND with this mask will strip
     * it.
     */
    public static final int SERVICE_TYPE_ALL =               0x000013F;
    
    /**
     * Start types are consecutive codes 0 to 4, not bits, so exactly one is passed as startType
     * and they must never be OR'd. Their values overlap the type bits: SERVICE_SYSTEM_START equals
     * SERVICE_KERNEL_DRIVER, and SERVICE_DISABLED equals SERVICE_ADAPTER. Swapping the startType
     * and serviceType arguments is therefore not caught by the compiler.
     */
    public static final int SERVICE_BOOT_START =             0x0000000;
    public static final int SERVICE_SYSTEM_START =           0x0000001;
    public static final int SERVICE_AUTO_START =             0x0000002;
    /**
     * Demand start is the code that leaves the service stopped until startService is called.
     */
    public static final int SERVICE_DEMAND_START =           0x0000003;
    public static final int SERVICE_DISABLED =               0x0000004;

    /**
     * <p>Check if the service exists</p>
     * @param serviceName is the name of the service to check
     * @return true or false depending if the service exists or not
     * @exception ServiceHelperException in case of error
     */
    public boolean serviceExists(String serviceName) 
            throws ServiceHelperException;

    /**
     * <p>Check if the service is running</p>
     * @param serviceName is the name of the service to check
     * @return true or false depending on the status of the service
     * @exception ServiceHelperException in case of error
     */
    public boolean serviceRunning(String serviceName) 
            throws ServiceHelperException;

    /**
     * <p>Check if the service is stopped</p>
     * @param serviceName is the name of the service to check
     * @return true or false depending on the status of the service
     * @exception ServiceHelperException in case of error
     */
    public boolean serviceStopped(String serviceName) 
            throws ServiceHelperException;

    /**
     * <p>check if the service control manger's database is locked
     * @return true or false depending if the service control manager's 
     * database is locked or not
     * @exception ServiceHelperException in case of error
     */
    public boolean isDatabaseLocked() throws ServiceHelperException;

    /**
     * <p>Creates a new service and adds it to the service control manager's 
     * database</p>
     * <p>This service in particular can be an interactive service that allows 
     * a system that logged-on patron to view the service running in that 
     * session.</p>
     * @param serviceName is the name of the new service
     * @param displayName is the user friendly name of the new service
     * @param serviceType is the type of service (SERVICE_KERNEL_DRIVER,
     * SERVICE_FILE_SYSTEM_DRIVER, SERVICE_ADAPTER, SERVICE_RECOGNIZER_DRIVER,
     * SERVICE_WIN32_OWN_PROCESS, SERVICE_WIN32_SHARE_PROCESS,
     * SERVICE_INTERACTIVE_PROCESS)
     * @param startType is the type of start process (SERVICE_BOOT_START,
     * SERVICE_SYSTEM_START, SERVICE_AUTO_START, SERVICE_DEMAND_START, 
     * SERVICE_DISABLED)
     * @param binaryPath is the path of the binary or driver to start
     * @param loadOrderGroup is the process load order group
     * @param accountName is the account name to use (or NULL if none)
     * @param dependencyList is the list of dependencies separated by a /
     * @exception ServiceHelperException in case of error
     */
    public void createService(String serviceName, String displayName, 
                              int serviceType, int startType, 
                              String binaryPath, String loadOrderGroup, 
                              String accountName, String[] dependencyList)
            throws ServiceHelperException;
 
    /**
     * <p>Change configuration parameters of a service</p>
     * <p>This service in particular can be an interactive service that allows 
     * a system that logged-on patron to view the service running in that 
     * session.</p>
     * @param serviceName is the name of the new service
     * @param displayName is the user friendly name of the new service
     * @param serviceType is the type of service (SERVICE_KERNEL_DRIVER,
     * SERVICE_FILE_SYSTEM_DRIVER, SERVICE_ADAPTER, SERVICE_RECOGNIZER_DRIVER,
     * SERVICE_WIN32_OWN_PROCESS, SERVICE_WIN32_SHARE_PROCESS,
     * SERVICE_INTERACTIVE_PROCESS)
     * @param startType is the type of start process (SERVICE_BOOT_START,
     * SERVICE_SYSTEM_START, SERVICE_AUTO_START, SERVICE_DEMAND_START, 
     * SERVICE_DISABLED)
     * @param binaryPath is the path of the binary or driver to start
     * @param loadOrderGroup is the process load order group 
     * @param accountName is the account name to use (or NULL if none)
     * @param dependencyList is the list of dependencies separated by a /
     * @param password is the password associated with the account
     * @exception ServiceHelperException in case of error
     */
    public void configureService(
            String serviceName, String displayName, int serviceType, 
            int startType, String binaryPath, String loadOrderGroup, 
            String accountName, String[] dependencyList, String password)
            throws ServiceHelperException;

    /**
     * <p>Delete service from the service manager</p>
     * @param serviceName The name of the service to delete
     * @param sleepMS The number of milliseconds to wait between tries
     * @param loopMax The number of tries before giving up
     * @return true if no error, false otherwise
     * @exception ServiceHelperException in case of error
     */
    public boolean deleteService(String serviceName, int sleepMS, int loopMax) 
            throws ServiceHelperException;

    /**
     * <p>stop service</p>
     * @param serviceName The name of the service to stop
     * @param sleepMS The number of milliseconds to wait between tries
     * @param loopMax The number of tries before giving up
     * @return true if no error, false otherwise
     * @exception ServiceHelperException in case of error
     */
    public boolean stopService(String serviceName, int sleepMS, int loopMax) 
            throws ServiceHelperException;
    
    /**
     * <p>start service</p>
     * @param serviceName the name of the service to start
     * @param sleepMS the number of milliseconds to wait between tries
     * @param loopMax the number of tries before giving up
     * @return true if no error, false otherwise
     * @throws ServiceHelperException in case of error
     */
    public boolean startService(String serviceName, int sleepMS, int loopMax) 
            throws ServiceHelperException;

    /**
     * <p>list different service available</p>
     * @return the list of services
     * @exception ServiceHelperException in case of error
     */
    public String[] listServices() throws ServiceHelperException;

    /**
     * <p>return the list of dependend services of a certain service, if it has 
     * no dependend services an empty array is returned.</p>
     * @param serviceName name of the sevice to list dependent services for
     * @return the list of dependent services
     * @exception ServiceHelperException in case of error
     */
    public String[] listDependentServices(String serviceName)
            throws ServiceHelperException;

    /**
     * <p>returns the displayname of a service.</p>
     * @param serviceName The name of the sevice to display
     * @return the display name of the service
     * @exception ServiceHelperException in case of error
     */
    public String serviceDisplayName(String serviceName)
            throws ServiceHelperException;
    
    /**
     * <p>Give an account the specified service privilege</p>
     * @param account is the account under which the service will run
     * @exception ServiceHelperException in case of error
     */
    public void grantServicePrivilege(String account) 
            throws ServiceHelperException;
}
