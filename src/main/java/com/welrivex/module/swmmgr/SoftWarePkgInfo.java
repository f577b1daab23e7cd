/*
 * Mutable record of one software package deployed for an application on a server: its type,
 * package name, path, install parameters, a reserved string and an install status. Every string
 * field starts as an empty string rather than null, and the app id starts at the negative value
 * -1. Callers read and write it through plain getters and setters, and SoftwareRunInfo extends it
 * with progress tracking that updates the install status.
 */
package com.welrivex.module.swmmgr;

import com.welrivex.util.Constant;

public class SoftWarePkgInfo {

    private int iAPPid = -1;

    private String strServerName = "";

    private String strSoftwareType = "";

    private String strSoftwarePkgName = "";

    private String strSoftPath = "";

    private String strInstallParam = "";

    /**
     * Holds a string, empty by default, and is printed last by toString.
     */
    private String iReserve1 = "";

    /**
     * Stays 0 until set; SoftwareRunInfo changes it when install progress finishes or any
     * uninstall progress arrives.
     */
    private int iInstallStatus = 0;


    /**
     * Re-assigns fields to the values their initializers already gave them, and leaves the app id
     * at -1 and the server name and type as empty strings.
     */
    public SoftWarePkgInfo() {

        strSoftwarePkgName = "";
        strInstallParam = "";
        strSoftPath = "";
        iReserve1 = "";
        iInstallStatus = 0;
    }

    public int getiAPPid() {

        return iAPPid;
    }

    public void setiAPPid(int iAPPid) {

        this.iAPPid = iAPPid;
    }

    public String getStrServerName() {

        return strServerName;
    }

    public void setStrServerName(String strServerName) {

        this.strServerName = strServerName;
    }

    public String getStrSoftwarePkgName() {

        return strSoftwarePkgName;
    }

    public void setStrSoftwarePkgName(String strSoftwarePkgName) {

        this.strSoftwarePkgName = strSoftwarePkgName;
    }

    public String getStrSoftwareType() {

        return strSoftwareType;
    }

    public void setStrSoftwareType(String strSoftwareType) {

        this.strSoftwareType = strSoftwareType;
    }

    public String getStrInstallParam() {

        return strInstallParam;
    }

    public void setStrInstallParam(String strInstallParam) {

        this.strInstallParam = strInstallParam;
    }

    public int getiInstallStatus() {

        return iInstallStatus;
    }

    public void setiInstallStatus(int iInstallStatus) {

        this.iInstallStatus = iInstallStatus;
    }

    public String getStrSoftPath() {

        return strSoftPath;
    }

    public void setStrSoftPath(String strSoftPath) {

        this.strSoftPath = strSoftPath;
    }

    public String getiReserve1() {

        return iReserve1;
    }

    public void setiReserve1(String iReserve1) {

        this.iReserve1 = iReserve1;
    }

    /**
     * Prints every field except strSoftPath.
     */
    @Override
    public String toString() {

        final StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
        sBuffer.append("Class name:SoftWarePkgInfo, members are iAppID = ");
        sBuffer.append(iAPPid);
        sBuffer.append(", strServerName = ");
        sBuffer.append(strServerName);
        sBuffer.append(", strSoftwareType = ");
        sBuffer.append(strSoftwareType);
        sBuffer.append(", strSoftwarePkgName = ");
        sBuffer.append(strSoftwarePkgName);
        // No field value follows this label, so the text goes straight on to the strInstallParam
        // label.
        sBuffer.append(", strDependPkgName = ");
        sBuffer.append(", strInstallParam = ");
        sBuffer.append(strInstallParam);
        sBuffer.append(", iInstallStatus = ");
        sBuffer.append(iInstallStatus);
        sBuffer.append(", iReserve1 = ");
        sBuffer.append(iReserve1);

        return sBuffer.toString();
    }
}
