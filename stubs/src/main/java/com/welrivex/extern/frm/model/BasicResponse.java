/*
 * Stand-in for the framework's response model (not available here):
 * <basic-response result="0"><params>...</params><result-desc>...</result-desc></basic-response>.
 */
package com.welrivex.extern.frm.model;

import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "basic-response")
@XmlType(propOrder = {"params", "resultDesc"})
public class BasicResponse extends Params
{
    @XmlAttribute
    int result;

    @XmlElement(name = "result-desc")
    String resultDesc;

    public void put(String key, int value)
    {
        params.put(key, String.valueOf(value));
    }

    public void setParams(Map<String, String> params)
    {
        this.params = params;
    }

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public String getResultDesc()
    {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc)
    {
        this.resultDesc = resultDesc;
    }
}
