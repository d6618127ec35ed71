/*
 * Sets up a melee enemy with a fixed sprite, score, reach and cooldown. It picks an attack once
 * the cooldown has run out, and on a hit flips its facing against the hit direction.
 */
package SeltaRa;

import unnamed.AnimatedSprite;

final class ChaserEnemy extends Actor {
    public ChaserEnemy(GameCore game) {
        super(game);
        this.init();
    }

    public final void init() {
        // The sprite is built only on the first init, so a later re-init keeps the loaded sheet
        // and data.
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setImage(this.game.zako00Sheet);
            this.sprite.loadData(this.game.zako00Data);
        }

        super.init();
        this.scoreValue = 100;
        this.phase = 40;
        this.cooldown = 30;
        this.cooldownTimer = 30;
        this.moveSpeed = 4;
    }

    public final void attack() {
        if (this.cooldownTimer >= this.cooldown) {
            if (this.state != 3) {
                // Within 30 vertically, the close attack (action 5) also needs a horizontal gap of
                // at most 38. Farther away vertically, the stored attackState is used with no
                // horizontal check.
                if (Math.abs(this.posY - this.hero.posY) < 30) {
                    if (Math.abs(this.posX - this.hero.posX) <= 38) {
                        this.setAction((byte)5);
                        this.cooldownTimer = 0;
                        this.action = 4;
                    }
                } else {
                    this.setAction(this.attackState);
                    this.cooldownTimer = 0;
                    this.action = 4;
                }

            }
        }
    }

    public final void hurt(byte hitDirection) {
        this.setAction((byte)8);
        if (hitDirection == 8) {
            this.facing = 2;
        } else if (hitDirection == 2) {
            this.facing = 8;
        }

        this.frame = 0;
        this.action = 7;
    }
}
