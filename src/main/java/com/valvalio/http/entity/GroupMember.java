/*
 * Serializable record of one group chat member: user ID, avatar, display name, phone, mobile, sex,
 * email and member role, all strings starting as "". Values move in and out only through plain
 * getters and setters, which neither check nor convert them.
 */
package com.valvalio.http.entity;

import java.io.Serializable;

public class GroupMember implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String            USR_ID           = "";                        //用户ID
                                                                            
    /**
     * The avatar is a string here, whereas HUserInfo stores it as an int.
     */
    private String            AVATAR           = "";                        //用户头像
    /**
     * The member's name sits under GPM_NAME, not USR_NAME as in DGroupMember, so code mapping
     * between the two member types must switch field names.
     */
    private String            GPM_NAME         = "";                        //用户姓名
    private String            TEL              = "";                        //电话
    private String            MPHONE           = "";                        //手机
    private String            SEX              = "";                        //性别
    private String            EMAIL            = "";                        //邮箱
    
    /**
     * The role is free text; no set of allowed values is checked.
     */
    private String            GPM_ROLE         = "";                        //群成员角色

		public String getGPM_ROLE() {
			return GPM_ROLE;
		}

		public void setGPM_ROLE(String gPM_ROLE) {
			GPM_ROLE = gPM_ROLE;
		}

		public String getUSR_ID()
    {
        return USR_ID;
    }
    
    public void setUSR_ID(String uSR_ID)
    {
        USR_ID = uSR_ID;
    }
    
    public String getAVATAR()
    {
        return AVATAR;
    }
    
    public void setAVATAR(String aVATAR)
    {
        AVATAR = aVATAR;
    }
    
    public String getGPM_NAME()
    {
        return GPM_NAME;
    }
    
    public void setGPM_NAME(String gPM_NAME)
    {
        GPM_NAME = gPM_NAME;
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
    
    public String getSEX()
    {
        return SEX;
    }
    
    public void setSEX(String sEX)
    {
        SEX = sEX;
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
