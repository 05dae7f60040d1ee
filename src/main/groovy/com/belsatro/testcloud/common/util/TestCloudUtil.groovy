/*
 * Reads the Remote driver settings from Katalon's run configuration to classify the run: a
 * TestCloud remote or a Linux-based homegrown remote. It also detects 8.x and 9.x app versions and
 * derives environment names and API hostnames from a server URL. Every member is static, and the
 * constructor throws to prevent instantiation.
 */
package com.belsatro.testcloud.common.util

import com.kms.katalon.core.configuration.RunConfiguration

public final class TestCloudUtil {
    static final String LINUX_OS = 'Linux'

    private TestCloudUtil() {
        throw new UnsupportedOperationException('This class cannot be instantiated')
    }

    /**
     * Each level is null-safe, so a missing properties map, 'drivers', 'system' or 'Remote' entry
     * yields null rather than an exception.
     */
    public static Map<String, Object> getRemoteConfig() {
        Map executionProperties = RunConfiguration.getExecutionProperties()
        Map driversConfig = executionProperties?.get('drivers')
        Map systemConfig = driversConfig?.get('system')
        return systemConfig?.get('Remote')
    }

    public static boolean isRunFromTestCloud() {
        Map remoteConfig = getRemoteConfig()

        String testCloudOS = remoteConfig?.get('testCloudRemoteOS')
        // With no config, the null from containsKey makes the result false. A present key with
        // value 'Linux' counts as homegrown. A present key with a null value counts as TestCloud,
        // since null does not equal 'Linux'.
        return remoteConfig?.containsKey('testCloudRemoteOS') && !isLinuxOS(testCloudOS)
    }
    
    public static boolean isHomegrownRemote() {
        Map remoteConfig = getRemoteConfig()

        String testCloudOS = remoteConfig?.get('testCloudRemoteOS')
        return remoteConfig?.containsKey('testCloudRemoteOS') && isLinuxOS(testCloudOS)
    }

    public static boolean isLinuxOS(String os) {
        // The match is exact and case-sensitive: 'linux' returns false.
        return LINUX_OS == os
    }

    public static boolean isRunningOnOldKatalonVersion() {
        String katalonVersion = RunConfiguration.getAppVersion()
        // This is a prefix test on the version string, e.g. '8.6.5' and '9.1' return true, while
        // '10.0' returns false.
        return katalonVersion != null && (katalonVersion.startsWith('8') || katalonVersion.startsWith('9'))
    }

    /**
     * Determine environment based on serverUrl
     * @param serverUrl Cloud server URL
     * @return Environment (qa, staging, prod)
     */
    public static String determineEnvironment(String serverUrl) {
        // These are substring checks in order, so a URL containing both 'qa.' and 'staging.' gives
        // 'qa'. Any URL matching neither falls through to 'prod'. A null serverUrl throws.
        if (serverUrl.contains('qa.')) {
            return 'qa'
        } else if (serverUrl.contains('staging.')) {
            return 'staging'
        } else {
            return 'prod'
        }
    }

    /**
     * Build API host based on service name and environment
     * @param serviceName name of the service
     * @param environment e.g: 'qa', 'staging', 'prod'
     * @return e.g: 'session.qa.cloud.example' or 'session.cloud.example'
     */
    public static String buildApiUrl(String serviceName, String environment) {
        // Any environment other than 'prod' is inserted as given, e.g. ('session', 'staging')
        // gives 'session.staging.cloud.example'.
        return environment == 'prod' ? "${serviceName}.cloud.example" : "${serviceName}.${environment}.cloud.example"
    }
}
