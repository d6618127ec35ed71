/*
 * Stationary Actor whose moveSpeed ends at 0 and which turns toward the hero whenever
 * faceMoveDirection runs. During action 4 it throws a ThrowingStar on animation frame 4 and goes
 * idle when the animation ends. tick retunes hitState and touchState on every frame. During action
 * 4, touchState is 1 on frames other than 0, 4, 5 and 6. Otherwise hitState is 2 and touchState is
 * 1.
 */
package SeltaRa;

import unnamed.AnimatedSprite;

final class PatrolEnemy extends Actor {
   public PatrolEnemy(GameCore game) {
      super(game);
      this.init();
   }

   public final void tick() {
      super.tick();
      if(this.action == 4) {
         this.hitState = 0;
         if(this.sprite.getFrameIndex() != 0 && this.sprite.getFrameIndex() != 4 && this.sprite.getFrameIndex() != 5 && this.sprite.getFrameIndex() != 6) {
            this.touchState = 1;
         } else {
            this.touchState = 0;
         }
      } else {
         this.hitState = 2;
         this.touchState = 1;
      }

   }

   public final void jump() {
   }

   public final void updateAttack() {
      this.velX = 0;
      // A star is spawned on every tick in which frame 4 is showing.
      if(this.sprite.getFrameIndex() == 4) {
         ThrowingStar star = (ThrowingStar)this.game.spawnActor((byte)-3);
         // The star starts 48 ahead on the facing side and 40 up. It keeps this enemy as parent,
         // which lets it turn back while the enemy is alive.
         star.setPosition(this.posX + (this.facing == 8?-48:48), this.posY - 40);
         star.parent = this;
         if(this.facing == 2) {
            star.velX = (byte)star.moveSpeed;
         } else {
            star.velX = (byte)(-star.moveSpeed);
         }

         star.setLevel(this.layer);
         this.game.addActor(star);
      }

      if(this.sprite.isFinished()) {
         this.idle();
      }

   }

   public final void attack() {
      super.attack();
   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.setImage(this.game.zako04Sheet);
         this.sprite.loadData(this.game.zako04Data);
      }

      super.init();
      this.hitState = 2;
      this.scoreValue = 500;
      this.phase = 120;
      this.cooldown = 30;
      this.cooldownTimer = 30;
      this.moveSpeed = 1;
      this.moveSpeed = 0;
   }

   public final void faceMoveDirection() {
      if(this.posX > this.hero.posX) {
         this.facing = 8;
      } else {
         this.facing = 2;
      }

   }

   public final void releaseResources() {
      super.releaseResources();
   }
}
