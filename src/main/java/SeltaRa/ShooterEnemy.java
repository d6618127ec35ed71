/*
 * Ground shooter that faces the hero while in state 0 or 1 and always attacks in attackState once
 * cooldownTimer has reached cooldown. On frame 1 of that animation it spawns actor type -6 at 44
 * ahead and 40 up, sends it at the shot's moveSpeed in the facing direction and plays sound 20. It
 * returns to idle once the animation has finished and floor bit 4 is set. hurt plays action 9 and
 * turns it away from the hit direction.
 */
package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;

final class ShooterEnemy extends Actor {
   public ShooterEnemy(GameCore game) {
      super(game);
      this.init();
   }

   public final void tick() {
      super.tick();
      if(this.state == 0 || this.state == 1) {
         if(this.posX > this.hero.posX) {
            this.facing = 8;
         } else {
            this.facing = 2;
         }
      }

   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.setImage(this.game.zako09Sheet);
         this.sprite.loadData(this.game.zako09_00Data);
      }

      super.init();
      this.scoreValue = 100;
      this.phase = 999;
      this.cooldown = 15;
      this.cooldownTimer = 30;
      this.moveSpeed = 1;
   }

   public final void attack() {
      // With cooldown 15 the actor attacks at most once every 15 increments of cooldownTimer.
      // Attacks are also refused in state 3.
      if(this.cooldownTimer < this.cooldown) {
         return;
      }

      if(this.state == 3) {
         return;
      }

      this.cooldownTimer = 0;
      this.state = this.attackState;
      this.setAction(this.state);
      this.action = 4;
   }

   public final void updateAttack() {
      this.velX = 0;
      // A shot is spawned on every tick in which frame 1 is showing.
      if(this.state == this.attackState && this.sprite.getFrameIndex() == 1) {
         Actor shot = this.game.spawnActor((byte)-6);
         int spawnX = 0;
         if(this.facing == 8) {
            spawnX = this.posX - 44;
         } else if(this.facing == 2) {
            spawnX = this.posX + 44;
         }

         shot.setPosition(spawnX, this.posY - 40);
         if(this.facing == 2) {
            shot.velX = (byte)shot.moveSpeed;
         } else {
            shot.velX = (byte)(-shot.moveSpeed);
         }

         shot.setLevel(this.layer);
         this.game.addActor(shot);
         SoundManager.getInstance().playSound(20, false);
      }

      // If the actor is still in the air when the animation ends, it stays in the attack until it
      // touches the floor.
      if(this.sprite.isFinished() && (this.contactFlags & 4) != 0) {
         this.idle();
      }

   }

   public final void hurt(byte direction) {
      this.setAction((byte)9);
      if(direction == 8) {
         this.facing = 2;
      } else if(direction == 2) {
         this.facing = 8;
      }

      this.frame = 0;
      this.action = 7;
   }
}
