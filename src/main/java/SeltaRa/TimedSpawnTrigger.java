package SeltaRa;

import unnamed.GameUtils;

final class TimedSpawnTrigger implements AiBehavior {
    private Actor owner;
    private Hero ownerPlayer;
    private int[] hitBox = new int[4];
    private int[] ownerBox = new int[4];
    private boolean isColliding;
    private int group;
    private int kind;
    private int damage;
    private int speed;
    private int condition;
    private int width;
    private int shotLimitGate;
    private int offsetX;
    private int shotsLeft;
    private int interval;
    private int mode;
    private int extraA;
    private int extraAY;
    private int extraB;
    private int extraC;
    private int extraD;
    private int counter;
    private boolean flipped;

    public TimedSpawnTrigger(Actor owner, int halfWidth, int halfHeight, int condition, int group, int kind, int damage, int speed, int width, int shotLimitGate, int offsetX, int repeat, int interval, int mode, int extraA, int extraAY, int extraB, int flipped, int extraC, int extraD) {
        this.owner = owner;
        this.hitBox[0] = -halfWidth + this.owner.posX;
        this.hitBox[1] = -halfHeight + this.owner.posY;
        this.hitBox[2] = halfWidth << 1;
        this.hitBox[3] = halfHeight << 1;
        this.group = group;
        this.kind = kind;
        this.damage = damage;
        this.speed = speed;
        this.condition = condition;
        this.width = width;
        if (shotLimitGate == 0) {
            shotLimitGate = 1;
        }

        this.shotLimitGate = shotLimitGate;
        this.offsetX = offsetX;
        this.shotsLeft = repeat == 0 ? 1 : 999999;
        this.interval = interval;
        this.mode = mode;
        this.extraA = extraA;
        this.extraAY = extraAY;
        this.extraB = extraB;
        this.flipped = flipped != 0;
        this.extraC = extraC;
        this.extraD = extraD;
        this.ownerPlayer = (Hero)owner.scene;
        if (this.mode == 0) {
            this.counter = 0;
        } else if (this.mode == 1) {
            this.counter = this.interval;
        }

    }

    public final void update() {
        if (this.ownerPlayer.layer == this.owner.layer) {
            this.ownerBox[0] = this.ownerPlayer.box[0] + this.ownerPlayer.posX;
            this.ownerBox[1] = this.ownerPlayer.box[1] + this.ownerPlayer.posY;
            this.ownerBox[2] = this.ownerPlayer.box[2];
            this.ownerBox[3] = this.ownerPlayer.box[3];
            if (GameUtils.intersects(this.hitBox, this.ownerBox)) {
                ++this.counter;
                this.isColliding = true;
            } else {
                this.isColliding = false;
            }

            if (this.isColliding && this.counter > this.interval) {
                boolean conditionMet;
                if (this.condition == 0) {
                    conditionMet = true;
                } else if (this.condition == 1) {
                    conditionMet = this.ownerPlayer.facing == 8;
                } else if (this.condition == 2) {
                    conditionMet = this.ownerPlayer.facing == 2;
                } else {
                    conditionMet = this.condition == 3 && this.ownerPlayer.mode == 0;
                }

                if (conditionMet) {
                    this.counter = 0;
                    if (this.shotsLeft > 0) {
                        ((TriggerZone)this.owner).spawnEffect(this.group, this.kind, this.damage, this.speed, this.width, this.shotLimitGate, this.offsetX, this.flipped, this.extraC, this.extraD);
                        if (this.extraA == 1) {
                            ((TriggerZone)this.owner).checkTrigger(this.extraAY, this.extraB);
                        }

                        --this.shotsLeft;
                    } else {
                        this.owner.removed = true;
                    }
                }
            }
        }
    }
}
