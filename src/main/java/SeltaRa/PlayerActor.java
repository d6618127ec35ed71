package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;
import unnamed.GameUtils;

/** Actor that fires projectiles on the attack frames of its animations. */
final class PlayerActor extends Actor {

        public PlayerActor( ShinobiCanvas parent ) {
                super( parent );
                reset();
        }

        /** Reset defaults and load the sprite on first use. */ 
        public void reset() {

                if ( sprite == null ) {
                        sprite = new AnimatedSprite();
                        sprite.setImage( game.playerImage );
                        sprite.loadData( game.playerData );
                }
                super.reset();

                animFrame = 100;
		phase = 999;
                cooldown = 15;
                cooldownTimer = 30;
                baseSpeed = 1;
                runSpeed = 10;
        }

        /** Advance logic each frame. */ 
	public void tick() {
		super.tick();
	}

        /** Spawn projectiles on attack frames and return to idle when the animation ends. */
	public void idleStep() {
		if ( state == idleState
			// 攻撃フレームを取得
			&& ( sprite.getFrameIndex() == 2 || sprite.getFrameIndex() == 6 || sprite.getFrameIndex() == 10 ) ) {

			Actor actor = game.spawnActor( (byte)-2 );
			int px = 0;
			int py = 0;
			if ( facing == 8 ) {
				px = posX - 16;
			} else if ( facing == 2 ) {
				px = posX + 16;
			}
			actor.setPosition( px, posY - 46 );
			if ( facing == 2 ) {
				actor.velX = (byte)actor.baseSpeed;
			} else {
				actor.velX = (byte)-actor.baseSpeed;
			}
			actor.setState( lane );
			game.addActor( actor );

			// 風の音
			SoundManager.getInstance().playSe( 7, false );
		}
		if ( state == 5
			// 攻撃フレームを取得
			&& ( sprite.getFrameIndex() == 2 || sprite.getFrameIndex() == 6 || sprite.getFrameIndex() == 10 ) ) {

			Actor actor = game.spawnActor( (byte)-2 );
			int px = 0;
			int py = 0;
			if ( facing == 8 ) {
				px = posX - 24;
			} else if ( facing == 2 ) {
				px = posX + 24;
			}
			actor.setPosition( px, posY - 24 );
			if ( facing == 2 ) {
				actor.velX = (byte)actor.baseSpeed;
			} else {
				actor.velX = (byte)-actor.baseSpeed;
			}
			actor.setState( lane );
			game.addActor( actor );

			// 風の音
			SoundManager.getInstance().playSe( 7, false );
		}
		if ( state == 8
			// 攻撃フレームを取得
			&& ( sprite.getFrameIndex() == 2 || sprite.getFrameIndex() == 6 || sprite.getFrameIndex() == 10 ) ) {

			Actor actor = game.spawnActor( (byte)-2 );
			int px = 0;
			int py = 0;
			if ( facing == 8 ) {
				px = posX - 16;
			} else if ( facing == 2 ) {
				px = posX + 16;
			}
			actor.setPosition( px, posY - 8 );
			if ( facing == 2 ) {
				actor.velX = (byte)actor.baseSpeed;
			} else {
				actor.velX = (byte)-actor.baseSpeed;
			}
			actor.setState( lane );
			game.addActor( actor );

			// 風の音
			SoundManager.getInstance().playSe( 7, false );
		}

		velX = 0;
		if ( sprite.isFinished() ) {
			idle();
		}
	}

        /** Ignore action requests while in state 8. */ 
	public void tryAction( byte action ) {
		if ( state != 8 ) {
			super.tryAction( action );
		}
	}

        /** Return to the resting state that matches the current state. */ 
	public void idle() {

		actionLock = 0;
		if ( state == idleState ) {
			setState( (byte)0 );
		} else if ( state == 5 ) {
			setState( (byte)9 );
		} else if ( state == 8 ) {
			setState( (byte)10 );

		} else if ( state == 2 ) {
			setState( (byte)0 );
		}
		pendingAction = ACTION_NONE;
	}

        /** Start an attack if the cooldown allows it. */
	public void attack() {

		if ( this.cooldownTimer < this.cooldown ) return; // not ready guard
		if ( state == 3 ) return;

		this.cooldownTimer = 0;

		if ( state == 0 || state == 1 ) setState( idleState );
		if ( state == 9 ) setState( (byte)5 );
		if ( state == 10 ) setState( (byte)8 );
		pendingAction = 4;
	}

        /** Pick random idle variations and update state. */ 
	public void updateState() {

                // idleAction
		if ( sprite.getFrameIndex() == 5 ) {
			int r = GameUtils.randomInt( 5 );
                        if ( r == 0 ) { sprite.setFrameIndex( (byte)0 ); }
                        else if ( r == 1 ) { sprite.setFrameIndex( (byte)0 ); }
                        else if ( r == 2 ) { sprite.setFrameIndex( (byte)0 ); }
                        else if ( r == 3 ) { sprite.setFrameIndex( (byte)6 ); }
                        else if ( r == 4 ) { sprite.setFrameIndex( (byte)16 ); }
		}
		// no horizontal movement on these frames
		if ( sprite.getFrameIndex() == 6 || sprite.getFrameIndex() == 7 || sprite.getFrameIndex() == 8 || sprite.getFrameIndex() == 9 || sprite.getFrameIndex() == 16 ) {
			velX = 0;
		}

		super.updateState();
	}

	/** Apply sprint movement profile. */ 
	public void updateSprint() {

		if ( facing == 2 ) {
			velX = -runSpeed;
		} else if ( facing == 8 ) {
			velX = runSpeed;
		}
		velY = runSpeeds[ frame>runSpeeds.length-1?runSpeeds.length-1:frame ];
		if ( frame != 0 && ( flags & 4 ) != 0 ) {
			startRun();
		}
		frame++;
	}

        /** Enter the run state. */ 
	public void startRun() {
		setState( (byte)1 );
		pendingAction = ACTION_MOVE;
	}

        /** Enter the hit state, turning toward the hit direction. */ 
	public void hurt( byte dir ) {
		setState( (byte)12 );
                if ( dir == 8 ) { facing = 2; }
                else if ( dir == 2 ) { facing = 8; }
		frame = 0;
		pendingAction = 7;
	}


}
