/*
 * Plays background music and sound effects through five player slots: slot 0 holds the music track
 * and slots 1 to 4 hold effects, reused least recently used first. Starting a sound only loads a
 * player and marks it to play; update, called once per game tick, steps it through
 * SoundPlayer.advance until it actually starts. slotIds records which media id each slot holds, -1
 * for none, and slotOrder lists the effect slots from least to most recently used. getInstance
 * returns null until init has run.
 */
package Game;

import SeltaRa.GameCore;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
    private static SoundManager instance;
    private String soundPath = "/Sound/";
    private String bgmName = "shinobi_bgm";
    private String midExtension = ".mid";
    private String wavExtension = ".wav";
    private String midMime = "audio/midi";
    private String wavMime = "audio/x-wav";
    private SoundPlayer[] players;
    private int[] slotIds;
    private int[] slotOrder;
    /**
     * Shared with SoundPlayer, which passes it to VolumeControl.setLevel.
     */
    public static int volume = 100;
    private boolean bgmEnabled;
    private boolean sfxEnabled;
    /**
     * Stays true for the rest of the tick after setVolume, so started looping players pick up the
     * new level; update clears it.
     */
    public static boolean volumeChanged;
    public int currentBgm;
    /**
     * Slot of the last effect played; it starts at 0, the music slot.
     */
    private static int lastSlot = 0;

    public static void init() 
    {
        instance = new SoundManager();
        instance.players =  new SoundPlayer[5];
            instance.slotIds = new int[5];
            instance.slotOrder = new int[4];
        for(int i=0;i < instance.slotIds.length;++i) 
        {
                instance.slotIds[i] = -1;
            }
        for(int i=0;i < instance.slotOrder.length;++i) 
        {
                instance.slotOrder[i] = i+1;
            }
        volumeChanged = true;
    }

    public static SoundManager getInstance() 
    {
        return instance;
    }

    public final void update() {
        // Only the most recently used effect slot and the music slot are advanced, so an older
        // effect stops progressing once another effect is played.
        if(sfxEnabled && this.players[slotOrder[slotOrder.length - 1]] !=null)
            this.players[slotOrder[slotOrder.length - 1]].advance();
        if (bgmEnabled && this.players[0] !=null)
            (this.players[0]).advance();
        volumeChanged = false;
    }

    public final void playBgm(int mediaId, boolean looping) {
        
        
        // Only a looping track is remembered for resumeBgm, and it is recorded even while music is
        // off.
        if(looping)
            this.currentBgm = mediaId;
        else this.currentBgm = -1;
        if(bgmEnabled) {
            this.releasePlayer(0);
            Class runtimeClass = Runtime.getRuntime().getClass();
            // The path is soundPath, bgmName, the id and .mid, so id 2 gives a path ending in
            // 2.mid.
            String path = new StringBuffer().append(this.soundPath).append(this.bgmName).append(mediaId).append(this.midExtension).toString();
            this.loadPlayer(GameCore.openResource(runtimeClass, path), this.midMime, 0);
            this.slotIds[0] = mediaId;
            this.startPlayer(0, looping);
        }
    }//播放背景音樂

    public final void stopBgm() {
        if(this.players[0] != null) {
            this.slotIds[0] = -1;
            this.players[0].release();
            this.players[0] = null;
        }
    }//停止背景音樂

    public final void stopLast() {
        
        // Before any effect has played, lastSlot is 0, so this releases the music player.
        if(this.players[lastSlot] != null) {
            this.slotIds[lastSlot] = -1;
            this.players[lastSlot].release();
            this.players[lastSlot] = null;
        }
    }

    public final void resumeBgm() {
        if(this.currentBgm != -1) {
            this.playBgm(this.currentBgm, true);
        }
    }

    public final void playSound(int mediaId, boolean looping) {
        int slot = 0;
        int i = 0;
        while(i < this.slotOrder.length) {
            // Here slot is a position in slotOrder, not a slot number.
            if(mediaId == this.slotIds[this.slotOrder[i]]) {
                slot = i;
                break;
            }
            ++i;
        }

        // No match leaves position 0, the least recently used slot, which is released and reloaded
        // from soundPath plus the id plus .wav; a match at position 0 is reloaded as well.
        if(slot == 0) {
            this.releasePlayer(this.slotOrder[slot]);
            Class runtimeClass = Runtime.getRuntime().getClass();
            String path = new StringBuffer().append(this.soundPath).append(mediaId).append(this.wavExtension).toString();
            this.loadPlayer(GameCore.openResource(runtimeClass, path), this.wavMime, this.slotOrder[slot]);
        }

        // E.g. with order [1,2,3,4], a new id reloads slot 1 and the order becomes [2,3,4,1];
        // playing that id again finds it at position 3 and reuses the player.
        int playerSlot = this.slotOrder[slot];
        this.slotIds[playerSlot] = mediaId;
        // 把用到的槽位移到顺序表末尾
        for(i = slot + 1; i < this.slotOrder.length; ++i) {
            this.slotOrder[i - 1] = this.slotOrder[i];
        }

        this.slotOrder[this.slotOrder.length - 1] = playerSlot;
        lastSlot = playerSlot;
        // With effects off, the player is loaded but never marked to play.
        if(this.sfxEnabled) {
            this.startPlayer(playerSlot, false);
        }

    }

    private void releasePlayer(int slot) {
        if(this.players[slot] != null) {
            this.players[slot].release();
            this.players[slot] = null;
        }

    }

    private void loadPlayer(InputStream inputStream, String mime, int slot) {
        try {
            Player player = Manager.createPlayer(inputStream, mime);
            SoundPlayer slotPlayer = this.players[slot] = new SoundPlayer();
            slotPlayer.playing = false;
            slotPlayer.looping = false;
            slotPlayer.player = player;
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (IllegalArgumentException noLine) {
            noLine.printStackTrace();
        }

    }

    private void startPlayer(int slot, boolean looping) {
        if(this.players[slot] != null) {
            this.players[slot].playing = true;
            if(looping) {
                this.players[slot].looping = true;
            } 
            else 
            {
                this.players[slot].looping = false;
            }
        }

    }

    public static void setVolume(int level) {
        volume = level;
        volumeChanged = true;
    }

    public static int getVolume() {
        return volume;
    }

    public final boolean isBgmEnabled() {
        return this.bgmEnabled;
    }//背景音樂是否開啟

    public final void setBgmEnabled(boolean enabled) 
    {
        this.bgmEnabled = enabled;
    }

    public final boolean isSfxEnabled() 
    {
        return this.sfxEnabled;
    }//音效是否開啟

    public final void setSfxEnabled(boolean enabled) 
    {
        this.sfxEnabled = enabled;
    }//設定音效開關
}
