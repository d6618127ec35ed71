/*
 * Airborne Actor with no gravity that moves at moveSpeed 10 and is removed when its state-2 or
 * state-3 animation finishes, when it reaches the left or right edge of the map, or when its box
 * leaves the camera view enlarged by 20 on each side. Tile contact in state 1 goes straight to
 * state 2 without losing health. takeHit lowers health and goes to state 2, or to state 3 with
 * score once health reaches zero, and then turns it away from the hit.
 */
package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class WalkingEnemy2 extends Actor {
   public WalkingEnemy2(GameCore game) {
      super(game);
      this.init();
   }

   public final void tick() {
      // contactFlags comes from last tick's resolveCollision, so any tile contact ends the run.
      if(this.state == 1 && this.contactFlags != 0) {
         this.setAction((byte)2);
      }

      if(this.state == 2) {
         this.velX = 0;
         if(this.sprite.isFinished()) {
            this.removed = true;
         }

      } else if(this.state == 3) {
         this.velX = 0;
         if(this.sprite.isFinished()) {
            this.removed = true;
         }

      } else {
         this.loadFrames();
         this.startRun();
         if(this.state != 3) {
            if(this.velX > 0) {
               this.facing = 2;
            } else if(this.velX < 0) {
               this.facing = 8;
            }
         }

         this.moveHorizontal();
         this.moveVertical();
         this.clampToBounds();
         this.resolveCollision();
      }
   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.setImage(this.game.zidanSheet);
         this.sprite.loadData(this.game.zidanData);
      }

      super.init();
      this.hitState = 3;
      this.kind = 1;
      this.hurtState = 1;
      this.airborne = true;
      this.moveSpeed = 10;
      this.startRun();
   }

   protected final void clampToBounds() {
      super.clampToBounds();
      if(this.posX <= 0) {
         this.removed = true;
      } else if(this.posX >= Camera.mapWidth - (this.box[0] + this.box[2])) {
         this.removed = true;
      }

   }

   public final boolean isOutOfBounds() {
      if(this.box != null) {
         int[] bounds = new int[]{this.box[0] + this.posX, this.box[1] + this.posY, this.box[2], this.box[3]};
         // The area is the view grown by 20 on every side: for a 240 by 320 view it is 280 by 360,
         // starting 20 left of and 20 above the camera.
         int[] area = new int[]{Camera.cameraX - 20, Camera.cameraY - 20, Camera.viewWidth + 40, Camera.viewHeight + 40};
         if(!GameUtils.intersects(bounds, area)) {
            this.removed = true;
         }
      }

      return this.removed;
   }

   public final void takeHit(byte direction) {
      // Hits while already in state 2 or 3 are ignored.
      if(this.state != 2 && this.state != 3) {
         // shielded hero deals double damage
         this.health -= ((Hero)this.hero).shielded?2:1;
         // With health 3 and a shielded hero, the first hit leaves 1 and the second leaves -1,
         // which counts as dead.
         if(this.health <= 0) {
            this.awardScore();
            this.setAction((byte)3);
         } else {
            this.setAction((byte)2);
         }

         // Direction 8 gives facing 2 and direction 2 gives facing 8. Other directions leave
         // facing as it was.
         if(direction == 8) {
            this.facing = 2;
         } else if(direction == 2) {
            this.facing = 8;
         }

      }
   }
}
