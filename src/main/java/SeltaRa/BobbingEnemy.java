package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class BobbingEnemy extends Actor {
   private int frameIndex;
   private int[] bobOffsets = {-45, -27, -9, 14, 27, 40, 53};

   public BobbingEnemy(GameCore game) {
      super(game);
      initialize();
   }

   public final void initialize() {
      if (this.startSprite == null) {
         this.startSprite = new AnimatedSprite();
         this.startSprite.loadImage(game.bobbingSheet);
         this.startSprite.setAnimation(game.bobbingAnim);
      }
      super.initialize();
      this.animFrame = 100;
      this.jumpState = 1;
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
      return;
   }

   public final void startRun() {
      if (this.action != 1) {
         this.frameIndex = 0;
         this.velY = this.bobOffsets[(this.frameIndex > this.bobOffsets.length - 1 ? this.bobOffsets.length - 1 : this.frameIndex)];
         setControlFlag(this.chaseState);
         this.action = 1;
      }
   }

   public final void updateState() {
      this.velX = -this.moveSpeed;
      this.frameIndex += 1;
      this.velY = this.bobOffsets[(this.frameIndex > this.bobOffsets.length - 1 ? this.bobOffsets.length - 1 : this.frameIndex)];

      if (this.frameIndex > 3 && this.startSprite.isFinished() && (this.collisionFlags & 0x4) != 0) {
         idle();
      } else if ((this.collisionFlags & 0x4) == 0) {
         this.startSprite.setFrame((byte)1);
      }
   }

   public final void idleStep() {
      return;
   }

   public final boolean isBlocked() {
      return false;
   }

   public final void draw(Graphics canvas) {
      this.startSprite.setLooping(false);
      drawAtCamera(canvas);
   }

   public final boolean isOutOfBounds() {
      if (this.attackBox != null) {
         int[] box = new int[4];
         int[] view = new int[4];
         box[0] = this.attackBox[0] + this.posX;
         box[1] = this.attackBox[1] + this.posY;
         box[2] = this.attackBox[2];
         box[3] = this.attackBox[3];
         view[0] = 0 + Camera.x - 120;
         view[1] = 40 + Camera.y - 120;
         view[2] = 480;
         view[3] = 480;

         if (!GameUtils.intersects(box, view)) {
            this.finished = true;
         }
      }
      return this.finished;
   }

   /**
    * Push the character out of map tiles it overlaps and record the touched
    * sides in collisionFlags.
    */
   protected final void resolveCollision() {
      int tileX = 0;
      int tileY = 0;
      int vprop = 0;
      this.collisionFlags &= -9;
      if ((this.controlFlags & 8) != 0 && (tileY = checkLeftWall(this.attackBox, this.upTiles)) != -1) {
         // wall on the left: place right of the tile
         if ((tileY & 255) == 0) {
            this.posX = (((tileY & ~0xfffff) >> 20) + 1) * this.game.tileMap.tileSize[0] - this.attackBox[0] + 1;
         } else if ((tileY & 255) == 1) {
            this.posX = (((tileY & ~0xfffff) >> 20) + 1) * this.game.tileMap.tileSize[0] - this.attackBox[0] + 1;
         }

         this.collisionFlags |= 8;
      }
      this.collisionFlags &= -3;

      if ((this.controlFlags & 2) != 0 && (vprop = checkRightWall(this.attackBox, this.leftTiles)) != -1) {
         // wall on the right: place left of the tile
         if ((vprop & 255) == 0) {
            this.posX = ((vprop & ~0xfffff) >> 20) * this.game.tileMap.tileSize[0] - this.attackBox[0] - this.attackBox[2] - 1;
         } else if ((vprop & 255) == 1) {
            this.posX = ((vprop & ~0xfffff) >> 20) * this.game.tileMap.tileSize[0] - this.attackBox[0] - this.attackBox[2] - 1;
         }

         this.collisionFlags |= 2;
      }
      this.collisionFlags &= -2;

      if ((this.controlFlags & 1) != 0 && (tileY = checkCeiling(this.attackBox, this.downTiles)) != -1) {
         // ceiling above: place below the tile
         this.posY = (((tileY & 1048320) >> 8) + 1) * this.game.tileMap.tileSize[1] - this.attackBox[1];

         this.collisionFlags |= 1;
      }
      this.collisionFlags &= -5;

      if ((this.controlFlags & 4) != 0 && (vprop = checkFloor(this.attackBox, this.rightTiles)) != -1) {
         // floor below: land on top of the tile
         int yPos = ((vprop & 1048320) >> 8) * this.game.tileMap.tileSize[1] - this.attackBox[1] - this.attackBox[3] + 1;

         if ((vprop & 255) == 0) {
            this.posY = yPos;
            this.velY = 0;

            this.collisionFlags |= 4;
         } else if ((vprop & 255) == 1) {
            this.posY = yPos;
            this.velY = 0;

            this.collisionFlags |= 4;
         } else if ((vprop & 255) == 2) {
            // sloped tile
            this.posY = yPos;
            this.velY = 0;
            this.posX = (this.posX - pivotY) * pivotZ / this.posY + pivotY;

            this.collisionFlags |= 4;
         }
      }
   }
}
