package SeltaRa;

import unnamed.AnimatedSprite;

final class AnimState {
   int frameIndex;
   int tick;
   int phase;
   int step;
   AnimatedSprite sprite;
   final BonusStage owner;

   public AnimState(BonusStage owner) {
      this.owner = owner;
      this.sprite = new AnimatedSprite();
      this.sprite.loadImage(owner.enemyImages[0]);
      this.sprite.loadData(owner.spriteSheets[0]);
      this.frameIndex = this.owner.playerX;
      this.tick = 0;
      // toggles between 0 and 1 for each new instance
      this.owner.delay = 1 - this.owner.delay;
      this.phase = this.owner.delay;
   }
}
