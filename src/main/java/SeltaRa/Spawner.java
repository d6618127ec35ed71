/*
 * Bonus-stage mover set up at random when it is built. spawn may switch to the armored image based
 * on the stage's armoredChances, picks side 0 or 1 for a starting y of 0 or 240, and picks a lane
 * by weighted roll, from which the type and speed follow. step moves posY toward target by speed
 * and snaps to it on arrival.
 */
package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.GameUtils;

final class Spawner {
   int posY;
   int type;
   int frame;
   int speed;
   int lane;
   int target;
   int side;
   int hitsLeft;
   int spotIndex;
   boolean armored;
   AnimatedSprite sprite;
   final BonusStage stage;

   public Spawner(BonusStage stage) {
      this.stage = stage;
      this.sprite = new AnimatedSprite();
      this.sprite.loadImage(stage.imagePaths[1]);
      this.sprite.loadData(stage.spriteSheets[1]);
      this.spawn();
   }

   private void spawn() {
      // A chance of 30 makes about three in ten spawns armored, because randomInt(100) gives
      // 0..99.
      if(GameUtils.randomInt(100) < this.stage.armoredChances[this.stage.stageType]) {
         this.armored = true;
         this.sprite.loadImage(this.stage.imagePaths[2]);
      }

      this.side = GameUtils.randomInt(2);
      int roll = GameUtils.randomInt(100);

      // pick a lane by subtracting each weight of the current difficulty row from the roll
      for(int i = 0; i < this.stage.spawnWeights[this.stage.stageType][Math.min(this.stage.timer / this.stage.threshold, this.stage.spawnWeights[this.stage.stageType].length - 1)].length; ++i) {
         roll -= this.stage.spawnWeights[this.stage.stageType][Math.min(this.stage.timer / this.stage.threshold, this.stage.spawnWeights[this.stage.stageType].length - 1)][i];
         if(roll < 0) {
            this.lane = i;
            break;
         }
      }

      this.type = this.stage.laneTypes[this.lane];
      this.speed = this.stage.typeSpeeds[this.type];
      if(this.side == 0) {
         this.posY = 0;
      } else {
         this.posY = 240;
      }

      this.frame = 0;
   }

   /**
    * Returns false on the call that reaches target, and true while still moving or when posY
    * already equals target.
    */
   public final boolean step() {
      if(this.posY < this.target) {
         this.posY += this.speed;
         if(this.posY >= this.target) {
            this.posY = this.target;
            return false;
         }
      } else if(this.posY > this.target) {
         this.posY -= this.speed;
         if(this.posY <= this.target) {
            this.posY = this.target;
            return false;
         }
      }

      return true;
   }
}
