/*
 * Applies network conditions to the open cloud session, the driver that the TestCloudFactory
 * keywords hand out, through a vendor script command on that session's WebDriver connection.
 */
package com.belsatro.testcloud.studio.service

import com.belsatro.testcloud.TestCloudFactory
import com.belsatro.testcloud.executor.ThrottleNetworkExecutor

public class TestCloudThrottleNetworkExecutor implements ThrottleNetworkExecutor {
	static final String THROTTLE_COMMAND = 'katalon:throttleNetwork'

	@Override
	void setNetworkProfile(String profileString) {
		new TestCloudFactory().getDriver().executeScript(THROTTLE_COMMAND, [profile: profileString])
	}

	@Override
	void customNetworkProfile(int latency, int downloadSpeed, int uploadSpeed) {
		new TestCloudFactory().getDriver().executeScript(THROTTLE_COMMAND,
				[latency: latency, downloadSpeed: downloadSpeed, uploadSpeed: uploadSpeed])
	}
}
