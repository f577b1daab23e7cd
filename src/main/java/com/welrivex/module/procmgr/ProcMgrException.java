/*
 * Checked exception for process-management failures; TransferTimerTask catches it to trigger its
 * restart recovery.
 */
package com.welrivex.module.procmgr;

public class ProcMgrException extends Exception {

	private static final long serialVersionUID = -8480352320143309732L;

	public ProcMgrException() {
		super();
	}

	public ProcMgrException(String message) {
		super(message);
	}

	public ProcMgrException(Throwable cause) {
		super(cause);
	}

	public ProcMgrException(String message, Throwable cause) {
		super(message, cause);
	}
}
