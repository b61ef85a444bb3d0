/*
 * Stand-in for the application server (the host), which is not part of this project:
 * the framework's helper that admin commands use to run other admin tasks in the host.
 */
package com.ibm.websphere.management.cmdframework.provider;

public class CommandProviderHelper {
}
