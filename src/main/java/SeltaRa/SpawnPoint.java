/*
 * Places a target using the owning BonusStage's count of existing targets. The first slots.length
 * targets take slots entries with side 1, and the next spawnPoints.length targets take spawnPoints
 * entries with side 0. Each starts 240 above the listed y. Past both lists, x, y and side stay 0.
 */
package SeltaRa;

import unnamed.AnimatedSprite;

final class SpawnPoint {
   AnimatedSprite sprite;
   int x;
   int y;
   int flag;
   int side;
   int index;
   final BonusStage owner;

   public SpawnPoint(BonusStage owner) {
      this.owner = owner;
      this.sprite = new AnimatedSprite();
      this.sprite.loadImage(owner.imagePaths[0]);
      this.sprite.loadData(owner.spriteSheets[0]);
      if(this.owner.targets.size() < this.owner.spawnPoints.length + this.owner.slots.length) {
         if(this.owner.targets.size() < this.owner.slots.length) {
            this.x = this.owner.slots[this.owner.targets.size()][0];
            this.y = this.owner.slots[this.owner.targets.size()][1] - 240;
            this.side = 1;
            this.flag = 0;
         } else {
            // With 3 slots and 4 existing targets, this uses spawnPoints[1].
            this.x = this.owner.spawnPoints[this.owner.targets.size() - this.owner.slots.length][0];
            this.y = this.owner.spawnPoints[this.owner.targets.size() - this.owner.slots.length][1] - 240;
            this.side = 0;
            this.flag = 0;
         }
      }

   }
}
