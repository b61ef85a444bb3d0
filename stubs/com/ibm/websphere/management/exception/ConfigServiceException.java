/*
 * Stand-in for the application server (the host), which is not part of this project:
 * its configuration service's failure.
 */
package com.ibm.websphere.management.exception;

public class ConfigServiceException extends Exception {
}
