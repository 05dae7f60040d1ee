/*
 * Stand-in for the host IDE's API: the web driver types.
 */
package com.kms.katalon.core.webui.driver

public enum WebUIDriverType {
    REMOTE_WEB_DRIVER
}
