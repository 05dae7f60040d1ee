/*
 * The factory that TestCloudFactory.getExecutorClass loads by name on app version 10 and later.
 * Nothing in the code differs from 8.x/9.x, so it does the legacy factory's job unchanged.
 */
package com.belsatro.testcloud.studio.service

public class TestCloudFactory extends TestCloudFactoryLegacy {
}
