/*
 * Places its actor on the hero at construction, then calls the actor's takeHit once. That happens
 * when the hero is on the same layer, not in state 3, with moveState 0 or 1, and within phase on
 * both axes; phase 40 fires at dx 30, dy -40 but not at dy -50.
 */
package SeltaRa;

final class ProximityAlarm implements AiBehavior {
    private Actor owner;
    private Hero ownerPlayer;
    private boolean triggered = false;

    public ProximityAlarm(Actor owner) {
        this.owner = owner;
        this.ownerPlayer = (Hero)owner.hero;
        this.owner.moveTo(this.ownerPlayer.posX, this.ownerPlayer.posY);
    }

    public final void update() {
        int dx = this.owner.hero.posX - this.owner.posX;
        int dy = this.owner.hero.posY - this.owner.posY;
        if (this.owner.hero.layer == this.owner.layer && this.owner.hero.state != 3 && (this.owner.game.hero.moveState == 0 || this.owner.game.hero.moveState == 1) && Math.abs(dx) <= this.owner.phase && Math.abs(dy) <= this.owner.phase && !this.triggered) {
            this.owner.takeHit((byte)8);
            this.triggered = true;
        }

    }
}
