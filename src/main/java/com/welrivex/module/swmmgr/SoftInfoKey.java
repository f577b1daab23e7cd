/*
 * Value key that identifies one piece of software by application id, server name, software type
 * and package name, for use in hash maps and sets. equals compares all four fields and treats two
 * null strings as equal. hashCode is built from the same four fields, so equal keys always hash
 * alike. The setters change fields that feed the hash, so a key must not be mutated while it sits
 * in a hashed collection.
 */
package com.welrivex.module.swmmgr;

import com.welrivex.util.Constant;

import org.apache.commons.lang.ObjectUtils;

/**
 * 标识软件，用于key值
 */
public class SoftInfoKey {

    /*应用id*/
    private int iAppID;

    /*服务器名*/
    private String strServer;

    /*软件类型*/
    private String strSoftType;

    /*包名*/
    private String strPkgName;

    public SoftInfoKey(int iAppID, String strServer, String strSoftType, String strPkgName) {

        this.iAppID = iAppID;
        this.strServer = strServer;
        this.strSoftType = strSoftType;
        this.strPkgName = strPkgName;
    }

    public int getAppID() {

        return iAppID;
    }

    public void setAppID(int iAppID) {

        this.iAppID = iAppID;
    }

    public String getStrServer() {

        return strServer;
    }

    public void setStrServer(String strServer) {

        this.strServer = strServer;
    }

    public String getStrSoftType() {

        return strSoftType;
    }

    public void setStrSoftType(String strSoftType) {

        this.strSoftType = strSoftType;
    }

    public String getStrPkgName() {

        return strPkgName;
    }

    public void setStrPkgName(String strPkgName) {

        this.strPkgName = strPkgName;
    }

    private int getHashCode() {

        String result = "@@" + iAppID + "@@";

        if (null != strPkgName) {
            result += strPkgName.hashCode();
        }

        if (null != strServer) {
            result += strServer.hashCode();
        }

        if (null != strSoftType) {
            result += strSoftType.hashCode();
        }

        return result.hashCode();
    }

    @Override
    public int hashCode() {

        int hashCode = getHashCode();
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Subclasses also pass this test, so only the four fields decide equality.
        if (obj instanceof SoftInfoKey) {

            SoftInfoKey sKey = (SoftInfoKey) obj;

            // ObjectUtils.equals is true when both values are null, which agrees with getHashCode
            // skipping null fields.
            if ((iAppID == sKey.getAppID()) && ObjectUtils.equals(strServer, sKey.getStrServer())
                    && ObjectUtils.equals(strSoftType, sKey.getStrSoftType())
                    && ObjectUtils.equals(strPkgName, sKey.getStrPkgName())) {
                return true;
            }

        }

        return false;
    }

    @Override
    public String toString() {

        // Constant.STRING_MAX_LEN is only the initial capacity; the buffer grows if the text is
        // longer.
        final StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
        sBuffer.append("Class Name:SoftInfoKey, members are iAppID = ");
        sBuffer.append(iAppID);
        sBuffer.append(", strServer = ");
        sBuffer.append(strServer);
        sBuffer.append(", strSoftType = ");
        sBuffer.append(strSoftType);
        sBuffer.append(", strPkgName = ");
        sBuffer.append(strPkgName);

        return sBuffer.toString();
    }
}
