package SeltaRa;

import unnamed.AnimatedSprite;

final class ThrowingStar extends Actor {
   Actor parent;
   private byte bounceCount;

   public ThrowingStar(ShinobiCanvas game) {
      super(game);
      this.init();
   }

   public final void tick() {
      if(this.animation == 3) {
         this.removed = true;
      } else if(this.animation == 2) {
         this.removed = true;
      } else {
         this.applyVelocity();
         this.startRun();
         if(this.velX > 0) {
            this.facing = 2;
         } else if(this.velX < 0) {
            this.facing = 8;
         }

         if(this.parent != null && !this.parent.isOutOfBounds() && this.parent.animation != 3) {
            ++this.bounceCount;
            if(this.bounceCount == 10) {
               this.velX = -this.velX;
            } else if(this.bounceCount == 19) {
               this.bounceCount = 0;
               this.removed = true;
            } else if(this.bounceCount == 40) {
               this.bounceCount = 0;
               this.removed = true;
            }
         }

         this.clampX();
         this.moveHorizontal();
         this.resolveCollision();
      }
   }

   public final void jump() {
   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.loadImage(this.game.starSheet);
         this.sprite.loadData(this.game.starData);
      }

      super.init();
      this.hitState = 3;
      this.hurtState = 1;
      this.airborne = true;
      this.walkSpeed = 12;
      this.bounceCount = 0;
      this.startRun();
   }

   public final boolean isOutOfBounds() {
      return this.removed;
   }

   protected final void resolveCollision() {
      this.collisions &= -9;
      if((this.probeMask & 8) != 0 && this.findHitTileUp(this.box, this.upTiles) != -1) {
         this.collisions |= 8;
      }

      this.collisions &= -3;
      if((this.probeMask & 2) != 0 && this.findHitTile(this.box, this.leftTiles) != -1) {
         this.collisions |= 2;
      }

      this.collisions &= -2;
      if((this.probeMask & 1) != 0 && this.findHitTileDown(this.box, this.downTiles) != -1) {
         this.collisions |= 1;
      }

      this.collisions &= -5;
      if((this.probeMask & 4) != 0 && this.findHitTileRight(this.box, this.rightTiles) != -1) {
         this.collisions |= 4;
      }

   }

   public final void releaseResources() {
      super.releaseResources();
      this.parent = null;
   }
}
