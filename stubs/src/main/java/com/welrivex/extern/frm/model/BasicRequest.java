/*
 * Stand-in for the framework's request model (not available here):
 * <basic-request><params><param key=".." value=".."/></params></basic-request>.
 */
package com.welrivex.extern.frm.model;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "basic-request")
public class BasicRequest extends Params
{
    public void put(String key, int value)
    {
        params.put(key, String.valueOf(value));
    }

    public Map<String, String> getParams()
    {
        return params;
    }
}
