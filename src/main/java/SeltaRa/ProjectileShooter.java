package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;

final class ProjectileShooter extends Actor {
   public ProjectileShooter(ShinobiCanvas game) {
      super(game);
      this.init();
   }

   public final void tick() {
      super.tick();
      if(this.animation == 0 || this.animation == 1) {
         if(this.x > this.scene.x) {
            this.facing = 8;
         } else {
            this.facing = 2;
         }
      }

   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.loadImage(this.game.enemySheet);
         this.sprite.loadData(this.game.shooterData);
      }

      super.init();
      this.animFrame = 100;
      this.phase = 999;
      this.cooldown = 15;
      this.cooldownTimer = 30;
      this.walkSpeed = 1;
   }

   public final void attack() {
      if(this.cooldownTimer < this.cooldown) {
         return;
      }

      if(this.animation == 3) {
         return;
      }

      this.cooldownTimer = 0;
      // close range uses a different attack animation
      if(Math.abs(this.scene.x - this.x) < 72) {
         this.pendingAnim = 5;
      } else {
         this.pendingAnim = this.attackAnim;
      }

      this.setAnimation(this.pendingAnim);
      this.action = 4;
   }

   public final void idleStep() {
      this.velX = 0;
      if(this.animation == this.attackAnim && this.sprite.getFrameIndex() == 1) {
         Actor shot = this.game.createActor((byte)-7);
         int spawnX = 0;
         int spawnY = 0;
         if(this.facing == 8) {
            spawnX = this.x - 23;
         } else if(this.facing == 2) {
            spawnX = this.x + 23;
         }

         shot.setPosition(spawnX, this.y - 74);
         if(this.facing == 2) {
            shot.velX = (byte)shot.walkSpeed;
         } else {
            shot.velX = (byte)(-shot.walkSpeed);
         }

         shot.setAnimation(this.startAnim);
         this.game.addActor(shot);
         SoundManager.getInstance().playSe(20, false);
      }

      if(this.sprite.isFinished() && (this.collisions & 4) != 0) {
         this.idle();
      }

   }

   public final void hurt(byte direction) {
      this.setAnimation((byte)10);
      if(direction == 8) {
         this.facing = 2;
      } else if(direction == 2) {
         this.facing = 8;
      }

      this.frame = 0;
      this.action = 7;
   }
}
