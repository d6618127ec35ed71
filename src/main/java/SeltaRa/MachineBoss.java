package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.Camera;

/**
 * Boss of the third act (boss02 body): a machine standing at the right end of its arena with a
 * weak point. Its second part (21) is carried along. While the hero is within phase pixels it
 * fires, one every cooldown ticks, a bullet on the high path, a bullet on the low path
 * (-10, lane 0 / 1) and an electric net (-11) that sweeps the floor.
 */
final class MachineBoss extends Actor {
   private MachinePart part;
   private int shotCount = 0;

   public MachineBoss(GameCore game) {
      super(game);
      init();
   }

   /**
    * Initialize the attribute-values for this Character instance.
    */
   public final void init() {
      if (sprite == null) {
         sprite = new AnimatedSprite();
         sprite.setImage(game.boss32Sheet);
         sprite.loadData(game.boss02_1Data);
      }
      if (this.effectSprite == null) {
         this.effectSprite = new AnimatedSprite();
         this.effectSprite.setImage(game.boss32Sheet);
         this.effectSprite.loadData(game.boss02_1RuodianData);
      }
      super.init();

      this.health = 100;
      this.cooldown = 40;
      this.cooldownTimer = 0;
      this.phase = 4000;
      this.moveSpeed = 8;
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
   }

   /**
    * Anim 1 is the shot, 2 the hurt, 3 the death; the part plays the same ones.
    */
   public final void tick() {
      if (this.part == null) {
         Actor spawned = game.spawnActor((byte) 21);
         MachinePart part = (MachinePart) spawned;
         part.leader = this;
         spawned.setPosition(this.posX, this.posY);
         spawned.setLevel(this.layer);
         this.game.addActor(spawned);
         this.part = part;
      }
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
      if (this.state != 0) {
         if (this.sprite.isFinished()) {
            this.setAction((byte)0);
         }
      } else if (Math.abs(this.hero.posX - this.posX) < this.phase) {
         this.attack();
      }
      this.moveHorizontal();
      this.moveVertical();
      this.clampToBounds();
      this.resolveCollision();
   }

   /**
    * Fires the next shot. The waypoint paths start 90 pixels apart (y 94 and 184), so the
    * low bullet and the net leave 90 pixels below the body's anchor.
    */
   public final void attack() {
      if (this.cooldownTimer < this.cooldown) {
         return;
      }
      this.cooldownTimer = 0;
      this.setAction((byte)1);

      Actor shot;
      if (++this.shotCount % 3 == 0) {
         shot = game.spawnActor((byte) -11);
         shot.velX = (this.facing == 8) ? -this.moveSpeed : this.moveSpeed;
         shot.setPosition(this.posX, this.posY + 90);
      } else {
         shot = game.spawnActor((byte) -10);
         WaypointWalker bullet = (WaypointWalker) shot;
         bullet.lane = this.shotCount % 3 - 1;
         shot.setPosition(this.posX, this.posY + bullet.lane * 90);
      }
      shot.setLevel(this.layer);
      game.addActor(shot);
      Game.SoundManager.getInstance().playSound(20, false);
   }

   /**
    * Receive a hit. Takes 2 damage while the hero is shielded, otherwise 1.
    * When defeated, every other entity but the part is removed.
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
            if (a != this && a != this.part) {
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

      // the weak point follows the body's animation
      this.effectSprite.setAnimation(this.state);
   }

   protected final void loadFrames() {
      super.loadFrames();
      // the weak point
      this.overlayBox = this.effectSprite.getBodyBox();
      if (this.overlayBox != null) {
         this.overlayBox[0] = mirrorFrame(this.overlayBox);
      }
   }

   public final void draw(Graphics g) {
      switch (this.state) {
         case 0:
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

   /**
    * Prepare to be destroyed or recreated.
    */
   public final void releaseResources() {
      super.releaseResources();
      this.part = null;
   }
}
