/*
 * Chases the hero's current position once engaged. On the same layer it attacks within phase
 * distance, and when the hero is one layer off it changes floor or runs. While either side is in
 * state 3 or the actor's moveState is nonzero, it makes no chase decisions.
 */
package SeltaRa;

/** Intermediate AI controller with chase and attack behavior. */
	final class PursuitAi implements AiBehavior {
		private Actor actor;
		private Hero target;
		private boolean engaged;

		private int range;

		public PursuitAi(Actor actor, int closeRange) {
			this.actor = actor;
			target = (Hero)actor.hero;
			this.actor.moveTo(target.posX, target.posY);
			engaged = false;
			range = closeRange;
		}

		public final void update() {
			if ( Math.abs( actor.posX - target.posX ) < range ) engaged = true;

			if ( actor.state == 3 || actor.hero.state == 3 || actor.moveState != 0 ) {
				// With contact flag bit 4 set and the animation finished, an actor not in state 3
				// drops back to idle.
				if ( ( actor.contactFlags & 4 ) != 0 ) {
					if ( actor.state != 3 && actor.sprite.isFinished() ) {
						actor.idle();
						return;
					}
				}

			} else {

				if ( engaged ) {

					// The goal is re-aimed at the hero on every engaged tick.
					actor.moveTo(target.posX, target.posY);

					if ( actor.hero.layer == actor.layer ) {
						int dx = actor.hero.posX-actor.posX;
						if ( actor.action != actor.ACTION_NONE && actor.action != actor.ACTION_MOVE ) return;

						// The actor steps toward the goal before the range check, so it also moves
						// on a tick when it attacks.
						actor.startRun();
						actor.moveTowardTarget();

						if ( dx > 0 && Math.abs( dx ) <= actor.phase ) {
							actor.attack();
							return;
						} else if ( dx <= 0 && Math.abs( dx ) <= actor.phase ) {
							actor.attack();
							return;
						}

					} else if ( Math.abs( actor.hero.layer - actor.layer ) == 1 ) {
						int dx = actor.hero.posX-actor.posX;
						if ( actor.action != actor.ACTION_NONE && actor.action != actor.ACTION_MOVE ) return;
						if ( actor.findGroundRow( true ) != -1 ) {
							actor.changeFloor( true );
							return;
						} else if ( actor.findGroundRow( false ) != -1 ) {
							actor.changeFloor( false );
							return;
						} else {

							actor.startRun();
							actor.moveTowardTarget();
						}
						// Reached only when neither floor change is available.
						if ( Math.abs( dx ) <= actor.phase ) {
							actor.hopBack();
						}
					}
				}
			}
		}
	}
