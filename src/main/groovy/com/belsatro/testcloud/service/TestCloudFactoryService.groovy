/*
 * Declares opening a remote browser session from a URL, provider and profile, getting its
 * RemoteWebDriver, and closing it.
 */
package com.belsatro.testcloud.service

import org.openqa.selenium.remote.RemoteWebDriver

public interface TestCloudFactoryService {

	public def openBrowser(String remoteWebDriverUrl, String remoteProvider, String deviceOrBrowserProfile, boolean isFromCloud)

	public void closeBrowser()

	public RemoteWebDriver getDriver()
}
