/*
 * Fades a bottom control panel in and out with alpha animations and tracks whether it is shown.
 * The panel is found by id in the owning activity's window, not among this layout's children. It
 * is looked up again on every show or hide, and nothing happens while no activity is known.
 */
package net.meldaro.android.vlchd.gui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.util.Animations;

public class CustomMediaController extends RelativeLayout {

    /**
     * Set only when the constructing context is an activity, or later through setActivity; while
     * it is null, show and hide do nothing.
     */
    private Activity act;
	private View panelBottom;
	/**
	 * Changes only when an animation ends, so it still reads false during a fade-in and true
	 * during a fade-out.
	 */
	private boolean visible = false;


    public CustomMediaController(Context context) {
        super(context);

		if( context instanceof Activity) {
			act = (Activity) context;
		}
		
		init();

		visible = false;
    }

    public CustomMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);

		if( context instanceof Activity) {
			act = (Activity) context;
		}
		
		init();

		visible = false;
    }
	
	/**
	 * Called from a constructor during inflation, this may leave panelBottom null because the
	 * panel is not yet in the activity's view tree; show and hide call it again for that reason.
	 */
	private void init() {
		if(act != null) {
			panelBottom = act.findViewById(R.id.cmc_panel_bottom);
		}
	}
	
	public void hide() {
		if(act != null) {
			init();
			
			Animation alphaOutAnimation = Animations.alphaOut(0.6f);
			alphaOutAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					visible = false;
					panelBottom.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
			panelBottom.startAnimation(alphaOutAnimation);
		}
	}

	public void show() {
		if(act != null) {
			init();

			Animation alphaInAnimation = Animations.alphaIn(0.6f);
			alphaInAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation)
				{
					
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					visible = true;
					panelBottom.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
			panelBottom.startAnimation(alphaInAnimation);
		}
	}
	
	public boolean isShowing() {
		return visible;
	}


	/**
	 * The panel is found on the next show or hide, since both re-run init.
	 */
	public void setActivity(Activity act) {
		this.act = act;
	}
	
	
}
