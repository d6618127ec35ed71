/*
 * Prop Actor that starts its state-2 animation when hit and gives the hero a shield with a very
 * large shieldCount. When that animation finishes it switches to action 3, lowers the hero's
 * hostagesLeft and plays sound 9. Once the state-3 animation finishes, the prop is removed. The
 * controller is updated in every state except 3.
 */
package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;

final class HitHazard extends Actor {
   public HitHazard(GameCore game) {
      super(game);
      this.init();
   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.setImage(this.game.bonusAltSheet);
         this.sprite.loadData(this.game.bonusAltData);
      }

      super.init();
      this.hitState = 3;
      this.touchState = 2;
      this.hurtState = 1;
      this.isProp = true;
      this.phase = 30;
      this.cooldown = 999;
      this.cooldownTimer = 999;
      this.facing = 2;
      this.moveSpeed = 0;
   }

   public final void tick() {
      if(this.state == 2) {
         if(this.sprite.isFinished()) {
            this.setAction((byte)3);
            ((Hero)this.hero).hostagesLeft--;
            SoundManager.getInstance().playSound(9, false);
            // Stops hostagesLeft from going below zero if it was already zero when this ran.
            if(((Hero)this.hero).hostagesLeft < 0) {
               ((Hero)this.hero).hostagesLeft = 0;
            }
         }
      } else if(this.state == 3 && this.sprite.isFinished()) {
         this.removed = true;
      }

      if(this.state != 3 && this.controller != null) {
         this.controller.update();
      }

   }

   /**
    * Later hits during state 2 or 3 do nothing, so a single prop sets the shield only once per
    * trigger.
    */
   public final void takeHit(byte direction) {
      if(this.state != 2 && this.state != 3) {
         this.setAction((byte)2);
         ((Hero)this.hero).shielded = true;
         ((Hero)this.hero).shieldCount = 999999;
      }

   }
}
