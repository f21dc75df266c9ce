/*
 * A spinner of four dots moving round a ring. startLoading shows the view and posts
 * animationRunnable. That runnable reposts itself every 50 ms, moves currentCycle on by one of
 * sixteen positions and repaints. stopLoading hides the view and cancels the callback. The
 * isLoading flag turns repeated start or stop calls into no-ops.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibedor.feecha.android.util.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class LoadingView extends View{
	
	private float circleRadius;
	private float loadingRadius;

	private boolean init;
	
	private boolean isLoading;
	
	/**
	 * Dots go at positions currentCycle to currentCycle+3 modulo 16, so the first frame uses 13,
	 * 14, 15 and 0.
	 */
	private int currentCycle = 13;
	List<Paint> paints = new ArrayList<Paint>();
	
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setVisibility(GONE);

		Paint paint1 = new Paint();
		paint1.setColor(Color.parseColor("#3a9282"));
		paint1.setStyle(Paint.Style.FILL_AND_STROKE);
		paint1.setStrokeWidth(1);
		paint1.setAntiAlias(true);
		paints.add(paint1); 
		
		Paint paint2 = new Paint();
		paint2.setColor(Color.parseColor("#4daa97"));
		paint2.setStyle(Paint.Style.FILL_AND_STROKE);
		paint2.setStrokeWidth(1);
		paint2.setAntiAlias(true);
		paints.add(paint2); 
		
		Paint paint3 = new Paint();
		paint3.setColor(Color.parseColor("#6ac5b6"));
		paint3.setStyle(Paint.Style.FILL_AND_STROKE);
		paint3.setStrokeWidth(1);
		paint3.setAntiAlias(true);
		paints.add(paint3); 
		
		Paint paint4 = new Paint();
		paint4.setColor(Color.parseColor("#6fdfc9"));
		paint4.setStyle(Paint.Style.FILL_AND_STROKE);
		paint4.setStrokeWidth(1);
		paint4.setAntiAlias(true);
		paints.add(paint4);
		
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingView(Context context) {
		this(context, null);
		
	}
	
	public void startLoading(){
		if(!isLoading){
			isLoading = true;
			removeCallbacks(animationRunnable);
			setVisibility(VISIBLE);
			post(animationRunnable);
		}
	}
	public void stopLoading(){
		if(isLoading){
			isLoading = false;
			setVisibility(GONE);
			removeCallbacks(animationRunnable);
			invalidate();
		}
	}
	
	public boolean isLoading(){
		return isLoading;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sizes come from the width on the first draw only; later resizes keep them. For width
		// 236, circleRadius ≈ 10.5 and loadingRadius = 118 - 10.5 - 1 = 106.5, so every dot stays
		// just inside the edge.
		if(!init){
			circleRadius = 0.0444915f*getWidth();
			loadingRadius = getWidth()/2 - circleRadius - 1;
		}
		init = true;
		canvas.drawColor(Color.TRANSPARENT);
		
		for(int i = 0; i < 4; i++){
			drawCircle(canvas, (currentCycle+i)%16);
		}
		
	}
	
	private Runnable animationRunnable = new Runnable(){

		@Override
		public void run() {
			// Clearing pending copies before reposting keeps only one callback queued at a time.
			removeCallbacks(animationRunnable);
			postDelayed(animationRunnable, 50);
			
			currentCycle++;
			invalidate();
		}
	};
	
	private void drawCircle(Canvas canvas, int cycle) {

		// each cycle step is about a sixteenth of a full turn
		float angle = cycle * 0.39269903f;
		float x = (float) (getWidth()/2 + loadingRadius*Math.cos(angle));
		float y = (float) (getHeight()/2 + loadingRadius*Math.sin(angle));
		
		// The paint is picked with GeneralUtil.getRandomNumberBtw(0, 3) on every draw, so a dot's
		// colour can change between frames.
		canvas.drawCircle(x,y,circleRadius, paints.get(GeneralUtil.getRandomNumberBtw(0, 3)));
	}
}
