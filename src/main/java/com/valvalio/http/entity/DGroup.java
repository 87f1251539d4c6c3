/*
 * Serializable pair of a dynamic group ID and name, both strings read and set through plain
 * accessors.
 */
package com.valvalio.http.entity;

import java.io.Serializable;

public class DGroup implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    /**
     * Both fields default to "" so a fresh object returns an empty string, not null, from each
     * getter.
     */
    private String            DGP_ID           = "";                        //动态群ID
                                                                            
    private String            DGP_NAME         = "";                        //动态群名称
                                                                            
    public String getDGP_ID()
    {
        return DGP_ID;
    }
    
    public void setDGP_ID(String dGP_ID)
    {
        DGP_ID = dGP_ID;
    }
    
    public String getDGP_NAME()
    {
        return DGP_NAME;
    }
    
    public void setDGP_NAME(String dGP_NAME)
    {
        DGP_NAME = dGP_NAME;
    }
    
}
