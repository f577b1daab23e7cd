/*
 * Stand-in for the framework's response model (not available here): <map-list-response
 * result="0"><items><item>...</item></items><params>...</params><result-desc>...</result-desc>.
 */
package com.welrivex.extern.frm.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "map-list-response")
@XmlType(propOrder = {"items", "params", "resultDesc"})
public class MapListResponse extends Response
{
    @XmlElementWrapper(name = "items")
    @XmlElement(name = "item")
    Collection<Item> items = new ArrayList<Item>();

    public void addItem(Item item)
    {
        items.add(item);
    }

    public Collection<Item> getItems()
    {
        return items;
    }

    public void setItems(Collection<Item> items)
    {
        this.items = items;
    }

    public Map<String, String> getParams()
    {
        return params;
    }
}
