/*
 * Stand-in for the application server (the host), which is not part of this project:
 * its admin connector's failure.
 */
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception {
}
