/*
 * Drives an enemy that hops leftward, taking its vertical speed from a fixed table. startRun
 * resets the hop and enters the move action. updateState advances one table step per call and
 * returns to idle after landing. resolveCollision pushes the body box out of map tiles and records
 * the touched sides in contactFlags; updateState reads the floor bit from those flags.
 * isOutOfBounds flags the enemy as removed once its box leaves a square around the camera.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class BobbingEnemy extends Actor {
   private int frameIndex;
   /**
    * Vertical speed for each hop step, indexed by frameIndex and clamped to the last entry.
    * Negative entries rise and positive ones fall, so a hop climbs for three steps, then descends,
    * and stays at 53 once frameIndex passes 6.
    */
   private int[] bobOffsets = {-45, -27, -9, 14, 27, 40, 53};
   /**
    * Passed to setPaused each time a run starts.
    */
   private boolean chaseState;

   public BobbingEnemy(GameCore game) {
      super(game);
      init();
   }

   public final void init() {
      if (this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.setImage(game.zako0cSheet);
         this.sprite.loadData(game.zako0cBData);
      }
      super.init();
      this.scoreValue = 100;
      this.touchState = 1;
      this.phase = 1;
      this.cooldown = 6;
      this.cooldownTimer = 30;
      this.moveSpeed = 16;

      this.idle();
   }

   public final void tick() {
      super.tick();
   }

   public final void jump() {}

   public final void attack() {
   }

   public final void startRun() {
      // A hop starts only if the enemy is not already moving. frameIndex restarts at 0, so velY
      // takes the first table entry, -45.
      if (this.action != ACTION_MOVE) {
         this.frameIndex = 0;
         this.velY = this.bobOffsets[(this.frameIndex > this.bobOffsets.length - 1 ? this.bobOffsets.length - 1 : this.frameIndex)];
         setPaused(this.chaseState);
         this.action = ACTION_MOVE;
      }
   }

   public final void updateState() {
      // Horizontal speed is leftward at moveSpeed, which is 16 after init. velY follows the next
      // table entry: the first call after startRun gives frameIndex 1 and velY -27.
      this.velX = -this.moveSpeed;
      this.frameIndex += 1;
      this.velY = this.bobOffsets[(this.frameIndex > this.bobOffsets.length - 1 ? this.bobOffsets.length - 1 : this.frameIndex)];

      // The enemy goes idle only after at least four steps (frameIndex 4 is the first value to
      // pass), with the animation finished and floor bit 4 set. While it is airborne, the sprite
      // is held on frame 1.
      if (this.frameIndex > 3 && this.sprite.isFinished() && (this.contactFlags & 0x4) != 0) {
         idle();
      } else if ((this.contactFlags & 0x4) == 0) {
         this.sprite.setFrameIndex((byte)1);
      }
   }

   public final void updateAttack() {
   }

   public final boolean moveTowardTarget() {
      return false;
   }

   public final void draw(Graphics g) {
      this.sprite.setLooping(false);
      drawAtCamera(g);
   }

   public final boolean isOutOfBounds() {
      if (this.box != null) {
         // The view is a 480-by-480 square starting 120 pixels left of and 80 pixels above the
         // camera origin (40 - 120). With no box, the earlier removed flag is returned unchanged.
         int[] box = new int[4];
         int[] view = new int[4];
         box[0] = this.box[0] + this.posX;
         box[1] = this.box[1] + this.posY;
         box[2] = this.box[2];
         box[3] = this.box[3];
         view[0] = 0 + Camera.cameraX - 120;
         view[1] = 40 + Camera.cameraY - 120;
         view[2] = 480;
         view[3] = 480;

         if (!GameUtils.intersects(box, view)) {
            this.removed = true;
         }
      }
      return this.removed;
   }

   /**
    * Push the character out of map tiles it overlaps and record the touched
    * sides in contactFlags.
    */
   protected final void resolveCollision() {
      int leftOrCeilingHit = 0;
      int rightOrFloorHit = 0;
      // Each side's bit is cleared just before its own test, so a contact from an earlier call
      // does not linger. -9 clears bit 8 (left); later, -3, -2 and -5 clear bits 2, 1 and 4.
      this.contactFlags &= -9;
      // A hit code packs the column in bits 20 and up, the row in bits 8 to 19 (mask 1048320) and
      // the tile type in the low byte. -1 means no hit. Each test runs only when the matching
      // moveFlags bit is set.
      if ((this.moveFlags & 8) != 0 && (leftOrCeilingHit = findHitTileLeft(this.box, this.leftWallTiles)) != -1) {
         // wall on the left: place right of the tile
         if ((leftOrCeilingHit & 255) == 0) {
            // Example: column 3, mapInfo[0] 16 and box[0] 2 give posX 4*16 - 2 + 1 = 63, so the
            // box's left edge sits at 65, past the tile edge at 64. Tile types other than 0 and 1
            // leave posX unchanged but still set the bit.
            this.posX = (((leftOrCeilingHit & ~0xfffff) >> 20) + 1) * this.game.tileMap.mapInfo[0] - this.box[0] + 1;
         } else if ((leftOrCeilingHit & 255) == 1) {
            this.posX = (((leftOrCeilingHit & ~0xfffff) >> 20) + 1) * this.game.tileMap.mapInfo[0] - this.box[0] + 1;
         }

         this.contactFlags |= 8;
      }
      this.contactFlags &= -3;

      if ((this.moveFlags & 2) != 0 && (rightOrFloorHit = findHitTileRight(this.box, this.rightWallTiles)) != -1) {
         // wall on the right: place left of the tile
         if ((rightOrFloorHit & 255) == 0) {
            // This mirrors the left case: the box's right edge ends one pixel before column *
            // mapInfo[0].
            this.posX = ((rightOrFloorHit & ~0xfffff) >> 20) * this.game.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
         } else if ((rightOrFloorHit & 255) == 1) {
            this.posX = ((rightOrFloorHit & ~0xfffff) >> 20) * this.game.tileMap.mapInfo[0] - this.box[0] - this.box[2] - 1;
         }

         this.contactFlags |= 2;
      }
      this.contactFlags &= -2;

      // For any tile type, the box top moves to the row below the hit tile, and velY is left
      // alone.
      if ((this.moveFlags & 1) != 0 && (leftOrCeilingHit = findHitTileUp(this.box, this.ceilingTiles)) != -1) {
         // ceiling above: place below the tile
         this.posY = (((leftOrCeilingHit & 1048320) >> 8) + 1) * this.game.tileMap.mapInfo[1] - this.box[1];

         this.contactFlags |= 1;
      }
      this.contactFlags &= -5;

      if ((this.moveFlags & 4) != 0 && (rightOrFloorHit = findHitTileDown(this.box, this.floorTiles)) != -1) {
         // floor below: land on top of the tile
         int yPos = ((rightOrFloorHit & 1048320) >> 8) * this.game.tileMap.mapInfo[1] - this.box[1] - this.box[3] + 1;

         // yPos puts the box bottom one pixel below the top edge of the tile row. Each handled
         // type zeroes velY and sets floor bit 4.
         if ((rightOrFloorHit & 255) == 0) {
            this.posY = yPos;
            this.velY = 0;

            this.contactFlags |= 4;
         } else if ((rightOrFloorHit & 255) == 1) {
            this.posY = yPos;
            this.velY = 0;

            this.contactFlags |= 4;
         } else if ((rightOrFloorHit & 255) == 2) {
            // sloped tile
            this.posY = yPos;
            this.velY = 0;
            // On a slope, the horizontal move since prevX is scaled by prevY / posY, using the
            // posY just snapped to the floor.
            this.posX = (this.posX - prevX) * prevY / this.posY + prevX;

            this.contactFlags |= 4;
         }
      }
   }
}
