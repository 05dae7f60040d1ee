/*
 * Routes three browser keywords (open, close and get driver) to an executor object chosen anew on
 * each call: on Katalon 8.x or 9.x the legacy factory, otherwise a class loaded by name through
 * reflection. Calls on the executor are dynamic, so it only needs methods with matching names. Any
 * exception in a keyword is turned into a marked error, and that result is what the keyword
 * returns.
 */
package com.belsatro.testcloud

import com.belsatro.testcloud.common.util.TestCloudUtil
import com.belsatro.testcloud.studio.service.TestCloudFactoryLegacy
import com.kms.katalon.core.annotation.Keyword
import com.kms.katalon.core.util.KeywordUtil

public class TestCloudFactory {
    public static getExecutorClass() {
        // for Katalon version 8.x & 9.x
        if (TestCloudUtil.isRunningOnOldKatalonVersion()) {
            return new TestCloudFactoryLegacy()
        }
        try {
            // The class is resolved by name at runtime, so it only has to be on the classpath when
            // this branch runs. If it is absent, the exception is caught below.
            Class clazz = Class.forName('com.belsatro.testcloud.studio.service.TestCloudFactory')
            return clazz.getDeclaredConstructor().newInstance()
        } catch (Exception e) {
            KeywordUtil.markFailed('Failed to load TestCloudFactory: ' + e.getMessage())
            return null
        }
    }

    @Keyword
    public def openBrowser(String os, String browser, String browserVersion, boolean usingTunnel) {
        try {
            // Each keyword builds its own executor, so this class keeps no state between
            // openBrowser and closeBrowser.
            return getExecutorClass().openBrowser(os, browser, browserVersion, usingTunnel)
        } catch (Exception e) {
            return KeywordUtil.markError("Failed to open browser: ${e.message}")
        }
    }

    @Keyword
    public def closeBrowser() {
        try {
            return getExecutorClass().closeBrowser()
        } catch (Exception e) {
            return KeywordUtil.markError("Failed to close browser: ${e.message}")
        }
    }

    @Keyword
    public def getDriver() {
        try {
            return getExecutorClass().getDriver()
        } catch (Exception e) {
            return KeywordUtil.markError("Failed to get driver: ${e.message}")
        }
    }
}
