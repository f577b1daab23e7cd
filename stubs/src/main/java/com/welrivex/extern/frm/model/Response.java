/*
 * Stand-in for the framework's response model (not available here): the result code and its
 * description that responses carry, result="0" and <result-desc>.
 */
package com.welrivex.extern.frm.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class Response extends Params
{
    @XmlAttribute
    int result;

    @XmlElement(name = "result-desc")
    String resultDesc;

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
