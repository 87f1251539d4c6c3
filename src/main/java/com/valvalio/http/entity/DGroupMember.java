/*
 * Serializable record of one dynamic group member: user ID, account, name, signature, avatar, sex,
 * birthday, department ID and name, phone, mobile and email. Each is a string starting as "", read
 * and set through plain accessors that neither check nor convert the value.
 */
package com.valvalio.http.entity;

import java.io.Serializable;

public class DGroupMember implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * The "" default on every field means a getter returns an empty string rather than null until
     * a setter runs; a setter can still store null.
     */
    private String            USR_ID           = "";         //用户ID
    
    private String            USR_ACC          = "";         //用户帐号
    private String            USR_NAME         = "";         //用户姓名
    private String            SIGN             = "";         //用户签名
    /**
     * The avatar is a string here, while HUserInfo holds it as an int, so copying between the two
     * types needs a conversion.
     */
    private String            AVATAR           = "";         //用户头像
    private String            SEX              = "";         //性别
    /**
     * The birthday is plain text; no date format is checked or parsed.
     */
    private String            BIRTHDAY         = "";         //生日
    private String            DEPT_ID          = "";         //部门ID
    private String            DEPT_NAME        = "";         //部门名称
    /**
     * TEL and MPHONE are independent fields; setting one leaves the other as it was.
     */
    private String            TEL              = "";         //电话
    private String            MPHONE           = "";         //手机
    private String            EMAIL            = "";         //邮箱
                                                             
    /**
     * Each accessor repeats its field name exactly, for example getUSR_ID and setUSR_ID, so
     * renaming a field means renaming its pair of methods too.
     */
    public String getUSR_ID()
    {
        return USR_ID;
    }
    
    public void setUSR_ID(String uSR_ID)
    {
        USR_ID = uSR_ID;
    }
    
    public String getUSR_ACC()
    {
        return USR_ACC;
    }
    
    public void setUSR_ACC(String uSR_ACC)
    {
        USR_ACC = uSR_ACC;
    }
    
    public String getUSR_NAME()
    {
        return USR_NAME;
    }
    
    public void setUSR_NAME(String uSR_NAME)
    {
        USR_NAME = uSR_NAME;
    }
    
    public String getSIGN()
    {
        return SIGN;
    }
    
    public void setSIGN(String sIGN)
    {
        SIGN = sIGN;
    }
    
    public String getAVATAR()
    {
        return AVATAR;
    }
    
    public void setAVATAR(String aVATAR)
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
    
    public String getBIRTHDAY()
    {
        return BIRTHDAY;
    }
    
    public void setBIRTHDAY(String bIRTHDAY)
    {
        BIRTHDAY = bIRTHDAY;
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
    
    public String getEMAIL()
    {
        return EMAIL;
    }
    
    public void setEMAIL(String eMAIL)
    {
        EMAIL = eMAIL;
    }
    
}
