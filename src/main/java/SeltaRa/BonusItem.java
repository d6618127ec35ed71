/*
 * After being hit, the item plays an opening animation and then rolls one of three reveal actions.
 * For each, it adds the matching score, lowers the hero's hostage count and plays a sound. Once
 * the reveal animation ends, the item removes itself. takeHit starts the sequence, tick advances
 * it by state, and drawAtCamera renders it relative to the camera.
 */
package SeltaRa;

import Game.SoundManager;
import javax.microedition.lcdui.Graphics;
import unnamed.AnimatedSprite;
import unnamed.Camera;
import unnamed.GameUtils;

/** Item that awards a random score bonus when hit. */
final class BonusItem extends Actor {
        /**
         * Rolled in takeHit and offset by 4 in tick to pick the reveal action.
         */
        private int bonusType;

	public BonusItem( GameCore game ) {
                super( game );
                init();
	}

        /** Reset pickup configuration and visuals. */
        public void init() {

                // The sprite is built only on the first init, so later resets reuse the loaded
                // sheet and data.
                if ( sprite == null ) {
                        sprite = new AnimatedSprite();
                        sprite.setImage( game.bonusSheet );
                        sprite.loadData( game.bonusData );
                }
                super.init();

                hitState = 3;
                touchState = 2;
                hurtState = 1;
                isProp = true;
                phase = 30;

		// Both cooldown values are parked at 999.
		cooldown = 999;
		cooldownTimer = 999;
                facing = 2;
                moveSpeed = 0;
	}

        /** Update bonus animation and grant effects. */ 
	public void tick() {
		if ( state == 2 ) {
			if ( sprite.isFinished() ) {
				// A roll of 0, 1 or 2 selects action 4, 5 or 6; the state is then checked to pick
				// the score.
				setAction( (byte)( bonusType+4 ) );
                                // award the score for the rolled bonus
				if ( state == 4 ) {
					((Hero)hero).addScore( 200 );
					((Hero)hero).hostagesLeft--;
				} else if ( state == 5 ) {
					((Hero)hero).addScore( 500 );
					((Hero)hero).hostagesLeft--;
				} else if ( state == 6 ) {
					((Hero)hero).addScore( 1000 );
					((Hero)hero).hostagesLeft--;
				}
				// Clamps the count so that repeated pickups never push it below zero.
				if ( ((Hero)hero).hostagesLeft < 0 ) ((Hero)hero).hostagesLeft = 0;
				SoundManager.getInstance().playSound( 9, false );
			}
		} else if ( state == 4 ) {
			// States 4 to 6 each wait for the sprite to finish before flagging the item for
			// removal.
			if ( sprite.isFinished() ) {
				removed = true;
			}
		} else if ( state == 5 ) {
			if ( sprite.isFinished() ) {
				removed = true;
			}
		} else if ( state == 6 ) {
			if ( sprite.isFinished() ) {
				removed = true;
			}
		}

		if ( state != 3 && controller != null ) {
			controller.update();
		}
	}

        /** Handle hit events triggering bonus spawn. */ 
	public void takeHit( byte direction ) {
		// Hits are ignored once state reaches 2 or more, so a running sequence is not restarted.
		if ( state >= 2 ) return;

		setAction( (byte)2 );

		bonusType = GameUtils.randomInt( 3 );
	}

        /** Draw bonus sprite respecting item states. */ 
	public void drawAtCamera( Graphics g ) {
                int transform = 0;
                screenX = posX-Camera.cameraX;
                screenY = posY-Camera.cameraY;
                // Only facing 8 outside states 4 to 6 uses a nonzero transform.
                if ( facing == 8 ) {
			if ( state == 4 ) {
				transform = 0;
			} else if ( state == 5 ) {
				transform = 0;
			} else if ( state == 6 ) {
				transform = 0;
			} else {
				transform = 8192;
			}
		}
                // The sprite is drawn 40 pixels below the item's screen position.
                sprite.draw( g, screenX, screenY+40, (short)transform );
	}

}
