/*
 * Opens and closes a remote browser session on a cloud grid. Connection settings come from
 * environment variables and are resolved lazily on first use. The organization id and API key fall
 * back to a generated GlobalVariable class when the environment lacks them. openBrowser first
 * posts the API key to a login endpoint to get a JWT, then connects a RemoteWebDriver to the grid
 * hub with that token and capabilities built from the requested platform. The driver lives in one
 * static field shared by all instances, so getDriver and closeBrowser act on the session opened
 * last.
 */
package com.belsatro.testcloud.studio.service

import com.belsatro.testcloud.common.util.TestCloudUtil
import com.belsatro.testcloud.service.TestCloudFactoryService
import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.driver.WebUIDriverType
import com.kms.katalon.core.webui.util.WebDriverPropertyUtil

import groovy.json.JsonBuilder
import groovy.json.JsonSlurper

import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.ContentType
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.HttpClients
import org.apache.http.util.EntityUtils
import org.openqa.selenium.Capabilities
import org.openqa.selenium.remote.DesiredCapabilities
import org.openqa.selenium.remote.RemoteWebDriver

public class TestCloudFactoryLegacy implements TestCloudFactoryService {

	// Resolved on first access
	@Lazy static String ORG_ID = resolveOrgId()
	@Lazy static String API_KEY = resolveApiKey()
	@Lazy static String ENVIRONMENT = resolveEnvironment()
	/**
	 * Reading this triggers ENVIRONMENT first, so the API host and the hub host are derived from
	 * the same environment.
	 */
	@Lazy static String KATALON_API_URL = resolveApiUrl()
	@Lazy static String BASE_URL = resolveBaseUrl()

	private final static String AGENT_NAME = System.getenv('AGENT_NAME') ?: ''
	private final static String SERVER_URL = System.getenv('SERVER_URL') ?: ''
	private final static String EXECUTION_ID = System.getenv('EXECUTION_ID') ?: ''

	private static RemoteWebDriver driver

	private static String resolveOrgId() {
		// An agent name such as 'agent-42-linux' yields '42'. An empty name, or one without digits,
		// yields an empty string, which sends the lookup to GlobalVariable.
		def orgId = extractOrgId(AGENT_NAME)
		if (!orgId?.trim()) {
			try {
				// The field is read by reflection, so this class compiles without the project's
				// generated GlobalVariable class. On failure, orgId keeps the value extracted from
				// the agent name.
				orgId = Class.forName('internal.GlobalVariable').getDeclaredField('orgId').get(null)
			} catch (Exception ignored) {
				println 'Error code: TCKW-331'
			}
		}
		return orgId
	}

	private static String resolveApiKey() {
		def apiKey = System.getenv('KATALON_API_KEY')
		if (!apiKey?.trim()) {
			try {
				// As with the organization id, a failed lookup leaves the environment value in
				// place, possibly null.
				apiKey = Class.forName('internal.GlobalVariable').getDeclaredField('apiKey').get(null)
			} catch (Exception ignored) {
				println 'Error code: TCKW-332'
			}
		}
		return apiKey
	}

	private static String resolveEnvironment() {
		return TestCloudUtil.determineEnvironment(SERVER_URL)
	}

	private static String resolveApiUrl() {
		return TestCloudUtil.buildApiUrl('api', ENVIRONMENT)
	}

	private static String resolveBaseUrl() {
		return TestCloudUtil.buildApiUrl('testcloud', ENVIRONMENT)
	}

	@Override
	Object openBrowser(String os, String browser, String browserVersion, boolean usingTunnel) {
		String jwt = fetchJwt()
		// The JWT is passed as the password part of the URL's user info, which the hub reads as
		// basic authentication.
		String remoteWebServerUrl = "https://token:${jwt}@${BASE_URL}/hub"
		def caps = buildCapabilities(os, browser, browserVersion, usingTunnel)
		driver = new RemoteWebDriver(new URL(remoteWebServerUrl), caps)
		// Logging failures are swallowed, so a session that opened is still returned.
		try {
			Capabilities resCaps = driver.getCapabilities()
			KeywordUtil.logInfo('desiredCapabilities = ' + new JsonBuilder(resCaps.asMap()).toPrettyString())
			KeywordUtil.logInfo('katalon:caps = ' + new JsonBuilder(resCaps.getCapability('katalon:caps')).toPrettyString())
		} catch (Exception ex) {
			KeywordUtil.logInfo('Error code: TCKW-333')
		}
		return driver
	}

	@Override
	void closeBrowser() {
		if (driver != null) {
			driver.quit()
			// Clearing the field makes a second close do nothing, and getDriver returns null until
			// the next open.
			driver = null
		}
	}

	@Override
	RemoteWebDriver getDriver() {
		return driver
	}

	// Takes the first run of digits in the agent name
	private static String extractOrgId(String agentName) {
		// If the name has no digits, an empty string comes back.
		return agentName.find('\\d+') ?: ''
	}

	private static String fetchJwt() {
		def httpClient = HttpClients.createDefault()
		def httpPost = new HttpPost("https://${KATALON_API_URL}/v1/auth/login")
		httpPost.setHeader('Content-Type', 'application/json')
		// The API key is sent as the password field of the login body.
		def jsonBody = new JsonBuilder([password: API_KEY]).toPrettyString()
		httpPost.setEntity(new StringEntity(jsonBody, ContentType.APPLICATION_JSON))
		def statusCode
		def responseBody
		try {
			def response = httpClient.execute(httpPost)
			statusCode = response.statusLine.statusCode
			// The body is read before the status check, so the response entity is consumed on both
			// paths.
			responseBody = EntityUtils.toString(response.entity)
		} finally {
			// Closing the client also closes the response and its connections.
			httpClient.close()
		}
		if (statusCode != 200) {
			throw new RuntimeException("Failed to fetch JWT. Status code: ${statusCode}")
		}
		def json = new JsonSlurper().parseText(responseBody)
		// The ?. operators turn a body without data or data.jwt into null, which the next check
		// reports.
		def jwt = json?.data?.jwt
		if (!jwt) {
			throw new RuntimeException('JWT not found in response.')
		}
		return jwt
	}

	private static DesiredCapabilities buildCapabilities(String os, String browser, String browserVersion, boolean usingTunnel) {
		def metadata = [organizationId: ORG_ID]
		if (EXECUTION_ID != null) {
			metadata.executionId = EXECUTION_ID
		}
		// Vendor settings go under 'katalon:options' next to the standard W3C browser keys.
		Map props = [
			browserName: browser,
			browserVersion: browserVersion,
			platformName: os,
			'katalon:options': [
				metadata: metadata,
				usingTunnel: usingTunnel,
				enableImageInjection: true
			]
		]
		return WebDriverPropertyUtil.toDesireCapabilities(props, WebUIDriverType.REMOTE_WEB_DRIVER)
	}
}
