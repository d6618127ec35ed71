/*
 * Wraps one media Player and moves it one step per advance call: realize, then prefetch, then
 * start once playing is set. stage records the last step done (0 none, 1 realized, 2 prefetched, 3
 * started). A looping player is rewound near its end, while a non-looping one has playing cleared
 * once started, so it plays through once.
 */
package Game;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer 
{
    public Player player;
    public boolean playing;
    private int stage = 0;
    public boolean looping;
    private VolumeControl volumeControl;

    public final void release() {
        // Closing frees the player; advance must not be called afterwards, because player is then
        // null.
        if(this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    public final void advance() {
        switch(this.player.getState()) {
            case Player.UNREALIZED:
                try {
                    // A failed realize leaves stage and state unchanged, so the next call retries.
                    this.player.realize();
                    this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
                    this.stage = 1;
                } catch (MediaException e) {
                }
                return;
            case Player.REALIZED:
                if(this.stage == 1) {
                    try {
                        this.player.prefetch();
                        this.stage = 2;
                        return;
                    } catch (MediaException e) {
                    }
                }

                return;
            case Player.PREFETCHED:
                if(this.playing) {
                    // Stage 3 in the prefetched state means the player has stopped, e.g. at the
                    // end of the media; dropping back to 2 lets the next call start it again if
                    // playing is still set.
                    if(this.stage == 3) {
                        this.stage = 2;
                        return;
                    }

                    if(this.stage == 2) {
                        this.volumeControl.setLevel(SoundManager.volume);
                        try {
                            this.player.start();
                            this.stage = 3;
                            return;
                        } catch (MediaException e) {
                        }
                        return;
                    }
                }

                return;
            case Player.STARTED:
                if(this.looping) {
                    // Times are in microseconds, so this rewinds within one second of the end.
                    if(this.player.getDuration() - this.player.getMediaTime() < 1000000L) 
                    {
                        try {
                            this.player.setMediaTime(0L);
                        } catch (MediaException mediaException) {
                            mediaException.printStackTrace();
                        }
                    }

                    if(SoundManager.volumeChanged) {
                        this.volumeControl.setLevel(SoundManager.volume);
                    }
                } else {
                    this.playing = false;
                }

                return;
            default:
                return;
        }
    }
}
