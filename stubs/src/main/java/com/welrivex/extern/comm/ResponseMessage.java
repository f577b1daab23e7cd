/*
 * Stand-in for the framework's reply of an agent on a managed server (not available here): the
 * reply header and its XML body.
 */
package com.welrivex.extern.comm;

public class ResponseMessage
{
    MsgHeader header;

    String xmlMessage;

    public MsgHeader getHeader()
    {
        return header;
    }

    public void setHeader(MsgHeader header)
    {
        this.header = header;
    }

    public String getXmlMessage()
    {
        return xmlMessage;
    }
}
