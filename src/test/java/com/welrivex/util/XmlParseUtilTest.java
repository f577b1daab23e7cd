/*
 * Checks XmlParseUtil.getMsg, which reads appID, serverName and transferType from a basic-request
 * XML body into a MsgModel, or gives null when the body cannot be parsed.
 */
package com.welrivex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

import com.welrivex.extern.frm.model.BasicRequest;

public class XmlParseUtilTest
{
    @Test
    public void readsTheThreeValuesOfARequestBody() throws Exception
    {
        BasicRequest request = new BasicRequest();
        request.put("appID", 1);
        request.put("serverName", "s1");
        request.put("transferType", 2);
        StringWriter xml = new StringWriter();
        // The body is produced by marshalling a BasicRequest with JAXB, so the parser is tested on
        // the same XML form that class writes.
        JAXBContext.newInstance(BasicRequest.class).createMarshaller().marshal(request, xml);

        MsgModel msg = XmlParseUtil.getMsg(xml.toString());

        assertEquals(1, msg.getAppID());
        assertEquals("s1", msg.getServerName());
        // The transferType parameter is read into the field exposed by getTransType.
        assertEquals(2, msg.getTransType());
    }

    @Test
    public void emptyOrMalformedInputGivesNullAndABadAppIdEndsTheScan()
    {
        // Empty, null and unclosed XML all give null rather than throwing.
        assertNull(XmlParseUtil.getMsg(""));
        assertNull(XmlParseUtil.getMsg(null));
        assertNull(XmlParseUtil.getMsg("<basic-request><params>"));

        // serverName is placed before the non-numeric appID, so it is read and kept. appID stays
        // 0, and transferType, which comes after it, is never read, so it also stays 0.
        MsgModel msg = XmlParseUtil.getMsg("<basic-request><params><param key=\"serverName\" value=\"s1\"/>"
            + "<param key=\"appID\" value=\"x\"/><param key=\"transferType\" value=\"1\"/></params></basic-request>");
        assertEquals("s1", msg.getServerName());
        assertEquals(0, msg.getAppID());
        assertEquals(0, msg.getTransType());
    }
}
