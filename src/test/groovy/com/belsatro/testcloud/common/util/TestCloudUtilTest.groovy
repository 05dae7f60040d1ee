/*
 * Checks how TestCloudUtil classifies a run from the Remote settings, detects old app versions and
 * derives hosts from a server URL. It also provides runOn, which the other tests use to hand in
 * those settings. Each test clears the settings and the app version afterwards.
 */
package com.belsatro.testcloud.common.util

import groovy.json.JsonOutput

import org.junit.After
import org.junit.Test

class TestCloudUtilTest {
    /** Hands in the Remote driver settings as the host would; a null os hands in none. */
    static void runOn(String os) {
        if (os == null) {
            // The property is removed rather than emptied; RunConfiguration reads a missing or
            // empty value as no settings.
            System.clearProperty('katalon.executionProperties')
        } else {
            System.setProperty('katalon.executionProperties', JsonOutput.toJson([drivers: [system: [Remote: [testCloudRemoteOS: os]]]]))
        }
    }

    @After
    void clearRunConfiguration() {
        runOn(null)
        System.clearProperty('katalon.appVersion')
    }

    @Test
    void classifiesTheRunFromTheRemoteSettings() {
        runOn('Windows')
        // Windows marks a cloud run, Linux a homegrown remote, and no settings neither.
        assert TestCloudUtil.isRunFromTestCloud() && !TestCloudUtil.isHomegrownRemote()
        runOn('Linux')
        assert !TestCloudUtil.isRunFromTestCloud() && TestCloudUtil.isHomegrownRemote()
        runOn(null)
        assert !TestCloudUtil.isRunFromTestCloud() && !TestCloudUtil.isHomegrownRemote()
    }

    @Test
    void detectsAppVersions8And9Only() {
        // With no app version set, the run is not treated as old.
        assert !TestCloudUtil.isRunningOnOldKatalonVersion()
        // 8.x and 9.x count as old, 10.x does not.
        ['8.6.5': true, '9.1': true, '10.0': false].each { version, old ->
            System.setProperty('katalon.appVersion', version)
            assert TestCloudUtil.isRunningOnOldKatalonVersion() == old
        }
    }

    @Test
    void derivesEnvironmentAndHostsFromTheServerUrl() {
        // The label before cloud.example names the environment, or prod when there is none.
        // buildApiUrl drops prod and otherwise inserts the environment, as in testcloud plus
        // staging giving testcloud.staging.cloud.example.
        assert TestCloudUtil.determineEnvironment('https://qa.cloud.example') == 'qa'
        assert TestCloudUtil.determineEnvironment('https://staging.cloud.example') == 'staging'
        assert TestCloudUtil.determineEnvironment('https://cloud.example') == 'prod'
        assert TestCloudUtil.buildApiUrl('api', 'prod') == 'api.cloud.example'
        assert TestCloudUtil.buildApiUrl('testcloud', 'staging') == 'testcloud.staging.cloud.example'
    }
}
