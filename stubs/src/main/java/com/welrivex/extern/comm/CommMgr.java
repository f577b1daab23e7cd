/*
 * Stand-in for the framework's message link to the agents (PMAX, PMAP, SWM-AGT, SWMP-AGT) on the
 * managed servers, which cannot be had here. sendMessage answers in-process as an agent would:
 * it keeps each module's state from start (operType 1), stop (2) and restart (0) commands and
 * reports it on a status query (3); a search for a module (operType 4, or the SWM agents' test
 * item) goes unanswered while that module is stopped; progress queries and package commands
 * succeed.
 */
package com.welrivex.extern.comm;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public final class CommMgr
{
    private static final Logger LOG = Logger.getLogger(CommMgr.class);

    private static final CommMgr INSTANCE = new CommMgr();

    /** Process status by "appID/moduleID": 1 running, 2 stopped. */
    private final Map<String, Integer> states = new ConcurrentHashMap<String, Integer>();

    private final AtomicInteger requestIds = new AtomicInteger();

    public static CommMgr getInstance()
    {
        return INSTANCE;
    }

    public MsgHeader getMsgHeader(int appid, int moduleId, int pid)
    {
        MsgHeader header = new MsgHeader();
        header.appid = appid;
        header.moduleId = moduleId;
        header.pid = pid;
        header.requestId = requestIds.incrementAndGet();
        return header;
    }

    public int sendMessage(MsgHeader header, String xml, ResponseMessage response, int timeout)
    {
        LOG.info(String.format("agent stand-in: app %d module %d pid %d received %s", header.appid,
            header.moduleId, header.pid, xml));
        StringBuilder items = new StringBuilder();
        boolean answered = true;
        try
        {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = reader.read(new StringReader(xml)).getRootElement();
            Element list = root.element("items");
            for (Object node : list == null ? Collections.emptyList() : list.elements("item"))
            {
                Map<String, String> params = new HashMap<String, String>();
                for (Object param : ((Element) node).elements("param"))
                {
                    params.put(((Element) param).attributeValue("key"), ((Element) param).attributeValue("value"));
                }
                items.append(answer(params));
                if ("4".equals(params.get("operType")) || params.containsKey("test"))
                {
                    answered &= !Integer.valueOf(2).equals(states.get(header.appid + "/" + header.moduleId));
                }
            }
        }
        catch (Exception e)
        {
            LOG.error("agent stand-in: bad request " + e);
            header.result = -1;
            return -1;
        }
        if (!answered)
        {
            LOG.info("agent stand-in: module " + header.moduleId + " is stopped and does not answer");
            header.result = -1;
            return -1;
        }
        header.result = 0;
        response.header = header;
        response.xmlMessage = "<?xml version='1.0' ?><map-list-response result=\"0\"><items>" + items
            + "</items><params /></map-list-response>";
        return 0;
    }

    private String answer(Map<String, String> params)
    {
        String operType = params.get("operType");
        String key = params.get("operAppID") + "/" + params.get("operModuleID");
        if ("1".equals(operType) || "0".equals(operType))
        {
            states.put(key, 1);
        }
        else if ("2".equals(operType))
        {
            states.put(key, 2);
        }
        else if ("3".equals(operType))
        {
            Integer state = states.get(key);
            boolean running = state == null || state == 1;
            return "<item><param key=\"moduleID\" value=\"" + params.get("operModuleID")
                + "\"/><param key=\"procStatus\" value=\"" + (running ? 1 : 2)
                + "\"/><param key=\"fCpuSum\" value=\"" + (running ? "0.10" : "0.00")
                + "\"/><param key=\"fMemSum\" value=\"" + (running ? "0.20" : "0.00") + "\"/></item>";
        }
        else if (operType == null && params.containsKey("pkgName") && params.containsKey("serverName"))
        {
            return "<item><param key=\"progress\" value=\"100\"/></item>";
        }
        return "";
    }
}
