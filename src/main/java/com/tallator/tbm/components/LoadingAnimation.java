/*
 * Shows a full-window loading overlay, an animated spinner centered over a half-transparent
 * background, attached to a window's decor view. All callers share one lazily created instance.
 * show first removes the previous container from the same window, then builds a new spinner,
 * container and layout params on every call; hide removes the container again. Errors while
 * attaching, removing or starting the animation are logged and swallowed.
 */
package com.tallator.tbm.components;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;

public class LoadingAnimation {

	private ImageView spinner;
	private RelativeLayout container;
	private static LoadingAnimation instance = null;
	private RelativeLayout.LayoutParams layoutParams = null;
	
	
	private LoadingAnimation(){}
	
	public static LoadingAnimation getInstance(){
		
		// The unlocked check skips locking once the instance exists. createInstance checks again
		// under the lock, so two racing callers still create only one instance.
		if(instance == null){
			createInstance();
		}
		return instance;
	}
	
	private static synchronized void createInstance(){
		
		if(instance == null){
			instance = new LoadingAnimation();
		}
	}
	
	private void initSpinner()
	{
		// The views are built with the application context, not the window's activity.
		spinner = new ImageView(MyApplication.getAppContext());
		spinner.setBackgroundResource(R.drawable.animation_ball_white);
	}
	
	private void initContainer()
	{
		container = new RelativeLayout(MyApplication.getAppContext());
		container.setBackgroundResource(R.color.black_50_alpha);
		// Returning true consumes every touch on the overlay, so the views under it get no input
		// while it is shown.
		container.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});		
	}
	
	private void initLayoutParams()
	{
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);		
	}
	
	private void addSpinnerToContainer()
	{
		container.addView(spinner, layoutParams);
	}
	
	public void show(Window window){
		
		try
		{						
			//Remove the current container from the window
			this.hide(window);
			
			//Inicializa los componentes y los agrega al container
			initSpinner();
			initContainer();
			initLayoutParams();		
			addSpinnerToContainer();
			
			//Add a spinner to the window
			((ViewGroup) window.getDecorView()).addView(container);			
			// The start is posted to the spinner's queue so that it runs after the view has been
			// attached. A background that is not an AnimationDrawable throws ClassCastException,
			// which is logged.
			spinner.post(new Runnable() {
				
				@Override
				public void run() {
					try
					{
						//Get the background, which has been compiled to an AnimationDrawable object.
						AnimationDrawable frameAnimation = (AnimationDrawable) spinner.getBackground();
						//Start the animation
						if (frameAnimation != null) {
							frameAnimation.start();
						}
					}
					catch (Exception e)
					{
						Log.i("LoadingAnimation", "There was an error while starting the animation.", e);
					}		
					
				}
			});
		}
		catch (Exception e)
		{
			Log.i("LoadingAnimation", "Impossible to atatch imgLoading to Window or start the animation.", e);
		}
		
	}
	
	/**
	 * show calls this before each rebuild, so repeated shows on one window don't stack overlays.
	 */
	public void hide(Window window){

		try
		{
			((ViewGroup) window.getDecorView()).removeView(container);
		}
		catch (Exception e)
		{
			Log.i("LoadingAnimation", "Impossible to remove imgLoading from window manager. Maybe the Window is no longer visible.", e);
		}
	}		
}
