package SeltaRa;

import Game.SoundManager;
import unnamed.AnimatedSprite;
import unnamed.GameUtils;

/** Actor that fires projectiles on the attack frames of its animations. */
final class PlayerActor extends Actor {

        public PlayerActor( GameCore parent ) {
                super( parent );
                init();
        }

        /** Reset defaults and load the sprite on first use. */ 
        public void init() {

                if ( sprite == null ) {
                        sprite = new AnimatedSprite();
                        sprite.setImage( game.zako01Sheet );
                        sprite.loadData( game.zako01Data );
                }
                super.init();

                scoreValue = 100;
		phase = 999;
                cooldown = 15;
                cooldownTimer = 30;
                moveSpeed = 1;
                knockbackSpeed = 10;
        }

        /** Advance logic each frame. */ 
	public void tick() {
		super.tick();
	}

        /** Spawn projectiles on attack frames and return to idle when the animation ends. */
	public void updateAttack() {
		if ( state == attackState
			// 攻撃フレームを取得
			&& ( sprite.getFrameIndex() == 2 || sprite.getFrameIndex() == 6 || sprite.getFrameIndex() == 10 ) ) {

			Actor actor = game.spawnActor( (byte)-2 );
			int px = 0;
			if ( facing == 8 ) {
				px = posX - 16;
			} else if ( facing == 2 ) {
				px = posX + 16;
			}
			actor.setPosition( px, posY - 46 );
			if ( facing == 2 ) {
				actor.velX = (byte)actor.moveSpeed;
			} else {
				actor.velX = (byte)-actor.moveSpeed;
			}
			actor.setLevel( layer );
			game.addActor( actor );

			// 風の音
			SoundManager.getInstance().playSound( 7, false );
		}
		if ( state == 5
			// 攻撃フレームを取得
			&& ( sprite.getFrameIndex() == 2 || sprite.getFrameIndex() == 6 || sprite.getFrameIndex() == 10 ) ) {

			Actor actor = game.spawnActor( (byte)-2 );
			int px = 0;
			if ( facing == 8 ) {
				px = posX - 24;
			} else if ( facing == 2 ) {
				px = posX + 24;
			}
			actor.setPosition( px, posY - 24 );
			if ( facing == 2 ) {
				actor.velX = (byte)actor.moveSpeed;
			} else {
				actor.velX = (byte)-actor.moveSpeed;
			}
			actor.setLevel( layer );
			game.addActor( actor );

			// 風の音
			SoundManager.getInstance().playSound( 7, false );
		}
		if ( state == 8
			// 攻撃フレームを取得
			&& ( sprite.getFrameIndex() == 2 || sprite.getFrameIndex() == 6 || sprite.getFrameIndex() == 10 ) ) {

			Actor actor = game.spawnActor( (byte)-2 );
			int px = 0;
			if ( facing == 8 ) {
				px = posX - 16;
			} else if ( facing == 2 ) {
				px = posX + 16;
			}
			actor.setPosition( px, posY - 8 );
			if ( facing == 2 ) {
				actor.velX = (byte)actor.moveSpeed;
			} else {
				actor.velX = (byte)-actor.moveSpeed;
			}
			actor.setLevel( layer );
			game.addActor( actor );

			// 風の音
			SoundManager.getInstance().playSound( 7, false );
		}

		velX = 0;
		if ( sprite.isFinished() ) {
			idle();
		}
	}

        /** Ignore facing requests while in state 8. */ 
	public void setFacing( byte direction ) {
		if ( state != 8 ) {
			super.setFacing( direction );
		}
	}

        /** Return to the resting state that matches the current state. */ 
	public void idle() {

		moveState = 0;
		if ( state == attackState ) {
			setAction( (byte)0 );
		} else if ( state == 5 ) {
			setAction( (byte)9 );
		} else if ( state == 8 ) {
			setAction( (byte)10 );

		} else if ( state == 2 ) {
			setAction( (byte)0 );
		}
		action = ACTION_NONE;
	}

        /** Start an attack if the cooldown allows it. */
	public void attack() {

		if ( this.cooldownTimer < this.cooldown ) return; // not ready guard
		if ( state == 3 ) return;

		this.cooldownTimer = 0;

		if ( state == 0 || state == 1 ) setAction( attackState );
		if ( state == 9 ) setAction( (byte)5 );
		if ( state == 10 ) setAction( (byte)8 );
		action = 4;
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
	public void updateHurt() {

		if ( facing == 2 ) {
			velX = -knockbackSpeed;
		} else if ( facing == 8 ) {
			velX = knockbackSpeed;
		}
		velY = knockbackSpeeds[ frame>knockbackSpeeds.length-1?knockbackSpeeds.length-1:frame ];
		if ( frame != 0 && ( contactFlags & 4 ) != 0 ) {
			startRun();
		}
		frame++;
	}

        /** Enter the run state. */ 
	public void startRun() {
		setAction( (byte)1 );
		action = ACTION_MOVE;
	}

        /** Enter the hit state, turning toward the hit direction. */ 
	public void hurt( byte dir ) {
		setAction( (byte)12 );
                if ( dir == 8 ) { facing = 2; }
                else if ( dir == 2 ) { facing = 8; }
		frame = 0;
		action = 7;
	}


}
