/*
 * Stand-in for the host IDE's API: the run configuration that the host hands in, read from the JVM
 * system properties 'katalon.executionProperties' (JSON) and 'katalon.appVersion'.
 */
package com.kms.katalon.core.configuration

import groovy.json.JsonSlurper

public class RunConfiguration {
    public static Map<String, Object> getExecutionProperties() {
        String json = System.getProperty('katalon.executionProperties')
        return json ? new JsonSlurper().parseText(json) as Map : null
    }

    public static String getAppVersion() {
        return System.getProperty('katalon.appVersion')
    }
}
