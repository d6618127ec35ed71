package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.Camera;

/**
 * Boss of the first act (boss00): a walking giant whose head is its weak point. It throws a
 * chain of three weapons (-4) at the hero. In mode 1 (the TriggerZone cameo of stages 0 and 1)
 * its head cannot be hit and it walks off once the hero comes close.
 */
final class ArmedBoss extends Actor {
   private int mode = 0;
   private boolean leaving = false;

   public ArmedBoss(GameCore game) {
      super(game);
      init();
   }

   /**
    * Initialize the attribute-values for this Character instance.
    */
   public final void init() {
      if (sprite == null) {
         sprite = new AnimatedSprite();
         sprite.setImage(game.boss00Sheet);
         sprite.loadData(game.boss00BodyData);
      }
      if (this.effectSprite == null) {
         this.effectSprite = new AnimatedSprite();
         this.effectSprite.setImage(game.boss00Sheet);
         this.effectSprite.loadData(game.boss00HeadData);
      }
      super.init();

      this.health = 100;
      this.cooldown = 40;
      this.cooldownTimer = 30;
      this.phase = 200;
      this.moveSpeed = 2;
      this.isBoss = true;
      this.hitState = 1;
      this.touchState = 1;
      this.hurtState = 1;
      this.facing = 8;
   }

   public final void applySpawnData(int[] offsets) {
      this.moveSpeed = offsets[3];
      this.phase = offsets[4];
      this.setLevel(offsets[5]);
      this.health = game.scaleByMode(2, offsets[6]);
      this.startFacing = (byte)offsets[7];
      this.facing = (byte)offsets[7];
      this.mode = offsets[8];
   }

   /**
    * Walks up to the hero (mode 0) and throws when it is within phase pixels; anim 4 is the
    * throw, the weapons leave at its end.
    */
   public final void tick() {
      this.loadFrames();
      if (this.state == 3) {
         this.velX = 0;
         // Hero.clearStage() does nothing while the hero is hurt (state 2): wait for it
         if (this.sprite.isFinished() && this.hero.state != 2) {
            ((Hero)this.hero).clearStage();
            this.removed = true;
         }
         return;
      }
      if (this.cooldownTimer < this.cooldown) {
         ++this.cooldownTimer;
      }
      if (this.state == 2 || this.state == 4) {
         this.velX = 0;
         if (this.sprite.isFinished()) {
            if (this.state == 4) {
               this.throwWeapon();
            }
            this.setAction((byte)0);
         }
      } else if (this.leaving || (this.mode == 1 && Math.abs(this.hero.posX - this.posX) < 96)) {
         // the cameo turns its back on the hero and walks off
         this.leaving = true;
         this.faceMoveDirection();
         this.facing = (this.facing == 8) ? (byte)2 : (byte)8;
         this.velX = (this.facing == 8) ? -this.moveSpeed : this.moveSpeed;
         this.setAction((byte)1);
      } else {
         this.faceMoveDirection();
         if (Math.abs(this.hero.posX - this.posX) > this.phase) {
            this.velX = (this.facing == 8) ? -this.moveSpeed : this.moveSpeed;
            this.setAction((byte)1);
         } else {
            this.velX = 0;
            this.setAction((byte)0);
            this.attack();
         }
      }
      this.moveHorizontal();
      this.moveVertical();
      this.clampToBounds();
      this.resolveCollision();
   }

   /**
    * Throws three weapons: the first (weapon00) flies at the hero on its own, the second
    * (weapon01) and third (weapon02) each follow the one before. Each link runs a tick behind
    * its leader, so it also times out a tick later.
    */
   private void throwWeapon() {
      PatternEnemy leader = null;
      for (int i = 0; i < 3; i++) {
         PatternEnemy weapon = (PatternEnemy) game.spawnActor((byte) -4);
         if (i == 1) {
            weapon.sprite.loadData(game.boss00Weapon01Data);
         } else if (i == 2) {
            weapon.sprite.loadData(game.boss00Weapon02Data);
         }
         weapon.target = leader;
         weapon.timeoutBonus = i;
         weapon.setFacing(this.facing);
         weapon.setPosition(this.posX, this.posY - 64);
         weapon.setLevel(this.layer);
         game.addActor(weapon);
         leader = weapon;
      }
   }

   public final void attack() {
      if (this.cooldownTimer < this.cooldown) {
         return;
      }
      this.cooldownTimer = 0;
      this.setAction((byte)4);
   }

   public final void faceMoveDirection() {
      if (this.posX > this.hero.posX) {
         this.facing = 8;
         return;
      }
      this.facing = 2;
   }

   /**
    * Receive a hit. Takes 2 damage while the hero is shielded, otherwise 1.
    * When defeated, every other entity is removed.
    */
   public final void takeHit(byte direction) {
      if (this.state == 3 || this.state == 2) {
         return;
      }
      this.health -= (((Hero)this.hero).shielded ? 2 : 1);

      if (this.health <= 0) {
         game.holding = true;
         awardScore();

         setAction((byte)3);
         this.touchState = 2;

         for (int i = game.entities.size() - 1; i > -1; i--) {
            Actor a = (Actor) game.entities.get(i);
            if (a != this) {
               a.removed = true;
            }
         }
         Game.SoundManager.getInstance().playSound(22, false);
      } else {
         setAction((byte)2);
      }
   }

   public final void setAction(byte state) {
      this.state = state;
      this.sprite.setAnimation(this.state);

      // the head follows the body's animation
      this.effectSprite.setAnimation(this.state);
   }

   protected final void loadFrames() {
      super.loadFrames();
      // the head is the weak point; the cameo has none
      this.overlayBox = this.effectSprite.getBodyBox();
      if (this.overlayBox != null) {
         this.overlayBox[0] = mirrorFrame(this.overlayBox);
      }
      if (this.mode == 1) {
         this.overlayBox = null;
      }
   }

   public final void draw(Graphics g) {
      switch (this.state) {
         case 0:
         case 1:
            this.sprite.setLooping(true);
            this.effectSprite.setLooping(true);
            break;
         default:
            this.sprite.setLooping(false);
            this.effectSprite.setLooping(false);
      }

      this.screenX = this.posX - Camera.cameraX;
      this.screenY = this.posY - Camera.cameraY;

      short effect = 0;
      if (this.facing == 8) {
         effect = 8192;
      }
      this.sprite.draw(g, this.screenX, this.screenY + 40, effect);
      this.effectSprite.draw(g, this.screenX, this.screenY + 40, effect);
   }

   public final void setPaused(boolean paused) {
      this.sprite.setPaused(paused);
      this.effectSprite.setPaused(paused);
   }
}
