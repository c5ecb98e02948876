/*
 * Draws gift animations onto a transparent surface stacked above other views. Three drawing modes
 * share one Paint: drawSpec draws a bitmap at coordinates read from an XML resource, each point
 * shown with about even chance per frame; drawHH centres a gift bitmap over a background that
 * flashes on and off; draw scatters a given number of copies at random positions. startSpecTimer
 * and startHHTimer run the first two modes on a Timer thread every 100ms, and both share the timer
 * field, so starting either one stops whichever timer was running. Drawing is skipped until
 * surfaceCreated sets surfaceReady and again after surfaceDestroyed clears it.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.model.Resources;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MySurfaceView extends SurfaceView implements
	android.view.SurfaceHolder.Callback {

	/**
	 * Set only by the surface callbacks; every draw method returns early while it is false.
	 */
	private boolean surfaceReady = false;
	private Paint paint = null;
    
    private Point[] aniPoints = null;
 
    /**
     * Filled by readTargetPoints and read by drawSpec on the timer thread.
     */
    private Point[] targetPoints = null;
    private Timer timer = null;
    private TimerTask task = null;
    
    private String gresid=null;
    private String hhresid=null;
    private int current_degress;
    
	public MySurfaceView(Context context) {
		super(context);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		getHolder().addCallback(this);
		// Staying on top with a translucent format lets cleared pixels show the views underneath.
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		paint = new Paint();
		paint.setAntiAlias(true);
        getHolder().addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
	
	public MySurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
 
  // 清屏
   public void clear(){
   	// lockCanvas returns null while the surface is unavailable, so the clear is skipped then.
   	Canvas canvas = getHolder().lockCanvas();
   	if (canvas != null){
   		canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);  
   		getHolder().unlockCanvasAndPost(canvas);  
       }
    }

    
    /**
     * Counts the <point> start tags in the XML resource; on a parse or read error it returns the
     * count reached so far.
     */
    private int getTargetPointsLength(int resid){
    	
    	int totalPoint = 0;
    	
		XmlResourceParser parser = getResources().getXml(resid);
		
		try
		{
			int eventType = parser.getEventType();
			
			for(; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				// getName is null for non-tag events, which the reversed equals handles.
				String nodename = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					break;
				case XmlPullParser.START_TAG:
					if("point".equals(nodename))
						totalPoint++;
					break;
				case XmlPullParser.END_TAG:
					break;
				}
			}
		}
		catch(XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
    	
    	return totalPoint;
    }

 
    /**
     * Two passes over the resource size the array to the exact point count before filling it;
     * returns how many points were stored.
     */
    private int readTargetPoints(int resid){
   
    	int i = 0;
    	int totalPoint = getTargetPointsLength(resid);
    	targetPoints = new Point[totalPoint];
    	
		XmlResourceParser parser = getResources().getXml(resid);
		
		try
		{
			int eventType = parser.getEventType();
			
			for(; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				String nodename = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					break;
				case XmlPullParser.START_TAG:
					if("point".equals(nodename))
					{
						// Attributes are read by position, so each point tag must list x first and
						// y second as integers.
						targetPoints[i] = new Point(Integer.parseInt(parser.getAttributeValue(0)),
								                    Integer.parseInt(parser.getAttributeValue(1)));
						i++;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
			}
		}
		catch(XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
   	
    	return i;
    }

    // 画点(         gs.isDraw(i) := (Math.random() > 0.5)        )
    public void drawSpec(String resid){
    	
    	if (!surfaceReady){
    		return;
        }
        
    	Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
 
        // Clearing every frame makes points not chosen this time disappear, which gives the
        // flicker.
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);   

        // Each point is drawn independently with probability about one half on every frame.
        for(int i=0;i < targetPoints.length;i++){
    		           
        	// Random
        	if(Math.random() > 0.5){
        		// URL Resource
        		Bitmap bmp = Resources.getBitmapFromURL(resid);
   				canvas.drawBitmap(bmp, targetPoints[i].x, targetPoints[i].y, paint);
   			
        	}
        }
       
        // Every path that locked the canvas reaches this unlock, which also posts the frame.
        getHolder().unlockCanvasAndPost(canvas);
    }
    
 
    // 居中画礼物图，底图随机闪烁
    public void drawHH(String resurl,int degress){
    	
    	if (!surfaceReady){
    		return;
        }

    	Canvas canvas = getHolder().lockCanvas();
        
        if (canvas == null){
            return;
        }
        
        // 先清空
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);   
      
        paint.setColor(Color.WHITE);
        
        int cWidth = getWidth();
        int cHeight = getHeight();
        
        // 底图桥桥礼物
        Bitmap bmpbg = BitmapFactory.decodeResource(getResources(), R.drawable.hhgiftbg);
        // The background appears on roughly half the frames, so it flashes while the gift stays
        // steady.
        if(Math.random() > 0.5){
        	// Centering subtracts half the bitmap size from half the view size: a 720px wide view
        	// and a 200px bitmap give x = 360 - 100 = 260.
        	canvas.drawBitmap(bmpbg, cWidth/2 - bmpbg.getWidth()/2,cHeight/2 - bmpbg.getHeight()/2, paint);
        }
   			
   		// URL Resource
   		Bitmap bmp = Resources.getBitmapFromURL(resurl);
        
   		canvas.drawBitmap(bmp, cWidth/2 - bmp.getWidth()/2,cHeight/2 - bmp.getHeight()/2, paint);       
   		
   		getHolder().unlockCanvasAndPost(canvas);
    }
    
    
    /**
     * Every 100ms after the first 100ms it redraws the pattern. Any previous timer is cancelled
     * before the new one starts.
     */
    public void startSpecTimer(int xmlid,String _gresid){
    	
    	// Kept in a field so the timer task reads it on each tick.
    	gresid = _gresid;
    	
    	// Stopping first ensures only one timer draws on the surface.
    	stopHHTimer();
    	
    	readTargetPoints(xmlid);
    	
        timer = new Timer();
        task = new TimerTask(){
			@Override
			public void run() {
				drawSpec(gresid);
			}
        };
        timer.schedule(task, 100, 100);
    }
    
    
    public void startHHTimer(String _hhresid){
    	
    	hhresid = _hhresid;
    	
    	stopHHTimer();
    	
    	// Restarted at zero and raised by 10 before each tick, so the ticks pass 10, 20, 30 and so
    	// on.
    	current_degress = 0;
    	
        timer = new Timer();
        task = new TimerTask(){
			@Override
			public void run() {
				drawHH(hhresid,current_degress += 10);
			}
        };
        timer.schedule(task, 100, 100);
    }

    
    public void stopHHTimer(){
    	
    	// Cancelling stops future runs; nulling the field makes repeated calls do nothing.
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    	}
    }
   
    
 // 画点
    public void draw(String resid,int num){
   	
    	// Unlike the other two modes, this one draws a single frame per call and has no timer.
    	if (!surfaceReady){
    		return;
        }
   
    	Canvas canvas = getHolder().lockCanvas();
        
        if (canvas == null){
            return;
        }
     
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);   
        
        paint.setColor(Color.WHITE);
            
        int cWidth = getWidth();
        int cHeight = getHeight();
        
        for(int i=0;i < num;i++){
    		Bitmap bmp = Resources.getBitmapFromURL(resid);
   			// The upper bounds are the view size minus the bitmap size, so every copy lies fully
   			// inside the view.
   			canvas.drawBitmap(bmp, randRand(0,cWidth - bmp.getWidth()),randRand(0,cHeight - bmp.getHeight()), paint);
        }
       
        getHolder().unlockCanvasAndPost(canvas);
    }
    
    
    private int randRand(int min,int max){
      	
      	Random random = new Random(); 
      	// nextInt(max) gives 0..max-1, so max must be positive or Random throws
      	// IllegalArgumentException; with min 0 and max 500 the modulo by 501 changes nothing and
      	// the result is 0..499.
      	int value = random.nextInt(max) % (max - min +1) + min;
      	
      	return value;
    }    
 
   
    /**
     * Nothing to do here, since the draw methods read getWidth and getHeight on every frame.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
 
    }
 
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }
 
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
