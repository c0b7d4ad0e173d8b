/*
 * Extends ViewPager to report a leftward swipe made on the last page through onLastMoveCallBack,
 * and forwards View clicks to an onClick close callback. Touch handling stores x on down and
 * compares it on up. Every touch event is still passed on to ViewPager.
 */
package io.almezo.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AutoViewPager extends ViewPager implements View.OnClickListener{
	
	
	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoViewPager(Context context) {
		super(context);
	}

	public void setOnLastMoveCallBack(onLastMoveCallBack call){
		this.call = call;
	}
	onLastMoveCallBack call ;
	
	public void onClick(onClick click){
		this.onclick = click;
	}
	onClick onclick;
	
	
	public static  interface onLastMoveCallBack{
		public void onExecute();
	}
	
	public static interface onClick{
		public void close();
	};
	
	double  lastX=0d;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			lastX = ev.getX();
		}else if(ev.getAction()==MotionEvent.ACTION_MOVE){
		}else if(ev.getAction()==MotionEvent.ACTION_UP){
			// A finger lifted more than 20 pixels left of where it went down counts as a swipe.
			// For example, down at 300 and up at 270 gives -30, which fires the callback if the
			// last page is showing.
			if(ev.getX()-lastX<-20){
				if(this.getCurrentItem()==this.getAdapter().getCount()-1){
					if(call!=null)call.onExecute();
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {		
		// onclick has no null check, so it must be set before any click arrives.
		onclick.close();
	}
	

}
