package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

final class Platform extends Actor
{
    public int variant;

    public Platform(GameCore core) {
        super(core);
        this.reset();
    }

    public final void tick() {
        if(this.action == 1 && this.contactFlags != 0) {
            this.takeHit(this.facing);
        }

        if(this.action == 3) {
            this.velocityX = 0;
            if(!this.frame.isFinished()) {
                return;
            }

            this.removed = true;
            return;
        }

        this.updateFrame2();
        this.velocityY += 5;
        this.startRun();
        this.velocityX = -this.speed;
        Platform self;
        if(this.variant == 0) {
            if(this.posY >= 144) {
                this.posY = 144;
                this.velocityY = 0;
            }
        }
        else if(this.variant == 1 && this.posY >= 176) {
            this.posY = 176;
            this.velocityY = 0;
        }

        if(this.action != 3) {
            if(this.velocityX > 0) {
                this.facing = 2;
            }
            else if(this.velocityX < 0) {
                this.facing = 8;
            }
        }

        this.updateAnimation();
        this.applyVelocity();
        self = this;
        super.clampToBounds();
        this.resolveCollision();
    }

    public final void reset() {
        if(this.frame == null) {
            this.frame = new AnimatedSprite();
            this.frame.setImage(this.game.platformImage);
            this.frame.loadData(this.game.platformData);
        }

        super.reset();
        this.hitState = 0;
        this.kind = 1;
        this.hurtState = 0;
        this.speed = 10;
        this.startRun();
    }

    protected final void clampToBounds() {
        super.clampToBounds();
    }

    public final boolean isOutOfBounds() {
        if(this.bodyBox != null) {
            int[] box = {this.bodyBox[0] + this.posX, this.bodyBox[1] + this.posY, this.bodyBox[2], this.bodyBox[3]};
            int[] view = {0 + Camera.offsetX - 120, 40 + Camera.offsetY - 120, 480, 480};
            if(!GameUtils.intersects(box, view)) {
                this.removed = true;
            }
        }

        return this.removed;
    }

    protected final void resolveCollision() {
        this.contactFlags &= -9;
        if((this.collisionMask & 8) != 0) {
            int upHit = this.findHitTileUp(this.bodyBox, this.upProbe);
            if(upHit != -1) {
                if((upHit & 255) == 0) {
                    this.posX = (((upHit & -1048576) >> 20) + 1) * this.game.tileMap.tileSize[0] - this.bodyBox[0] + 1;
                    if((this.action != 6 && this.action != 7) && (!this.airborne && !this.landed)) {
                        this.jump();
                    }
                }
                else if((upHit & 255) == 1) {
                    this.posX = (((upHit & -1048576) >> 20) + 1) * this.game.tileMap.tileSize[0] - this.bodyBox[0] + 1;
                    if((this.action != 6 && this.action != 7) && (!this.airborne && !this.landed)) {
                        this.jump();
                    }
                }

                this.contactFlags |= 8;
            }
        }

        this.contactFlags &= -3;
        if((this.collisionMask & 2) != 0) {
            int sideHit = this.findHitTile(this.bodyBox, this.sideProbe);
            if(sideHit != -1) {
                if((sideHit & 255) == 0) {
                    this.posX = ((sideHit & -1048576) >> 20) * this.game.tileMap.tileSize[0] - this.bodyBox[0] - this.bodyBox[2] - 1;
                    if((this.action != 6 && this.action != 7) && (!this.airborne && !this.landed)) {
                        this.jump();
                    }
                }
                else if((sideHit & 255) == 1) {
                    this.posX = ((sideHit & -1048576) >> 20) * this.game.tileMap.tileSize[0] - this.bodyBox[0] - this.bodyBox[2] - 1;
                    if((this.action != 6 && this.action != 7) && (!this.airborne && !this.landed)) {
                        this.jump();
                    }
                }

                this.contactFlags |= 2;
            }
        }

        this.contactFlags &= -2;
        if((this.collisionMask & 1) != 0) {
            int downHit = this.findHitTileDown(this.bodyBox, this.downProbe);
            if(downHit != -1) {
                this.posY = (((downHit & 1044480) >> 8) + 1) * this.game.tileMap.tileSize[1] - this.bodyBox[1];
                this.contactFlags |= 1;
            }
        }

        this.contactFlags &= -5;
        if((this.collisionMask & 4) != 0) {
            int rightHit = this.findHitTileRight(this.bodyBox, this.rightProbe);
            if(rightHit != -1) {
                int top = (((rightHit & 1044480) >> 8) * this.game.tileMap.tileSize[1] - this.bodyBox[1]) - this.bodyBox[3] + 1;
                if((rightHit & 255) == 0) {
                    this.posY = top;
                    this.velocityY = 0;
                    this.contactFlags |= 4;
                }
                else if((rightHit & 255) == 1) {
                    this.posY = top;
                    this.velocityY = 0;
                    this.contactFlags |= 4;
                }
                else if((rightHit & 255) == 2) {
                    this.posY = top;
                    this.velocityY = 0;
                    this.posX = (this.posX - this.originX) * this.originY / this.posY + this.originX;
                }
            }
        }
    }

    public final void takeHit(byte direction) {
        super.takeHit(direction);
        SoundManager.getInstance().playSe(21, false);
    }
}
