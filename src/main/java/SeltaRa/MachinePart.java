package SeltaRa;

import unnamed.AnimatedSprite;

/**
 * Second part of the boss02 machine (21). MachineBoss creates it and it stays on the body's
 * anchor, plays the body's animation and goes with it. It is armour: shuriken glance off,
 * touching it hurts the hero and nothing damages it.
 */
final class MachinePart extends Actor {
   Actor leader;

   public MachinePart(GameCore game) {
      super(game);
      init();
   }

   public final void init() {
      if (this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.setImage(this.game.boss31Sheet);
         this.sprite.loadData(this.game.boss02_0Data);
      }
      super.init();
      this.hitState = 1;
      this.touchState = 1;
      this.hurtState = 0;
   }

   public final void tick() {
      if (this.leader.removed) {
         this.removed = true;
         return;
      }
      this.posX = this.leader.posX;
      this.posY = this.leader.posY;
      this.facing = this.leader.facing;
      if (this.state != this.leader.state) {
         this.setAction(this.leader.state);
      }
      this.loadFrames();
   }

   public final void takeHit(byte direction) {
   }

   public final void releaseResources() {
      super.releaseResources();
      this.leader = null;
   }
}
