package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class WalkingEnemy2 extends Actor {
   public WalkingEnemy2(ShinobiCanvas game) {
      super(game);
      this.init();
   }

   public final void tick() {
      if(this.animation == 1 && this.collisions != 0) {
         this.setAnimation((byte)2);
      }

      if(this.animation == 2) {
         this.velX = 0;
         if(this.sprite.isFinished()) {
            this.removed = true;
         }

      } else if(this.animation == 3) {
         this.velX = 0;
         if(this.sprite.isFinished()) {
            this.removed = true;
         }

      } else {
         this.applyVelocity();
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
         this.sprite.loadImage(this.game.walkerSheet);
         this.sprite.loadData(this.game.walkerData);
      }

      super.init();
      this.hitState = 3;
      this.kind = 1;
      this.hurtState = 1;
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
         int[] area = new int[]{Camera.camX - 20, Camera.camY - 20, Camera.viewWidth + 40, Camera.viewHeight + 40};
         if(!GameUtils.intersects(bounds, area)) {
            this.removed = true;
         }
      }

      return this.removed;
   }

   public final void takeHit(byte direction) {
      if(this.animation != 2 && this.animation != 3) {
         // shielded hero deals double damage
         this.health -= ((Hero)this.scene).shielded?2:1;
         if(this.health <= 0) {
            this.resetPose();
            this.setAnimation((byte)3);
         } else {
            this.setAnimation((byte)2);
         }

         if(direction == 8) {
            this.facing = 2;
         } else if(direction == 2) {
            this.facing = 8;
         }

      }
   }
}
