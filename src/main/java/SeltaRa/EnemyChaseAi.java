/*
 * Keeps an actor still until the hero comes within a horizontal range. It then patrols between two
 * waypoints. When the hero is on the same layer, on screen and neither side is in state 3, it
 * attacks and turns toward the hero once close enough.
 */
package SeltaRa;

import unnamed.Camera;

/** Enemy AI state machine that patrols and chases the hero. */
	final class EnemyChaseAi implements AiBehavior {
		private Actor actor;
		private Hero target;
		private boolean engaged;

		/**
		 * Only the first two rows and their first two columns are filled and read.
		 */
		private int[][] waypoints = new int[3][3];
		private int waypointIndex;
		private int range = 100;

		public EnemyChaseAi(Actor actor, int attackRange, int wp0X, int wp0Y, int wp1X, int wp1Y) {
			this.actor = actor;
			waypoints[0][0] = wp0X;
			waypoints[0][1] = wp0Y;
			waypoints[1][0] = wp1X;
			waypoints[1][1] = wp1Y;
			this.waypointIndex = 0;
			target = (Hero)actor.hero;
			this.actor.moveTo( waypoints[waypointIndex][0], waypoints[waypointIndex][1] );
			range = attackRange;
		}

		public final void update() {
			// engaged latches; before it is set, update does nothing.
			if ( Math.abs( actor.posX - target.posX ) < range ) engaged = true;

			if ( engaged ) {

				if ( actor.action != actor.ACTION_NONE && actor.action != actor.ACTION_MOVE ) return;
				if ( actor.moveTowardTarget() ) {
					// Toggles between the two waypoints: abs(0-1) is 1 and abs(1-1) is 0.
					waypointIndex = Math.abs( waypointIndex-1 );
					actor.moveTo( waypoints[waypointIndex][0], waypoints[waypointIndex][1] );
				}

				int dx = actor.hero.posX-actor.posX;
				// Beyond 70% of the view width, for example 168 pixels for a 240-wide view, no
				// attack is tried.
				if ( Math.abs( actor.hero.posX-actor.posX ) > Camera.viewWidth*7/10 ) return;
				if ( actor.hero.layer != actor.layer ) return;
				if ( actor.state == 3 || actor.hero.state == 3 ) return;
				if ( actor.game.hero.moveState == 0 || actor.game.hero.moveState == 1 ) {
					if ( dx > 0 && Math.abs( dx ) <= actor.phase ) {
						actor.attack();
						// Facing 2 is set when the hero is to the right, and facing 8 when it is
						// to the left or level.
						actor.setFacing((byte)2);
						return;
					} else if ( dx <= 0 && Math.abs( dx ) <= actor.phase ) {
						actor.attack();
						actor.setFacing((byte)8);
						return;
					}
				}
			}
		}
	}
