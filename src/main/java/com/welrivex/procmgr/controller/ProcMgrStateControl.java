/*
 * Spring MVC controller under /procStatMgr that takes JSON requests to change or check the
 * supervision state of process modules and answers with a result code and description. UI requests
 * go straight to IProcMgrState. Agent requests are first validated by checkParameter. They are
 * then either handled locally, or, for PMAX and SWM-AGT, sent once per module through IDependIface
 * to the mgrAgtProcStatus URL resolved for "omecm", with patch flags updated around each send.
 * checkProcStatus queries modules through IProcMgrOper and compares each status with the expected
 * one. The three collaborators are injected through setters and are used without null checks.
 */
package com.welrivex.procmgr.controller;

import com.welrivex.extern.frm.WebappManager;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.procmgr.model.IProcMgrOper;
import com.welrivex.procmgr.model.IProcMgrState;
import com.welrivex.procmgr.rely.IDependIface;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 作为数据处理对外控制层，将请求通过json与内部处理数据进行交互，并封装数据给前端
 */
@Controller("ecm_procMgr_hostController")
@RequestMapping("/procStatMgr")
public class ProcMgrStateControl {

    private final static Log4jUtil logger = Log4jUtil.getLogger(ProcMgrStateControl.class);

    private IProcMgrState procMgrState = null;

    private IProcMgrOper procMgrOper = null;

    private IDependIface depIface = null;

    public ProcMgrStateControl() {

    }

    @Autowired
    public void setProcMgrState(IProcMgrState procMgrState) {

        this.procMgrState = procMgrState;
    }

    @Autowired
    public void setProcMgrOper(IProcMgrOper procMgrOper) {

        this.procMgrOper = procMgrOper;
    }

    @Autowired
    public void setDepIface(IDependIface depIface) {

        this.depIface = depIface;
    }

    /**
     * @catalog 监管状态(UI使用)
     * @title 监管状态(UI使用)
     * @description 监管状态
     * @input { "appID" : "1", "operType" : "1", "softType" : "SWMP-AGT", "serverName" : "ve-s", "operModuleID" :
     *        "" }
     */
    @RequestMapping("/mgrProcStatus")
    @ResponseBody
    public Object mgrProcStatus(@RequestBody BasicRequest bRequest) {

        BasicResponse msgResponse = new BasicResponse();

        if (null == bRequest) {

            logger.error("[websvrprocmgr-s]:ProcMgrStateControl:mgrProcStatus: parameter is null.");
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("parameter is null.");
            return msgResponse;
        }

        int appID = bRequest.getInt("appID");
        int operType = bRequest.getInt("operType");
        int opermoduleID = bRequest.getInt("operModuleID");
        String serverName = bRequest.get("serverName");
        String softwareType = bRequest.get("softType");

        logger.info(String.format("[websvrprocmgr-s]:ProcMgrStateImpl:queryModuleID:appID[%d], serverName [%s], "
                + "softwareType[%s], operType[%d], opermoduleID[%d]", appID, serverName, softwareType, operType,
                        opermoduleID));

        // Any nonzero result from mgrProcStateForUI is reported as -1, whereas the agent endpoints
        // pass the state value itself back as the result.
        if (0 != procMgrState.mgrProcStateForUI(appID, opermoduleID, operType, serverName, softwareType)) {
            logger.error("[websvrprocmgr-s]:ProcMgrStateControl:mgrProcStatus: operation failed.");
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("operation failed");
        } else {
            logger.info("[websvrprocmgr-s]:ProcMgrStateControl:mgrProcStatus: operation success.");
            msgResponse.setResult(0);
            msgResponse.setResultDesc("operation success");
        }

        return msgResponse;
    }

    /**
     * @catalog 监管状态(Agent使用)
     * @title 监管状态(Agent使用)
     * @description 监管状态，PMAX和SWM-AGT类型转发给各模块对应的slave处理
     * @input { "appID" : "1", "operType" : "1", "softType" : "SWMP-AGT", "serverName" : "ve-s", "operModuleID" :
     *        "" }
     */
    @RequestMapping("/mgrAgtStatus")
    @ResponseBody
    public Object mgrAgtStatus(@RequestBody BasicRequest bRequest) {

        BasicResponse msgResponse = new BasicResponse();

        if (null == bRequest) {
            logger.error("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtStatus: parameter is null.");
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("parameter is null.");
            return msgResponse;
        }

        int appID = bRequest.getInt("appID");
        int operModuleID = bRequest.getInt("operModuleID");
        int operType = bRequest.getInt("operType");
        String serverName = bRequest.get("serverName");
        String softType = bRequest.get("softType");

        logger.info(String.format("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtStatus: appID[%d], "
                + "operModuleID[%d], operType[%d], serverName[%s], softType[%s]", appID, operModuleID, operType,
                serverName, softType));

        // checkParameter fills in and returns the same response object; a nonzero result means
        // validation failed and the description is already set.
        msgResponse = checkParameter(appID, serverName, operType, softType, msgResponse);

        if (0 != msgResponse.getResult()) {
            return msgResponse;
        }

        // Only the exact strings PMAX and SWM-AGT take the per-module path. checkParameter has
        // already turned away null, empty, PMAP and SWMP-AGT, so every other accepted type goes to
        // the local branch.
        if ("PMAX".equals(softType) || "SWM-AGT".equals(softType)) {

            // Preset to success, so a null or empty module list returns success without sending
            // anything.
            msgResponse.setResult(0);
            msgResponse.setResultDesc("Operation success");
            // 通过appID、serverName和softType得到模块，再向各模块对应的slave转发请求
            String reqUrl = WebappManager.getInstance().getUrl("omecm", "/procStatMgr/mgrAgtProcStatus");
            logger.info(String.format("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtStatus: "
                    + "Sending URL is (%s).", reqUrl));
            // Modules are selected by app id, server, module id and type, and each selected module
            // gets its own request.
            List<ModuleInfo> mList = procMgrOper.filtrateModuleInfo(appID, serverName, operModuleID, softType);

            if ((null != mList) && !mList.isEmpty()) {
                ModuleInfo mInfo = null;
                Iterator<ModuleInfo> iterator = mList.iterator();

                while (iterator.hasNext()) {
                    // The one request object is rewritten for each module with that module's id
                    // and server; appID, operType and softType stay as the caller sent them.
                    mInfo = iterator.next();

                    /* 遍历各个模块，向各模块对应的slave发送操作请求，失败即停止 */

                    bRequest.put("operModuleID", mInfo.getiModuleID());
                    bRequest.put("serverName", mInfo.getServerName());

                    /* 在发送请求前，更新对应模块的标记值，正在打补丁 */
                    if ("PMAX".equals(mInfo.getSoftwareType()) && (2 == operType)) {

                        // For operType 2 on a PMAX module the patch flag is set to true before
                        // sending; if that fails it is only logged and the send still goes ahead.
                        if (0 != procMgrOper.updatePatchFlag(mInfo.getAppID(), mInfo.getServerName(),
                                mInfo.getSoftwareType(), true)) {
                        	logger.error("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtStatus: "
                                    + "update patching status true failed.");
                        }
                    }

                    // msgResponse is replaced by the remote answer, so after the loop it holds the
                    // response of the last module that was sent.
                    msgResponse = depIface.sendUrlOfHttp(reqUrl, bRequest);

                    logger.info(String.format("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtStatus: "
                            + "Response is (%s).", msgResponse.getResultDesc()));

                    // The first failing module stops the loop, so later modules are never sent and
                    // that failure is what gets returned.
                    if (0 != msgResponse.getResult()) {
                        break;
                    }

                    /**
                     * 在启动补丁后，要重置模块状态
                     * */
                    if ("PMAX".equals(mInfo.getSoftwareType()) && (1 == operType)) {

                        // For operType 1 the flag is cleared only after a successful send, because
                        // a failed send has already left the loop.
                        if (0 != procMgrOper.updatePatchFlag(mInfo.getAppID(), mInfo.getServerName(),
                                mInfo.getSoftwareType(), false)) {
                        	logger.error("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtStatus: "
                                    + "update patching status false failed.");
                        }
                    }

                }

            }

        } else {/* SIAP */

            // On failure the state value itself becomes the result code.
            int state = procMgrState.mgrProcStateForSI(appID, operModuleID, operType, serverName, softType);

            if (0 == state) {
                msgResponse.setResult(0);
                msgResponse.setResultDesc("Operation success");
                logger.info("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtStatus: Operation amu success.");
            } else {
                msgResponse.setResult(state);
                msgResponse.setResultDesc("Operation failed");
                logger.error("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtStatus: Operation amu failure.");
            }

            return msgResponse;
        }

        // Only the result and description are copied into a new response; anything else the remote
        // response carried is not returned.
        BasicResponse resResponse = new BasicResponse();
        resResponse.setResult(msgResponse.getResult());
        resResponse.setResultDesc(msgResponse.getResultDesc());

        return resResponse;
    }

    /**
     * @catalog 监管进程(Agent使用)
     * @title 监管进程(Agent使用)
     * @description 监管进程
     * @input { "appID" : "1", "operType" : "1", "softType" : "SWMP-AGT", "serverName" : "ve-s", "operModuleID" :
     *        "" }
     */
    @RequestMapping("/mgrAgtProcStatus")
    @ResponseBody
    public Object mgrAgtProcStatus(@RequestBody BasicRequest bRequest) {

        BasicResponse msgResponse = new BasicResponse();

        if (null == bRequest) {

            logger.error("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtProcStatus: parameter is null.");
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("parameter is null.");
            return msgResponse;
        }

        int appID = bRequest.getInt("appID");
        int operModuleID = bRequest.getInt("operModuleID");
        int operType = bRequest.getInt("operType");
        String serverName = bRequest.get("serverName");
        String softType = bRequest.get("softType");

        logger.info(String.format("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtProcStatus: appID[%d], "
                + "operModuleID[%d], operType[%d], serverName[%s], softType[%s]", appID, operModuleID, operType,
                serverName, softType));

        msgResponse = checkParameter(appID, serverName, operType, softType, msgResponse);

        if (0 != msgResponse.getResult()) {
            return msgResponse;
        }

        // There is no per-module sending here: every type accepted by checkParameter, PMAX and
        // SWM-AGT included, goes to mgrProcStateForSI.
        int state = procMgrState.mgrProcStateForSI(appID, operModuleID, operType, serverName, softType);

        if (0 == state) {
            msgResponse.setResult(0);
            msgResponse.setResultDesc("Operation success");
            logger.info("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtProcStatus: Operation success.");
        } else {
            msgResponse.setResult(state);
            msgResponse.setResultDesc("Operation failed");
            logger.error("[websvrprocmgr-s]:ProcMgrStateControl:mgrAgtProcStatus: Operation failure.");
        }

        return msgResponse;
    }

    /**
     * Checks the app id, server name, operation type and software type in that order, and stops at
     * the first failure with result -1. On success only the result is set to 0, and the
     * description is left as it was. Example: appID 1, server "ve-s", operType 1 and softType
     * "PMAX" pass, while softType "PMAP" fails at the last check.
     */
    private BasicResponse checkParameter(int appID, String serverName, int operType, String softType,
            BasicResponse msgResponse) {

        if (appID < 0) {
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("The id is wrong of application.");
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrStateControl:checkParameter: "
                    + "The id[%d] is wrong of application.", appID));
            return msgResponse;
        }

        if (null == serverName) {
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("The name is null of server.");
            logger.error("[websvrprocmgr-s]:ProcMgrStateControl:checkParameter: The name is null of server.");
            return msgResponse;
        }

        // Only operation types 1 and 2 are accepted.
        if ((1 != operType) && (2 != operType)) {

            msgResponse.setResult(-1);
            msgResponse.setResultDesc("The type is wrong of operation.");
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrStateControl:checkParameter: "
                    + "The type[%d] is wrong of operation.", operType));
            return msgResponse;
        }

        // Any non-empty type passes except the two listed here.
        if ((null != softType) && !("").equals(softType) && !"PMAP".equals(softType)
                && !"SWMP-AGT".equals(softType)) { /* SIAP */

            msgResponse.setResult(0);
        } else {

            msgResponse.setResult(-1);
            msgResponse.setResultDesc("The type is wrong of software.");

            logger.error(String.format("[websvrprocmgr-s]:ProcMgrStateControl:checkParameter: "
                    + "The type[%s] is wrong of software.", softType));

        }

        return msgResponse;
    }

    /**
     * @catalog 检查进程状态
     * @title 检查进程状态
     * @description 检查模块状态是否符合期望状态
     * @input { "appID" : "1", "checkStatus" : "1", "softType" : "SWMP-AGT", "serverName" : "ve-s", "operModuleID" :
     *        "" }
     */
    @RequestMapping("/checkProcStatus")
    @ResponseBody
    public Object checkProcStatus(@RequestBody BasicRequest bRequest) {

        BasicResponse msgResponse = new BasicResponse();

        if (null == bRequest) {
            logger.error("[websvrprocmgr-s]:ProcMgrStateControl:checkProcStatus: parameter is null.");
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("parameter is null.");
            return msgResponse;
        }

        int appID = bRequest.getInt("appID");
        int operModuleID = bRequest.getInt("operModuleID");
        int checkStatus = bRequest.getInt("checkStatus");
        String serverName = bRequest.get("serverName");
        String softType = bRequest.get("softType");

        logger.info(String.format("[websvrprocmgr-s]:ProcMgrStateControl:checkProcStatus: appID[%d], "
                + "operModuleID[%d], checkStatus[%d], serverName[%s], softType[%s]", appID, operModuleID,
                checkStatus, serverName, softType));

        if (appID < 0) {
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("The id is wrong of application.");
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrStateControl:checkProcStatus: "
                    + "The id[%d] is wrong of application.", appID));
            return msgResponse;
        }

        if (null == serverName) {

            msgResponse.setResult(-1);
            msgResponse.setResultDesc("The name is null of server.");
            logger.error("[websvrprocmgr-s]:ProcMgrStateControl:checkProcStatus: The name is null of server.");
            return msgResponse;
        }

        // Unlike checkParameter, any non-empty software type is accepted here.
        if ((null == softType) || "".equals(softType)) {

            msgResponse.setResult(-1);
            msgResponse.setResultDesc("The type is wrong of software.");
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrStateControl:checkProcStatus: "
                    + "The type[%s] is wrong of software.", softType));
            return msgResponse;
        }

        // 查询模块，将各模块的状态与期望的checkStatus比较
        List<ModuleInfo> list = procMgrOper.queryModuleOper(appID, operModuleID, serverName, softType, "",
                "", false);
        // Starts true, so a null or empty module list counts as success.
        boolean result = true;

        if ((null != list) && !list.isEmpty()) {

            ModuleInfo mInfo = null;
            Iterator<ModuleInfo> ite = list.iterator();

            while (ite.hasNext()) {

                mInfo = ite.next();

                // Modules already in the expected status are skipped. For a mismatch, the first
                // branch that applies decides the result, and if none applies the loop moves on to
                // the next module.
                if (checkStatus != mInfo.getiModStatus()) {

                    // 模块状态为99时直接认为检查成功
                    if (mInfo.getiModStatus() == Constant.SWM_STATE_UNACTIVE) {
                        // A mismatched module in the unactive state ends the loop with success, so
                        // later modules are not examined even if they would fail.
                        result = true;
                        break;
                    } else if ((2 == checkStatus) && ((Constant.SWM_STATE_ERROR != mInfo
                            .getiModStatus())
                            && (Constant.SWM_STATE_TIMEOUT != mInfo.getiModStatus()))) {

                        // Reached for expected status 2 only when the module is in neither the
                        // error nor the timeout state; those two states fall through and the loop
                        // continues.
                        result = false;

                        break;
                    } else if ((1 == checkStatus) && (Constant.SWM_STATE_RESTARTING != mInfo
                            .getiModStatus())) {

                        // Reached for expected status 1 unless the module is restarting, which is
                        // tolerated.
                        result = false;
                        break;

                    } else if (((3 == checkStatus)// 分配
                            || (4 == checkStatus))) {// 运行

                        // Expected statuses 3 and 4 tolerate no mismatch. For an expected value
                        // none of the branches covers, such as 5, a mismatch is let through.
                        result = false;
                        break;
                    }

                }

            }

        }

        // Example: expected 1 with modules in state 1 and in the restarting state gives success,
        // while a module in state 4 instead gives failure, unless an unactive module came before
        // it.
        if (result) {
            msgResponse.setResult(0);
            msgResponse.setResultDesc("Check process status success.");
            logger.info("[websvrprocmgr-s]:ProcMgrStateControl:checkProcStatus: Check process status success.");
        } else {
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("Check process status failure.");
            logger.error("[websvrprocmgr-s]:ProcMgrStateControl:checkProcStatus: Check process status failure.");
        }

        return msgResponse;
    }

}
