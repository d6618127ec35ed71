package SeltaRa;

import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class PlatformWalker extends Actor {
    public PlatformWalker(GameCore game) {
        super(game);
        this.initialize();
    }

    public final void tick() {
        if (this.mode == 3) {
            if (this.sprite.isFinished()) {
                this.finished = true;
            }

        } else {
            if (this.mode == 2 && this.sprite.isFinished()) {
                this.hitState = 0;
                this.startRun();
            }

            this.applyMotion();
            this.velY = 15;
            this.velX = -this.speed;
            if (this.mode != 3 && this.game.entities != null) {
                int[] ownBox = new int[4];
                int[] otherBox = new int[4];
                for (int index = 0; index < this.game.entities.size(); index++) {
                    Actor other = (Actor)this.game.entities.get(index);
                    int selfIndex = this.game.entities.indexOf(this);
                    if (other.floor == this.floor && !other.airborne && !other.dying && !other.landed && !other.isOutOfBounds() && this.hitBox != null && other.hitBox != null) {
                        ownBox[0] = this.hitBox[0] + this.posX;
                        ownBox[1] = this.hitBox[1] + this.posY;
                        ownBox[2] = this.hitBox[2];
                        ownBox[3] = this.hitBox[3];
                        otherBox[0] = other.hitBox[0] + other.posX;
                        otherBox[1] = other.hitBox[1] + other.posY;
                        otherBox[2] = other.hitBox[2];
                        otherBox[3] = other.hitBox[3];
                        if (GameUtils.intersects(ownBox, otherBox)) {
                            if (selfIndex == -1) {
                                break;
                            }

                            if (index != selfIndex) {
                                // stop falling when standing on top of another entity
                                if (this.posY >= other.hitBox[1] + other.posY && this.hitBox[1] + this.posY < other.hitBox[1] + other.posY) {
                                    this.velY = 0;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            this.stepX();
            this.stepY();
            this.clampPosition();
            this.resolveCollision();
            this.faceMoveDirection();
        }
    }

    public final void initialize() {
        if (this.sprite == null) {
            this.sprite = new AnimatedSprite();
            this.sprite.setAnimation(this.game.platformWalkerAnim);
            this.sprite.setAnimation(this.game.platformWalkerExtraAnim);
        }

        super.initialize();
        this.hitState = 0;
        this.jumpState = 1;
        this.hurtState = 0;
        this.kind = 0;
        this.health = 2;
        this.animFrame = 200;
        this.speed = 1;
        this.startRun();
    }

    protected final void clampPosition() {
        super.clampPosition();
        if (this.posX <= 0) {
            this.finished = true;
        } else {
            if (this.posX >= Camera.worldWidth - (this.hitBox[0] + this.hitBox[2])) {
                this.finished = true;
                return;
            }
        }

    }

    public final void faceMoveDirection() {
        if (this.scene.posX - this.posX < 0) {
            this.direction = 8;
        } else {
            this.direction = 2;
        }

    }

    public final boolean isOutOfBounds() {
        return this.finished;
    }

    protected final void resolveCollision() {
        // a tile hit packs the column above bit 20, the row in bits 8-19 and the tile type in the low byte
        this.collisionFlags &= -9;
        int leftHit;
        if ((this.tileMask & 8) != 0 && (leftHit = this.findHitTileUp(this.hitBox, this.leftProbes)) != -1) {
            if ((leftHit & 255) == 0) {
                this.posX = ((leftHit & -1048576) >> 20) * this.game.tileMap.tileSize[0] + this.game.tileMap.tileSize[0] - this.hitBox[0] + 1;
            } else if ((leftHit & 255) == 1) {
                this.posX = ((leftHit & -1048576) >> 20) * this.game.tileMap.tileSize[0] + this.game.tileMap.tileSize[0] - this.hitBox[0] + 1;
            }

            this.collisionFlags |= 8;
        }

        this.collisionFlags &= -3;
        int rightHit;
        if ((this.tileMask & 2) != 0 && (rightHit = this.findHitTile(this.hitBox, this.rightProbes)) != -1) {
            if ((rightHit & 255) == 0) {
                this.posX = ((rightHit & -1048576) >> 20) * this.game.tileMap.tileSize[0] - this.hitBox[0] - this.hitBox[2] - 1;
            } else if ((rightHit & 255) == 1) {
                this.posX = ((rightHit & -1048576) >> 20) * this.game.tileMap.tileSize[0] - this.hitBox[0] - this.hitBox[2] - 1;
            }

            this.collisionFlags |= 2;
        }

        this.collisionFlags &= -2;
        int ceilingHit;
        if ((this.tileMask & 1) != 0 && (ceilingHit = this.findHitTileDown(this.hitBox, this.ceilingProbes)) != -1) {
            this.posY = ((ceilingHit & 1044480) >> 8) * this.game.tileMap.tileSize[1] + this.game.tileMap.tileSize[1] - this.hitBox[1];
            this.collisionFlags |= 1;
        }

        this.collisionFlags &= -5;
        int floorHit;
        if ((this.tileMask & 4) != 0 && (floorHit = this.findHitTileRight(this.hitBox, this.floorProbes)) != -1) {
            int floorY = ((floorHit & 1044480) >> 8) * this.game.tileMap.tileSize[1] - this.hitBox[1] - this.hitBox[3] + 1;
            if ((floorHit & 255) == 0) {
                this.posY = floorY;
                this.velY = 0;
                this.collisionFlags |= 4;
            } else if ((floorHit & 255) == 1) {
                this.posY = floorY;
                this.velY = 0;
                this.collisionFlags |= 4;
            } else if ((floorHit & 255) == 2) {
                this.posY = floorY;
                this.velY = 0;
                this.posX = (this.posX - this.lastX) * this.lastY / this.posY + this.lastX;
            }
        }
    }

    public final void jump() {
    }

    public final void takeHit(byte hitDirection) {
        if (this.mode != 3 && this.mode != 2) {
            this.health -= ((Hero)this.scene).shielded ? 2 : 1;
            if (this.health <= 0) {
                this.spawnEffect();
                this.dispatchAction((byte)3);
                this.jumpState = 2;
                this.action = 3;
            } else {
                this.hitState = 1;
                this.dispatchAction((byte)2);
                this.action = 2;
            }
        }

    }
}
