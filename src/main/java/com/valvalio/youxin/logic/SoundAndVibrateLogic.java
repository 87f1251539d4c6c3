/*
 * Keeps the user's sound and vibration choices for person and group messages as bits of one
 * integer. The integer is loaded from DataHelper when the class is first used and written back
 * after every change. notice picks the group or person pair of bits and plays a short sound, a
 * vibration, both or neither.
 */
package com.valvalio.youxin.logic;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.DataHelper;

public class SoundAndVibrateLogic {
	public static final byte P_S = 0x0001;
	public static final byte P_V = 0x0002;
	public static final byte G_S = 0x0008;
	public static final byte G_V = 0x0010;
	/**
	 * The flags are bits 1, 2, 8 and 16. When nothing is stored, the default has all four set,
	 * which is 27, so everything starts enabled.
	 */
	public static int mMask = DataHelper.getInstance(DataApplication.getInstance()).getInt("db_sound_setting",
			P_S | P_V | G_S | G_V);
	
	private static SoundPool mSp = new SoundPool(1, AudioManager.STREAM_MUSIC,0);	
	/**
	 * Depends on mSp above being initialised first, because static fields initialise in source
	 * order. The pool plays one stream at a time.
	 */
	private static int mSoundId = mSp.load(DataApplication.getInstance(), R.raw.msg0, 1);
	
	public static boolean isOpenPeopleSound(){
		return (mMask & P_S) == P_S;
	}
	public static boolean isOpenPeopleVibrate(){
		return (mMask & P_V) == P_V;
	}
	public static boolean isOpenGroupSound(){
		return (mMask & G_S) == G_S;
	}
	public static boolean isOpenGroupVibrte(){
		return (mMask & G_V) == G_V;
	}
	public static void setPeopleSound(boolean isOpen){
		// Sets or clears one bit and then persists the mask. For example, turning person sound off
		// turns 27 into 27 & ~1 = 26.
		mMask = isOpen ? mMask | P_S : mMask & ~P_S;
		save();
	}
	public static void setPeopleVibrate(boolean isOpen){
		mMask = isOpen ? mMask | P_V : mMask & ~P_V;
		save();
	}
	public static void setGroupSound(boolean isOpen){
		mMask = isOpen ? mMask | G_S : mMask & ~G_S;
		save();
	}
	public static void setGroupVibrate(boolean isOpen){
		mMask = isOpen ? mMask | G_V : mMask & ~G_V;
		save();
	}
	
	private static void save(){
		DataHelper dt = DataHelper.getInstance(DataApplication.getInstance());
		dt.putInt("db_sound_setting", mMask);
	}
	
	public static void notice(boolean isGpMsg){
		boolean isPlaySound, isPlayVibrate;
		if(isGpMsg){
			isPlaySound = SoundAndVibrateLogic.isOpenGroupSound();
			isPlayVibrate = SoundAndVibrateLogic.isOpenGroupVibrte();
		}else{
			isPlaySound = SoundAndVibrateLogic.isOpenPeopleSound();
			isPlayVibrate = SoundAndVibrateLogic.isOpenPeopleVibrate();
		}
		if(isPlaySound){
			SoundAndVibrateLogic.playSound();
		}
		if(isPlayVibrate){
			SoundAndVibrateLogic.playVibrate();
		}
	}
	
	public static void playSound(){
		AudioManager am = (AudioManager) DataApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);  
        float volume = am.getStreamVolume( AudioManager.STREAM_MUSIC );
		// The music stream's current volume index is passed as both left and right volume, with
		// priority 1, no loop and normal rate.
		mSp.play(mSoundId, volume, volume, 1, 0, 1);
	}
	public static void playVibrate(){
		Vibrator v = (Vibrator) DataApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(500);
	}

}
