/*
 * Stand-in for the framework's request/response model (not available here): the XML form of a
 * params map, <param key=".." value=".."/> elements in order.
 */
package com.welrivex.extern.frm.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ParamList
{
    public static class Param
    {
        @XmlAttribute
        String key;

        @XmlAttribute
        String value;
    }

    @XmlElement(name = "param")
    List<Param> params = new ArrayList<Param>();

    static ParamList of(Map<String, String> map)
    {
        ParamList list = new ParamList();
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            Param param = new Param();
            param.key = entry.getKey();
            param.value = entry.getValue();
            list.params.add(param);
        }
        return list;
    }

    Map<String, String> toMap()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Param param : params)
        {
            map.put(param.key, param.value);
        }
        return map;
    }

    static int toInt(String key, String value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("missing parameter: " + key);
        }
        return Integer.parseInt(value.trim());
    }

    /** Maps a params map to and from its XML form. */
    public static class MapAdapter extends XmlAdapter<ParamList, Map<String, String>>
    {
        @Override
        public Map<String, String> unmarshal(ParamList list)
        {
            return list.toMap();
        }

        @Override
        public ParamList marshal(Map<String, String> map)
        {
            return of(map);
        }
    }

    /** Maps an Item to and from <item><param .../></item>. */
    public static class ItemAdapter extends XmlAdapter<ParamList, Item>
    {
        @Override
        public Item unmarshal(ParamList list)
        {
            Item item = new Item();
            item.params.putAll(list.toMap());
            return item;
        }

        @Override
        public ParamList marshal(Item item)
        {
            return of(item.params);
        }
    }
}
