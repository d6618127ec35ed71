/*
 * Runs a boss drawn from several sprites. init builds the sprites once and places the boss on the
 * hero, and applySpawnData overrides its stats. On the first tick, tick spawns a companion actor;
 * after that, each tick moves the boss, resolves collisions and runs the pattern chosen by mode.
 * In mode 0 the boss bounces vertically and fires up to three projectiles; in mode 1 it fires
 * periodically, then flies off diagonally once the hero is close. takeHit sets the hurt and dying
 * states that tick and draw read; death knocks out the other entities and clears the stage after a
 * delay.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

/**
 * Boss built from several sprite parts; {@code mode} selects its movement and
 * attack pattern.
 */
final class BossStage extends Actor {
   /**
    * Drawn 376 pixels right of the main sprite; middleSprite is drawn at 255.
    */
   private AnimatedSprite endSprite;
   private AnimatedSprite middleSprite;
   /**
    * Drawn only in state 3, shifted according to waitTicks.
    */
   private AnimatedSprite explosionSprite;
   public int mode = 1;
   /**
    * Incremented every tick and wrapped to 0 once it passes 9999999.
    */
   private int frameCounter = 0;
   /**
    * Counts ticks after the death animation finishes. When it passes 20, the stage is cleared;
    * draw also uses it to move the explosion.
    */
   private int waitTicks = 0;
   /**
    * Counts projectiles fired in mode 0, capped at 3. Once the cap is reached, the boss stops
    * turning downward.
    */
   public int spawnCount = 0;
   /**
    * Counts ticks spent in range of the hero. A projectile fires when it passes 20 in mode 0 or 40
    * in mode 1, and the counter then resets.
    */
   private int proximityTicks = 0;
   /**
    * In mode 0, this is the vertical direction. In mode 1, it is a latch, set when the hero comes
    * within 96 pixels, that starts the diagonal exit.
    */
   public boolean movingDown;
   /**
    * Makes tick spawn the companion actor only once.
    */
   private boolean firstFrame = true;
   private boolean chaseState;

   public BossStage(GameCore game) {
      super(game);
      init();
   }

   /**
    * Initialize the attribute-values for this Character instance.
    */
   public final void init() {
      // Each part is created only when it is null, so a repeated init keeps the existing sprites
      // and only resets the stats.
      if (sprite == null) {
         sprite = new AnimatedSprite();
         sprite.setImage(game.boss01Sheet);
         sprite.loadData(game.boss01_00Data);
      }
      if (this.middleSprite == null) {
         this.middleSprite = new AnimatedSprite();
         this.middleSprite.setImage(game.boss01Sheet);
         this.middleSprite.loadData(game.boss01_01Data);
      }
      if (this.endSprite == null) {
         this.endSprite = new AnimatedSprite();
         this.endSprite.setImage(game.boss01Sheet);
         this.endSprite.loadData(game.boss01_02Data);
      }
      if (this.effectSprite == null) {
         this.effectSprite = new AnimatedSprite();
         this.effectSprite.setImage(game.boss01Sheet);
         this.effectSprite.loadData(game.boss01JitouData);
      }
      if (this.explosionSprite == null) {
         this.explosionSprite = new AnimatedSprite();
         this.explosionSprite.setImage(game.boss01Sheet);
         this.explosionSprite.loadData(game.boss01BaozhaData);
      }
      super.init();

      this.health = 100;
      this.scoreValue = 0;
      this.cooldown = 80;
      this.cooldownTimer = 30;
      this.phase = 200;
      this.moveSpeed = 1;
      this.isBoss = true;
      this.hitState = 1;
      this.touchState = 1;
      this.hurtState = 1;
      this.facing = 8;
      this.movingDown = false;
      // Requires hero to be non-null at this point.
      setPosition(this.hero.posX, this.hero.posY);
   }

   public final void applySpawnData(int[] offsets) {
      // Reads entries 3 to 8 of the spawn record. Health goes through game.scaleByMode with 2;
      // facing and startFacing both take entry 7 narrowed to a byte.
      this.moveSpeed = offsets[3];
      this.phase = offsets[4];
      this.layer = offsets[5];
      this.health = game.scaleByMode(2, offsets[6]);
      this.startFacing = (byte)offsets[7];
      this.facing = (byte)offsets[7];
      this.mode = offsets[8];
   }

   /**
    * Update all values in the character data, based on screen state. This
    * includes movement and collision-checking.
    */
   public final void tick() {
      if (firstFrame) {
         firstFrame = false;

         // The actor spawned for type -8 is cast to ChildSpawner and given this boss as its
         // leader, so that type must produce a ChildSpawner or the cast throws.
         Actor spawned = game.spawnActor((byte) -8);
         ((ChildSpawner) spawned).leader = this;
         spawned.setFacing(this.facing);
         this.game.addActor(spawned);
      }
      // The boxes are refreshed from the current animation frame before any movement or collision.
      this.loadFrames();

      if (this.frameCounter++ > 9999999) {
         this.frameCounter = 0;
      }
      // In the dying state, waitTicks advances only after the animation finishes, because &&
      // short-circuits; the stage clears 21 ticks after that. Collision and the patterns are
      // skipped.
      if (this.state == 3) {
         this.velX = 0;
         if (this.sprite.isFinished() && ++this.waitTicks > 20) {
            ((Hero)this.hero).clearStage();
            this.removed = true;
         }
         this.moveTowardTarget();
         this.clampToBounds();

         return;
      }
      if (this.state == 2) {
         this.idle();
      }
      this.moveHorizontal();
      this.moveVertical();
      this.clampToBounds();

      this.resolveCollision();

      if (this.mode == 0) {
         // The counter advances only while the boss is within phase pixels of the hero
         // horizontally. It resets after 21 counted ticks even when the three-shot cap has been
         // reached.
         if (Math.abs(this.posX - this.hero.posX) < this.phase) {
            this.proximityTicks += 1;
            if (this.proximityTicks > 20) {
               if (this.spawnCount < 3) {
                  this.spawnProjectile(GameUtils.randomInt(3) + 1);
                  this.spawnCount += 1;
               }
               this.proximityTicks = 0;
            }
         }
         // Example: a hero 200 pixels to the right gives 200 >= 187, so the boss jumps onto the
         // hero. Offsets from -54 to 186 leave it in place.
         if (this.hero.posX - this.posX <= -55 || this.hero.posX - this.posX >= 187) {
            this.setPosition(this.hero.posX, this.hero.posY);
         }
         this.moveTowardTarget();
         if (this.posX < -50) {
            this.posX = -50;
         }
         if (this.posX > 1074) {
            this.posX = 1074;
         }
         boolean resultDown;
         // Moving up, the boss rises until posY drops below -36, then snaps to -36. It turns down
         // only while fewer than three shots have been fired, so after the third shot it stays
         // parked at the top.
         if (!this.movingDown) {
            this.velY = -this.moveSpeed;
            if (this.posY >= -36) {
               return;
            }
         } else {
            // Moving down, the boss sinks until posY passes 76, then snaps to 76 and turns back
            // up.
            this.velY = this.moveSpeed;
            if (this.posY <= 76) {
               return;
            }
            this.posY = 76;
            if (!this.movingDown) {
               resultDown = true;
            } else {
               resultDown = false;
            }

            this.movingDown = resultDown;

            return;
         }

         this.posY = -36;
         if (this.spawnCount >= 3) {
            return;
         }

         if (this.movingDown) {
            resultDown = false;
         } else {
            resultDown = true;
         }
         this.movingDown = resultDown;
         return;
      }
      if (this.mode == 1) {
         // Within 96 pixels, the latch is set, and nothing here clears it. Otherwise, while
         // unlatched and within phase pixels, a kind-0 projectile fires every 41 ticks.
         if (Math.abs(this.posX - this.hero.posX) < 96) {
            this.movingDown = true;
         } else if (!this.movingDown && Math.abs(this.posX - this.hero.posX) < this.phase) {
            this.proximityTicks += 1;
            if (this.proximityTicks > 40) {
               this.spawnProjectile(0);
               this.proximityTicks = 0;
            }
         }
         // Once latched, the boss switches to action 1 and moves at moveSpeed to the right on x
         // and upward on y.
         if (this.movingDown) {
            this.setAction((byte)1);
            this.velX = this.moveSpeed;
            this.velY = -this.moveSpeed;
         }
      }
   }

   /**
    * Builds an 11-slot record for game.spawnEntity; slots that are not set stay 0. Every kind
    * spawns 120 pixels right of and 37 pixels below the boss. Kinds 1 to 3 differ only in slot 0
    * (10, 11, 12); kind 0 sets slot 0 to 3, uses other values in slots 4 to 6 and leaves slot 8 at
    * 0.
    */
   private void spawnProjectile(int what) {
      int[] config = null;

      switch (what) {
         case 0:
            config = new int[11];
            config[0] = 3;
            config[1] = this.posX + 120;
            config[2] = this.posY + 37;
            config[4] = 2;
            config[5] = 6;
            config[6] = 20;
            config[9] = 8;
            config[10] = 4000;
            break;
         case 1:
            config = new int[11];
            config[0] = 10;
            config[1] = this.posX + 120;
            config[2] = this.posY + 37;
            config[4] = 1;
            config[5] = 2;
            config[6] = 30;
            config[8] = 2;
            config[9] = 8;
            config[10] = 4000;
            break;
         case 2:
            config = new int[11];
            config[0] = 11;
            config[1] = this.posX + 120;
            config[2] = this.posY + 37;
            config[4] = 1;
            config[5] = 2;
            config[6] = 30;
            config[8] = 2;
            config[9] = 8;
            config[10] = 4000;
            break;
         case 3:
            config = new int[11];
            config[0] = 12;
            config[1] = this.posX + 120;
            config[2] = this.posY + 37;
            config[4] = 1;
            config[5] = 2;
            config[6] = 30;
            config[8] = 2;
            config[9] = 8;
            config[10] = 4000;
            break;
         default:
            break;
      }
      game.spawnEntity(config, true, 0, 0);
   }

   /**
    * Receive a hit. Takes 2 damage while the hero is shielded, otherwise 1.
    * When defeated, every other entity is knocked out as well.
    */
   public final void takeHit(byte direction) {
      // Hits are ignored while the boss is hurt or dying, so a second hit cannot land until tick
      // has moved it out of state 2.
      if (this.state == 3 || this.state == 2) {
         return;
      }
      // Each hit deals 2 damage while the hero's shielded flag is set, otherwise 1. From the
      // default 100 health, that takes 50 or 100 hits.
      this.health -= (((Hero)this.hero).shielded ? 2 : 1);

      if (this.health <= 0) {
         game.holding = true;
         awardScore();

         // State 3 is set before the loop below, so if this boss is itself in the list, its own
         // takeHit returns at once.
         setAction((byte)3);
         this.touchState = 2;


         // The loop starts at index 1, so the entity at index 0 is untouched. Each other entity
         // gets health -1 and a hit from direction 8.
         for (int i = 1; i < game.entities.size(); i++) {
            Actor a = (Actor) game.entities.get(i);
            a.health = -1;
            a.takeHit((byte) 8);
         }

         // The boss moves to y 104 and keeps its x.
         setPosition(posX, 104);
         Game.SoundManager.getInstance().playSound(22, false);
      } else {
         setAction((byte)2);
      }
   }

   /**
    * Keeps the effect sprite on the same animation index as the main sprite.
    */
   public final void setAction(byte state) {
      this.state = state;
      this.sprite.setAnimation(this.state);

      // adjust overlay sprite to same state
      this.effectSprite.setAnimation(this.state);
   }

   protected final void loadFrames() {
      this.box = this.sprite.getBodyBox();
      this.hitBox = this.sprite.getHitBox();

      // For facing 8, the x offset of the body box, and of the hit box when one exists, is
      // mirrored; draw uses transform 8192 for the same facing.
      if (facing == 8) {
         this.box[0] = mirrorFrame(this.box);

         if (this.hitBox != null)
         this.hitBox[0] = mirrorFrame(this.hitBox);
      }
      // The overlay box is mirrored whatever the facing, and in mode 1 it is dropped entirely.
      if (this.effectSprite != null) {
         this.overlayBox = this.effectSprite.getBodyBox();
         this.overlayBox[0] = mirrorFrame(this.overlayBox);
      }
      if (this.mode == 1) {
         this.overlayBox = null;
      }
   }

   public final void attack() {
      // An attack needs cooldownTimer to have reached cooldown (80 after init) and a state other
      // than dying. A successful call restarts the timer from 0.
      if (this.cooldownTimer < this.cooldown) {
         return;
      }
      if (this.state == 3) {
         return;
      }
      this.cooldownTimer = 0;

      if (this.mode == 1) {
         this.setPaused(this.chaseState);
      }
   }

   public final void jump() {}

   /**
    * Draw the boss parts at its position relative to the camera.
    * 
         * @param g the Graphics-instance to draw to.
         */
   public final void draw(Graphics g) {
      // The body animation loops in states 0 to 2 and plays once in any other state. The effect
      // sprite never loops.
      switch (this.state) {
         case 0:
         case 1:
         case 2:
            this.sprite.setLooping(true);
            this.effectSprite.setLooping(false);
            break;
         case 3: // dying
            this.sprite.setLooping(false);
            this.effectSprite.setLooping(false);
            break;
         default:
            this.sprite.setLooping(false);
            this.effectSprite.setLooping(false);
      }

      // The screen position is the world position minus the camera position. Every part is then
      // drawn 40 pixels lower.
      this.screenX = this.posX - Camera.cameraX;
      this.screenY = this.posY - Camera.cameraY;

      short effect = 0;
      if (this.facing == 8) {
         effect = 8192;
      }
      this.sprite.draw(g, this.screenX, this.screenY + 40, effect);
      // The three body parts sit side by side at x offsets 0, 255 and 376.
      this.middleSprite.draw(g, this.screenX + 255, this.screenY + 40, effect);
      this.endSprite.draw(g, this.screenX + 376, this.screenY + 40, effect);
      this.effectSprite.draw(g, this.screenX, this.screenY + 40, effect);

      if (this.state == 3) {
         int explosionX = 0;
         int explosionY = 0;
         // The explosion steps through three offsets as waitTicks grows: (0,0) below 6, (50,-10)
         // below 12, then (20,20). Until the death animation finishes, waitTicks has not advanced,
         // so the first offset is used.
         if (this.waitTicks < 6) {
            explosionX = 0;
            explosionY = 0;
         } else if (this.waitTicks < 12) {
            explosionX = 50;
            explosionY = -10;
         } else {
            explosionX = 20;
            explosionY = 20;
         }
         this.explosionSprite.draw(g, this.screenX + explosionX, this.screenY + explosionY + 40, effect);
      }
   }

   public final void setPaused(boolean paused) {
      // Pauses or resumes all five sprites together.
      this.sprite.setPaused(paused);
      this.endSprite.setPaused(paused);
      this.middleSprite.setPaused(paused);
      this.effectSprite.setPaused(paused);
      this.explosionSprite.setPaused(paused);
   }

   /**
    * Prepare to be destroyed or recreated.
    */
   public final void releaseResources() {
      // After the superclass cleanup, the extra parts are dropped. A later init recreates them
      // because it creates any part that is null.
      super.releaseResources();
      this.endSprite = null;
      this.middleSprite = null;
      this.effectSprite = null;
      this.explosionSprite = null;
   }
}
