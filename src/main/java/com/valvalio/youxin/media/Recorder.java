/*
 * Records microphone audio to an AMR-NB file in the voice folder. Call setFile first to choose the
 * path, then onRecord(true) and onRecord(false) to start and stop; getMaxAmplitude polls the level
 * while recording. Each start releases any previous recorder, and a failure releases it so that
 * later calls see no recorder.
 */
package com.valvalio.youxin.media;

import android.media.MediaRecorder;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.tools.FileUtils;

import java.io.File;

/**
 * 语音录制（amr格式）
 */
public class Recorder {
	// 语音文件目录(相对SD卡根目录)
	public static String dirPath = ProtocolConst.VOICE_PATH;

	private MediaRecorder mRecorder;
	private String mFileName;

	/**
	 * Creates the voice folder on demand and joins the name to it, so setFile must come before
	 * starting a recording.
	 */
	public void setFile(String name) {
		File dir = new File(FileUtils.SDCardRoot + dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mFileName = dir.getPath() + File.separator + name;
	}

	public String getmFileName() {
		return mFileName;
	}

	public void onRecord(boolean start) {
		if (start) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		// Releasing first means a second start discards the earlier recorder rather than keeping
		// two open.
		release();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	private void stopRecording() {
		if (mRecorder != null) {
			try {
				// stop can throw, for example when nothing was captured; the exception is
				// swallowed and the recorder is released either way.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			release();
		}
	}

	public void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量，换算为0~8级
	 */
	public int getMaxAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		try {
			// Integer division scales the raw peak, which is at most 32767, so 16384 gives 4 and
			// 32767 gives 7.
			return mRecorder.getMaxAmplitude() * 8 / 32768;
		} catch (Exception e) {
			return 0;
		}
	}
}
