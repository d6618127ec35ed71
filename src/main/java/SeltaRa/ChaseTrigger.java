/*
 * Drives a LeapEnemy owner toward the hero after they first come within a horizontal range,
 * shifting the owner vertically by a fixed offset at construction. While the owner is armed, each
 * update calls startRun, or calls die once moveTowardTarget returns true. After die it may also
 * disarm the owner and make it fall.
 */
package SeltaRa;

final class ChaseTrigger implements AiBehavior {
    private Actor owner;
    private Hero ownerPlayer;
    private boolean inRange;
    private int range;

    public ChaseTrigger(Actor owner, int offsetY, int range) {
        this.owner = owner;
        this.ownerPlayer = (Hero)owner.hero;
        this.owner.moveTo(owner.posX, owner.posY + offsetY);
        this.inRange = false;
        this.range = range;
    }

    public final void update() {
        int distance;
        if (Math.abs(distance = this.owner.posX - this.ownerPlayer.posX) < this.range) {
            this.inRange = true;
        }

        if (this.owner.hero.layer == this.owner.layer) {
            if (this.owner.action != 3 && (this.owner.game.hero.moveState == 0 || this.owner.game.hero.moveState == 1) && this.inRange && ((LeapEnemy)this.owner).armed) {
                if (this.owner.moveTowardTarget()) {
                    this.owner.die();
                    // distance is owner minus hero and keeps its sign, so with phase 40 a gap of
                    // 10 disarms and drops the actor, while -10 or 2 do not.
                    if (distance < this.owner.phase && distance > 2) {
                        ((LeapEnemy)this.owner).armed = false;
                        this.owner.fall();
                    }
                } else {
                    this.owner.startRun();
                }
            }
        }

    }
}
