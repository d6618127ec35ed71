/*
 * Moving object loaded from a row of a short[group][index] table holding type, x, y, velX and
 * velY, and drawn with the owning Hero's sheetFourth sprite. move advances x and y by four times
 * the velocities and removes the entry from the Hero's objects list once it is outside -20..260 on
 * either axis.
 */
package SeltaRa;

import unnamed.AnimatedSprite;

final class TileEntry {
   AnimatedSprite sprite;
   int x;
   int y;
   private byte velX;
   private byte velY;
   byte type;
   private Hero owner;

   TileEntry(Hero owner) {
      this.owner = owner;
      this.sprite = new AnimatedSprite();
   }

   public final void load(short[][][] entries, int group, int index) {
      this.type = (byte)entries[group][index][0];
      this.x = entries[group][index][1];
      this.y = entries[group][index][2];
      this.velX = (byte)entries[group][index][3];
      this.velY = (byte)entries[group][index][4];
      this.sprite.setImage(this.owner.sheetFourth);
      this.sprite.loadData(this.owner.animFourth);
   }

   public final void move() {
      // With velX 3, x grows by 12 on each call.
      this.x += this.velX << 2;
      this.y += this.velY << 2;
      if(this.x < -20 || this.y < -20 || this.x > 260 || this.y > 260) {
         this.owner.objects.remove(this);
      }

   }
}
