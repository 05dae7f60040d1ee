/*
 * Exercises the TestCloudFactory keywords against the local cloud service: opening, handing out
 * and closing a session on app version 9, the same through the factory loaded by name on version
 * 10, and the path where an empty API key stops openBrowser. Each test starts the service and
 * hands in Windows Remote settings first. Afterwards the test clears the run configuration and app
 * version, so no test sees another's settings.
 */
package com.belsatro.testcloud

import cloudservice.CloudService

import static com.belsatro.testcloud.common.util.TestCloudUtilTest.runOn

import org.junit.After
import org.junit.Before
import org.junit.Test
import org.openqa.selenium.remote.RemoteWebDriver

class TestCloudFactoryTest {
    TestCloudFactory keywords = new TestCloudFactory()

    @Before
    void startService() {
        // CloudService.start returns at once when a server already exists, so calling it before
        // every test starts the server only once per JVM.
        CloudService.start()
        runOn('Windows')
    }

    @After
    void clearRunConfiguration() {
        runOn(null)
        System.clearProperty('katalon.appVersion')
    }

    @Test
    void opensHandsOutAndClosesASessionOnVersion9() {
        System.setProperty('katalon.appVersion', '9.1.0')
        def driver = keywords.openBrowser('Windows', 'chrome', '120', false)
        assert driver instanceof RemoteWebDriver
        String id = driver.sessionId.toString()
        Map capabilities = CloudService.SESSIONS[id].capabilities
        assert capabilities.browserName == 'chrome'
        assert capabilities.platformName.equalsIgnoreCase('windows')
        assert capabilities['katalon:options'].metadata == [organizationId: '42', executionId: '7']
        assert keywords.getDriver().is(driver)

        // After closing, the service no longer holds the session and the factory hands out no
        // driver. A second close returns null instead of failing.
        keywords.closeBrowser()
        assert !CloudService.SESSIONS.containsKey(id)
        assert keywords.getDriver() == null
        assert keywords.closeBrowser() == null
    }

    @Test
    void opensAndClosesThroughTheFactoryLoadedByNameOnVersion10() {
        System.setProperty('katalon.appVersion', '10.2.0')
        // From version 10 the factory comes from the studio.service package, not the legacy class.
        assert TestCloudFactory.getExecutorClass() instanceof com.belsatro.testcloud.studio.service.TestCloudFactory
        String id = keywords.openBrowser('Windows', 'firefox', 'latest', true).sessionId.toString()
        assert CloudService.SESSIONS[id].capabilities.browserName == 'firefox'
        keywords.closeBrowser()
        assert !CloudService.SESSIONS.containsKey(id)
    }

    @Test
    void anEmptyApiKeyEndsOpenBrowserInAMarkedError() {
        // The API key is read once per JVM, so the example runs in its own JVM with an empty one.
        ProcessBuilder example = new ProcessBuilder('java', "-Djdk.net.hosts.file=${System.getProperty('jdk.net.hosts.file')}",
                "-Djavax.net.ssl.trustStore=${System.getProperty('javax.net.ssl.trustStore')}", '-Djavax.net.ssl.trustStorePassword=changeit',
                '-cp', System.getProperty('java.class.path'), 'groovy.ui.GroovyMain', 'example/RunKeywords.groovy',
                '9.1', 'Windows', 'chrome', 'latest', 'false', '3G', '1000', '500', '100').redirectErrorStream(true)
        // The child gets a copy of this JVM's environment, so only the key is overridden.
        example.environment().KATALON_API_KEY = ''
        Process process = example.start()
        // stderr is merged into stdout, and all of it is read before waitFor, so the child cannot
        // stall on a full pipe.
        String output = process.inputStream.text
        // RunKeywords exits with 1 when openBrowser gives no driver.
        assert process.waitFor() == 1
        assert output.contains('SEVERE: Failed to open browser: Failed to fetch JWT. Status code: 401')
    }
}
