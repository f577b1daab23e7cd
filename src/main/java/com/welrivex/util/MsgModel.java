package com.welrivex.util;

/**
 * Holds the appID, serverName and transType read by XmlParseUtil.getMsg. Fields never found keep
 * their defaults: 0, null and 0.
 */
public class MsgModel
{
    private int appID;
    
    private String serverName;
    
    private int transType;
    
    /**
     * 构造函数.
     * 
     * @param appID : 应用ID
     * @param serverName : 服务器名称
     * @param transType : 操作类型
     */
    public MsgModel(int appID, String serverName, int transType)
    {
        this.appID = appID;
        this.serverName = serverName;
        this.transType = transType;
    }
    
    /**
     * transType stays 0, which equals Constant.HA_TRANSTYPE_AUTO.
     */
    public MsgModel(int appID, String serverName)
    {
        this.appID = appID;
        this.serverName = serverName;
    }
    
    public MsgModel()
    {
    }
    
    /**
     * @return 返回 appID。
     */
    public int getAppID()
    {
        return appID;
    }
    
    /**
     * @return 返回 serverName。
     */
    public String getServerName()
    {
        return serverName;
    }
    
    /**
     * @param serverName 要设置的 serverName。
     */
    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }
    
    /**
     * @return 返回 transType。
     */
    public int getTransType()
    {
        return transType;
    }
    
    /**
     * @param transType 要设置的 transType。
     */
    public void setTransType(int transType)
    {
        this.transType = transType;
    }
    
    /**
     * @param appID 要设置的 appID。
     */
    public void setAppID(int appID)
    {
        this.appID = appID;
    }
    
}
