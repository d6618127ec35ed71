package Game;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer 
{
    public Player player;
    public boolean playing;
    private int volumeLevel = 0;
    public boolean looping;
    private VolumeControl volumeControl;

    public final void release() {
        if(this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    public final void advance() {
        switch(this.player.getState()) {
            case 100:
                try {
                    this.player.realize();
                    this.volumeControl = (VolumeControl)((Controllable)this.player).getControl("VolumeControl");
                    this.volumeLevel = 1;
                } catch (MediaException e) {
                }
                return;
            case 200:
                if(this.volumeLevel == 1) {
                    try {
                        this.player.prefetch();
                        this.volumeLevel = 2;
                        return;
                    } catch (MediaException e) {
                    }
                }

                return;
            case 300:
                if(this.playing) {
                    if(this.volumeLevel == 3) {
                        this.volumeLevel = 2;
                        return;
                    }

                    if(this.volumeLevel == 2) {
                        this.volumeControl.setLevel(SoundManager.volume);
                        try {
                            this.player.start();
                            this.volumeLevel = 3;
                            return;
                        } catch (MediaException e) {
                        }
                        return;
                    }
                }

                return;
            case 400:
                if(this.looping) {
                    if(this.player.getDuration() - this.player.getMediaTime() < 1000000L) 
                    {
                        try {
                            this.player.setMediaTime(0L);
                        } catch (MediaException mediaException) {
                            mediaException.printStackTrace();
                        }
                    }

                    if(SoundManager.ready) {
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
