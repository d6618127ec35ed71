/*
 * Places its actor on the hero's position once at construction; update does nothing.
 */
package SeltaRa;

final class FollowTracker implements AiBehavior {
    private Actor owner;
    private Hero ownerPlayer;

    public FollowTracker(Actor owner) {
        this.owner = owner;
        this.ownerPlayer = (Hero)owner.hero;
        this.owner.moveTo(this.ownerPlayer.posX, this.ownerPlayer.posY);
    }

    public final void update() {
    }
}
