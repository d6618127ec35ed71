/*
 * Entry point that starts the game and handles pause and quit. The first startApp builds a
 * GameCore and starts its splash, and later calls only show the stored canvas again, so setCanvas
 * must have run by then. register must run before quit, because quit works through the static
 * instance.
 */
package Game;

import SeltaRa.GameCore;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//GMIDlet类实现MIDlet具体的操作，包括游戏资源清理和退出
public class GMidlet extends MIDlet {

    private static GMidlet instance;
    public GameLoopCanvas canvas;
    public static boolean paused      = false;
    public static int pauseFrames     = 0;
    public static int startCount      = 0;//游戏启动次数，0为第一次启动

    public final void setCanvas(GameLoopCanvas canvas) {
            this.canvas = canvas;
    }

    public void startApp() //MIDlet启动时调用
    {
            if(startCount==0) {
                    new GameCore(this, 0, 0).startSplash();
                    startCount=1;
            }
            else showCanvas();
    }

    public void pauseApp() {//MIDlet暂停时调用
        // Pausing raises the shared flag, which the canvas loop reads to move a running game into
        // its paused phase, and it clears held keys.
        paused = true;
            pauseFrames = 0;
            if(SoundManager.getInstance().isBgmEnabled()) {
                SoundManager.getInstance().setSfxEnabled(false);
                SoundManager.getInstance().stopLast();
            }
            canvas.visible=false;
            KeyState.reset();
    }

    public void destroyApp(boolean unconditional) //MIDlet销毁时自动调用
    {
    }

    public static void quit() {//退出游戏
            instance.destroyApp(true);
            instance.notifyDestroyed();
            instance = null;
    }

    public void register() //注册MIDlet实例
    {
            instance = this;//把this赋给instance，GMidlet的instance引用这样定义成了一个静态引用变量
    }

    public void showCanvas() {//MIDLet启动之后开始显示
            Display.getDisplay(this).setCurrent(canvas);
            canvas.visible=true;
    }
}
