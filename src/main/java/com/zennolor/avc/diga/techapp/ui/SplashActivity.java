/*
 * Shows a full-screen intro video at startup while starting the app-wide managers, then moves on
 * to LicenseActivity. onCreate marks the application as splashing, fixes the orientation,
 * registers for surface callbacks, initialises the managers and resumes monitoring the last used
 * speaker. The video is set up only once the surface exists, in surfaceCreated. A missing player,
 * a failed prepare and the end of playback all lead to startLicenseActivity, which finishes this
 * activity so that onDestroy clears the splashing flag. Back key presses are swallowed while the
 * splash runs.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.TechApplication;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.wifistate.WifiStateManager;

import java.io.IOException;

public class SplashActivity extends Activity implements SurfaceHolder.Callback {
	
	FrameLayout mFrameLayout;
	/**
	 * Created in onCreate and released and nulled on a prepare error or in surfaceDestroyed; null
	 * means the video is skipped.
	 */
	MediaPlayer mMediaPlayer;
	public static final String APP_VERSION = "AppVersion";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((TechApplication)getApplication()).setIsSplashing(true);
		super.onCreate(savedInstanceState);
	
		if(UiUtils.isTablet(this)){
			// Tablets may rotate between the two landscape orientations, while phones are held in
			// portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_splash);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		mFrameLayout = (FrameLayout)findViewById(R.id.splash_layout);
		
		SurfaceView videoView = (SurfaceView)findViewById(R.id.surfaceView);
		SurfaceHolder holder = videoView.getHolder();
		// Playback is driven by the surface callbacks below rather than from onCreate.
		holder.addCallback(this);
		
		// The managers are initialised before the last speaker's monitoring uses DeviceManager and
		// HifiDeviceManager.
		initializeManager();
		
		// With a remembered speaker, the device list for its type is fetched and monitoring is
		// started for it; with none, this step is skipped.
		Device device = TechAppLastData.getLastSpeaker(this);
		if(device != null){
			DeviceManager deviceManager = DeviceManager.getInstance();
			deviceManager.getDeviceList(device.getDeviceType());
			deviceManager.startMonitor(device);
			HifiDeviceManager.getInstance().startMonitorSpotifySelector(device);
		}
		
		// Records in preferences that the splash screen was started.
		Preferences.putBooleanPreference(this, "start_splash", true);
		
		mMediaPlayer = new MediaPlayer();
	}
	
	private void initializeManager() {
		LoadBitmapManager.getInstance().initialize();
		WifiStateManager.getInstance().initialize(getApplicationContext());
		DeviceManager.getInstance().initialize();
		QueueManager.getInstance().initialize(getApplicationContext());
		TidalManager.getInstance().initialize(getApplicationContext());
		PlaybackManager.getInstance().initialize(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TechApplication)getApplication()).setIsSplashing(false);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// A null player here means surfaceDestroyed already released it, so the video is not
		// replayed.
		if(mMediaPlayer == null){
			startLicenseActivity();
			return;
		}
		
		// The URI is built from the package name and the raw resource id; tablets get the 1080p
		// clip, phones the 720p one.
		String path = "";
		if(UiUtils.isTablet(this)){
				path = "android.resource://" + getPackageName() + "/"+R.raw.tidal_tablet_1080p;
		}else {
		    path = "android.resource://" + getPackageName() + "/"+R.raw.tidal_phone_720p;
		}
			try
			{
				mMediaPlayer.setDataSource(this, Uri.parse(path));
				mMediaPlayer.setDisplay(holder);
				mMediaPlayer.prepare();
			}
			catch (IllegalArgumentException e)
			{
				// Each of the four caught exceptions releases and nulls the player, which leads to
				// the license screen below.
				e.printStackTrace();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		if(mMediaPlayer == null){
			startLicenseActivity();
			return;
		}
		// The video dimensions are known only after prepare, so resizing comes after it.
		adjustVideoSize(mMediaPlayer);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			
			@Override
			public void onPrepared(final MediaPlayer player)
			{
				player.start();
			}
		});
		
		// The end of the video moves on to the license screen.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				startLicenseActivity();
			}
		});
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
	
	}

	/**
	 * Resizes the container to cover the screen with the larger of the two scale factors. For
	 * example, a 1080x1920 screen with a 1280x720 video gives ratios 0.84 and 2.67, so the layout
	 * becomes 3413x1920 and the overflow falls outside the screen.
	 */
	private void adjustVideoSize(MediaPlayer mp) {
        
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        float screenRatio;
        float sizeRatio = (float)size.x / (float)videoWidth;
        float otherRatio = (float)size.y / (float)videoHeight;
        
        // Scale the video so that it fills the screen
        ViewGroup.LayoutParams vp = mFrameLayout.getLayoutParams();
        if(sizeRatio > otherRatio ){
        	screenRatio = sizeRatio;
        	vp.width = size.x;
        	vp.height = (int)(videoHeight * screenRatio);
        }else{
        	screenRatio = otherRatio;
        	vp.width = (int)(videoWidth * screenRatio);
        	vp.height = size.y;
        }
        
        mFrameLayout.setLayoutParams(vp);
    }
	
	/**
	 * Can be reached from a failure, from completion or from a recreated surface; finish removes
	 * the splash from the back stack.
	 */
	private void startLicenseActivity() {
		Intent intent = new Intent(getApplicationContext(), LicenseActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Nulling the player ensures that a later surfaceCreated goes straight to the license
		// screen.
		if(null!= mMediaPlayer){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Only the back key's down event is consumed, so back cannot leave the splash; every other
		// key goes to the default dispatch.
		if( event.getAction() == KeyEvent.ACTION_DOWN ){
			if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
				return true;
			}
		}
		return super.dispatchKeyEvent( event );
	}
}
