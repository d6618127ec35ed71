package SeltaRa;

import Game.KeyState;
import Game.ObjectList;
import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.AnimationData;
import unnamed.GameUtils;

/**
 * Shuriken mini-game: after a boss stage (n = 0..3) and from the menu (owner null, n = 4).
 * The player walks along the bottom (LEFT/4, RIGHT/6) and throws shuriken upward (FIRE/5).
 * Ninjas (Spawner) leap in, from the top down to a far spot or from the bottom up to a near
 * spot (SpawnPoint); one that lands strikes the player and the game ends. After a boss stage
 * it also ends, cleared, once every row of its spawn weights has been played, and each ninja
 * hit scores for the hero. timer counts the ticks played (10 a second).
 */
final class BonusStage {
   /** [0] player, shuriken and spots, [1] ninja, [2] armoured ninja (data [1]) */
   String[] imagePaths;
   AnimationData[] spriteSheets;
   int playerX;
   /** hand of the last shuriken, 0 left, 1 right (AnimState toggles it) */
   int hand;
   /** the spots (SpawnPoint): slots first, then spawnPoints */
   ObjectList targets;
   /** near spots {x, y}, one a lane, reached from the bottom */
   int[][] slots;
   /** far spots {x, y}, one a lane, reached from the top */
   int[][] spawnPoints;
   /** per stage type, % of armoured ninjas */
   int[] armoredChances;
   int stageType;
   /** [stage type][timer / threshold][lane], % a ninja takes that lane */
   int[][][] spawnWeights;
   int timer;
   int threshold;
   /** lane -> ninja type */
   int[] laneTypes;
   /** ninja type -> speed */
   int[] typeSpeeds;
   private GameCore owner;
   private AnimatedSprite player;
   private ObjectList shots;
   private ObjectList ninjas;
   private int endTimer;

   public BonusStage(GameCore owner, int n) {
      this.owner = owner;
      this.stageType = n;
      this.imagePaths = new String[]{"/Bonus/player.png", "/Bonus/ninja.png", "/Bonus/ninja2.png"};
      this.spriteSheets = new AnimationData[]{
            new AnimationData(GameCore.openResource(Runtime.getRuntime().getClass(), "/Bonus/player.dat")),
            new AnimationData(GameCore.openResource(Runtime.getRuntime().getClass(), "/Bonus/ninja.dat"))};
      this.slots = new int[][]{{24, 160}, {72, 150}, {120, 140}, {168, 150}, {216, 160}};
      this.spawnPoints = new int[][]{{24, 70}, {72, 80}, {120, 90}, {168, 80}, {216, 70}};
      this.laneTypes = new int[]{0, 1, 2, 1, 0};
      this.typeSpeeds = new int[]{4, 6, 8};
      this.armoredChances = new int[]{0, 10, 20, 30, 20};
      this.threshold = 100;
      int[] outer = {30, 20, 0, 20, 30};
      int[] even = {20, 20, 20, 20, 20};
      int[] inner = {10, 20, 40, 20, 10};
      this.spawnWeights = new int[][][]{{outer, even, inner}, {outer, even, inner}, {even, inner, inner},
            {even, inner, inner}, {outer, even, inner}};
      this.playerX = 120;
      this.timer = 0;
      this.targets = new ObjectList();
      for (int i = 0; i < this.slots.length + this.spawnPoints.length; ++i) {
         SpawnPoint point = new SpawnPoint(this);
         point.sprite.setAnimation((byte) (5 + point.side));
         this.targets.add(point);
      }
      this.shots = new ObjectList();
      this.ninjas = new ObjectList();
      this.player = new AnimatedSprite();
      this.player.loadImage(this.imagePaths[0]);
      this.player.loadData(this.spriteSheets[0]);
      this.player.setAnimation((byte) 1);
   }

   /**
    * Advances one tick.
    *
    * @return true once the game is over (20 ticks after the player is struck or the time is up)
    */
   public final boolean update() {
      if (this.endTimer > 0) {
         return ++this.endTimer > 20;
      }
      ++this.timer;

      // the spots slide in from 240 pixels above their place (flag 0), then wait free (1)
      for (int i = 0; i < this.targets.size(); ++i) {
         SpawnPoint point = (SpawnPoint) this.targets.get(i);
         if (point.flag == 0) {
            int[] place = point.side == 1 ? this.slots[i] : this.spawnPoints[i - this.slots.length];
            point.y += 24;
            if (point.y >= place[1]) {
               point.y = place[1];
               point.flag = 1;
            }
         }
      }

      if ((KeyState.held & 0x2010) != 0) {
         this.playerX = Math.max(this.playerX - 16, 24);
      } else if ((KeyState.held & 0x4040) != 0) {
         this.playerX = Math.min(this.playerX + 16, 216);
      }
      if (this.player.isFinished()) {
         this.player.setAnimation((byte) 1);
      }
      if ((KeyState.pressed & 0x10020) != 0) {
         AnimState shot = new AnimState(this);
         shot.sprite.setAnimation((byte) 4);
         this.shots.add(shot);
         this.player.setAnimation((byte) 2);
         this.player.setLooping(false);
         Game.SoundManager.getInstance().playSound(3, false);
      }

      for (int i = this.shots.size() - 1; i > -1; --i) {
         AnimState shot = (AnimState) this.shots.get(i);
         if (200 - ++shot.tick * 24 < 0) {
            this.shots.removeAt(i);
         }
      }

      // a new ninja every second, if the spot of its lane is free
      if (this.timer % 10 == 0) {
         Spawner ninja = new Spawner(this);
         ninja.spotIndex = ninja.side == 1 ? ninja.lane : this.slots.length + ninja.lane;
         SpawnPoint point = (SpawnPoint) this.targets.get(ninja.spotIndex);
         if (point.flag == 1) {
            point.flag = 2;
            ninja.target = point.y;
            ninja.hitsLeft = ninja.armored ? 2 : 1;
            ninja.sprite.setAnimation((byte) (ninja.type << 1));
            this.ninjas.add(ninja);
         }
      }

      int[] shotBox = new int[4];
      int[] ninjaBox = new int[4];
      for (int i = this.ninjas.size() - 1; i > -1; --i) {
         Spawner ninja = (Spawner) this.ninjas.get(i);
         SpawnPoint point = (SpawnPoint) this.targets.get(ninja.spotIndex);
         if (ninja.hitsLeft <= 0) {
            if (ninja.sprite.isFinished()) {
               point.flag = 1;
               this.ninjas.removeAt(i);
            }
            continue;
         }
         byte[] box = ninja.sprite.getBodyBox();
         for (int j = this.shots.size() - 1; j > -1 && box != null; --j) {
            AnimState shot = (AnimState) this.shots.get(j);
            byte[] starBox = shot.sprite.getBodyBox();
            if (starBox == null) {
               continue;
            }
            shotBox[0] = shot.x + (shot.hand == 0 ? -8 : 8) + starBox[0];
            shotBox[1] = 200 - shot.tick * 24 + starBox[1];
            shotBox[2] = starBox[2];
            shotBox[3] = starBox[3] + 24; // and the way it flew this tick
            ninjaBox[0] = point.x + box[0];
            ninjaBox[1] = ninja.posY + box[1];
            ninjaBox[2] = box[2];
            ninjaBox[3] = box[3];
            if (GameUtils.intersects(shotBox, ninjaBox)) {
               this.shots.removeAt(j);
               if (--ninja.hitsLeft <= 0) {
                  ninja.sprite.setAnimation((byte) ((ninja.type << 1) + 1));
                  ninja.sprite.setLooping(false);
                  if (this.owner != null) {
                     this.owner.hero.addScore(this.owner.scaleByMode(4, 100));
                  }
               }
               break;
            }
         }
         if (ninja.hitsLeft > 0 && !ninja.step()) {
            // it landed: the player is struck
            this.player.setAnimation((byte) 3);
            this.player.setLooping(false);
            this.endTimer = 1;
         }
      }

      if (this.stageType < 4 && this.timer >= this.threshold * this.spawnWeights[this.stageType].length) {
         this.endTimer = 1;
      }
      return false;
   }

   public final void render(Graphics g) {
      GameUtils.fillRect(g, 0, 0, 240, 320, 0);
      this.player.drawDefault(g, (byte) 0, (byte) 0, 0, 40, (short) 0);
      for (int i = 0; i < this.targets.size(); ++i) {
         SpawnPoint point = (SpawnPoint) this.targets.get(i);
         point.sprite.draw(g, point.x, point.y + 40, (short) 0);
      }
      for (int i = 0; i < this.ninjas.size(); ++i) {
         Spawner ninja = (Spawner) this.ninjas.get(i);
         ninja.sprite.draw(g, ((SpawnPoint) this.targets.get(ninja.spotIndex)).x, ninja.posY + 40, (short) 0);
      }
      for (int i = 0; i < this.shots.size(); ++i) {
         AnimState shot = (AnimState) this.shots.get(i);
         shot.sprite.draw(g, shot.x + (shot.hand == 0 ? -8 : 8), 200 - shot.tick * 24 + 40, (short) 0);
      }
      this.player.draw(g, this.playerX, 260, (short) 0);
      GameUtils.drawText(g, String.valueOf(this.timer / 10), 120, 50, 17, 0xffffff);
   }

   public final void release() {
      this.targets = null;
      this.shots = null;
      this.ninjas = null;
      this.player = null;
      this.spriteSheets = null;
      this.imagePaths = null;
      this.owner = null;
   }
}
