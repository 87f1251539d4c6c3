/*
 * Serializable user profile with name, ID, avatar, sex, signature, department, phones, account,
 * birthday, email and USR_LIQ. Every field is public and also has a getter and setter.
 * CmdHelper.queryRecentUserInfo fills a list of these from the LST array of a JSON reply with a
 * default Gson, which matches JSON keys to these field names exactly, then copies the values onto
 * a UserInfo.
 */
package com.valvalio.http.entity;

import java.io.Serializable;

public class HUserInfo implements Serializable,Cloneable
{
    private static final long serialVersionUID = 1L;
    /**
     * String fields start as "", so a key missing from the JSON reply leaves an empty string in
     * place.
     */
    public String            USR_NAME         = "";
    
    public String            USR_ID           = "";
    /**
     * The avatar is an int that reads 0 when never set, and CmdHelper passes it straight to
     * setHeadID.
     */
    public int            AVATAR;
    public String            SEX              = "";
    public String            SIGN             = "";
    public String            DEPT_ID          = "";
    public String            DEPT_NAME        = "";
    public String            TEL              = "";
    public String            MPHONE           = "";
    public String            USR_ACC          = "";
    public String            BIRTHDAY         = "";
    public String            EMAIL            = "";
    /**
     * USR_LIQ has no initial value, so unlike the other strings it stays null when never set or
     * absent from the reply.
     */
    public String            USR_LIQ; 
    
    public String getUSR_NAME()
    {
        return USR_NAME;
    }
    
    public void setUSR_NAME(String uSR_NAME)
    {
        USR_NAME = uSR_NAME;
    }
    
    public String getUSR_ID()
    {
        return USR_ID;
    }
    
    public void setUSR_ID(String uSR_ID)
    {
        USR_ID = uSR_ID;
    }
    
    public int getAVATAR()
    {
        return AVATAR;
    }
    
    public void setAVATAR(int aVATAR)
    {
        AVATAR = aVATAR;
    }
    
    public String getSEX()
    {
        return SEX;
    }
    
    public void setSEX(String sEX)
    {
        SEX = sEX;
    }
    
    public String getSIGN()
    {
        return SIGN;
    }
    
    public void setSIGN(String sIGN)
    {
        SIGN = sIGN;
    }
    
    public String getDEPT_ID()
    {
        return DEPT_ID;
    }
    
    public void setDEPT_ID(String dEPT_ID)
    {
        DEPT_ID = dEPT_ID;
    }
    
    public String getDEPT_NAME()
    {
        return DEPT_NAME;
    }
    
    public void setDEPT_NAME(String dEPT_NAME)
    {
        DEPT_NAME = dEPT_NAME;
    }
    
    public String getTEL()
    {
        return TEL;
    }
    
    public void setTEL(String tEL)
    {
        TEL = tEL;
    }
    
    public String getMPHONE()
    {
        return MPHONE;
    }
    
    public void setMPHONE(String mPHONE)
    {
        MPHONE = mPHONE;
    }
    
    public String getUSR_ACC()
    {
        return USR_ACC;
    }
    
    public void setUSR_ACC(String uSR_ACC)
    {
        USR_ACC = uSR_ACC;
    }
    
    public String getBIRTHDAY()
    {
        return BIRTHDAY;
    }
    
    public void setBIRTHDAY(String bIRTHDAY)
    {
        BIRTHDAY = bIRTHDAY;
    }
    
    public String getEMAIL()
    {
        return EMAIL;
    }
    
    public void setEMAIL(String eMAIL)
    {
        EMAIL = eMAIL;
    }

    public String getUSR_LIQ()
    {
        return USR_LIQ;
    }

    public void setUSR_LIQ(String dUSR_LIQ)
    {
        USR_LIQ = dUSR_LIQ;
    }

}
