/*
 * Serializable pair of a user ID and a terminal type, both strings starting as "", read and set
 * through plain accessors.
 */
package com.valvalio.http.entity;

import java.io.Serializable;

public class OnlineStatus implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String            USR_ID           = "";                        //用户ID
                                                                            
    /**
     * The terminal type is free text; no set of allowed values is checked.
     */
    private String            TERM_T           = "";                        //终端类型
    
    public String getUSR_ID()
    {
        return USR_ID;
    }
    
    public void setUSR_ID(String uSR_ID)
    {
        USR_ID = uSR_ID;
    }
    
    public String getTERM_T()
    {
        return TERM_T;
    }
    
    public void setTERM_T(String tERM_T)
    {
        TERM_T = tERM_T;
    }
    
}
