package SeltaRa;

final class ApproachTrigger implements AiBehavior {
    private Actor owner;
    private Hero ownerPlayer;
    private boolean inRange;
    private int range;

    public ApproachTrigger(Actor owner, int range) {
        this.owner = owner;
        this.ownerPlayer = (Hero)owner.scene;
        this.owner.setPhase(range);
        this.owner.placeAt(this.ownerPlayer.posX, this.ownerPlayer.posY);
        this.inRange = false;
        this.range = range;
    }

    public final void update() {
        if (Math.abs(this.owner.posX - this.ownerPlayer.posX) < this.range) {
            this.inRange = true;
        }

        if (this.owner.scene.floor == this.owner.floor && this.owner.mode != 3 && (this.owner.game.hero.controlState == 0 || this.owner.game.hero.controlState == 1) && this.inRange) {
            this.owner.startRun();
        }

    }
}
