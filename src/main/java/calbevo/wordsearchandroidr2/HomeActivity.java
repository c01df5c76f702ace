/*
 * Home screen: runs full-screen, wires the play, settings and about buttons to log an analytics
 * event and open their screens, and sends the two share icons to SocialHelper. On creation it asks
 * the application to rebuild its book list. A Timer thread ticks every 33 ms, and each tick posts
 * a one-pixel step to the UI thread, which slides a horizontal image strip back and forth between
 * its ends. onDestroy cancels that timer.
 */
package calbevo.wordsearchandroidr2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends TrackedActivity {
	private Button mPlayButton;
	private Button mSettingsButton;
	private Button mAboutButton;
	private HorizontalScrollView mImgScroller;
	private ImageView mImgScrollerImageView;
	
	/**
	 * Pixels moved per tick: +1 scrolls right, -1 left; the tick flips it at either end of the
	 * strip.
	 */
	private int scrollDirection = 1; //Right
	/**
	 * Time of the last applied scroll step, written on the UI thread and read by the timer thread
	 * to throttle ticks.
	 */
	private long mLastUpdateTime = System.currentTimeMillis();
	private long mElapsedTime = 0;
	private int mScrollPos;
	private Timer mScrollTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws when
		// the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_home);		
		GetUIReferencesAndWireUpEvents();
		
		// The true flag is the same one LicensingProvider passes after an unlock, forcing the book
		// list to be rebuilt.
		WordSearchApplication.getInstance().GetBooks(this, true); // Populate on first load
		
	    // A 33 ms delay and period give about 30 ticks a second; the TimerTask runs on the timer's
	    // own thread, not the UI thread.
	    mScrollTimer = new Timer();
	    int begin = 33;
	    int timeinterval = 33;
	    mScrollTimer.schedule(new TimerTask(){
	     @Override
	     public void run() {
	    	 IncrementScroller();
	     }
	    }, begin, timeinterval);
	    
	}	
	
	@Override
	public void onDestroy() {
		// The timer thread would otherwise outlive the screen and keep scrolling its views.
		mScrollTimer.cancel();
		super.onDestroy();
	}
	
	private void GetUIReferencesAndWireUpEvents() {
		mPlayButton = (Button) findViewById(R.id.btnPlay);
		mSettingsButton = (Button) findViewById(R.id.btnSettings);
		mAboutButton = (Button) findViewById(R.id.btnAbout);
		mImgScroller = (HorizontalScrollView)findViewById(R.id.imgScrollView);
		mImgScrollerImageView = (ImageView)findViewById(R.id.imgScroller);
		
		mImgScroller.setVerticalScrollBarEnabled(false);
		mImgScroller.setHorizontalScrollBarEnabled(false);
		

		mPlayButton.setOnClickListener(new View.OnClickListener() {	@Override public void onClick(View v) { LaunchBookSelection(); } });
		mSettingsButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { LaunchSettings(); } });
		mAboutButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { LaunchAbout(); } });
		
		ImageView fbIcon = (ImageView)findViewById(R.id.facebookIcon);
		ImageView twitterIcon = (ImageView)findViewById(R.id.twitterIcon);
		
		
		fbIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialHelper.FireFacebookShare(HomeActivity.this);
			}
		});
		
		twitterIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialHelper.FireGenericShare(HomeActivity.this);				
			}
		});
		
	}
	
	private void LaunchBookSelection() {
		EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), 
				getString(R.string.a_event_action_home_clickedplay), "", 1);
		
		Intent intent = new Intent(this, BookSelectionActivity.class);
		startActivity(intent);
	}
	
	private void LaunchSettings() {
		EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), 
				getString(R.string.a_event_action_home_clickedsettings), "", 1);
		
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}
	
	private void LaunchAbout() {
		EasyTracker.getTracker().trackEvent(getString(R.string.a_event_category_buttonclicks), 
				getString(R.string.a_event_action_home_clickedabout), "", 1);
		
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	private void IncrementScroller()
	{
		// Ticks that arrive less than 33 ms after the last applied step are dropped, so steps do
		// not pile up while the UI thread is busy.
		mElapsedTime = System.currentTimeMillis() - mLastUpdateTime;
		if (mElapsedTime >= 33)
		{
			// Views may only be touched on the UI thread, so the step is posted there.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {		
					// HorizontalScrollView.scrollTo clamps to the content range, so a step past
					// either end leaves getScrollX unchanged, and comparing it with this saved
					// position detects the end. Example: at the right limit 500, scrollTo(501)
					// stays at 500, 500 >= 500, and the direction becomes -1. Moving left from 0,
					// the saved 0 flips it back to +1.
					mScrollPos = mImgScroller.getScrollX();
					
					mImgScroller.scrollTo(mImgScroller.getScrollX() + scrollDirection, 0);
					if (scrollDirection == 1 && mScrollPos >= mImgScroller.getScrollX())
					{//Scroll the other way
						scrollDirection = -1;
					}
					else if (scrollDirection == -1 && mScrollPos <= 0)
					{
						scrollDirection = 1;
					}
					// Stamped after the step is applied, so the 33 ms gap is measured from UI work
					// rather than from timer ticks.
					mLastUpdateTime = System.currentTimeMillis();
				}});
		}
		
	}


}
