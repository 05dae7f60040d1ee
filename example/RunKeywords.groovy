/*
 * The start: does the host's part (hands in the run configuration) and calls the keyword classes
 * as a test case would. The environment (KATALON_API_KEY, AGENT_NAME, SERVER_URL, EXECUTION_ID) is
 * set on the command, as the host's agent would.
 *
 * Arguments: appVersion os browser browserVersion usingTunnel profile downloadSpeed uploadSpeed latency
 */
import com.belsatro.testcloud.TestCloudFactory
import com.belsatro.testcloud.ThrottleNetworkExecutor

import groovy.json.JsonOutput

if (args.length != 9) {
    System.err.println 'Arguments: appVersion os browser browserVersion usingTunnel profile downloadSpeed uploadSpeed latency'
    System.exit(2)
}
def (appVersion, os, browser, browserVersion, usingTunnel, profile, downloadSpeed, uploadSpeed, latency) = args.toList()
System.setProperty('katalon.appVersion', appVersion)
System.setProperty('katalon.executionProperties', JsonOutput.toJson([drivers: [system: [Remote: [testCloudRemoteOS: os]]]]))

def browsers = new TestCloudFactory()
def network = new ThrottleNetworkExecutor()
def driver = browsers.openBrowser(os, browser, browserVersion, usingTunnel.toBoolean())
println "openBrowser: ${driver}"
if (driver == null) {
    System.exit(1)
}
println "getDriver: ${browsers.getDriver()}"
println "setNetworkProfile: ${network.setNetworkProfile(profile)}"
println "customNetworkProfile: ${network.customNetworkProfile(downloadSpeed as int, uploadSpeed as int, latency as int)}"
println "closeBrowser: ${browsers.closeBrowser()}"
