package SeltaRa;

final class ChaseTrigger implements AiBehavior {
    private Actor target;
    private Hero ownerPlayer;
    private boolean inRange;
    private int range;

    public ChaseTrigger(Actor owner, int offsetY, int range) {
        this.target = owner;
        this.ownerPlayer = (Hero)owner.scene;
        this.target.moveTo(owner.posX, owner.posY + offsetY);
        this.inRange = false;
        this.range = range;
    }

    public final void update() {
        int distance;
        if (Math.abs(distance = this.target.posX - this.ownerPlayer.posX) < this.range) {
            this.inRange = true;
        }

        if (this.target.scene.layer == this.target.layer) {
            byte action = this.target.action;
            if (action != 3 && (this.target.game.hero.moveState == 0 || this.target.game.hero.moveState == 1) && this.inRange && ((LeapEnemy)this.target).armed) {
                if (this.target.moveTowardTarget()) {
                    this.target.die();
                    if (distance < this.target.phase && distance > 2) {
                        ((LeapEnemy)this.target).armed = false;
                        this.target.fall();
                    }
                } else {
                    this.target.startRun();
                }
            }
        }

    }
}
