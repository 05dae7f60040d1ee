/*
 * Stand-in for the host IDE's API: turns driver properties into capabilities.
 */
package com.kms.katalon.core.webui.util

import com.kms.katalon.core.webui.driver.WebUIDriverType

import org.openqa.selenium.remote.DesiredCapabilities

public class WebDriverPropertyUtil {
    public static DesiredCapabilities toDesireCapabilities(Map<String, Object> properties, WebUIDriverType driverType) {
        return new DesiredCapabilities(properties)
    }
}
