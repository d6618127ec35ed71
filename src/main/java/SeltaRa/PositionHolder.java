/*
 * Holds an x position, a group and a speed for a sprite created in the constructor. spawn sets
 * speed to 8 and loads the owning Hero's sheetSecond and animSecond into that sprite.
 */
package SeltaRa;

import unnamed.AnimatedSprite;

final class PositionHolder {
   AnimatedSprite sprite;
   int x;
   int group;
   int speed;
   final Hero owner;

   PositionHolder(Hero owner) {
      this.owner = owner;
      this.sprite = new AnimatedSprite();
   }

   public final void spawn(int x, int group) {
      this.x = x;
      this.group = group;
      this.speed = 8;
      this.sprite.setImage(this.owner.sheetSecond);
      this.sprite.loadData(this.owner.animSecond);
   }
}
