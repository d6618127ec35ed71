package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;

final class HitHazard extends Actor {
   public HitHazard(ShinobiCanvas game) {
      super(game);
      this.init();
   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.loadImage(this.game.hazardSheet);
         this.sprite.loadData(this.game.hazardData);
      }

      super.init();
      this.hitState = 3;
      this.jumpState = 2;
      this.hurtState = 1;
      this.dying = true;
      this.phase = 30;
      this.cooldown = 999;
      this.cooldownTimer = 999;
      this.facing = 2;
      this.walkSpeed = 0;
   }

   public final void tick() {
      if(this.animation == 2) {
         if(this.sprite.isFinished()) {
            this.setAnimation((byte)3);
            ((Hero)this.scene).blocked--;
            SoundManager.getInstance().playSe(9, false);
            if(((Hero)this.scene).blocked < 0) {
               ((Hero)this.scene).blocked = 0;
            }
         }
      } else if(this.animation == 3 && this.sprite.isFinished()) {
         this.removed = true;
      }

      if(this.animation != 3 && this.controller != null) {
         this.controller.move();
      }

   }

   public final void takeHit(byte direction) {
      if(this.animation != 2 && this.animation != 3) {
         this.setAnimation((byte)2);
         ((Hero)this.scene).shielded = true;
         Hero hero = (Hero)this.scene;
         hero.shieldCount = 999999;
      }

   }
}
