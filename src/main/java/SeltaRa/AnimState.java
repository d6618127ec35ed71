/*
 * Per-instance record that starts at the owning BonusStage's playerX with tick 0, with a sprite
 * built from the stage's first image path and sprite sheet, and with the stage's alternating hand
 * value.
 */
package SeltaRa;

import unnamed.AnimatedSprite;

final class AnimState {
   int x;
   int tick;
   int hand;
   int step;
   AnimatedSprite sprite;
   final BonusStage owner;

   public AnimState(BonusStage owner) {
      this.owner = owner;
      this.sprite = new AnimatedSprite();
      this.sprite.loadImage(owner.imagePaths[0]);
      this.sprite.loadData(owner.spriteSheets[0]);
      this.x = this.owner.playerX;
      this.tick = 0;
      // toggles between 0 and 1 for each new instance
      this.owner.hand = 1 - this.owner.hand;
      this.hand = this.owner.hand;
   }
}
