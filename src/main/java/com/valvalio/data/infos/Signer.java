package com.valvalio.data.infos;

/**
 * 签到人员（仅作类型引用）
 */
public class Signer {
}
