package SeltaRa;

import unnamed.GameUtils;

final class SpawnTrigger implements AiBehavior {
    private boolean isColliding;
    private Actor owner;
    private Hero ownerPlayer;
    private int[] hitBox = new int[4];
    private int[] ownerBox = new int[4];
    private int group;
    private int kind;
    private int damage;
    private int speed;
    private int dirX;
    private int dirY;
    private int condition;
    private int width;
    private int shotLimit;
    private int offsetX;
    private int shotsLeft;
    private int interval;
    private int mode;
    private int extraA;
    private int extraB;
    private int cooldown;
    private boolean flipped;

    public SpawnTrigger(Actor owner, int kind, int group, int halfWidth, int halfHeight, int condition, int damage, int speed, int dirX, int dirY, int width, int shotLimit, int offsetX, int repeat, int interval, int mode, int reserved1, int reserved2, int reserved3, int flipped, int extraA, int extraB) {
        this.owner = owner;
        this.hitBox[0] = -halfWidth + this.owner.posX;
        this.hitBox[1] = -halfHeight + this.owner.posY;
        this.hitBox[2] = halfWidth << 1;
        this.hitBox[3] = halfHeight << 1;
        this.kind = kind;
        this.group = group;
        this.damage = damage;
        this.speed = speed;
        this.dirX = dirX;
        this.dirY = dirY;
        this.condition = condition;
        this.width = width;
        if (shotLimit == 0) {
            shotLimit = 1;
        }

        this.shotLimit = shotLimit;
        this.offsetX = offsetX;
        this.shotsLeft = repeat == 0 ? 1 : 999999;
        this.interval = interval;
        this.mode = mode;
        this.flipped = flipped != 0;
        this.extraA = extraA;
        this.extraB = extraB;
        this.ownerPlayer = (Hero)owner.scene;
        if (this.mode == 0) {
            this.cooldown = 0;
        } else if (this.mode == 1) {
            this.cooldown = this.interval;
        }

    }

    public final void update() {
        if (this.ownerPlayer.layer == this.owner.layer) {
            this.ownerBox[0] = this.ownerPlayer.box[0] + this.ownerPlayer.posX;
            this.ownerBox[1] = this.ownerPlayer.box[1] + this.ownerPlayer.posY;
            this.ownerBox[2] = this.ownerPlayer.box[2];
            this.ownerBox[3] = this.ownerPlayer.box[3];
            if (GameUtils.intersects(this.hitBox, this.ownerBox)) {
                ++this.cooldown;
                this.isColliding = true;
            } else {
                this.isColliding = false;
            }

            if (this.isColliding && this.cooldown > this.interval && this.owner.game.difficulty == this.group) {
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
                    this.cooldown = 0;
                    if (this.shotsLeft > 0) {
                        ((ProjectileSpawner)this.owner).spawnProjectile(this.damage, this.speed, this.dirX, this.dirY, this.width, this.shotLimit, this.offsetX, this.flipped, this.extraA, this.extraB, this.kind);
                        --this.shotsLeft;
                    }

                }
            }
        }
    }
}
