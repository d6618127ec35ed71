/*
 * Timed Actor that starts moving as soon as it is initialised, reverses off walls, floor and
 * ceiling, and removes itself after a fixed number of behaviour updates or when it leaves the map.
 * resolveCollision snaps the position against the tile that was hit and records the touched sides
 * in contactFlags. updateState then reads those bits to reverse velocity. A hit awards score and
 * switches it to action 3, and from then on updateDying waits for floor contact and the end of the
 * animation.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.Camera;

final class ExpiringEnemy extends Actor {
   /**
    * Counts updateBehavior calls since init, and init sets it back to 0 so a reused instance gets
    * the full lifetime again.
    */
   private int lifeTimer = 0;

   public ExpiringEnemy(GameCore game) {
      super(game);
      this.init();
   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.setImage(this.game.zako08Sheet);
         this.sprite.loadData(this.game.zako08Data);
      }

      super.init();
      this.scoreValue = 100;
      this.hurtState = 0;
      this.phase = 500;
      this.lifeTimer = 0;
      this.startRun();
   }

   public final void tick() {
      super.tick();
   }

   /**
    * Hits in state 2 or 3 are ignored, so score is awarded once per death.
    */
   public final void takeHit(byte direction) {
      if(this.state != 2 && this.state != 3) {
         this.awardScore();
         this.setAction((byte)3);
         this.action = 3;
      }

   }

   public final void idle() {
      this.animStep = 0;
      this.setAction((byte)6);
      this.action = ACTION_NONE;
   }

   public final void startRun() {
      this.setAction((byte)6);
      this.action = ACTION_MOVE;
   }

   public final void attack() {
      this.startRun();
   }

   public final void jump() {
   }

   public final void fall() {
   }

   public final void hurt(byte direction) {
   }

   /**
    * Falls at a fixed velY of 20 and holds frame 0 in the air, so the death animation only plays
    * out on the floor; after that the actor is removed.
    */
   public final void updateDying() {
      this.velX = 0;
      this.velY = 20;
      if((this.contactFlags & 4) != 0) {
         if(this.sprite.isFinished()) {
            this.removed = true;
         }
      } else {
         this.sprite.setFrameIndex((byte)0);
      }

   }

   /**
    * Each set flag negates once, so bits 8 and 2 together leave velX unchanged, and bits 4 and 1
    * together leave velY unchanged.
    */
   public final void updateState() {
      if((this.contactFlags & 8) != 0) {
         this.velX = -this.velX;
      }

      if((this.contactFlags & 2) != 0) {
         this.velX = -this.velX;
      }

      if((this.contactFlags & 4) != 0) {
         this.velY = -this.velY;
      }

      if((this.contactFlags & 1) != 0) {
         this.velY = -this.velY;
      }

   }

   /**
    * The first call copies fallX and fallY into velocity and sets active, so later calls change
    * nothing while active stays true.
    */
   public final void applyRest() {
      if(!this.active) {
         this.velX = this.fallX;
         this.velY = this.fallY;
         this.active = true;
      }

   }

   public final void updateBehavior() {
      if(this.controller != null) {
         this.controller.update();
      }

      // The post-increment compares the old value. Call 1 tests 0, and the first test to pass is
      // 81 > 80 on call 82.
      if(this.lifeTimer++ > 80) {
         this.removed = true;
      }

   }

   protected final void resolveCollision() {
      // a hit value holds the tile column from bit 20 up and the tile row in bits 8-19
      int hit = 0;
      // Each direction clears its own contact bit before testing, so contactFlags holds only this
      // frame's contacts.
      this.contactFlags &= -9;
      if((this.moveFlags & 8) != 0 && (hit = this.findHitTileLeft(this.box, this.leftWallTiles)) != -1) {
         // The actor is put one pixel past the right edge of the hit column. With column 3,
         // mapInfo[0] = 16 and box[0] = 4, posX = 4*16 - 4 + 1 = 61.
         this.posX = (((hit & -1048576) >> 20) + 1) * this.game.tileMap.mapInfo[0] - this.box[0] + 1;
         this.contactFlags |= 8;
      }

      this.contactFlags &= -3;
      if((this.moveFlags & 2) != 0 && (hit = this.findHitTileRight(this.box, this.rightWallTiles)) != -1) {
         // The actor is put so that the right side of its box ends just before column c starts.
         // With c = 5, mapInfo[0] = 16, box[0] = 4 and box[2] = 10, posX = 80 - 4 - 10 - 1 = 65.
         this.posX = ((hit & -1048576) >> 20) * this.game.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
         this.contactFlags |= 2;
      }

      this.contactFlags &= -2;
      if((this.moveFlags & 1) != 0 && (hit = this.findHitTileUp(this.box, this.ceilingTiles)) != -1) {
         // The top of the box is put on the bottom edge of the hit row, using row height
         // mapInfo[1].
         this.posY = (((hit & 1048320) >> 8) + 1) * this.game.tileMap.mapInfo[1] - this.box[1];
         this.contactFlags |= 1;
      }

      this.contactFlags &= -5;
      if((this.moveFlags & 4) != 0 && (hit = this.findHitTileDown(this.box, this.floorTiles)) != -1) {
         // The bottom of the box is put at the top of the hit row, which sets floor bit 4 that
         // updateDying and updateState read.
         this.posY = ((hit & 1048320) >> 8) * this.game.tileMap.mapInfo[1] - this.box[1] - this.box[3] + 1;
         this.contactFlags |= 4;
      }

   }

   public final boolean moveTowardTarget() {
      return false;
   }

   /**
    * The animation does not loop in state 3, so a sprite.isFinished check during the death
    * animation can become true.
    */
   public final void draw(Graphics graphics) {
      if(this.state == 3) {
         this.sprite.setLooping(false);
      } else {
         this.sprite.setLooping(true);
      }

      this.drawAtCamera(graphics);
   }

   /**
    * Flags the actor as removed when its position is outside 0..mapWidth-1 or 0..mapHeight-1. It
    * returns removed, which may already be true for other reasons.
    */
   public final boolean isOutOfBounds() {
      if(this.posX < 0) {
         this.removed = true;
      }

      if(this.posX > Camera.mapWidth - 1) {
         this.removed = true;
      }

      if(this.posY < 0) {
         this.removed = true;
      }

      if(this.posY > Camera.mapHeight - 1) {
         this.removed = true;
      }

      return this.removed;
   }
}
