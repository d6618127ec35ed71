/*
 * Makes its actor start running at the hero once the two first come within a horizontal range. At
 * construction it sets the actor's phase to that range and places the actor on the hero.
 */
package SeltaRa;

final class ApproachTrigger implements AiBehavior {
    private Actor owner;
    private Hero ownerPlayer;
    private boolean inRange;
    private int range;

    public ApproachTrigger(Actor owner, int range) {
        this.owner = owner;
        this.ownerPlayer = (Hero)owner.hero;
        this.owner.setPhase(range);
        this.owner.moveTo(this.ownerPlayer.posX, this.ownerPlayer.posY);
        this.inRange = false;
        this.range = range;
    }

    public final void update() {
        // The flag is only ever set, so one close pass keeps the trigger live for good.
        if (Math.abs(this.owner.posX - this.ownerPlayer.posX) < this.range) {
            this.inRange = true;
        }

        if (this.owner.hero.layer == this.owner.layer && this.owner.state != 3 && (this.owner.game.hero.moveState == 0 || this.owner.game.hero.moveState == 1) && this.inRange) {
            this.owner.startRun();
        }

    }
}
