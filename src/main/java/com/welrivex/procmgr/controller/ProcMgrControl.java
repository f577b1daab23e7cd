/*
 * Spring MVC controller under "/procMgr" that adds, removes, lists and queries managed modules
 * (processes), records their reported status, and sends commands to modules. Most endpoints read
 * named fields from the request model, pass them to the injected IProcMgrOper, and turn its return
 * code or list into a response whose result is 0 on success and negative on failure. Setters
 * receive the collaborators before startThread, which then starts the injected RegStatusThread
 * once. updateStatus takes raw XML text and answers with XML built from a template. sendCMDToCEP
 * and sendUpdateCMDToCEP build one XML command body and send it to each target module through the
 * CommMgr singleton.
 */
package com.welrivex.procmgr.controller;

import com.welrivex.extern.comm.CommMgr;
import com.welrivex.extern.comm.MsgHeader;
import com.welrivex.extern.comm.ResponseMessage;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListRequest;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.extern.frm.model.StringListResponse;
import com.welrivex.module.procmgr.ModuleBaseInfo;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.module.procmgr.RegStatusThread;
import com.welrivex.procmgr.model.IProcMgrOper;
import com.welrivex.procmgr.rely.IDependIface;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * ProcMgr controller
 */
@Controller("ecm_procMgr_Controller")
@RequestMapping("/procMgr")
public class ProcMgrControl {
    /**
     * Length of the marker value=" (seven characters), so match index plus this value is the first
     * character of an attribute value in modProcStatus.
     */
    private static final int VALUE_LENTH = 7;
    /**
     * appID for which listModule treats a null module list as success (result 0) rather than
     * failure.
     */
    private static final int APPID_DBS = 12;
    /**
     * Shared by all handlers; several normal progress messages are written at error level, not
     * info.
     */
    private static final Log4jUtil logger = Log4jUtil.getLogger(ProcMgrControl.class);

    // return msg xml
    private static String returnXML =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<basic-response result=\"{0}\">" +
                    "<params/>" +
                    "<result-desc>{1}</result-desc>" +
                    "</basic-response>";
    /**
     * Fixed reply with result -1, returned by modProcStatus when the body is null or a value
     * attribute cannot be located.
     */
    private static String strFailedXml =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<basic-response result=\"-1\">" +
                    "<params/>" +
                    "<result-desc>update process status failed.</result-desc>" +
                    "</basic-response>";

    // procMgr operation instance
    private IProcMgrOper procOperation = null;

    // dependence instance
    private IDependIface depIface = null;

    // module status register instance
    private RegStatusThread rStatusThread = null;

    @Autowired
    public void setDepIface(IDependIface depIface) {
        this.depIface = depIface;
    }

    @Autowired
    public void setStatusThread(RegStatusThread statusThread) {
        this.rStatusThread = statusThread;
    }

    @Autowired
    public void setProcOperation(IProcMgrOper procOperation) {
        this.procOperation = procOperation;
    }

    /**
     * Runs once after injection and starts the status registration thread for the life of the
     * controller.
     */
    @PostConstruct
    public void startThread() {
        logger.error("[websvrprocmgr-s]:module starting...");

        // The name makes the background thread easy to find in thread dumps and logs.
        rStatusThread.setName("ecm-procThread-RegStatusThread");
        rStatusThread.start();
    }

    /**
     * add module into table
     *
     * @param bRequest parameter
     * @return obj  return result
     */
    @RequestMapping("/addModule")
    @ResponseBody
    public Object addModule(@RequestBody BasicRequest bRequest) {
        // Validates in order: null body, server exists, software installed. Then it inserts the
        // module and may start a background format. Each failed check returns at once with its own
        // result code.
        final BasicResponse msgResponse = new BasicResponse();

        // A missing body gives result -1 before any field is read, so the later get/getInt calls
        // never run on null.
        if (null == bRequest) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:addModule: parameter is null.");
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("parameter is null.");
            return msgResponse;
        }

        // is exist
        if (!depIface.isServerExist(bRequest.get("serverName"))) {
            // The server name is trimmed only for the log message; the raw value is what was
            // checked.
            String strErrInfo = String
                    .format("[websvrprocmgr-s]:ProcMgrControl:addModule: the server(%s) is not exsit.",
                            StringUtils.trim(bRequest.get("serverName")));
            logger.error(strErrInfo);
            // Constant.ERROR_SERVER_NOTEXIST tells callers why the add was refused, separately
            // from the generic -1.
            msgResponse.setResult(Constant.ERROR_SERVER_NOTEXIST);
            msgResponse.setResultDesc("Add module failed, the server is not exist.");
            return msgResponse;
        }

        // is exist
        if (!depIface.isSoftwareExist(bRequest.getInt("appID"), bRequest.get("serverName"),
                bRequest.get("softType"), bRequest.get("softName"))) {
            // Reached when the server exists but the named package is not installed for that
            // appID, server and type.
            String strErrInfo = String
                    .format("[websvrprocmgr-s]:ProcMgrControl:addModule: the software(%s)is not exist.",
                            bRequest.get("softName"));
            logger.error(strErrInfo);
            // Software-not-installed gets its own code, Constant.ERROR_SOFT_NOTINSTALL.
            msgResponse.setResult(Constant.ERROR_SOFT_NOTINSTALL);
            msgResponse.setResultDesc("Add module failed, the software package name is not exist.");
            return msgResponse;
        }

        // Stays -1 if addMouleOper throws, so the exception branch reports result -1.
        int iRet = -1;
        // add module into table
        try {
            // Arguments come straight from the request; the final literal 0 is passed unchanged on
            // every call.
            iRet = procOperation
                    .addMouleOper(bRequest.getInt("appID"), bRequest.get("softType"),
                            bRequest.get("softDesc"), bRequest.get("serverName"),
                            bRequest.get("softName"), bRequest.get("initParam"), 0);
        } catch (ProcMgrException e) {
            logger.error(String.format(
                    "[websvrprocmgr-s]:ProcMgrControl:addModule: add module exception(%s)",
                    e.toString()));
            msgResponse.setResult(iRet);
            msgResponse.setResultDesc("Add module into table exception.");
            return msgResponse;
        }
        // Only negative values are failure; zero and positive results count as success and are
        // returned to the caller as the result.
        if (0 > iRet) {
            logger.error(String.format(
                    "[websvrprocmgr-s]:ProcMgrControl:addModule: add module failed, iRet(%d)", iRet));
            msgResponse.setResult(iRet);
            msgResponse.setResultDesc("Add module into table failed.");
            return msgResponse;
        }

        // Pairs the two types: adding PMAX looks for SWM-AGT on the same server and vice versa;
        // any other type leaves sftType empty and skips the format step.
        String sftType = "";
        if ("PMAX".equals(bRequest.get("softType"))) {
            sftType = "SWM-AGT";
        } else if ("SWM-AGT".equals(bRequest.get("softType"))) {
            sftType = "PMAX";
        }
        if (StringUtils.isNotEmpty(sftType)) {
            // The format thread starts only when getProBySftType returns exactly 1 for the
            // counterpart type; any other value does nothing more.
            if (procOperation.getProBySftType(bRequest.getInt("appID"), bRequest.get("serverName"),
                    sftType) == 1) {
                // formatCMData runs off the request thread, so the HTTP reply does not wait for
                // it. A -1 result triggers one retry after a pause, and the retry's result is not
                // checked.
                Thread th = new Thread(new Runnable() {
                    // 10 * 1000 = 10000 milliseconds, the wait before the single retry.
                    private static final long SLEEP_TIME = 10 * 1000;

                    public void run() {
                        try {
                            logger.error("[websvrprocmgr-s]:ProcMgrControl:addModule: format PMAX/SWM-AGT thread start..");
                            if (procOperation.formatCMData() == -1) {
                                Thread.currentThread();
                                Thread.sleep(SLEEP_TIME);
                                logger.error("[websvrprocmgr-s]:ProcMgrControl:addModule: format PMAX/SWM-AGT again");
                                procOperation.formatCMData();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt during the sleep ends the thread after logging, without
                            // the retry.
                            logger.error(e.toString());
                        }
                    }
                });
                // The thread is not joined; the response below is sent whatever the format
                // outcome.
                th.start();
            }
        }
        // Echoes addMouleOper's non-negative return as the result, so callers may receive a value
        // other than 0 on success.
        msgResponse.setResult(iRet);
        msgResponse.setResultDesc("Add module success.");
        return msgResponse;
    }

    /**
     * remove module from table
     *
     * @param bRequest parameter
     * @return obj return result
     */
    @RequestMapping("/rmvModule")
    @ResponseBody
    public Object rmvModule(@RequestBody BasicRequest bRequest) {
        // Unlike addModule, removal does no existence checks; it passes the identifying fields to
        // rmvModuleOper and judges only its return code.
        final BasicResponse msgResponse = new BasicResponse();

        if (null == bRequest) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:rmvModule: parameter is null.");
            msgResponse.setResult(-1);
            msgResponse.setResultDesc("parameter is null.");
            return msgResponse;
        }

        // Keeps -1 as the reported result when rmvModuleOper throws.
        int iRet = -1;
        // remove module from table
        try {
            iRet = procOperation
                    .rmvModuleOper(bRequest.getInt("appID"), bRequest.get("serverName"),
                            bRequest.get("softType"), bRequest.get("softName"),
                            bRequest.get("initParam"));
        } catch (ProcMgrException e) {
            logger.error(String.format(
                    "[websvrprocmgr-s]:ProcMgrControl:rmvModule: Rmv module exception(%s).",
                    e.toString()));
            msgResponse.setResult(iRet);
            msgResponse.setResultDesc("Rmv module exception, delete date from table failed.");
            return msgResponse;
        }
        // Any nonzero value, positive included, is failure here, which is stricter than the
        // negative-only rule in addModule.
        if (0 != iRet) {
            logger.error(String.format(
                    "[websvrprocmgr-s]:ProcMgrControl:rmvModule: Rmv module failed, iRet(%d).",
                    iRet));
            msgResponse.setResult(iRet);
            msgResponse.setResultDesc("Rmv module failed, delete date from table failed.");
            return msgResponse;
        }

        // Success is always reported as 0.
        msgResponse.setResult(0);
        msgResponse.setResultDesc("Remove module success.");
        return msgResponse;
    }

    /**
     * query module from table
     *
     * @param bRequest parameter
     * @return obj return result
     */
    @RequestMapping("/lstModule")
    @ResponseBody
    public Object listModule(@RequestBody BasicRequest bRequest) {
        // Reads an optional isAutoQry flag, fetches ModuleInfo rows matching the filters, and
        // flattens each into a string-valued Item.
        final MapListResponse respMap = new MapListResponse();

        if (null == bRequest) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:lstModule: parameter is null.");
            respMap.setResult(-1);
            respMap.setResultDesc("parameter is null");
            return respMap;
        }

        // Defaults to false; only an isAutoQry value of exactly 1 switches it on. If getInt
        // throws, the catch logs and the flag stays false.
        boolean isAutoQry = false;
        try {
            if (1 == bRequest.getInt("isAutoQry")) {
                logger.info("[websvrprocmgr-s]:ProcMgrControl:lstModule: query type is auto query.");
                isAutoQry = true;
            }
            logger.info("[websvrprocmgr-s]:ProcMgrControl:lstModule: query type is not auto query.");
        } catch (Exception e) {
            logger.error(String
                    .format("[websvrprocmgr-s]:ProcMgrControl:lstModule: get query exception(%s), and type is default auto query.",
                            e.toString()));
        }

        // Read again outside the try, so a failure to read appID here is not caught by this
        // method.
        int appid = bRequest.getInt("appID");
        // get list of module info from process table
        List<ModuleInfo> lstInfos =
                procOperation.queryModuleOper(bRequest.getInt("appID"),
                        bRequest.getInt("moduleID"), bRequest.get("serverName"),
                        bRequest.get("softType"), bRequest.get("softName"),
                        bRequest.get("initParam"), isAutoQry);

        // A null list is failure (-1) except for appID 12, which gets result 0 and no items. For
        // example, appID 12 gives result 0 with "the result is null", while appID 3 gives result
        // -1.
        if (null == lstInfos) {
            if (appid == APPID_DBS) {
                logger.error("[websvrprocmgr-s]:ProcMgrControl:lstModule: the result is DBS....");
                respMap.setResult(0);
                respMap.setResultDesc("the result is null");
            } else {
                logger.error("[websvrprocmgr-s]:ProcMgrControl:lstModule: the result is null.");
                respMap.setResult(-1);
                respMap.setResultDesc("the result is null");
            }
            return respMap;
        }

        // An empty list passes the null check and yields result 0 with no items.
        respMap.setResult(0);
        respMap.setResultDesc("Query module success.");
        ModuleInfo mInfo = null;
        // Numeric fields go through String.valueOf because Item stores strings; the other fields
        // are copied as returned.
        for (Iterator<ModuleInfo> it = lstInfos.iterator(); it.hasNext(); ) {
            mInfo = it.next();
            Item item = new Item();
            item.put("appID", String.valueOf(mInfo.getAppID()));
            item.put("serverName", mInfo.getServerName());
            item.put("softName", mInfo.getPkgName());
            item.put("softType", mInfo.getSoftwareType());
            item.put("softDesc", mInfo.getSoftwareDesc());
            item.put("initParam", mInfo.getStartParam());

            // The runtime fields moduleID, procStatus, cpu and mem are included here but not in
            // queryProcInfo.
            item.put("moduleID", String.valueOf(mInfo.getiModuleID()));
            item.put("procStatus", String.valueOf(mInfo.getiModStatus()));
            item.put("cpu", mInfo.getCpu());
            item.put("mem", mInfo.getMem());
            respMap.addItem(item);
        }
        logger.info("[websvrprocmgr-s]:ProcMgrControl:lstModule: get module running info success.");
        return respMap;
    }

    /**
     * update process status
     *
     * @param xml parameter
     * @return return result
     */
    @RequestMapping("/updateStatus")
    @ResponseBody
    public String modProcStatus(@RequestBody String xml) {
        // Scans the raw text with indexOf instead of an XML parser. It takes the first six
        // value="..." attributes in document order as appID, server, moduleID, procStatus, cpu and
        // mem, and ignores their keys.
        if (null == xml) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:modProcStatus: parameter is null.");
            return strFailedXml;
        }

        // For text containing value="5" at index 100: i = 100, the value starts at 107, and j is
        // the index of the next quote, so substring(107, j) gives "5".
        int i = xml.indexOf("value=\"");
        int j = xml.indexOf("\"", i + VALUE_LENTH);
        // When i is -1, the search for j still runs from index 6, but its result is discarded
        // because i is tested here.
        if (i == -1 || j == -1) {
            logger.error("[websvrprocmgr-s]:xml is invalid!" + xml);
            return strFailedXml;
        }
        // parseInt throws NumberFormatException for a non-numeric value; it is not caught, so it
        // leaves the handler.
        int appID = Integer.parseInt(xml.substring(i + VALUE_LENTH, j));
        // Each search resumes at j, the closing quote of the previous value, which makes the six
        // fields positional.
        i = xml.indexOf("value=\"", j);
        j = xml.indexOf("\"", i + VALUE_LENTH);
        if (i == -1 || j == -1) {
            logger.error("[websvrprocmgr-s]:xml is invalid!" + xml);
            return strFailedXml;
        }
        String server = xml.substring(i + VALUE_LENTH, j);

        i = xml.indexOf("value=\"", j);
        j = xml.indexOf("\"", i + VALUE_LENTH);
        if (i == -1 || j == -1) {
            logger.error("[websvrprocmgr-s]:xml is invalid!" + xml);
            return strFailedXml;
        }
        int moduleID = Integer.parseInt(xml.substring(i + VALUE_LENTH, j));

        i = xml.indexOf("value=\"", j);
        j = xml.indexOf("\"", i + VALUE_LENTH);
        if (i == -1 || j == -1) {
            logger.error("[websvrprocmgr-s]:xml is invalid!" + xml);
            return strFailedXml;
        }
        int procStatus = Integer.parseInt(xml.substring(i + VALUE_LENTH, j));

        // Defaults used if an exception occurs while reading cpu or mem. A missing cpu or mem
        // attribute still returns the failure XML rather than these defaults.
        String cpu = "0.0";
        String mem = "0.0";
        try {
            i = xml.indexOf("value=\"", j);
            j = xml.indexOf("\"", i + VALUE_LENTH);
            if (i == -1 || j == -1) {
                logger.error("[websvrprocmgr-s]:xml is invalid!" + xml);
                return strFailedXml;
            }
            cpu = xml.substring(i + VALUE_LENTH, j);

            i = xml.indexOf("value=\"", j);
            j = xml.indexOf("\"", i + VALUE_LENTH);
            if (i == -1 || j == -1) {
                logger.error("[websvrprocmgr-s]:xml is invalid!" + xml);
                return strFailedXml;
            }
            mem = xml.substring(i + VALUE_LENTH, j);
        } catch (Exception e) {
            logger.error("This host is not gather CPU and MEM, Exception = " + e);
            cpu = "0.0";
            mem = "0.0";
        }

        // A return of 0 means the update succeeded; any other value is reported as failure
        // together with that code.
        int iRet = procOperation.updateProcStatus(moduleID, appID, server, procStatus, cpu, mem);
        String resultDesc = "";
        if (0 != iRet) {
            logger.error(String
                    .format("[websvrprocmgr-s]:ProcMgrControl:modProcStatus: update process (moduleID:%d,appID:%d,server:%s,procStatus:%d ) status failed, the recode is (%d).",
                            moduleID, appID, server, procStatus, iRet));
            resultDesc = "update process status failed.";
        } else {
            resultDesc = "update process status success.";
        }
        // The numeric code is placed in the result attribute, so a failure reply carries the
        // backend's own code rather than a fixed -1.
        String response = getReturnXML(String.valueOf(iRet), resultDesc);
        return response;
    }

    /**
     * Literal String.replace of the {0} and {1} placeholders, not MessageFormat. For example,
     * ("0", "update process status success.") gives result="0" and that text as result-desc.
     */
    private String getReturnXML(String returnCode, String desc) {
        return returnXML.replace("{0}", returnCode).replace("{1}", desc);
    }

    /**
     * select software type
     *
     * @param bRequest parameter
     * @return obj  return result
     */
    @RequestMapping("/lstSftType")
    @ResponseBody
    public Object getSoftType(@RequestBody BasicRequest bRequest) {
        // Returns the software types known for the request's appID as a flat string list.
        final StringListResponse respMap = new StringListResponse();

        if (null == bRequest) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:getSoftType: parameter is null.");
            respMap.setResult(-1);
            respMap.setResultDesc("parameter is null");
            return respMap;
        }

        // get list of software type info from depend table
        List<String> lstType = procOperation.getSoftTypeOper(bRequest.getInt("appID"));

        // null means the lookup failed (-1); an empty list is still success, with no items.
        if (null == lstType) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:getSoftType: the result is null.");
            respMap.setResult(-1);
            respMap.setResultDesc("get software type failed");
            return respMap;
        }

        respMap.setResult(0);
        respMap.setResultDesc("get software type success.");
        String strType = "";
        for (Iterator<String> it = lstType.iterator(); it.hasNext(); ) {
            strType = it.next();
            respMap.addItem(strType);
        }
        return respMap;
    }

    /**
     * select server
     *
     * @param bRequest parameter
     * @return obj return result
     */
    @RequestMapping("/lstServers")
    @ResponseBody
    public Object getServersByID(@RequestBody BasicRequest bRequest) {
        // Returns the server names for an appID and copies the backend list into the response as
        // is.
        final StringListResponse respMap = new StringListResponse();

        if (null == bRequest) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:getServersByID: parameter is null.");
            respMap.setResult(-1);
            respMap.setResultDesc("parameter is null");
            return respMap;
        }

        // If reading appID throws, the query still runs with appID 0. The error message then
        // always prints 0, not the bad input.
        int appID = 0;
        try {
            appID = bRequest.getInt("appID");
        } catch (Exception e) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:getServersByID: Parameter is error("
                    + appID + ")");
        }

        // get list of server info from depend table
        List<String> servers = procOperation.getServersByID(appID);

        if (null == servers) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:getServersByID: the result is null.");
            respMap.setResult(-1);
            respMap.setResultDesc("Get server list failed");
            return respMap;
        }

        respMap.setResult(0);
        // The list returned by getServersByID is handed to the response directly.
        respMap.setItems(servers);
        respMap.setResultDesc("get server list success.");
        return respMap;
    }

    /**
     * query getModuleBaseInfo
     *
     * @param bRequest parameter
     * @return obj return result
     */
    @RequestMapping("/queryProcInfo")
    @ResponseBody
    public Object queryProcInfo(@RequestBody BasicRequest bRequest) {
        // Like listModule but uses ModuleBaseInfo, which has no status, cpu or mem. A null list is
        // failure for every appID here.
        final MapListResponse respMap = new MapListResponse();

        if (null == bRequest) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:queryProcInfo: paramter is null.");
            respMap.setResult(-1);
            respMap.setResultDesc("Paramter is null");
            return respMap;
        }

        // get list of module info from depend table
        List<ModuleBaseInfo> lstInfos =
                procOperation.getModuleBaseInfo(bRequest.getInt("appID"),
                        bRequest.getInt("moduleID"), bRequest.get("serverName"),
                        bRequest.get("softType"), bRequest.get("softName"),
                        bRequest.get("initParam"));

        if (null == lstInfos) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl:queryProcInfo: the result is null.");
            respMap.setResult(-1);
            respMap.setResultDesc("Query module failed.");
            return respMap;
        }

        // An empty list gives result 0 and no items.
        respMap.setResult(0);
        respMap.setResultDesc("Query module success.");
        ModuleBaseInfo mInfo = null;
        for (Iterator<ModuleBaseInfo> it = lstInfos.iterator(); it.hasNext(); ) {
            mInfo = it.next();
            Item item = new Item();
            item.put("appID", String.valueOf(mInfo.getAppID()));
            item.put("serverName", mInfo.getStrServerName());
            item.put("softName", mInfo.getStrPkgName());
            item.put("softType", mInfo.getStrSoftwareType());
            item.put("softDesc", mInfo.getStrSoftwareDesc());
            item.put("initParam", mInfo.getStrStartParam());

            item.put("moduleID", String.valueOf(mInfo.getModuleID()));
            respMap.addItem(item);
        }
        logger.info("[websvrprocmgr-s]:ProcMgrControl:queryProcInfo: get module base info success.");
        return respMap;
    }

    /**
     * CM format operation
     *
     * @param bRequest parameter
     */
    @RequestMapping("/operFmt")
    @ResponseBody
    public Object operServerFmt(@RequestBody BasicRequest bRequest) {
        // The request body is ignored and not null-checked. The handler returns null instead of a
        // response object, so callers get no result code.
        procOperation.cmFormat();
        return null;
    }

    /**
     * reload process data into memory instance
     *
     * @return obj return result
     */
    @RequestMapping("/reloadProcData")
    @ResponseBody
    public Object reloadProcData() {
        // The result is always 0 because reloadProcData's outcome is not inspected. Only an
        // exception, which propagates, prevents the success reply.
        logger.info("[websvrprocmgr-s]:ProcMgrControl:reloadProcData: reload process data begin.");
        BasicResponse bResponse = new BasicResponse();

        procOperation.reloadProcData();

        bResponse.setResult(0);
        bResponse.setResultDesc("reload process data success");
        logger.info("[websvrprocmgr-s]:ProcMgrControl:reloadProcData: reload process data success.");
        return bResponse;
    }

    /**
     * send resume alarm to cep server
     *
     * @param bRequest parameter
     * @return obj return result
     */
    @RequestMapping("/sendAlarm")
    @ResponseBody
    public Object sendAlarm(@RequestBody BasicRequest bRequest) {
        // There is no null check on the body, unlike the list and add handlers.
        logger.error("[websvrprocmgr-s]:ProcMgrControl:sendAlarm: Send resume alarm begin.");
        BasicResponse bResponse = new BasicResponse();

        // send resume alarm
        int appID = bRequest.getInt("appID");
        String server = bRequest.get("serverName");
        String softType = bRequest.get("softType");
        int result = procOperation.sendResumeAlarm(appID, server, softType);

        // sendResumeAlarm's return value is passed through as the result, while the description
        // says "complete" whatever it was.
        bResponse.setResult(result);
        bResponse.setResultDesc("Send resume alarm complete.");
        logger.error("[websvrprocmgr-s]:ProcMgrControl:sendAlarm: Send resume alarm end.");
        return bResponse;
    }

    /**
     * send PMAX or SWM-AGT muduleID to cep by appid
     *
     * @param mRequest parameter
     * @return obj return result
     */
    @RequestMapping("/sendCMDToCEP")
    @ResponseBody
    public Object sendCMDToCEP(@RequestBody MapListRequest mRequest) {
        // Items carrying fileName describe packages to deliver; all other items name target module
        // ids. One XML body listing every file is sent to each target module, and the response
        // lists only the modules whose send failed.
        logger.info("[websvrprocmgr-s]:ProcMgrControl:sendCMDToCEP in *******");
        MapListResponse mResponse = new MapListResponse();
        // Collects module ids whose sendMessage returned nonzero; these become the response items.
        List<Integer> failedModuleIDList = new ArrayList<Integer>();
        int appID = mRequest.getInt("appID");
        String srcPath = mRequest.get("srcPath");
        String desPath = mRequest.get("desPath");
        Collection<Item> items = mRequest.getItems();
        List<String> fileNameList = new ArrayList<String>();
        List<Integer> moduleIDList = new ArrayList<Integer>();
        // An item with a fileName goes only to the file list, even if it also has a moduleID.
        // Items without fileName must have a moduleID readable by getInt.
        for (Item item : items) {
            if (item.get("fileName") != null) {
                fileNameList.add(item.get("fileName"));
            } else {
                moduleIDList.add(item.getInt("moduleID"));
            }
        }

        // Builds itemtype 4 with one item per file and softType fixed to SWM-AGT. For two file
        // names, itemcount="2" and two item blocks. Strings are escaped with escapeXml; appID is
        // an int and needs no escaping.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("<?xml version='1.0' ?><map-list-request><items itemcount=\""
                + fileNameList.size() + "\" itemtype= \"4\">");
        for (String fileName : fileNameList) {
            sBuffer.append("<item>");
            sBuffer.append("<param key=\"appid\" value=\"").append(appID).append("\"/>");
            sBuffer.append("<param key=\"pkgName\" value=\"").append(StringEscapeUtils.escapeXml(fileName)).append("\"/>");
            sBuffer.append("<param key=\"softType\" value=\"SWM-AGT\"/>");
            sBuffer.append("<param key=\"pkgSrcPath\" value=\"").append(StringEscapeUtils.escapeXml(srcPath)).append("\"/>");
            sBuffer.append("<param key=\"pkgDestPath\" value=\"").append(StringEscapeUtils.escapeXml(desPath)).append("\"/>");
            sBuffer.append("</item>");
        }
        sBuffer.append("</items><params /></map-list-request>");
        logger.error("[websvrprocmgr-s]:ProcMgrControl:sendCMDToCEP: " + sBuffer.toString());
        // The same body is sent to every module id; only the header changes, built from appID, the
        // module id and Constant.ProcStatus.PROCDSWM_PID.
        CommMgr comm = CommMgr.getInstance();
        MsgHeader msgHeader = null;
        ResponseMessage responseMessage = null;
        for (Integer moduleID : moduleIDList) {
            // A fresh ResponseMessage is made for each send; its contents are not read afterwards.
            responseMessage = new ResponseMessage();
            msgHeader = comm.getMsgHeader(appID, moduleID, Constant.ProcStatus.PROCDSWM_PID);
            // Each send waits up to Constant.SEND_COMMONDTOSOUTH_TIMEOUT; a nonzero return marks
            // that module as failed, and the loop continues with the rest.
            int iRet = comm.sendMessage(msgHeader, sBuffer.toString(), responseMessage, Constant.SEND_COMMONDTOSOUTH_TIMEOUT);
            if (0 != iRet) {
                failedModuleIDList.add(moduleID);
                logger.error("[websvrprocmgr-s]:ProcMgrControl: sendCMDToCEP failed. moduleID: "
                        + moduleID + "; iRet: " + iRet);
                continue;
            }
        }
        // With no module ids, or no failures, the response has no items; no result code is set
        // explicitly.
        for (Integer moduleID : failedModuleIDList) {
            Item item = new Item();
            item.putInt("moduleID", moduleID);
            mResponse.addItem(item);
        }
        return mResponse;
    }

    /**
     * getModuleStatus
     *
     * @param bRequest parameter
     * @return obj return result
     */
    @RequestMapping("/queryProcStatus")
    @ResponseBody
    public Object queryProcStatus(@RequestBody BasicRequest bRequest) {
        // Returns the module's status under the key "status" via put; result and description are
        // not set. There is no null check on the body.
        logger.info("[websvrprocmgr-s]:ProcMgrControl:queryProcStatus in *******");
        BasicResponse bResponse = new BasicResponse();
        int appID = bRequest.getInt("appID");
        int moduleID = bRequest.getInt("moduleID");
        int status = procOperation.getModuleStatus(appID, moduleID);
        bResponse.put("status", status);
        logger.info("[websvrprocmgr-s]:ProcMgrControl:queryProcStatus out *******");
        return bResponse;
    }


    /**
     * send update PMAX or SWM-AGT muduleID to cep by AppID
     *
     * @param bRequest parameter
     * @return obj return result
     */
    @RequestMapping("/sendUpdateCMDToCEP")
    @ResponseBody
    public BasicResponse sendUpdateCMDToCEP(@RequestBody BasicRequest bRequest) {
        // Reads iAppID and strSoftwareType, names that differ from the appID and softType used by
        // the other handlers.
        logger.info("[websvrprocmgr-s]:ProcMgrControl:sendUpdateCMDToCEP in *******");
        BasicResponse bResponse = new BasicResponse();
        List<Integer> failedModuleIDList = new ArrayList<Integer>();
        int iAppID = bRequest.getInt("iAppID");
        String softType = bRequest.get("strSoftwareType");
        int result = 0;
        // The targets are every module id that getModuleListByAppid returns for the app; a null
        // list makes the handler return null instead of a response object.
        List<Integer> moduleIDList = procOperation.getModuleListByAppid(iAppID);
        if (moduleIDList == null) {
            logger.error("[websvrprocmgr-s]:ProcMgrControl: sendUpdateCMDToCEP failed. moduleID is null ");
            return null;
        }
        StringBuffer sBuffer = new StringBuffer();
        // A single item of itemtype 5 carrying only appid and the escaped softType; the same body
        // goes to every module.
        sBuffer.append("<?xml version='1.0' ?><map-list-request><items itemcount=\"" + 1
                + "\" itemtype= \"5\">");
        sBuffer.append("<item>");
        sBuffer.append("<param key=\"appid\" value=\"").append(iAppID).append("\"/>");
        sBuffer.append("<param key=\"softType\" value=\"").append(StringEscapeUtils.escapeXml(softType)).append("\"/>");
        sBuffer.append("</item>");
        sBuffer.append("</items><params /></map-list-request>");
        logger.error("[websvrprocmgr-s]:ProcMgrControl:sendUpdateCMDToCEP: " + sBuffer.toString());
        CommMgr comm = CommMgr.getInstance();
        MsgHeader msgHeader = null;
        ResponseMessage responseMessage = null;
        // Every module is tried even after a failure; any nonzero send return sets the overall
        // result to -1.
        for (Integer moduleID : moduleIDList) {
            responseMessage = new ResponseMessage();
            msgHeader = comm.getMsgHeader(iAppID, moduleID, Constant.ProcStatus.PROCDSWM_PID);
            int iRet = comm.sendMessage(msgHeader, sBuffer.toString(), responseMessage, Constant.SEND_COMMONDTOSOUTH_TIMEOUT);
            if (0 != iRet) {
                failedModuleIDList.add(moduleID);
                result = -1;
                logger.error("[websvrprocmgr-s]:ProcMgrControl: sendCMDToCEP failed. moduleID: "
                        + moduleID + "; iRet: " + iRet);
            }
        }
        // The outcome is stored under the "result" key with put, not via setResult: 0 if every
        // send succeeded, otherwise -1.
        bResponse.put("result", result);
        return bResponse;
    }

}
