package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class JumpingEnemy3 extends Actor {
   public JumpingEnemy3(ShinobiCanvas game) {
      super(game);
      this.init();
   }

   public final void tick() {
      if(this.animation == 1 && this.collisions != 0) {
         this.takeHit(this.facing);
      }

      if(this.animation == 3) {
         this.velX = 0;
         if(this.sprite.isFinished()) {
            this.removed = true;
         }

      } else {
         this.applyVelocity();
         this.velY += 5;
         this.startRun();
         if(this.animation != 3) {
            if(this.velX > 0) {
               this.facing = 2;
            } else if(this.velX < 0) {
               this.facing = 8;
            }
         }

         this.moveHorizontal();
         this.moveVertical();
         this.clampX();
         this.resolveCollision();
      }
   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.loadImage(this.game.enemySheet);
         this.sprite.loadData(this.game.jumperData);
      }

      super.init();
      this.hitState = 3;
      this.kind = 1;
      this.hurtState = 1;
      this.velY = -20;
      this.airborne = true;
      this.walkSpeed = 10;
      this.startRun();
   }

   protected final void clampX() {
      super.clampX();
      if(this.x <= 0) {
         this.removed = true;
      } else if(this.x >= Camera.worldWidth - (this.box[0] + this.box[2])) {
         this.removed = true;
      }

   }

   public final boolean isOutOfBounds() {
      if(this.box != null) {
         int[] bounds = new int[]{this.box[0] + this.x, this.box[1] + this.y, this.box[2], this.box[3]};
         int[] area = new int[]{0 + Camera.camX - 120, 40 + Camera.camY - 120, 480, 480};
         if(!GameUtils.intersects(bounds, area)) {
            this.removed = true;
         }
      }

      return this.removed;
   }

   public final void takeHit(byte direction) {
      super.takeHit(direction);
      SoundManager.getInstance().playSe(21, false);
   }
}
