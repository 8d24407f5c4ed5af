/*
 * Fits the durations of a timeline's clips to the beat times of its background music, so that cuts
 * land on beats. fitClipsToMusic reads the music's beat times and, when the speed set by setSpeed
 * is not 1, respaces them through adjustTimeStamps. It then walks the clips in order, giving each
 * non-append clip the gap up to the next usable beat while tracking the running timeline position.
 * The total is kept in totalTime and written, in thousandths, into the first sound entry of the
 * database. Because speed is shared state, setSpeed must be called before fitClipsToMusic to
 * affect it.
 */
package com.obsavel.videoeditor.config;

import com.obsavel.videoeditor.model.Clip;
import com.obsavel.videoeditor.model.MusicInfo;
import com.obsavel.videoeditor.model.Timeline;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FormatUtils;

import hl.productor.fxlib.ClipType;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * 卡点算法
 */
public class FxTapMusicManager {
    /**
     * Lazily created by getInstance without synchronization; the public constructor can still
     * create separate instances, each with its own speed.
     */
    private static FxTapMusicManager instance=null;

    private final String tag="FxTapMusicManager";
    private final float maxDuration=4f;
    /**
     * Shortest beat gap, before scaling by speed, that an image clip may fill.
     */
    private final float minInterval=1f;
    private final float minSpeed=0.1f;
    private final float maxSpeed=10f;
    private final int maxCount=50;

    //调试
    public static float speedOverride=-1f;

    private float totalTime;
    /**
     * Playback speed factor, kept within minSpeed..maxSpeed by setSpeed; it both respaces the
     * beats and scales the minimum image and video gaps.
     */
    private float speed=1;//变速播放情况

    public static FxTapMusicManager getInstance() {
        if (instance == null) {
            instance = new FxTapMusicManager();
        }
        return instance;
    }
    public FxTapMusicManager(){
        totalTime=0;
    }

    public void setSpeed(float _speed){
        // A non-negative speedOverride replaces the caller's value, and the result is then
        // clamped, so 0 becomes 0.1 and 20 becomes 10.
        if(speedOverride<0) speed=_speed;
        else speed=speedOverride;
        if(speed<minSpeed) speed=minSpeed;
        else if(speed>maxSpeed) speed=maxSpeed;
    }

    /**
     * 自动适应音乐节点
     *
     * @param musicTrack
     */
    public boolean fitClipsToMusic(Timeline musicTrack, MediaDatabase dataBase) {
        if (musicTrack == null || dataBase==null) {
            return false;
        }
        MusicInfo currentMusic = musicTrack.getMusic();
        if(currentMusic==null || currentMusic.musicTimeStamp==null || currentMusic.musicTimeStamp.length==0){
            return false;
        }
        ArrayList<Clip> mVideoList = musicTrack.getClips();
        if (mVideoList == null || mVideoList.size() <= 0) {
            return false;
        }
        // Beat times are divided by 1000 here, the inverse of the ×1000 used when writing
        // gVideoEndTime at the end.
        float[] timeStamp= new float[currentMusic.musicTimeStamp.length];
        for(int i=0;i< currentMusic.musicTimeStamp.length;i++){
            timeStamp[i]=(float)currentMusic.musicTimeStamp[i]/1000f;
        }
        if(speed!=1){
            // Below 1 this inserts extra beats inside each gap; above 1 it drops beats.
            timeStamp = adjustTimeStamps(timeStamp, speed);
        }

        // The last beat is taken as the length of one pass over the beat list; once the clips
        // outrun it, beats are read as track*maxTT plus their offset, so the list repeats.
        float maxTT=timeStamp[timeStamp.length-1];

        float nowTT=0f;

        String clipTime="";
        float musicStartTime=0f;
        // When the first clip is an append clip, the first beat-fitted clip is the one at index 1,
        // which the transition rule below depends on.
        boolean append=mVideoList.get(0).isAppendClip;

        /**
         * 图片1s以上
         * 视频4s以上
         */
        float minDuration=4f*speed;

        int idx=0;
        // idx is the next beat to try, track counts how often the beat list has wrapped, and
        // musicStartTime is the end of the last slot handed out.
        int track=0;
        float realstd=minInterval*speed;
        for (int index=0; index<mVideoList.size(); index++) {
            Clip clip = mVideoList.get(index);
            if (clip == null) {
                continue;
            }
            // Append clips are not fitted to beats; they push nowTT forward by their existing
            // duration, and the next slot starts where they end.
            if (0 == index && clip.isAppendClip) {
                nowTT=clip.duration;
                musicStartTime=nowTT;
            }
            else if (index != 0 && clip.isAppendClip) {
                nowTT+=clip.duration;
                musicStartTime=nowTT;
            }
            else{
                // 在音乐卡点里面寻找下一个空位
                int length=timeStamp.length;
                boolean nullTime=true;
                // Each outer pass restarts the scan from nextIdx; when the inner scan runs off the
                // end, nextIdx has wrapped to 0 and track has risen, so the search continues on
                // the next repeat of the beats.
                while(nullTime){
                    int nextIdx=idx;
                    float musicEndTime;
                    while(true){
                        if(idx>=length){
                            musicEndTime=musicStartTime;
                            break;
                        }
                        //音乐后移1，超出后从头开始
                        nextIdx++;
                        if(nextIdx>=length){
                            nextIdx=0;
                        }
                        musicEndTime=track*maxTT+timeStamp[idx];

                        // Beats before nowTT are skipped; passing the last beat raises track so
                        // later beats are read one loop further on.
                        if(musicEndTime<nowTT){
                            if(idx>=(timeStamp.length-1)){
                                track++;
                            }
                        }
                        else{
                            float diff=musicEndTime-musicStartTime;
                            // Images take the first beat whose gap from musicStartTime is at least
                            // minInterval*speed. With beats 1, 2, 4 s, speed 1 and no effects,
                            // three images get 1, 1 and 2 s, nowTT reaches 4, track becomes 1, and
                            // a fourth image ends at 4+1=5 s.
                            if(clip.type== ClipType.Image){
                                if(diff>=realstd){
                                    //第一个不需要过转场
                                    if (((append&&index>1) || (!append&&index>0)) && clip.hasEffect) {
                                        if(diff<clip.effectDuration){
                                            clip.effectDuration=diff;
                                            clip.duration=0f;
                                        }
                                        else{
                                            clip.duration=FormatUtils.round(diff-clip.effectDuration, 3, 4);
                                        }
                                    }
                                    else{
                                        clip.duration=FormatUtils.round(diff, 3, 4);
                                    }
                                    nowTT+=diff;
                                    if(idx>=(timeStamp.length-1)){
                                        track++;
                                    }
                                    nullTime=false;
                                    break;
                                }
                                //时长不够，那么计算下一个值
                                if(idx>=(timeStamp.length-1)){
                                    track++;
                                }
                            }
                            else{
                                // Videos need a gap of at least 4*speed and are never lengthened:
                                // they keep the shorter of their own duration and the gap.
                                if(diff>=minDuration){
                                    //实际播放无法高于此时长
                                    clip.duration = FormatUtils.round(Math.min(clip.duration, diff), 3, 4);
                                    nowTT+=clip.duration;
                                    if(idx>=(timeStamp.length-1)){
                                        track++;
                                    }
                                    // The next slot starts where the video actually ended, not at
                                    // the beat, so a shortened video makes the following clip run
                                    // to the next beat at or after nowTT.
                                    musicEndTime=nowTT;
                                    nullTime=false;
                                    break;
                                }
                                //时长不够，那么计算下一个值
                                if(idx>=(timeStamp.length-1)){
                                    track++;
                                }
                            }
                        }
                        idx++;
                    }
                    // On success nextIdx is one past the beat just used, wrapped to 0 after the
                    // last one.
                    musicStartTime=musicEndTime;
                    idx=nextIdx;
                }
            }
            // Debug record: clip index, its end position within one loop of the beats (an exact
            // multiple shows as maxTT instead of 0), duration and transition length.
            clipTime+=index+": "+FormatUtils.substring(String.valueOf(FormatUtils.round(musicStartTime%maxTT==0?maxTT:musicStartTime%maxTT, 3, 4)),0,3)+","+clip.duration+","+clip.effectDuration+"\n";
        }

        // totalTime is the summed length of all clips as placed, append clips included.
        totalTime = nowTT;

        ArrayList<SoundEntity> soundList = dataBase.getSoundList();
        if(soundList!=null&&soundList.size()>0){
            // Only the first sound entry receives the end time, in thousandths.
            soundList.get(0).gVideoEndTime = (int) (totalTime*1000f);
        }
        LogUtil.debug("FxTapMusicManager","TapMusicFunc clipTime-1:"+clipTime);
        return true;
    }
    /**
     * 使用新的节奏
     * @param timeStamps
     * @param speedMode
     */
    private float[] adjustTimeStamps(float[] timeStamps, float speedMode) {
        if (timeStamps==null||timeStamps.length==0) return null;
        if(speedMode==1) return timeStamps;
        // Output length is the input length divided by the speed, truncated: 8 beats at 0.5 give
        // 16, at 2 give 4.
        float[] timeStamps2 = new float[Math.max(1, (int) (timeStamps.length/speedMode))];
        if(speedMode<1) {
            float musicAccu = 0;// 上一个卡点
            float musicStampTimeGap = 0;
            float musicStampTimeGapPerStandard = 0;
            float remainTapMusicStampTimes = 0;
            // Slow speeds split every gap into 1/speed parts, accumulating the fractional part so
            // that some gaps get one extra part: at 0.4 the target 2.5 gives gaps of 2, 3, 2, 3
            // parts.
            float tapMusicStandardTimes = 1.0F / speedMode;//平均卡点
            int tapMusicStandardTimesInt = (int) tapMusicStandardTimes;
            float tapMusicStampTimesMod = tapMusicStandardTimes
                    - tapMusicStandardTimesInt;//卡点余数
            // 平均卡点
            int k = 0;
            for (int i = 0, count = 0; i < timeStamps.length; i++, count = 0) {
                musicStampTimeGap = timeStamps[i] - musicAccu;
                remainTapMusicStampTimes += tapMusicStampTimesMod;
                LogUtil.debug("FxTapMusicManager", "TapMusicFunc remainTapMusicStampTimes:"
                        + remainTapMusicStampTimes + " musicStampTimeGap:"
                        + musicStampTimeGap);
                if (remainTapMusicStampTimes >= 1.0F) {
                    remainTapMusicStampTimes -= 1.0F;
                    count = tapMusicStandardTimesInt + 1;
                }
                else {
                    count = tapMusicStandardTimesInt;
                }
                // At speed 0.5 with beats 1 and 2, the first gap becomes 0.5 and 1 and the second
                // becomes 1.5 and 2, so one beat is inserted halfway through each gap.
                musicStampTimeGapPerStandard = musicStampTimeGap / count;
                LogUtil.debug("FxTapMusicManager", "TapMusicFunc tapCounter:" + count
                        + " musicStampTimeGapPerStandard:"
                        + musicStampTimeGapPerStandard);
                for (int j = 0; j < count; j++, k++) {
                    // The last part of each gap is always the original beat, so every input beat
                    // reappears as the end of its gap.
                    if (j == count - 1) {
                        timeStamps2[k] = timeStamps[i];
                    }
                    else {
                        timeStamps2[k] = (k == 0 ? musicStampTimeGapPerStandard
                                : timeStamps2[k - 1]
                                + musicStampTimeGapPerStandard);
                    }
                    LogUtil.debug("FxTapMusicManager",
                            "TapMusicFunc adjustMusicTimeStamp[" + k + "]:"
                                    + timeStamps2[k]);
                }
                musicAccu = timeStamps[i];
            }
        }
        else{
            // Fast speeds keep one beat out of every speed beats by skipping speed-1 of them,
            // carrying the fraction forward in the same way.
            float tapMusicStandardTimes = speedMode-1;//合并拍子，基数为1
            int tapMusicStandardTimesInt = (int) (tapMusicStandardTimes);
            float tapMusicStampTimesMod = tapMusicStandardTimes
                    - tapMusicStandardTimesInt;//卡点余数

            float remainTapMusicStampTimes = 0;
            int j=-1;
            for(int i = 0,k=0; i < timeStamps.length; i++){
                // The last input beat always fills the last output slot.
                if(timeStamps.length-1==i){
                    //最后一个
                    timeStamps2[timeStamps2.length-1] = timeStamps[i];
                    LogUtil.debug("FxTapMusicManager","TapMusicFunc adjustMusicTimeStamp2[" + (timeStamps2.length-1) + "]:" + timeStamps2[timeStamps2.length-1]+" i:"+i);
                }
                else{
                    // j==-1 marks a skip phase: j beats are stepped over (i+=j-1 plus the loop's
                    // i++), and the beat landed on is stored. At speed 2 with beats 1..6, beats 1,
                    // 3 and 5 are skipped, 2 and 4 are stored, and 6 fills the last slot, giving
                    // 2, 4, 6.
                    if(j==-1&&tapMusicStandardTimesInt>0){
                        remainTapMusicStampTimes += tapMusicStampTimesMod;
                        if(remainTapMusicStampTimes>=1.0F){
                            j=tapMusicStandardTimesInt+1;
                            remainTapMusicStampTimes-=1.0F;
                        }
                        else{
                            j=tapMusicStandardTimesInt;
                        }
                        i+=j-1;
                    }
                    else{
                        // Between speeds 1 and 2 no whole beats are skipped, so the fraction alone
                        // decides: at 1.5 one beat in three is dropped, starting with the second.
                        if(tapMusicStandardTimesInt==0){
                            if(j!=1) remainTapMusicStampTimes += tapMusicStampTimesMod;
                            if(remainTapMusicStampTimes>=1.0F){
                                j=1;
                                remainTapMusicStampTimes-=1.0F;
                                continue;
                            }
                        }
                        timeStamps2[k] = timeStamps[i];
                        LogUtil.debug("FxTapMusicManager","TapMusicFunc adjustMusicTimeStamp1[" + k + "]:" + timeStamps2[k]+" i:"+i);
                        k++;
                        j=-1;
                    }
                }
            }
        }
        return timeStamps2;
    }

}
