/*
 * Extends the package record with install and uninstall progress and a timestamp, so that a
 * running operation can be tracked. setOperGress routes a progress value by operation type and
 * updates the inherited install status, and getOperGress reads the value back the same way. Each
 * uninstall progress update stamps receiveTime with the current time. isTimeout compares that
 * stamp with Constant.REPORT_GUAGE_TIMEOUT, so a timeout can only be reported after an uninstall
 * progress value was recorded or the time was set directly.
 */
package com.welrivex.module.swmmgr;

import com.welrivex.util.Constant;

public class SoftwareRunInfo extends SoftWarePkgInfo {

    /** 
     * 安装进度
     */
    private int iInstGress = 0;

    /** 
     * 卸载进度
     */
    private int iUninstGress = 0;

    /** 
     * 最近一次更新卸载进度的时间
     */
    private long receiveTime = 0;

    /** 
     * 获取操作进度值
     * 
     * @param iOperType 当前是安装(1)还是卸载(2)
     */
    public int getOperGress(final int iOperType) {

        // Any type other than install or uninstall yields 0, the same as no progress.
        switch (iOperType) {
        case Constant.OPER_INSTALL:
            return getiInstGress();

        case Constant.OPER_UNINSTALL:
            return getiUninstGress();

        default:
            return 0;
        }
    }

    /**
     * 设置进度值
     * 
     * @param iOperType 操作类型
     */
    public void setOperGress(final int iOperType, final int iGress) {

        switch (iOperType) {
        case Constant.OPER_INSTALL:
            setiInstGress(iGress);

            // The status becomes installed only when progress equals the finish constant;
            // intermediate values leave it unchanged.
            if (Constant.OPER_PROCESS_FINISH == iGress) {
                // 安装完成，置为已安装
                setiInstallStatus(Constant.SFT_INSTALLED);
            }

            break;

        case Constant.OPER_UNINSTALL:

            // Any uninstall progress value, not only completion, marks the software as not
            // installed, and setiUninstGress also refreshes receiveTime.
            setiUninstGress(iGress);
            // 置为未安装
            setiInstallStatus(Constant.SFT_UNINSTALL);
            break;
        default:
            break;
        }
    }

    public int getiInstGress() {

        return iInstGress;
    }

    public void setiInstGress(final int iInstGress) {

        this.iInstGress = iInstGress;
    }

    public int getiUninstGress() {

        return iUninstGress;
    }

    public void setiUninstGress(final int iUninstGress) {

        // Stamped here so that isTimeout measures the time since the last uninstall progress
        // report; install progress never touches it.
        receiveTime = System.currentTimeMillis();
        this.iUninstGress = iUninstGress;
    }

    public long getReceiveTime() {

        return receiveTime;
    }

    public void setReceiveTime(final long receiveTime) {

        this.receiveTime = receiveTime;
    }

    /**
     * 如果<code>System.currentTimeMillis() - receiveTime >= 120000</code>(毫秒)，此软件即
     * 为超时，需要终止操作
     * 
     * @return boolean 如果超时，则返回<code>true</code>，否则为<code>false</code>。
     */
    public boolean isTimeout() {

        // Zero means nothing has been stamped yet, so an untouched instance never times out.
        if (receiveTime == 0) {
            return false;
        }

        // Example: stamped at 1000 and checked at 121000 gives 120000 elapsed, which times out if
        // the constant is 120000 as the method comment states.
        return (System.currentTimeMillis() - receiveTime) >= Constant.REPORT_GUAGE_TIMEOUT;
    }

    @Override
    public String toString() {

        final StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
        // Omits the inherited path and reserved string, but adds the two progress values and the
        // timestamp.
        sBuffer.append("Class name:SoftWarePkgInfo, members are iAppID = ");
        sBuffer.append(super.getiAPPid());
        sBuffer.append(", strServerName = ");
        sBuffer.append(super.getStrServerName());
        sBuffer.append(", strSoftwareType = ");
        sBuffer.append(super.getStrSoftwareType());
        sBuffer.append(", strSoftwarePkgName = ");
        sBuffer.append(super.getStrSoftwarePkgName());
        sBuffer.append(", strInstallParam = ");
        sBuffer.append(super.getStrInstallParam());
        sBuffer.append(", iInstallStatus = ");
        sBuffer.append(super.getiInstallStatus());
        sBuffer.append(", iInstGress = ");
        sBuffer.append(iInstGress);
        sBuffer.append(", iUninstGress = ");
        sBuffer.append(iUninstGress);
        sBuffer.append(", receiveTime = ");
        sBuffer.append(receiveTime);

        return sBuffer.toString();
    }
}
