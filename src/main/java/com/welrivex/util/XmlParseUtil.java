/*
 * Reads a request XML string with a StAX stream reader and fills a MsgModel with the application
 * ID, server name and transfer type. The wrapper elements basic-request and params are skipped;
 * every other start element is treated as a key/value pair whose first attribute is the key and
 * whose second is the value. Null or empty input and stream errors give null, while a bad number
 * ends parsing early and returns the fields set so far.
 */
package com.welrivex.util;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.welrivex.util.Constant.KEYRES;

public class XmlParseUtil
{
    private static final Log4jUtil log = Log4jUtil.getLogger(XmlParseUtil.class);
    private static final String FIRST_ELEMENT = "basic-request";
    private static final String SECOND_ELEMENT = "params";
    public static MsgModel getMsg(String xml)
    {
        if(xml == null || "".equals(xml))
        {
            return null;
        }
        // Bit mask of fields still missing: appID clears 0x1 (0xf & 0xe), serverName clears 0x2
        // (0xd), and transferType clears both (0xc); any cleared bit makes flag differ from 0xf.
        int flag = 0xf;
        MsgModel msgModel = new MsgModel();
        StringReader in = new StringReader(xml);
        XMLInputFactory xmlif = XMLInputFactory.newInstance();
        // 禁止DTD和外部实体解析
        xmlif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader reader = null;
        try
        {
            reader = xmlif.createXMLStreamReader(in);
            while (reader.hasNext())
            {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT)
                {
                    try
                    {
                        // Names are compared ignoring case, so PARAMS or appid match as well.
                        if(FIRST_ELEMENT.equalsIgnoreCase(reader.getLocalName()) || SECOND_ELEMENT.equalsIgnoreCase(reader.getLocalName()))
                        {
                            continue;
                        }
                        else if(KEYRES.KEY_APPID.equalsIgnoreCase(reader.getAttributeValue(0)))
                        {
                            msgModel.setAppID(Integer.parseInt(reader.getAttributeValue(1)));
                            flag &= 0xe;
                            continue;
                        }
                        else if(KEYRES.KEY_SERVER.equalsIgnoreCase(reader.getAttributeValue(0)))
                        {
                            msgModel.setServerName(String.valueOf(reader.getAttributeValue(1)));
                            flag &= 0xd;
                            continue;
                        }
                        else if(KEYRES.KEY_TRRANSTYPE.equalsIgnoreCase(reader.getAttributeValue(0)))
                        {
                            msgModel.setTransType(Integer.parseInt(reader.getAttributeValue(1)));
                            flag &= 0xc;
                            continue;
                        }
                        
                        // An element with an unknown key is skipped until some field has been
                        // read; after that it ends the loop. For example, appID, then an unknown
                        // key, then serverName leaves serverName unset.
                        if(flag != 0xf)
                        {
                            break;
                        }
                    }
                    catch(NumberFormatException e)
                    {
                        log.error(e.toString());
                        // Stops parsing but still returns the partly filled model.
                        break;
                    }
                }
            }
        }
        catch (XMLStreamException e)
        {
            log.error(e.toString());
            return null;
        }
        finally
        {
            if(reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (XMLStreamException e)
                {
                    log.error(e.toString());
                }
            }
            in.close();
        }
        return msgModel;
    }
}
