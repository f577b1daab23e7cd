/*
 * Stand-in for the framework's response model (not available here):
 * <basic-response result="0"><params>...</params><result-desc>...</result-desc></basic-response>.
 */
package com.welrivex.extern.frm.model;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "basic-response")
@XmlType(propOrder = {"params", "resultDesc"})
public class BasicResponse extends Response
{
    public void put(String key, int value)
    {
        params.put(key, String.valueOf(value));
    }

    public void setParams(Map<String, String> params)
    {
        this.params = params;
    }
}
