/*
 * Base canvas that fills the whole display while still receiving key events.
 */
package Game;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class FullScreenCanvas extends GameCanvas {
    public FullScreenCanvas() {
        super(false);//不屏蔽按键事件
        this.setFullScreenMode(true);
    }
}
