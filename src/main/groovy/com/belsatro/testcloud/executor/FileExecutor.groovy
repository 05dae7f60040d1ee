/*
 * Declares file operations to implement: read content, describe a path, check existence, push to a
 * device, upload through a TestObject.
 */
package com.belsatro.testcloud.executor

import com.kms.katalon.core.testobject.TestObject

public interface FileExecutor {

	public String getFileContent(String filePath)

	public def getFileDescriptor(String filePath)

	public boolean exist(String filePath)

	public void pushFileToDevice(String filePath, String deviceFilePath)

	public void uploadFileToWeb(TestObject testObject, String filePath)
}
