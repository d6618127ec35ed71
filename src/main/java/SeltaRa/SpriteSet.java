/*
 * Holds two sprites for a hero; reset zeroes the set's phase and the hero's frame counter,
 * reactivates the set and empties the hero's objects.
 */
package SeltaRa;

import unnamed.AnimatedSprite;

final class SpriteSet {
    AnimatedSprite[] sprites;
    int phase;
    int count;
    int kind;

    boolean active;

    final Hero owner;

    public SpriteSet(Hero hero) {
        this.owner = hero;
        this.sprites = new AnimatedSprite[2];
        this.active = true;
        for (int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i] = new AnimatedSprite();
        }
    }

    public final void reset() {
        this.phase = 0;
        this.owner.frameCount = 0;
        this.active = true;
        this.owner.objects.clear();
    }
}
