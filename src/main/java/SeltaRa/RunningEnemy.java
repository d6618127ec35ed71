/*
 * Airborne Actor with no gravity that moves at moveSpeed 10, and tick moves it and resolves
 * collisions itself. Any tile contact in state 1 triggers takeHit. It is removed in any of three
 * cases: when its death animation finishes, when it reaches the left or right edge of the map, or
 * when its box leaves a 480 by 480 area around the camera. Taking a hit also plays sound 21.
 */
package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class RunningEnemy extends Actor {
   public RunningEnemy(GameCore game) {
      super(game);
      this.init();
   }

   public final void tick() {
      // contactFlags comes from last tick's resolveCollision, so any side touching a tile counts.
      if(this.state == 1 && this.contactFlags != 0) {
         this.takeHit(this.facing);
      }

      if(this.state == 3) {
         this.velX = 0;
         if(this.sprite.isFinished()) {
            this.removed = true;
         }

      } else {
         this.loadFrames();
         this.startRun();
         if(this.state != 3) {
            // Facing follows velocity: positive gives 2, negative gives 8, and zero keeps the old
            // value.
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
         this.sprite.setImage(this.game.zako09Sheet);
         this.sprite.loadData(this.game.zako09_00WeaponData);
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
      // posX at 0 or less, or far enough right that the box would pass mapWidth, removes the
      // actor.
      if(this.posX <= 0) {
         this.removed = true;
      } else if(this.posX >= Camera.mapWidth - (this.box[0] + this.box[2])) {
         this.removed = true;
      }

   }

   public final boolean isOutOfBounds() {
      if(this.box != null) {
         int[] bounds = new int[]{this.box[0] + this.posX, this.box[1] + this.posY, this.box[2], this.box[3]};
         // The area reaches 120 left of cameraX and 80 above cameraY, because 40 - 120 = -80, and
         // spans 480 on each axis.
         int[] area = new int[]{0 + Camera.cameraX - 120, 40 + Camera.cameraY - 120, 480, 480};
         if(!GameUtils.intersects(bounds, area)) {
            this.removed = true;
         }
      }

      return this.removed;
   }

   public final void takeHit(byte direction) {
      super.takeHit(direction);
      SoundManager.getInstance().playSound(21, false);
   }
}
