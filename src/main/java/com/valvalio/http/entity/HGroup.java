/*
 * Serializable record of a group chat: ID, name, note, creator ID, creator name and member count,
 * all strings. GP_ID and GP_NAME are public, so they can be read and written directly as well as
 * through their accessors; the other four fields are reached only through accessors.
 */
package com.valvalio.http.entity;

import java.io.Serializable;

public class HGroup implements Serializable,Cloneable
{
    private static final long serialVersionUID = 1L;
    public String            GP_ID            = "";                        //群聊ID
                                                                            
    public String            GP_NAME          = "";                        //群聊名字
    private String            GP_NOTE          = "";                        //群聊说明
    private String            USR_ID           = "";                        //创建人ID
    private String            GPM_NAME         = "";                        //创建人姓名
    /**
     * The member count is a string defaulting to "0" rather than "", so a fresh group reads as
     * zero members; callers that need a number must parse it.
     */
    private String            GPM_NUM          = "0";                        //群聊成员数
    
    public String getGP_ID()
    {
        return GP_ID;
    }
    
    public void setGP_ID(String gP_ID)
    {
        GP_ID = gP_ID;
    }
    
    public String getGP_NAME()
    {
        return GP_NAME;
    }
    
    public void setGP_NAME(String gP_NAME)
    {
        GP_NAME = gP_NAME;
    }
    
    public String getGP_NOTE()
    {
        return GP_NOTE;
    }
    
    public void setGP_NOTE(String gP_NOTE)
    {
        GP_NOTE = gP_NOTE;
    }
    
    public String getUSR_ID()
    {
        return USR_ID;
    }
    
    public void setUSR_ID(String uSR_ID)
    {
        USR_ID = uSR_ID;
    }
    
    public String getGPM_NAME()
    {
        return GPM_NAME;
    }
    
    public void setGPM_NAME(String gPM_NAME)
    {
        GPM_NAME = gPM_NAME;
    }
    
    public String getGPM_NUM()
    {
        return GPM_NUM;
    }
    
    public void setGPM_NUM(String gPM_NUM)
    {
        GPM_NUM = gPM_NUM;
    }
    
}
