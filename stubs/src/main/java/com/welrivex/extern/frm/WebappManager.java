/*
 * Stand-in for the framework's registry of web applications (not available here). It reads
 * webapps.properties: "current" names this webapp, "url.NAME" the base URL of each webapp or
 * server, and "app.NAME" the application ID that a webapp belongs to.
 */
package com.welrivex.extern.frm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class WebappManager
{
    private static final WebappManager INSTANCE = new WebappManager();

    private final Properties settings = new Properties();

    private WebappManager()
    {
        InputStream in = WebappManager.class.getResourceAsStream("/webapps.properties");
        try
        {
            settings.load(in);
            in.close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("webapps.properties unreadable", e);
        }
    }

    public static WebappManager getInstance()
    {
        return INSTANCE;
    }

    public String getCurrentWebapp()
    {
        return settings.getProperty("current");
    }

    public String getUrl(String webapp, String path)
    {
        return settings.getProperty("url." + webapp) + path;
    }

    public String getUrlCurentWebapp(String path)
    {
        return getUrl(getCurrentWebapp(), path);
    }

    /** The application ID of a webapp, as a string. */
    public String getApp(String webapp)
    {
        return settings.getProperty("app." + webapp);
    }

    /** The webapps of an application. */
    public String[] getWebApp(String appId)
    {
        List<String> webapps = new ArrayList<String>();
        for (String name : settings.stringPropertyNames())
        {
            if (name.startsWith("app.") && settings.getProperty(name).equals(appId))
            {
                webapps.add(name.substring(4));
            }
        }
        return webapps.toArray(new String[webapps.size()]);
    }
}
