/*
 * Drives an actor toward a goal 10 pixels beside the hero. It latches into an engaged mode once
 * the actor is horizontally within range. Engaged, it attacks when the hero is within the actor's
 * phase distance on the same layer, or tries to change floor when the hero is one layer away.
 */
package SeltaRa;

/** Simple AI controller that approaches the hero until within range. */
	final class ApproachAi implements AiBehavior {
		private Actor actor;
		private Hero target;
		private boolean engaged;
		private int range;

		public ApproachAi(Actor actor, int closeRange) {
			this.actor = actor;
			target = (Hero)actor.hero;
			// Actor at x 300 and hero at 200 give a positive difference, so the goal becomes x
			// 190.
			if (this.actor.posX-target.posX > 0) {
				this.actor.moveTo(target.posX-10, target.posY );
			} else {
				this.actor.moveTo(target.posX+10, target.posY );
			}
			engaged = false;
			range = closeRange;
		}

		public final void update() {
			// The goal is refreshed only while the hero's moveState is 0.
			if ( actor.hero.moveState == 0 && actor.posX-target.posX > 0 ) {
				actor.moveTo(target.posX-10, target.posY);
			} else if ( actor.hero.moveState == 0 && actor.posX-target.posX <= 0 ) {
				actor.moveTo(target.posX+10, target.posY);
			}
			// engaged is never cleared here, so once set the actor stays engaged.
			if ( Math.abs( actor.posX - target.posX ) < range ) engaged = true;
			// When either side is in state 3, horizontal velocity is zeroed and no other decision
			// is made this tick.
			if (actor.state == 3 || actor.hero.state == 3) {
				actor.velX = 0;
				return;
			}
			if ( engaged ) {
				if ( actor.hero.layer == actor.layer ) {
					// Any action other than none or move is left to finish before a new decision
					// is made.
					if ( actor.action != actor.ACTION_NONE && actor.action != actor.ACTION_MOVE ) return;
					int dx = actor.hero.posX-actor.posX;
					// Both branches attack, so the actor attacks whenever |dx| is at most phase,
					// on either side.
					if ( dx > 0 && Math.abs( dx ) <= actor.phase ) {
						actor.attack();
						return;
					} else if ( dx <= 0 && Math.abs( dx ) <= actor.phase ) {
						actor.attack();
						return;
					}

					actor.startRun();
					actor.moveTowardTarget();

				} else if ( Math.abs( actor.hero.layer - actor.layer ) == 1 ) {
					int dx = actor.hero.posX-actor.posX;
					if ( actor.action != actor.ACTION_NONE && actor.action != actor.ACTION_MOVE ) return;
					// Floors are tried with true, then false; only when neither row is found does
					// the actor idle and, if close, hop back.
					if ( actor.findGroundRow( true ) != -1 ) {
						actor.changeFloor( true );
						return;
					} else if ( actor.findGroundRow( false ) != -1 ) {
						actor.changeFloor( false );
						return;
					} else {
						actor.idle();
					}
					if ( Math.abs( dx ) <= actor.phase ) {
						actor.hopBack();
					}
				}
			}
		}
	}
