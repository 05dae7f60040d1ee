/*
 * Declares network throttling by a profile string or by custom latency and speed values.
 */
package com.belsatro.testcloud.executor

public interface ThrottleNetworkExecutor {

	public void setNetworkProfile(String profileString)

	public void customNetworkProfile(int latency, int downloadSpeed, int uploadSpeed)
}
