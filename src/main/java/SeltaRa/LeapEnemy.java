/*
 * Enemy whose vertical motion comes from fixed speed tables. When not armed it hops in state 10
 * and lands into state 9, where it turns toward the hero's side, and then it hops again. A fall
 * plays state 6 and then drops in state 4 while drifting left. When armed, startRun only switches
 * to action 1 and updateState leaves velocity alone. One step counter indexes both tables and is
 * reset at the start of every hop or drop.
 */
package SeltaRa;

import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;

final class LeapEnemy extends Actor {
   /**
    * When true, startRun uses action 1 and updateState does nothing; when false, the hop cycle
    * drives movement.
    */
   public boolean armed;
   /**
    * Downward speeds for state 4; indexes past the end repeat the last value, 55.
    */
   private int[] dropSpeeds = new int[]{19, 38, 55};
   /**
    * Vertical speeds for one hop: upward first, then downward, with 55 repeated once the step
    * passes the end.
    */
   private int[] hopSpeeds = new int[]{-36, -22, -8, 11, 22, 33, 44, 55};
   /**
    * Per-call velocity caps for moveTowardTarget. When the remaining distance exceeds a cap, the
    * cap is used as it is, sign included.
    */
   public int maxDx;
   public int maxDy;

   public LeapEnemy(GameCore game) {
      super(game);
      this.init();
   }

   public final void init() {
      if(this.sprite == null) {
         this.sprite = new AnimatedSprite();
         this.sprite.setImage(this.game.zako05Sheet);
         this.sprite.loadData(this.game.zako05Data);
      }

      super.init();
      this.idle();
      this.hitState = 0;
      this.touchState = 2;
      this.hurtState = 0;
      this.kind = 2;
      this.scoreValue = 100;
      this.phase = 64;
      this.cooldown = 6;
      this.cooldownTimer = 30;
      this.moveSpeed = 5;
      this.armed = true;
   }

   public final void tick() {
      super.tick();
   }

   public final void applyRest() {
   }

   public final void updateBehavior() {
      if(this.controller != null) {
         this.controller.update();
      }

   }

   public final void updateState() {
      if(!this.armed) {
         if(this.state == 10) {
            if(this.facing == 8) {
               this.velX = -this.moveSpeed;
            } else if(this.facing == 2) {
               this.velX = this.moveSpeed;
            }

            // Landing stops horizontal motion and starts the state-9 landing animation.
            if((this.contactFlags & 4) != 0) {
               this.setAction((byte)9);
               this.velX = 0;
            }
         } else if(this.state == 9) {
            this.velX = 0;
            if(this.sprite.isFinished()) {
               this.setAction((byte)10);
               // Step 0 starts the next hop from the top of hopSpeeds.
               this.step = 0;
            }
         }

         // Step 0 gives -36, step 3 gives 11, and step 7 or more gives 55.
         this.velY = this.hopSpeeds[this.step > this.hopSpeeds.length - 1?this.hopSpeeds.length - 1:this.step];
         ++this.step;
      }

   }

   public final void updateFalling() {
      // Floor contact in any state except 9 becomes a landing.
      if(this.state != 9 && (this.contactFlags & 4) != 0) {
         this.setAction((byte)9);
         this.velX = 0;
      }

      if(this.state == 6) {
         if(this.sprite.isFinished()) {
            this.step = 0;
            // Step is reset to 0 first, so the drop begins at 19.
            this.velY = this.dropSpeeds[this.step > this.dropSpeeds.length - 1?this.dropSpeeds.length - 1:this.step];
            this.setAction((byte)4);
         }
      } else if(this.state == 4) {
         // Each tick in state 4 drifts 4 to the left, and the drop speed goes 38 and then 55 and
         // stays there.
         this.velX = -4;
         ++this.step;
         this.velY = this.dropSpeeds[this.step > this.dropSpeeds.length - 1?this.dropSpeeds.length - 1:this.step];
      } else if(this.state == 9) {
         this.velX = 0;
         if(this.sprite.isFinished()) {
            this.startRun();
         }
      }

   }

   public final void jump() {
   }

   public final void updateHit() {
   }

   /**
    * Gravity of 5 per tick applies in every dying state. State 8 is removed when its animation
    * ends. State 3 holds frame 0 until it touches the floor and is then removed when its animation
    * ends. Any other state is removed as soon as its animation ends.
    */
   public final void updateDying() {
      this.velY += 5;
      if(this.state == 8) {
         this.velX = 0;
         if(this.sprite.isFinished()) {
            this.animStep = 0;
            this.removed = true;
         }
      } else if(this.state == 3) {
         this.velX = 0;
         if((this.contactFlags & 4) == 0) {
            this.sprite.setFrameIndex((byte)0);
         } else if(this.sprite.isFinished()) {
            this.removed = true;
         }
      } else if(this.sprite.isFinished()) {
         this.animStep = 0;
         this.removed = true;
      }

   }

   public final void updateStopped() {
      this.velX = 0;
   }

   public final void attack() {
   }

   public final void onStart() {
      this.setAction((byte)8);
      this.action = 3;
   }

   public final void idle() {
      this.animStep = 0;
      this.setAction((byte)0);
      this.action = ACTION_NONE;
   }

   public final void startRun() {
      if(this.action != ACTION_MOVE) {
         if(this.armed) {
            this.setAction((byte)1);
         } else {
            this.setAction((byte)10);
            this.step = 0;
            // The first hop speed is used here and step is left at 1, so the next updateState
            // continues with -22.
            this.velY = this.hopSpeeds[this.step];
            ++this.step;
         }

         this.action = ACTION_MOVE;
      }

   }

   public final void fall() {
      this.setAction((byte)6);
      this.action = 6;
   }

   public final void die() {
      this.setAction((byte)5);
      this.action = 9;
   }

   /**
    * Turns only while landing, so facing stays fixed during a hop.
    */
   public final void faceMoveDirection() {
      if(this.state == 9) {
         if(this.posX > this.hero.posX) {
            this.facing = 8;
         } else {
            this.facing = 2;
         }
      }

   }

   /**
    * Returns true only when both offsets are already zero. With dx = 10 and maxDx = 8, velX is 8
    * and the call returns false. The next call gives velX 2, and the one after that sees dx = 0.
    */
   public final boolean moveTowardTarget() {
      int dx = this.targetPos[0] - this.posX;
      int dy = this.targetPos[1] - this.posY;
      boolean arrived = true;
      if(dx == 0) {
         this.velX = 0;
      } else if(Math.abs(dx) <= Math.abs(this.maxDx)) {
         this.velX = (byte)dx;
         arrived = false;
      } else {
         this.velX = this.maxDx;
         arrived = false;
      }

      if(dy == 0) {
         this.velY = 0;
      } else if(Math.abs(dy) <= Math.abs(this.maxDy)) {
         this.velY = (byte)dy;
         arrived = false;
      } else {
         this.velY = this.maxDy;
         arrived = false;
      }

      if(arrived) {
         return true;
      } else {
         return false;
      }
   }

   public final void draw(Graphics graphics) {
      if(this.state == 1) {
         this.sprite.setLooping(true);
      } else {
         this.sprite.setLooping(false);
      }

      this.drawAtCamera(graphics);
   }

   public final void releaseResources() {
      super.releaseResources();
      // Must come after the last tick, because startRun and updateState index hopSpeeds when the
      // actor is not armed.
      this.hopSpeeds = null;
   }
}
