package SeltaRa;

import unnamed.AnimatedSprite;

final class PositionHolder {
   AnimatedSprite sprite;
   int x;
   int y;
   int size;
   final Hero owner;

   PositionHolder(Hero owner) {
      this.owner = owner;
      this.sprite = new AnimatedSprite();
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      this.size = 8;
      this.sprite.setImage(this.owner.sheetSecond);
      this.sprite.loadData(this.owner.animSecond);
   }
}
