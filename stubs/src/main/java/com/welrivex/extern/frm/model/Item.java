/*
 * Stand-in for the framework's request/response model (not available here): one item of a map
 * list, <item><param key=".." value=".."/>...</item>.
 */
package com.welrivex.extern.frm.model;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlJavaTypeAdapter(ParamList.ItemAdapter.class)
public class Item
{
    final Map<String, String> params = new LinkedHashMap<String, String>();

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

    public void putInt(String key, int value)
    {
        params.put(key, String.valueOf(value));
    }
}
