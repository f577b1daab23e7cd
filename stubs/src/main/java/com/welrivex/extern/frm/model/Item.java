/*
 * Stand-in for the framework's request/response model (not available here): one item of a map
 * list, <item><param key=".." value=".."/>...</item>.
 */
package com.welrivex.extern.frm.model;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlJavaTypeAdapter(ParamList.ItemAdapter.class)
public class Item extends Params
{
    public void putInt(String key, int value)
    {
        params.put(key, String.valueOf(value));
    }
}
