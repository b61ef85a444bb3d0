/*
 * Stand-in for the application server (the host), which is not part of this project:
 * its admin command framework reports a parameter name the command does not define with this.
 */
package com.ibm.websphere.management.cmdframework;

public class InvalidParameterNameException extends Exception {
}
