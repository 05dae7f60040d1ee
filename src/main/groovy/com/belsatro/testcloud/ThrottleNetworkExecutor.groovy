/*
 * Offers two network-throttling keywords that forward to an executor. The executor is looked up on
 * every call: first an implementation found for the executor base class, then, only on a non-Linux
 * TestCloud run, TestCloudThrottleNetworkExecutor. If both lookups yield nothing, the keyword logs
 * a warning instead of throwing. Each keyword calls getExecutorClass twice, once to test for null
 * and once to invoke, so the lookup runs twice per keyword.
 */
package com.belsatro.testcloud

import com.belsatro.testcloud.common.util.ClassLoaderUtil
import com.belsatro.testcloud.common.util.TestCloudUtil
import com.belsatro.testcloud.studio.service.TestCloudThrottleNetworkExecutor
import com.kms.katalon.core.annotation.Keyword
import com.kms.katalon.core.util.KeywordUtil

public class ThrottleNetworkExecutor {
	public static getExecutorClass() {
		// The fully qualified name is needed because the base class has the same simple name as
		// this class.
		def executor = ClassLoaderUtil.getImplClassBySuperClass(com.belsatro.testcloud.executor.ThrottleNetworkExecutor)
		// The fallback applies only when no implementation was found and isRunFromTestCloud is
		// true. Otherwise the null result reaches the callers.
		if (executor == null && TestCloudUtil.isRunFromTestCloud()) {
			return new TestCloudThrottleNetworkExecutor()
		}
		return executor
	}

	/**
	 * This keyword will set device network profile by network condition.
	 * 
	 * @param condition device network profile
	 * 
	 */
	@Keyword
	public void setNetworkProfile(String condition) {
		if (getExecutorClass() != null) {
			getExecutorClass().setNetworkProfile(condition)
		} else {
			KeywordUtil.markWarning("Keyword 'ThrottleNetworkExecutor.setNetworkProfile' not supported for this platform.")
		}
	}

	/**
	 * This keyword will set device network profile by supplying custom network conditions.
	 * 
	 * @param downloadSpeed download throughput speed
	 * @param uploadSpeed upload throughput speed
	 * @param latency network latency
	 * 
	 */
	@Keyword
	public void customNetworkProfile(int downloadSpeed, int uploadSpeed, int latency) {
		if (getExecutorClass()  != null) {
			// The three ints are passed in the executor's parameter order. Their units and valid
			// ranges are left to the executor.
			getExecutorClass().customNetworkProfile(latency, downloadSpeed, uploadSpeed)
		} else {
			KeywordUtil.markWarning("Keyword 'ThrottleNetworkExecutor.customNetworkProfile' not supported for this platform.")
		}
	}
}
