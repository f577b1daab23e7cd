/*
 * Forwards process state operations to the module that handles them and returns the result code of
 * the reply. Each operation goes as a one-item map-list-request XML message over CommMgr. Both
 * entry points find the handling module through checkWareType and queryModuleID, which asks the
 * injected IProcMgrOper. They address the message header to that module, while the body names the
 * target module, application and software type. mgrProcStateForUI sends one request with its own
 * timeout; mgrProcStateForSI sends one, or one per matching module through mgrSingleProcState.
 * Replies are parsed with parseResponse, and a failed lookup gives -1.
 */
package com.welrivex.procmgr.model.impl;

import com.welrivex.extern.comm.CommMgr;
import com.welrivex.extern.comm.MsgHeader;
import com.welrivex.extern.comm.ResponseMessage;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.procmgr.model.IProcMgrOper;
import com.welrivex.procmgr.model.IProcMgrState;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ProcMgrStateImpl implements IProcMgrState {

    private static final Log4jUtil logger = Log4jUtil.getLogger(ProcMgrStateImpl.class);

    /**
     * Set by setProcOperation; until Spring injects it, module lookups would throw
     * NullPointerException.
     */
    private IProcMgrOper procOperation = null;

    /**
     * Spring injects the IProcMgrOper implementation here; queryModuleID and mgrProcStateForSI use
     * it for all module lookups.
     */
    @Autowired
    public void setProcOperation(IProcMgrOper pOperation) {
        procOperation = pOperation;
    }

    @Override
    public int mgrProcStateForUI(int iAppID, int opermoduleID, int operType, String serName, String softwareType) {

        // Both names are checked first because checkWareType calls equals on softwareType and the
        // lookup needs a server; either null gives -1 and nothing is sent.
        if (null == serName || null == softwareType) {
            logger.error("[websvrprocmgr-s]:ProcMgrStateImpl:mgrProcStateForUI: serverName and softwareType is null.");
            return -1;
        }

        logger.info(String.format(
                "[websvrprocmgr-s]:ProcMgrStateImpl:mgrProcStateForUI:appID[%d], serverName[%s], softwareType[%s], operType[%d]",
                iAppID, serName, softwareType, operType));

        // The header carries this fixed process ID, the same one mgrSingleProcState uses.
        int pid = Constant.ProcStatus.PROCDATA_PID;
        int returnState = -1;

        MsgHeader msgHeader = null;
        CommMgr comm = CommMgr.getInstance();

        // Example: operType 1 with softwareType PMAP maps to PMAX, so the lookup finds the PMAX
        // module on serName under iAppID, and that module, not the target, receives the message.
        String softwareName = checkWareType(softwareType, operType);
        int moduleID = this.queryModuleID(iAppID, serName, softwareName, operType);

        // -1 means no module of the mapped type on that server; nothing is sent and -1 is
        // returned.
        if (moduleID == -1) {
            logger.error("[websvrprocmgr-s]:ProcMgrStateImpl:mgrProcStateForUI: querymodule is null.");
            return returnState;
        }

        ResponseMessage responseMessage = new ResponseMessage();

        // The body is a one-item map-list-request whose params give the operation, the target
        // module and application, and the original software type; only SoftType is a string, so
        // only it is escaped.
        StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
        sBuffer.append("<?xml version='1.0' ?>");
        sBuffer.append("<map-list-request>");
        sBuffer.append("<items itemcount=\"1\">");
        sBuffer.append("<item>");
        sBuffer.append("<param key=\"operType\" value=\"");
        sBuffer.append(operType);
        sBuffer.append("\"");
        sBuffer.append("/>");
        sBuffer.append("<param key=\"operModuleID\" value=\"");
        sBuffer.append(opermoduleID);
        sBuffer.append("\"");
        sBuffer.append("/>");
        sBuffer.append("<param key=\"operAppID\" value=\"");
        sBuffer.append(iAppID);
        sBuffer.append("\"");
        sBuffer.append("/>");
        sBuffer.append("<param key=\"SoftType\" value=\"");
        sBuffer.append(escapeXmlAttr(softwareType));
        sBuffer.append("\"");
        sBuffer.append("/>");
        sBuffer.append("</item>");
        sBuffer.append("</items>");
        sBuffer.append("<params />");
        sBuffer.append("</map-list-request>");

        String requestString = sBuffer.toString();

        // The header addresses the handling module found above, while operModuleID in the body
        // names the module the operation is for.
        msgHeader = comm.getMsgHeader(iAppID, moduleID, pid);
        responseMessage.setHeader(msgHeader);

        // Waits 35000 ms, against 3000 for each module in mgrSingleProcState.
        returnState = comm.sendMessage(msgHeader, requestString, responseMessage, Constant.SEND_COMMONDTOSOUTH_TIMEOUT);

        String xmlMessage = responseMessage.getXmlMessage();
        // A nonzero send code is returned as is; on 0 the result attribute of the reply replaces
        // it, so a null reply or one that fails to parse leaves 0.
        if (returnState == 0) {

            if (null != xmlMessage) {
                try {
                    org.dom4j.Document doc = parseResponse(xmlMessage);
                    Element root = doc.getRootElement();
                    returnState = Integer.parseInt(root.attributeValue("result"));

                    logger.info(String
                            .format("[websvrprocmgr-s]:ProcMgrStateImpl:mgrProcStateForUI:sendMessage returnState[%d],and xmlMessage result[%d]",
                                    returnState, returnState));
                } catch (DocumentException e) {
                    logger.error(String
                            .format("[websvrprocmgr-s]:ProcMgrStateImpl:mgrProcStateForUI:Document:DocumentException"
                                    + String.format(e.toString())));
                }
            }

        } else {
            logger.error(String
                    .format("[websvrprocmgr-s]:ProcMgrStateImpl:mgrProcStateForUI:query process's status fail.returnState=[%d]",
                            returnState));
        }

        return returnState;
    }

    /**
     * Returns the ID of the module of softwareType on server operator, or -1 when operator is null
     * or getModuleInfo finds nothing; both callers stop on -1.
     */
    public int queryModuleID(int appID, String operator, String softwareType, int operType) {
        if (null == operator) {
            logger.error("[websvrprocmgr-s]:ProcMgrStateImpl:queryModuleID: serverName is null.");
            return -1;
        }

        ModuleInfo mInfo = procOperation.getModuleInfo(appID, operator, softwareType);
        if (null == mInfo) {
            logger.error("[websvrprocmgr-s]:ProcMgrStateImpl:queryModuleID: queryModuleID is null.");
            return -1;
        }

        logger.info(String.format("[websvrprocmgr-s]:SProcMgrStateImpl:queryModuleID:ModuleID[%d]",
                mInfo.getiModuleID()));

        return mInfo.getiModuleID();
    }

    /**
     * Maps a software type to the software type of the module that handles the request.
     */
    public String checkWareType(String softwareType, int operType) {
        // The operType test governs only the next if, so with operType 0 the four listed types map
        // to themselves. Otherwise PMAX and SWM-AGT become SWMP-AGT and every other type becomes
        // PMAX. Examples: (PMAP, 0) gives PMAP, (PMAX, 2) gives SWMP-AGT, (PMAP, 2) gives PMAX,
        // (ABC, 0) gives PMAX.
        if (operType == 0)
        if (softwareType.equals("PMAX") || softwareType.equals("PMAP") || softwareType.equals("SWMP-AGT")
                || softwareType.equals("SWM-AGT")) { return softwareType; }
        if (softwareType.equals("PMAX") || softwareType.equals("SWM-AGT")) { return "SWMP-AGT"; }

        logger.info(String
                .format("[websvrprocmgr-s]:ProcMgrStateImpl:checkWareType:softwareType[%s], operType[%d], TO softwareType[%s]",
                        softwareType, operType, "PMAX"));

        return "PMAX";
    }

    @Override
    public int mgrProcStateForSI(int iAppID, int operModuleID, int operType, String svrName, String softType) {

        if (null == svrName || null == softType) {
            logger.error("[websvrprocmgr-s]:ProcMgrStateImpl:startProcOfAgt: serverName and softType is null.");
            return -1;
        }
        logger.info(String
                .format("[websvrprocmgr-s]:ProcMgrStateImpl:startProcOfAgt:appID[%d], operModuleID[%d], serverName[%s], softwareType[%s]",
                        iAppID, operModuleID, svrName, softType));

        int iRet = 0;
        // A non-empty server with a module ID other than -1 gets one request; otherwise both are
        // handed to filtrateModuleInfo, and each module it returns gets its own request.
        if (!"".equals(svrName) && -1 != operModuleID) {
            iRet = mgrSingleProcState(iAppID, operModuleID, operType, svrName, softType);
        } else {
            List<ModuleInfo> mList = procOperation.filtrateModuleInfo(iAppID, svrName, operModuleID, softType);
            // No matching modules counts as success, since iRet is still 0.
            if (null == mList || mList.isEmpty()) { return iRet; }
            ModuleInfo mInfo = null;
            Iterator<ModuleInfo> ite = mList.iterator();
            while (ite.hasNext()) {
                mInfo = ite.next();
                // Each module is addressed with its own ID and server, but with the softType the
                // caller gave.
                iRet = mgrSingleProcState(iAppID, mInfo.getiModuleID(), operType, mInfo.getServerName(), softType);
                // The loop stops at the first nonzero result and returns it, so modules after a
                // failure get no request, while earlier ones have already been sent.
                if (0 != iRet) {
                    break;
                }
            }
        }

        return iRet;
    }

    /**
     * Sends the state request for a single module and returns the result code of the reply.
     */
    private int mgrSingleProcState(int iAppID, int operModuleID, int operType, String svrName, String softType) {

        int pid = Constant.ProcStatus.PROCDATA_PID;

        int iAppIDTmp = iAppID;
        // For PMAX and SWM-AGT the handling module is looked up and addressed under application 0,
        // while the body still carries the caller's iAppID. Example: iAppID 5, softType SWM-AGT
        // and operType 1 map to SWMP-AGT, found on svrName under application 0.
        if (softType.equals("PMAX") || softType.equals("SWM-AGT")) {
            iAppIDTmp = 0;
        }
        int returnState = -1;

        MsgHeader msgHeader = null;
        CommMgr comm = CommMgr.getInstance();

        String softwareName = checkWareType(softType, operType);
        int moduleID = this.queryModuleID(iAppIDTmp, svrName, softwareName, operType);

        // No handling module means -1 without sending; in the loop of mgrProcStateForSI that ends
        // the loop.
        if (moduleID == -1) {
            logger.error("[websvrprocmgr-s]:ProcMgrStateImpl:startProcOfAgt: querymodule is null.");
            return returnState;
        }

        ResponseMessage responseMessage = new ResponseMessage();

        StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
        sBuffer.append("<?xml version='1.0' ?>");
        sBuffer.append("<map-list-request>");
        sBuffer.append("<items itemcount=\"1\">");
        sBuffer.append("<item>");
        sBuffer.append("<param key=\"operType\" value=\"");
        sBuffer.append(operType);
        sBuffer.append("\"");
        sBuffer.append("/>");
        sBuffer.append("<param key=\"operModuleID\" value=\"");
        sBuffer.append(operModuleID);
        sBuffer.append("\"");
        sBuffer.append("/>");
        sBuffer.append("<param key=\"operAppID\" value=\"");
        sBuffer.append(iAppID);
        sBuffer.append("\"");
        sBuffer.append("/>");
        sBuffer.append("<param key=\"SoftType\" value=\"");
        sBuffer.append(escapeXmlAttr(softType));
        sBuffer.append("\"");
        sBuffer.append("/>");
        sBuffer.append("</item>");
        sBuffer.append("</items>");
        sBuffer.append("<params />");
        sBuffer.append("</map-list-request>");

        String requestString = sBuffer.toString();
        logger.info("[websvrprocmgr-s]:Sending content: " + requestString);
        msgHeader = comm.getMsgHeader(iAppIDTmp, moduleID, pid);

        responseMessage.setHeader(msgHeader);

        logger.info(String.format("[websvrprocmgr-s]:Message header: AppID[%d],ModuleID[%d],PID[%d]", iAppIDTmp,
                moduleID, pid));

        returnState = comm.sendMessage(msgHeader, requestString, responseMessage, Constant.SOUTH_SEND_TIMEOUT);

        String xmlMessage = responseMessage.getXmlMessage();
        // Same result handling as mgrProcStateForUI: send failure codes pass through, and on 0 the
        // result attribute of the reply decides.
        if (returnState == 0) {

            if (null != xmlMessage) {
                try {
                    org.dom4j.Document doc = parseResponse(xmlMessage);
                    Element root = doc.getRootElement();
                    returnState = Integer.parseInt(root.attributeValue("result"));

                    logger.info(String
                            .format("[websvrprocmgr-s]:ProcMgrStateImpl:mgrSingleProcState:sendMessage returnState[%d],and xmlMessage result[%d]",
                                    returnState, returnState));
                } catch (DocumentException e) {
                    logger.error(String
                            .format("[websvrprocmgr-s]:ProcMgrStateImpl:mgrSingleProcState:Document:DocumentException"
                                    + String.format(e.toString())));
                }
            }

        } else {
            logger.error(String
                    .format("[websvrprocmgr-s]:ProcMgrStateImpl:mgrSingleProcState:query process's status fail.returnState=[%d]",
                            returnState));
        }

        logger.info(String.format("[websvrprocmgr-s]:ProcMgrStateImpl:startProcOfAgt:sendMessage returnState[%d] ",
                returnState));
        return returnState;
    }

    /**
     * Escapes a value for use inside a double-quoted XML attribute.
     */
    private static String escapeXmlAttr(String value) {
        // & must be replaced first, or the & in entities added by later steps is escaped again.
        // For example "a<b" would become "a&amp;lt;b" instead of "a&lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Parses a reply message without resolving external entities.
     */
    private static org.dom4j.Document parseResponse(String xml) throws DocumentException {
        SAXReader reader = new SAXReader();
        // The resolver answers every external entity or DTD reference with empty input, so nothing
        // outside the reply string is read while parsing.
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // Malformed XML throws DocumentException, which both callers catch and log, leaving
        // returnState at 0.
        return reader.read(new StringReader(xml));
    }

}
