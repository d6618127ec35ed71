package SeltaRa;

import unnamed.AnimatedSprite;

/** Timed effect owned by the hero, with its own sprite. */
		final class AttackSequence {
			AnimatedSprite sprite;
			int posX;
			int delay;
			int speed;
			int group;
			final Hero owner;

			AttackSequence( Hero parent ) {
				owner = parent;
				sprite = new AnimatedSprite();
			}

			/** Start the effect at the given position and load its sprite. */ 
			public final void spawn( int x, int shotSpeed, int shotGroup ) {

				posX = x;
				group = shotGroup;
				delay = 10;
				speed = shotSpeed;

				sprite.setImage( owner.sheetSecond );
				sprite.loadData( owner.animSecond );
			}
		}
