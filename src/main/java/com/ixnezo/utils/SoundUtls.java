/*
 * Plays short feedback sounds with optional vibration. One of the init*SoundPool methods creates a
 * SoundPool and loads a device type's raw sounds into spMap, keyed by NORMAL_PRESS, AIRPLUG_OFF or
 * AIRPLUG_ON; playSound looks up the key, then vibrates and plays at the current music volume as
 * the isVibrator and isSound flags allow. After release, playSound does nothing until another init
 * call.
 */
package com.ixnezo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galmevo.airplug.R;

import java.util.HashMap;

/**
 * 类功能描述 插座操作声音和震动工具类
 */
public class SoundUtls {

    public static final int NORMAL_PRESS = 1;
    public static final int AIRPLUG_OFF = 2;
    public static final int AIRPLUG_ON = 3;
    /**
     * 是否设置了震动
     */
    public boolean isVibrator = true;
    /**
     * 是否设置了声音
     */
    public boolean isSound = true;

    private Context context;
    private SoundPool sp;
    private HashMap<Integer, Integer> spMap;
    private int currentSoundId = 0;
    private AudioManager am;

    @SuppressLint("UseSparseArrays")
    public void initAirPlugSoundPool(Context context) {
        initContainerData(context);
        if (sp != null) {
            spMap = new HashMap<Integer, Integer>();
            spMap.put(NORMAL_PRESS, sp.load(context, R.raw.air_opt, 1));
            spMap.put(AIRPLUG_OFF, sp.load(context, R.raw.air_power_off, 1));
            spMap.put(AIRPLUG_ON, sp.load(context, R.raw.air_power_on, 1));
        }
    }

    @SuppressLint("UseSparseArrays")
    public void initEplugSoundPool(Context context) {
        initContainerData(context);
        if (sp != null) {
            spMap = new HashMap<Integer, Integer>();
            // Only NORMAL_PRESS is loaded here, so requests for the other keys neither vibrate nor
            // sound.
            spMap.put(NORMAL_PRESS, sp.load(context, R.raw.eplug_switch, 1));
        }
    }

    @SuppressLint("UseSparseArrays")
    public void initDefaultSoundPool(Context context) {
        initContainerData(context);
        if (sp != null) {
            spMap = new HashMap<Integer, Integer>();
            spMap.put(NORMAL_PRESS, sp.load(context, R.raw.air_opt, 1));
        }
    }

    private void initContainerData(Context context) {
        this.context = context;
        // Allows at most 3 simultaneous streams on the music stream; the last argument is the
        // sample-rate-conversion quality.
        sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 1);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void release() {
        if (sp != null) {
            sp.release();
            spMap.clear();
            am = null;
            context = null;
            sp = null;
            spMap = null;
        }
    }

    /**
     * 开启或关闭声音和震动
     *
     * @param soundEnalble
     * @param vibrateEnable
     */
    public void setSoundAndViabrate(boolean soundEnalble, boolean vibrateEnable) {
        isSound = soundEnalble;
        isVibrator = vibrateEnable;
    }

    /**
     * 播放对应的音效,播放音前需要先调用某个 init*SoundPool 方法
     *
     * @param sound
     */
    public void playSound(int sound) {
        if (sp != null) {
            Integer soundId = spMap.get(sound);
            // A key with no loaded sample is skipped entirely, vibration included.
            if (soundId != null) {
                if (isVibrator) {
                    VibratorUtil.Vibrate(context, 100);
                }
                if (isSound) {
                    // Stopping the previous stream keeps rapid presses from overlapping.
                    sp.stop(currentSoundId);
                    float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Both channels follow the music volume ratio, e.g. 5 of 15 gives about 0.33;
                    // play uses priority 1, no loop and normal rate, and its stream ID is kept for
                    // the next stop.
                    float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
                    currentSoundId = sp.play(soundId, volumnRatio, volumnRatio, 1, 0, 1);
                }
            }
        }
    }
}
