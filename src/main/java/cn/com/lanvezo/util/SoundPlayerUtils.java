/*
 * Plays short sound effects through a SoundPool and one background track through a MediaPlayer,
 * all held in static state. init must run before any other method, because it stores the context,
 * loads the effects keyed by raw resource id and creates the player. The musicSt and soundSt flags
 * decide whether start and play calls do anything.
 */
package cn.com.lanvezo.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import cn.com.lanvezo.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SoundPlayerUtils {

	private static SoundPool soundPool; // SoundPool类管理声音的加载和播放 
	private static Map<Integer, Integer> soundMap; 
	private static Context context;
	private static MediaPlayer music;
	private static boolean musicSt=true;//background Music State
	private static boolean soundSt=true;//sound State
	/**
	 * The track is picked at random from this array; with a single entry the index is always 0.
	 */
	private static final int[ ] musicId=new int[]{
	        R.raw.click,
	};
	public static void init(Context context){
		SoundPlayerUtils.context=context;
		//音效初始化
		initSound();
		//初始化音乐
		initMusic();
	}

	private static void initSound(){
		// Allows up to 10 streams at once on the system audio stream.
		soundPool= new SoundPool(10, AudioManager.STREAM_SYSTEM, 100);//初始化SoundPool
        soundMap = new HashMap<Integer, Integer>();//初始化map，存放声音id
        // The value is the sound id that load returns; playSound looks it up by resource id and
        // ignores ids that were never loaded.
        soundMap.put(R.raw.click, soundPool.load(context, R.raw.click, 1));//加载点击音效，以资源id为键
	}
	private static void initMusic(){
		int index=(new Random()).nextInt(musicId.length);
		music = MediaPlayer.create(context, musicId[index]);//初始化背景音乐。
		music.setLooping(false);//非循环播放
	}
	public static void playSound(int resId){
		if(soundSt){
			Integer backSound = soundMap.get(resId);
	        // Plays at full left and right volume with priority 1, no loop (0) and normal rate
	        // (1).
	        if(backSound!=null)soundPool.play(backSound, 1, 1, 1, 0, 1);
		}
	}
	public static boolean isSoundSt() {
		return soundSt;
	}
	public static void setSoundSt(boolean st) {
		SoundPlayerUtils.soundSt = st;
	}
	public static void pauseMusic(){
		if(music.isPlaying())//判断当前播放状态
        music.pause();//暂停播放
	}
	public static void startMusic(){
		if(musicSt)music.start();
	}
	public static void changeAndPlayMusic() {
		// Releases the old player before creating a new random one, then starts it only when
		// musicSt is true.
		if(music!=null)music.release();
		initMusic();
		startMusic();
	}
	public static boolean isMusicSt() {
		return musicSt;
	}
	public static void setMusicSt(boolean st) {
		SoundPlayerUtils.musicSt = st;
		// Turning music off stops the player, not just pauses it, and prepares it again so that
		// it can start from the beginning.
		if(st)music.start();
		else {
			music.stop();
			try {
				music.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
