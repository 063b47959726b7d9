/*
 * Abstract base for tappable game targets that holds position, hit points, fade state and
 * velocity. draw stamps the first draw, clears the touch state and applies the fading alpha to the
 * paint. touched spends a hit point and notifies tap listeners. move advances the position only
 * after the first draw, and only while the shape is movable and not destroyed. Call setScreenSize
 * before setMovingFormat, because the start position and zig-zag bounds are fractions of the
 * screen size.
 */
package com.velvalor.ducktap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.velvalor.ducktap.Level.ComplexMoveFormat;
import com.velvalor.ducktap.Level.MovingFormat;

import java.util.ArrayList;

public abstract class Shape implements Touchable{
    /**
     * Holds no null and no duplicate listener, because add and remove check both before changing
     * the list.
     */
    private ArrayList<TapListener> tapListeners = new ArrayList<TapListener>();
	public int top, bottom, left, right;
	public int width, height;
	public Point mPosition = new Point(0,0);
	/**
	 * Zero means not yet drawn; draw replaces it with the clock time once.
	 */
	public long firstDrawTime = 0;
	public int flipCount = 0;
	public boolean isDrawn = false;
	private boolean enteredView = false;
	protected boolean isTouched = false;
	public ComplexMoveFormat complexMove = ComplexMoveFormat.NONE;
	
	public MovingFormat movingFormat = MovingFormat.NONE;
	protected int alpha =  255;
	public int id = 0;
	
	protected int startHitPoint = 1;
	/**
	 * Counts down on each touch; the shape counts as destroyed at zero or below.
	 */
	protected int hitPoint = 1;
	private float difficultyFactor = 1.0f;
	
	public float screenWidth, screenHeight;
	
	public float v_x = 0, v_y = 0; // moving speed for animating
    public boolean isMovable = false;

	public boolean fading = false;
    public boolean isDecoy = false;
    public double startFadeTime = 0.0;
    public double fadeTime = 1000.0;
    public boolean isVisible = true;
    public long touchTime = 0;
		
	public Shape(int x, int y){
		mPosition.x = x;
		mPosition.y = y;
	}
    public void addTapListener(TapListener listener){
        if (listener != null && !tapListeners.contains(listener)){
            tapListeners.add(listener);
        }
    }
    public void removeTapListener(TapListener listener){
        if (listener != null && tapListeners.contains(listener)){
            tapListeners.remove(listener);
        }
    }
    public void setDifficultyFactor(float factor){
    	this.difficultyFactor = factor;
    }
	public Shape(Point point){
		this(point.x, point.y);
	}

	public Shape(float x, float y){
		this((int)x, (int)y);
	}

	public void setEnteredView(boolean in){
		enteredView = in;
	}
	public boolean hasEnteredView(){
		return enteredView;
	}
 
	public abstract boolean containsPoint(Point touchPoint);
	
	
	public abstract void flipHorizontal();

	public abstract void flipVertical();

	public abstract void rotate(int degrees);
	
	public void setComplexMove(ComplexMoveFormat move){
		complexMove = move;
	}
	public void setScreenSize(float width, float height){
		screenWidth = width; screenHeight = height;
	}
	public boolean isTouched(){
		return isTouched;
	}
	
	public void draw(Canvas canvas, Paint paint){
		// Runs only on the first draw, so later draws keep the original draw time and touch state.
		if (firstDrawTime == 0){
			firstDrawTime = System.currentTimeMillis();
			isDrawn = true;
			isTouched = false;
            touchTime = 0;
		}

		// Runs on every call, so the fade is recomputed from the clock each frame.
		adjustAlpha();
        paint.setAlpha(alpha);
	}
	


	public void touched(){
		// Decremented on every touch, even past zero, and listeners still hear each tap.
		hitPoint--;
		if (!isTouched){
			isTouched = true;
            touchTime = System.currentTimeMillis();
		}
		for (TapListener listener : tapListeners){
			listener.tapped(this);
		}
	}

	public void setHitPoint(int number){
		startHitPoint = number;
		hitPoint = number;
	}

	public boolean isDestroyed(){
		return (hitPoint <= 0);
	}
	
	public boolean isVisible(){
		return isVisible;
	}
	/**
	 * The value is compared against a millisecond clock difference in adjustAlpha; a second call
	 * while fading only replaces the duration.
	 */
	public void startFade(double fadeTimeSeconds){
        fadeTime = fadeTimeSeconds;
		if (!fading && fadeTimeSeconds > 0){
			fading = true;
			startFadeTime = System.currentTimeMillis();
		}
	}
	protected void adjustAlpha(){
		if (fading){
			double nowTime = System.currentTimeMillis();
			double difference = nowTime-startFadeTime;
			// Alpha falls linearly with time; for example, with fadeTime 1000 and 500 ms elapsed,
			// adjust is 255-127.5 = 127.5, so alpha becomes 127.
			double adjust = 255-(255*difference/fadeTime);
			alpha = Math.max(0,(int)adjust);
			// Once false, isVisible stays false even if alpha is computed above zero later.
			isVisible = alpha > 0 && isVisible;
		}
	}
	
	public void destroy(){
		// Setting -1 rather than 0 still makes isDestroyed true.
		hitPoint = -1;
	}
	
	public void setMovingFormat(MovingFormat format){
		movingFormat = format;
		if (movingFormat != MovingFormat.NONE){
			isMovable = true;
		}
		else{
			Log.e("Shape", "Moving format set to NONE for moving targets");
		}
        // The shape starts off-screen at speed 150 on each axis; for NONE, the helper clears
        // isMovable.
        initializeMovingParameters(true, 150, 150);
	}
    public void reinitMovingParameters(float vx, float vy){
        initializeMovingParameters(false, vx, vy);
    }
    private void initializeMovingParameters(boolean doStart, float in_vx, float in_vy){
        if (movingFormat == MovingFormat.LEFT_TO_RIGHT){
            if (doStart){
                // For example, with width 1000 and x 300, x becomes -300, so the shape enters from
                // the left edge.
                if (mPosition.x > 0.1*screenWidth){
                    mPosition.x = -mPosition.x;
                }
            }
            // The speed sign is forced to match the direction, whatever sign the caller passed.
            v_x = in_vx; if (v_x < 0) v_x = -v_x;
            v_y = 0;
        }
        else if (movingFormat == MovingFormat.TOP_TO_BOT){
            if (doStart){
                if (mPosition.y > 0.1*screenHeight){
                    mPosition.y = -mPosition.y;
                }
            }
            v_y = in_vy; if (v_y < 0) v_y = -v_y;
            v_x = 0;
        }
        else if (movingFormat == MovingFormat.RIGHT_TO_LEFT){
            if (doStart){
                if (mPosition.x < .9*screenWidth){
                    // For example, with width 1000 and x 300, x becomes 1300, just past the right
                    // edge.
                    mPosition.x = (int)screenWidth+mPosition.x;
                }
            }
            v_x = in_vx; if (v_x > 0) v_x = -v_x;
            v_y = 0;
        }
        else if (movingFormat == MovingFormat.BOT_TO_TOP){
            if (doStart){
                if (mPosition.y < .9*screenHeight){
                    mPosition.y = (int)screenHeight+mPosition.y;
                }
            }
            v_y = in_vy; if (v_y > 0) v_y = -v_y;
            v_x = 0;
        }
        else{
            isMovable = false;
        }
    }

	public float getVelocityY(float pos_x, float pos_y, float v0_x, float v0_y, double nowTime){
		if (complexMove == ComplexMoveFormat.ZIG_ZAG){
			// ZIG_ZAG bounces vertically between 10% and 90% of the screen height at speed 150.
			if (v_y > 0){
				if (pos_y >= .9*screenHeight){
					v_y = -150;
				}
			}
			else if (v_y < 0){
				if (pos_y <= .1*screenHeight){
					v_y = 150;
				}
			}
			else{//0
				// When called from move, v0_y equals the current v_y, so a zero speed there always
				// becomes 150.
				if (v0_y == 0){
					v_y = 150;
				}
				else{
					v_y = v0_y;
				}
			}
		}

		return v_y;
	}
	public float getVelocityX(float pos_x, float pos_y, float v0_x, float v0_y, double nowTime){
		if (complexMove == ComplexMoveFormat.ZIG_ZAG){
			if (movingFormat == MovingFormat.LEFT_TO_RIGHT){
				v_x = 150;
			}
			else	{
				// Every format other than LEFT_TO_RIGHT, including NONE, moves leftward here.
				v_x = -150;
			}
		}

		return v_x;
	}
	public void move(double nowTime, double elapsedTime){
		if (isDrawn){
            if (!isMovable){
                return;
            }
            else{
                if (!isDestroyed()){
                    // X is resolved first, and its result is passed into the Y calculation.
                    v_x = getVelocityX(mPosition.x, mPosition.y, v_x, v_y, nowTime);
                    v_y = getVelocityY(mPosition.x, mPosition.y, v_x, v_y, nowTime);
                    float factor = 3*0.5f;
                    // For example, with v_x 150, elapsedTime 0.02 and difficultyFactor 1, x
                    // advances by 1.5*150*0.02 = 4.5.
                    mPosition.x += factor*v_x*elapsedTime*difficultyFactor;
                    mPosition.y += factor*v_y*elapsedTime*difficultyFactor;
                }
            }
		}
	}
}
