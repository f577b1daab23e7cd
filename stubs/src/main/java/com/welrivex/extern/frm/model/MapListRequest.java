/*
 * Stand-in for the framework's request model (not available here):
 * <map-list-request><items><item>...</item></items><params>...</params></map-list-request>.
 */
package com.welrivex.extern.frm.model;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "map-list-request")
@XmlType(propOrder = {"items", "params"})
public class MapListRequest extends Params
{
    @XmlElementWrapper(name = "items")
    @XmlElement(name = "item")
    Collection<Item> items = new ArrayList<Item>();

    public Collection<Item> getItems()
    {
        return items;
    }

    public void setItems(Collection<Item> items)
    {
        this.items = items;
    }
}
