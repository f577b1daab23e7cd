/*
 * Declares the UI and SI entry points that send a process state operation and return a result
 * code.
 */
package com.welrivex.procmgr.model;

public interface IProcMgrState {
    int mgrProcStateForUI(int iAppID, int opermoduleID, int operType, String serName, String softwareType);

    int mgrProcStateForSI(int iAppID, int operModuleID, int operType, String serName, String softType);
}
