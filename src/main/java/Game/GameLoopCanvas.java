/*
 * Runs the game on its own thread, which about every 100 milliseconds updates the current phase,
 * steps sounds and repaints, while subclasses supply each phase's update and drawing. The phase is
 * state >> 10 (1 scene load, 2 start scene, 3 paused transition, 4 game, 5 loading), and the low
 * 10 bits are carried through pause and loading. Key events set bits in KeyState's shared mask.
 * Pause, hide and show reach the loop through GMidlet.paused and the visible field.
 */
package Game;

import SeltaRa.GameCore;

import javax.microedition.lcdui.Graphics;

public abstract class GameLoopCanvas extends FullScreenCanvas implements Runnable 
{
    public RecordHelper records;
    public boolean active;
    public int state;//高位(state >> 10)为当前阶段
    public boolean visible = true;
    /**
     * Set by stop; the loop checks it once per tick and then quits the MIDlet.
     */
    private boolean stopRequested = false;
    private Thread thread;
    private int tickCount = 0;
    public int stateTimer;
    /**
     * Left and right soft key labels drawn at the bottom corners; null hides a label.
     */
    private String[] softKeys = new String[2];
    /**
     * One saved pair, so restoreSoftKeys can only go back a single step.
     */
    private String[] previousSoftKeys = new String[2];

    public GameLoopCanvas() 
    {
        try 
        {
            // 1024 is phase 1, so the first visible tick calls loadScene.
            state = 1024;
            // The sound manager must exist before the thread starts, since every active tick calls
            // into it.
            SoundManager.init();
            thread = new Thread(this);
            thread.start();
            return;
        } 
        catch (Exception exception) 
        {
            return;
        }
    }
    public abstract void loadScene();

    public abstract boolean updateStartScene();

    public abstract void drawStartScene(Graphics g);

    public abstract void updateGame();

    public abstract void drawGame(Graphics graphics);

    public abstract void prepareLoading();

    public abstract boolean updateLoading();

    public abstract void drawLoading(Graphics graphics);

    public abstract void onPause();

    public abstract void drawTransition(Graphics graphics);

    public abstract void onResume();

    public static void fillPanel(Graphics graphics, int color) {
        graphics.setClip(0, 40, 240, 240);
        graphics.setColor(color);
        graphics.fillRect(0, 40, 240, 240);
    }

    private static void fillScreen(Graphics graphics, int color) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    public void paint(Graphics g) {
        if(!visible) {          
            return;
        }
        fillScreen(g,0);
        switch(this.state >> 10) {
            case 1:
                fillScreen(g,ResourceLoader.colorWhite);
                break;
            case 2:
                drawStartScene(g);
                break;
            case 3:
                if(this.visible) {
                    drawTransition(g);
                }
                break;
            case 4:
                drawGame(g);
                break;
            case 5:
                drawLoading(g);
                break;
            default:
                break;
        }
        // 绘制左右软键文字
        g.setClip(0, 0, 240, 320);
        // Labels are drawn white in the small font after the clip is reset to the full screen, so
        // a phase that narrowed the clip cannot hide them.
        g.setColor(255, 255, 255);
        g.setFont(ResourceLoader.smallFont);
        if(this.softKeys[0] != null) {
            g.drawString(this.softKeys[0], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        }
        if(this.softKeys[1] != null) {
            g.drawString(this.softKeys[1], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public final void startLoading() {
        // Only a running game can enter loading; in any other phase the call does nothing. The low
        // bits are kept, e.g. state 4103 (phase 4, low 7) becomes 5127 (phase 5, low 7).
        if((this.state >> 10) == 4) {
            prepareLoading();
            this.stateTimer = 0;
            this.state = 5120 + (this.state & 1023);
        }

    }

    public final void setSoftKeys(String leftKey, String rightKey) {
        // Saves the current pair before replacing it. E.g. setting A,B then C,D leaves A,B saved;
        // restoring brings back A,B and saves C,D, so a second restore toggles back.
        this.previousSoftKeys[0] = this.softKeys[0];
        this.previousSoftKeys[1] = this.softKeys[1];
        this.softKeys[0] = leftKey;
        this.softKeys[1] = rightKey;
    }

    public final void restoreSoftKeys() {
        this.setSoftKeys(this.previousSoftKeys[0], this.previousSoftKeys[1]);
    }

    public void keyPressed(int keyCode)
    {
        // Each recognized key sets one bit: digits 0 to 9 use bits 0 to 9, star bit 10, hash bit
        // 11, and the negative codes -1, -3, -4, -2, -5, -6, -7 use bits 12 to 18 in that order.
        // Other codes are ignored.
        if (keyCode == '0')
            KeyState.keys |= 1;
        else if (keyCode == '1')
            KeyState.keys |= 2;
        else if (keyCode == '2')
            KeyState.keys |= 4;
        else if (keyCode == '3')
            KeyState.keys |= 8;
        else if (keyCode == '4')
            KeyState.keys |= 16;
        else if (keyCode == '5')
            KeyState.keys |= 32;
        else if (keyCode == '6')
            KeyState.keys |= 64;
        else if (keyCode == '7')
            KeyState.keys |= 128;
        else if (keyCode == '8')
            KeyState.keys |= 256;
        else if (keyCode == '9')
            KeyState.keys |= 512;
        else if (keyCode == '*')
            KeyState.keys |= 1024;
        else if (keyCode == '#')
            KeyState.keys |= 2048;
        else if (keyCode == -1)
            KeyState.keys |= 4096;
        else if (keyCode == -2)
            KeyState.keys |= 32768;
        else if (keyCode == -3)
            KeyState.keys |= 8192;
        else if (keyCode == -4)
            KeyState.keys |= 16384;
        else if( keyCode == -6 )
            KeyState.keys |= 0x20000;
        else if( keyCode == -7 )
            KeyState.keys |= 0x40000;
        else if( keyCode == -5 )
            KeyState.keys |= 0x10000;
    }

    public void keyReleased(int keyCode) {
        // Clears the same bit that keyPressed set, so the two mappings must be changed together.
        if(keyCode == '0') {
            KeyState.keys &= ~1;
        } else if(keyCode == '1') {
            KeyState.keys &= ~2;
        } else if(keyCode == '2') {
            KeyState.keys &= ~4;
        } else if(keyCode == '3') {
            KeyState.keys &= ~8;
        } else if(keyCode == '4') {
            KeyState.keys &= ~16;
        } else if(keyCode == '5') {
            KeyState.keys &= ~32;
        } else if(keyCode == '6') {
            KeyState.keys &= ~64;
        } else if(keyCode == '7') {
            KeyState.keys &= ~128;
        } else if(keyCode == '8') {
            KeyState.keys &= ~256;
        } else if(keyCode == '9') {
            KeyState.keys &= ~512;
        } else if(keyCode == '*') {
            KeyState.keys &= ~1024;
        } else if(keyCode == '#') {
            KeyState.keys &= ~2048;
        } else if(keyCode == -1) {
            KeyState.keys &= ~4096;
        } else if(keyCode == -2) {
            KeyState.keys &= ~32768;
        } else if(keyCode == -3) {
            KeyState.keys &= ~8192;
        } else if(keyCode == -4) {
            KeyState.keys &= ~16384;
        }else if( keyCode == -6)
            KeyState.keys &= ~0x20000;
        else if( keyCode == -7 )
            KeyState.keys &= ~0x40000;
        else if( keyCode == -5 )
            KeyState.keys &= ~0x10000;
    }

    public void run() 
    {                   
        while( stopRequested == false )
        {
            try 
            {
                // Tick start time, used below to pad the tick to 100 milliseconds.
                long s = GameCore.currentTime();
                if(active) 
                {
                    // A pause or hide is handled on the next tick. A running game gets onPause and
                    // moves to phase 3 with its low bits kept, other phases stay as they are, and
                    // the music stops. This tick does no update or repaint.
                    if(GMidlet.paused) {
                        if((state >> 10) == 4) {
                            onPause();
                            state = 3072 + (state & 1023);
                        }

                        GMidlet.paused = false;
                        SoundManager.getInstance().stopBgm();
                    } else 
                        {
                        KeyState.update();
                        
                        // While hidden, KeyState still updates and sounds and repaint still run,
                        // but no phase logic runs and paint draws nothing.
                        if(visible) 
                        {
                            switch(state >> 10) 
                            {
                                case 1:
                                    loadScene();
                                    this.state = 2048;
                                    break;
                                case 2:
                                    if(updateStartScene()) {
                                        state = 4096;
                                    }
                                    break;
                                case 3:
                                    // Phase 3 lasts one visible tick, and the next tick returns to
                                    // the game, e.g. 3077 becomes 4101.
                                    state = 4096 + (state & 1023);
                                    break;
                                case 4:
                                    updateGame();
                                    break;
                                case 5:
                                    if(updateLoading()) {
                                        state = 4096 + (state & 1023);
                                    }
                                    break;
                            }
                            ++tickCount;
                        }

                        SoundManager.getInstance().update();
                        // serviceRepaints blocks until the requested paint is done, so this tick's
                        // drawing finishes before the next update.
                        repaint();
                        serviceRepaints();
                    }
                }

                long now;
                // 每帧至少间隔100毫秒
                do {
                    // Yields instead of sleeping while it waits, so a tick that took 30 ms waits
                    // about 70 ms more, and one that took over 100 ms goes on at once.
                    Thread.yield();
                    now = GameCore.currentTime();
                } while(now - s < 100L);

                GameCore.currentTime();
            } catch (Exception e) {
            }
        }
        GMidlet.quit();
    }

    public final void stop() {
        stopRequested = true;
    }

    protected void hideNotify() {
        // Hiding clears keys, blanks painting and stops the music and the last sound; the loop
        // sees the paused flag on its next tick.
        KeyState.reset();
        visible = false;
        GMidlet.paused = true;
        SoundManager.getInstance().stopBgm();
        SoundManager.getInstance().stopLast();
    }

    protected void showNotify() {
        // Clearing paused here means that a hide followed by a show before the next tick never
        // reaches the pause branch of run.
        visible = true;
        onResume();
        GMidlet.paused = false;
    }

    public final int getResumeState() {
        // State that a paused or loading game returns to: phase 4 with the current low bits.
        return 4096 + (state & 1023);
    }
}
