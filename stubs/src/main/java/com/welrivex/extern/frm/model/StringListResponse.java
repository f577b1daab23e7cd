/*
 * Stand-in for the framework's response model (not available here): <string-list-response
 * result="0"><items><item>text</item></items><result-desc>...</result-desc></string-list-response>.
 */
package com.welrivex.extern.frm.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "string-list-response")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"items", "resultDesc"})
public class StringListResponse
{
    @XmlAttribute
    int result;

    @XmlElementWrapper(name = "items")
    @XmlElement(name = "item")
    List<String> items = new ArrayList<String>();

    @XmlElement(name = "result-desc")
    String resultDesc;

    public void addItem(String item)
    {
        items.add(item);
    }

    public void setItems(List<String> items)
    {
        this.items = items;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public void setResultDesc(String resultDesc)
    {
        this.resultDesc = resultDesc;
    }
}
