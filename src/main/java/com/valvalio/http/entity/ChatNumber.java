/*
 * Serializable holder of four string fields named CHAT_OBJ, OBJ_TYPE, NUM and MSG_TYPE, read and
 * written only through plain getters and setters.
 */
package com.valvalio.http.entity;

import java.io.Serializable;

public class ChatNumber implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Every field starts as an empty string rather than null, so a fresh instance returns "" from
     * each getter until a setter replaces it; setters store whatever they are given, null
     * included.
     */
    private String            CHAT_OBJ         = "";
    private String            OBJ_TYPE         = "";
    private String            NUM              = "";
    private String            MSG_TYPE         = "";
    
    public String getCHAT_OBJ()
    {
        return CHAT_OBJ;
    }
    
    public void setCHAT_OBJ(String cHAT_OBJ)
    {
        CHAT_OBJ = cHAT_OBJ;
    }
    
    public String getOBJ_TYPE()
    {
        return OBJ_TYPE;
    }
    
    public void setOBJ_TYPE(String oBJ_TYPE)
    {
        OBJ_TYPE = oBJ_TYPE;
    }
    
    public String getNUM()
    {
        return NUM;
    }
    
    public void setNUM(String nUM)
    {
        NUM = nUM;
    }
    
    public String getMSG_TYPE()
    {
        return MSG_TYPE;
    }
    
    public void setMSG_TYPE(String mSG_TYPE)
    {
        MSG_TYPE = mSG_TYPE;
    }
    
}
