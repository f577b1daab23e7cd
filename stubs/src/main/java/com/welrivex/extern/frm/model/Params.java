/*
 * Stand-in for the framework's request/response model (not available here): the params that
 * requests, responses and items carry, kept as strings; under <params>, or in an item as its
 * adapter writes them.
 */
package com.welrivex.extern.frm.model;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Params
{
    @XmlElement(name = "params")
    @XmlJavaTypeAdapter(ParamList.MapAdapter.class)
    Map<String, String> params = new LinkedHashMap<String, String>();

    public String get(String key)
    {
        return params.get(key);
    }

    public int getInt(String key)
    {
        return ParamList.toInt(key, params.get(key));
    }

    public void put(String key, String value)
    {
        params.put(key, value);
    }
}
