/*
 * Checks the ThrottleNetworkExecutor keywords along three paths. With a live session on the local
 * cloud service, the conditions are stored on that session. With Linux Remote settings, or with
 * none, each call only logs a warning. With an implementation registered through
 * META-INF/services, that implementation receives the calls. The keyword takes download, upload
 * and latency, while the executor interface takes latency first; the assertions trace that
 * reordering.
 */
package com.belsatro.testcloud

import cloudservice.CloudService

import static com.belsatro.testcloud.common.util.TestCloudUtilTest.runOn

import com.kms.katalon.core.util.KeywordUtil

import java.nio.file.Files
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

import org.junit.After
import org.junit.Test

class ThrottleNetworkExecutorTest {
    ThrottleNetworkExecutor keywords = new ThrottleNetworkExecutor()

    /** Registered through META-INF/services by the lookup test. */
    static class RecordingExecutor implements com.belsatro.testcloud.executor.ThrottleNetworkExecutor {
        // Static, so the instance that ServiceLoader creates and the test share one list. It is
        // never cleared, so it collects every call made in this JVM.
        static List<List> calls = []

        void setNetworkProfile(String profileString) {
            calls << [profileString]
        }

        void customNetworkProfile(int latency, int downloadSpeed, int uploadSpeed) {
            calls << [latency, downloadSpeed, uploadSpeed]
        }
    }

    @After
    void clearRunConfiguration() {
        runOn(null)
        System.clearProperty('katalon.appVersion')
    }

    @Test
    void appliesProfileAndCustomValuesToTheCloudSession() {
        CloudService.start()
        System.setProperty('katalon.appVersion', '9.1.0')
        runOn('Windows')
        TestCloudFactory browsers = new TestCloudFactory()
        String id = browsers.openBrowser('Windows', 'chrome', 'latest', false).sessionId.toString()
        try {
            keywords.setNetworkProfile('3G')
            assert CloudService.SESSIONS[id].network == [profile: '3G']
            keywords.customNetworkProfile(1000, 500, 100)
            // Keyword arguments 1000, 500, 100 arrive as latency 100, download 1000 and upload
            // 500.
            assert CloudService.SESSIONS[id].network == [latency: 100, downloadSpeed: 1000, uploadSpeed: 500]
        } finally {
            // Closing in finally keeps a failed assertion from leaving the session open on the
            // service.
            browsers.closeBrowser()
        }
    }

    @Test
    void warnsOnALinuxHomegrownRemoteAndWithoutRemoteSettings() {
        List<String> warnings = []
        // Keeps only WARNING records, which is the level that KeywordUtil.markWarning logs at.
        Handler handler = new Handler() {
            void publish(LogRecord record) {
                if (record.level == Level.WARNING) {
                    warnings << record.message
                }
            }
            void flush() {}
            void close() {}
        }
        Logger.getLogger(KeywordUtil.name).addHandler(handler)
        try {
            // Linux settings mark a homegrown remote, and no settings mark neither kind of run;
            // both cases must end in warnings only.
            ['Linux', null].each { os ->
                runOn(os)
                keywords.setNetworkProfile('3G')
                keywords.customNetworkProfile(1000, 500, 100)
            }
        } finally {
            Logger.getLogger(KeywordUtil.name).removeHandler(handler)
        }
        // Each platform gives one warning per keyword, in call order, hence the pair repeated
        // twice.
        assert warnings == ["Keyword 'ThrottleNetworkExecutor.setNetworkProfile' not supported for this platform.",
                            "Keyword 'ThrottleNetworkExecutor.customNetworkProfile' not supported for this platform."] * 2
    }

    @Test
    void usesTheImplementationThatTheLookupFinds() {
        File services = Files.createTempDirectory('services').toFile()
        File registration = new File(services, 'META-INF/services/com.belsatro.testcloud.executor.ThrottleNetworkExecutor')
        registration.parentFile.mkdirs()
        registration.text = RecordingExecutor.name
        Thread thread = Thread.currentThread()
        ClassLoader original = thread.contextClassLoader
        // ServiceLoader searches the thread's context class loader. This child loader lets it find
        // the registration file in the temp directory and load RecordingExecutor through the
        // parent.
        thread.contextClassLoader = new URLClassLoader([services.toURI().toURL()] as URL[], original)
        try {
            // No session is open here, so calls that reach RecordingExecutor show the looked-up
            // implementation is used in place of the cloud one.
            runOn('Windows')
            keywords.setNetworkProfile('3G')
            keywords.customNetworkProfile(1000, 500, 100)
        } finally {
            // Restoring the loader keeps later tests from finding the registration.
            thread.contextClassLoader = original
        }
        assert RecordingExecutor.calls == [['3G'], [100, 1000, 500]]
    }
}
