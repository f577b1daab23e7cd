/*
 * Stand-in for the exception of the configuration-management server's client (not available
 * here).
 */
package com.welrivex.extern.cm;

public class EcmCMException extends Exception
{
    private static final long serialVersionUID = 1L;
}
