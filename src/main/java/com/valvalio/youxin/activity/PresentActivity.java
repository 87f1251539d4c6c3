/*
 * Reuses the meeting-files list screen for presents, changing only the title resource and the list
 * endpoint it queries.
 */
package com.valvalio.youxin.activity;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;

/**
 * 礼品：与会议文件同样的列表（名称、说明），数据取自礼品接口
 */
public class PresentActivity extends MeetingFilesActivity {
	@Override
	protected int getTitleRes() {
		return R.string.label_present_tribe;
	}

	@Override
	protected String getUrl() {
		return "http://" + ProtocolConst.HOST + ":7000/present/list";
	}
}
