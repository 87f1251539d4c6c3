/*
 * Groups the radio type, network codes, cell id and area code of one mobile cell as public fields,
 * with null and zero defaults.
 */
package com.valvalio.data.infos;

public class CellIDInfo {
    //gsm-GSM；cdm-CDMA
    public String radioType;
    public String mobileNetworkCode;
    public String mobileCountryCode;
    // 基站编号
    public int cellId;
    public int locationAreaCode;
}
