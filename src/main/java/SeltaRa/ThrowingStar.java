/*
 * Thrown Actor that moves horizontally at moveSpeed 12 and is removed as soon as it is in state 2
 * or 3. While its parent exists, is not removed and is not in state 3, it counts flight ticks,
 * reverses at tick 10 and removes itself at tick 19. resolveCollision only records contact bits
 * and never moves it. isOutOfBounds only reports the removed flag.
 */
package SeltaRa;

import unnamed.AnimatedSprite;

final class ThrowingStar extends Actor {
   Actor parent;
   private byte flightFrames;

   public ThrowingStar(GameCore game) {
      super(game);
      this.init();
   }

   public final void tick() {
      if(this.state == 3) {
         this.removed = true;
      } else if(this.state == 2) {
         this.removed = true;
      } else {
         this.loadFrames();
         this.startRun();
         if(this.velX > 0) {
            this.facing = 2;
         } else if(this.velX < 0) {
            this.facing = 8;
         }

         // Without a live parent the counter stops, so the star keeps flying and never turns back.
         if(this.parent != null && !this.parent.removed && this.parent.state != 3) {
            ++this.flightFrames;
            if(this.flightFrames == 10) {
               this.velX = -this.velX;
            } else if(this.flightFrames == 19) {
               this.flightFrames = 0;
               this.removed = true;
            } else if(this.flightFrames == 40) {
               this.flightFrames = 0;
               this.removed = true;
            }
         }

         this.clampToBounds();
         this.moveHorizontal();
         this.resolveCollision();
      }
   }

   public final void jump() {
   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.setImage(this.game.feidaoSheet);
         this.sprite.loadData(this.game.feidaoData);
      }

      super.init();
      this.hitState = 3;
      this.hurtState = 1;
      this.airborne = true;
      this.moveSpeed = 12;
      this.flightFrames = 0;
      this.startRun();
   }

   public final boolean isOutOfBounds() {
      return this.removed;
   }

   protected final void resolveCollision() {
      // Wall and floor hits set the contact bits without changing posX or posY.
      this.contactFlags &= -9;
      if((this.moveFlags & 8) != 0 && this.findHitTileLeft(this.box, this.leftWallTiles) != -1) {
         this.contactFlags |= 8;
      }

      this.contactFlags &= -3;
      if((this.moveFlags & 2) != 0 && this.findHitTileRight(this.box, this.rightWallTiles) != -1) {
         this.contactFlags |= 2;
      }

      this.contactFlags &= -2;
      if((this.moveFlags & 1) != 0 && this.findHitTileUp(this.box, this.ceilingTiles) != -1) {
         this.contactFlags |= 1;
      }

      this.contactFlags &= -5;
      if((this.moveFlags & 4) != 0 && this.findHitTileDown(this.box, this.floorTiles) != -1) {
         this.contactFlags |= 4;
      }

   }

   public final void releaseResources() {
      super.releaseResources();
      // Clears the parent link so a released star holds no reference to its thrower.
      this.parent = null;
   }
}
