/*
 * Runs a lock screen showing the clock, date, battery level, two stored names and photos, and a
 * zipper image that the user drags down to unlock. Touching the zipper maps the finger's height to
 * one of ten background frames through setImage. Reaching the last frame either finishes the
 * activity or, when a PIN is enabled, shows the keypad. Each digit tap goes through imgPass, which
 * appends to srtPwd, fills a dot with setPass and tests the stored PIN with checkPassword, which
 * clears the entry after four unmatched digits. A background thread posts a clock update to the UI
 * thread about once a second, and every setting is read from the default SharedPreferences.
 */
package com.belvitor.zipperlockscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity {
	
	ImageView imgbg,imgbtn;
	
	private int mSHeight;
	private int mSWidth;
	private int mStartWidthRange;
	private int mEndWidthRange;
	/**
	 * Set by setImage to the shown frame index plus one (1..10); 10 means the last frame was
	 * reached. On release it is reset to 0.
	 */
	private int fNumber;
	
	Timer timer;
	Thread myThread;
	/**
	 * setImage forces this to 0, so only row 0 of bg is drawn while dragging.
	 */
	private int theme = 0;
	TextView txtTime,txtTimeAm,txtDate,txtBattry,txtName1,txtName2,dot1,dot2,dot3,dot4;
	Vibrator vibrator;
	SharedPreferences sharedPrefs;
	LinearLayout linName,linTop,linPwdMain;
	/**
	 * Digits entered so far; chkLenth counts them, and imgPass refuses a fifth digit.
	 */
	String srtPwd = "";
	int chkLenth = 0;
	ImageView imgPhoto1,imgPhoto2,imgBattery;
	Typeface faceAll2;
	int idds[] = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
			R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9 };
	/**
	 * The ten tappable keypad views in digit order; setPassKey gives each one the same frame
	 * background.
	 */
	int iddt[] = { R.id.txt0, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4,
			R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8, R.id.txt9 };
	/**
	 * A single row of ten zipper frames indexed 0..9; setImage treats index 9 as the unlocking
	 * frame.
	 */
	public int[][] bg = { { R.drawable.zz_aaa_1, R.drawable.zz_aaa_2,
		R.drawable.zz_aaa_3, R.drawable.zz_aaa_4, R.drawable.zz_aaa_5,
		R.drawable.zz_aaa_6, R.drawable.zz_aaa_7, R.drawable.zz_aaa_8,
		R.drawable.zz_aaa_9, R.drawable.zz_aaa_10,},
		};
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_main_1);
		
		// MyService is started only when CHK_ENABLE is stored as 1; the default of 0 leaves it
		// off.
		if(sharedPrefs.getInt("CHK_ENABLE",0)==1){
			Intent serviceIntent = new Intent(MainActivity.this,MyService.class);
			startService(serviceIntent);
		}

		onAttachedToWindow();
		setPassKey(iddt, R.drawable.btn_frame4);
		
		linPwdMain = findViewById(R.id.linPwdMain);
		linTop = findViewById(R.id.linMainTop);
		linName = findViewById(R.id.linMainName);
		vibrator =(Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		@SuppressWarnings("deprecation")
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width=dm.widthPixels;
		
		// Each of the two panels gets half the screen width minus 20 px; a 1080 px screen gives
		// 520 px each.
		linTop.getLayoutParams().width=(width/2)-20;
		linName.getLayoutParams().width=(width/2)-20;
		
		txtTime = findViewById(R.id.txtScTime);
		txtTimeAm =findViewById(R.id.txtScTimeAm);
		txtDate = findViewById(R.id.txtScDate);
		txtBattry = findViewById(R.id.txtBattry);
		txtName1 = findViewById(R.id.txtShowName1);
		txtName2 = findViewById(R.id.txtShowName2);
		
		imgBattery = findViewById(R.id.imgBattery);
		
		dot1 = findViewById(R.id.dot1);
		dot2 = findViewById(R.id.dot2);
		dot3 = findViewById(R.id.dot3);
		dot4 = findViewById(R.id.dot4);
		
		txtName1.setText(sharedPrefs.getString("SET_NAME1", ""));
		txtName2.setText(sharedPrefs.getString("SET_NAME2", ""));
		
		txtName1.setTextColor(sharedPrefs.getInt("SET_NAME_COLOR",Color.WHITE));
		txtName2.setTextColor(sharedPrefs.getInt("SET_NAME_COLOR",Color.WHITE));
		
		faceAll2 = Typeface.createFromAsset(getAssets(),"LatoThin.ttf");
		txtTime.setTypeface(faceAll2);
		txtTimeAm.setTypeface(faceAll2);
		txtName1.setTypeface(faceAll2);
		txtName2.setTypeface(faceAll2);
		
		// The level is truncated to an int and then bucketed into icons: under 25 gives b_4, 25–49
		// gives b_3, 50–74 gives b_2 and 75 or more gives b_1, so 60 shows b_2.
		int batteryLevel=(int) getBatteryLevel();
		txtBattry.setText(batteryLevel+"%");
		if(batteryLevel<25){
			imgBattery.setImageResource(R.drawable.b_4);
		}else if(batteryLevel>=25 && batteryLevel<50){
			imgBattery.setImageResource(R.drawable.b_3);
		}
		else if(batteryLevel>=50 && batteryLevel<75){
			imgBattery.setImageResource(R.drawable.b_2);
		}
		else if(batteryLevel>=75){
			imgBattery.setImageResource(R.drawable.b_1);
		}
		
		if (isTablet(this)) {
			txtTime.setTextSize(120f);
			txtTimeAm.setTextSize(35f);
		} 

		// A background thread refreshes the clock about once a second through doWork, until
		// onDestroy interrupts it.
		myThread = new Thread(new CountDownRunner());
		myThread.start();
		
findViewById(R.id.txt0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imgPass(R.id.num0);
				
			}
		});
findViewById(R.id.txt1).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		imgPass(R.id.num1);
		
	}
});
findViewById(R.id.txt2).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		imgPass(R.id.num2);
		
	}
});
findViewById(R.id.txt3).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		imgPass(R.id.num3);
		
	}
});
findViewById(R.id.txt4).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		imgPass(R.id.num4);
		
	}
});
findViewById(R.id.txt5).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		imgPass(R.id.num5);
		
	}
});
findViewById(R.id.txt6).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		imgPass(R.id.num6);
		
	}
});
findViewById(R.id.txt7).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		imgPass(R.id.num7);
		
	}
});
findViewById(R.id.txt8).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		imgPass(R.id.num8);
		
	}
});
findViewById(R.id.txt9).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		imgPass(R.id.num9);
		
	}
});


		 imgPhoto1 = findViewById(R.id.imageShowPhoto1);
		 imgPhoto2 = findViewById(R.id.imageShowPhoto2);

		// Photos are stored as Base64 strings. Decode failures and OutOfMemoryError are swallowed,
		// which leaves the view's layout image in place.
		if(sharedPrefs.getString("IMG_SHOW1",  null)!=null){
			try{
				imgPhoto1.setImageBitmap(decodeBase64(sharedPrefs.getString("IMG_SHOW1",  null)));
			}catch(Exception ex){

			}catch(OutOfMemoryError e){}
		}
		
		
		if(sharedPrefs.getString("IMG_SHOW2",  null)!=null){
			try{
				imgPhoto2.setImageBitmap(decodeBase64(sharedPrefs.getString("IMG_SHOW2",  null)));
			}catch(Exception ex){

			}catch(OutOfMemoryError e){}
		}


				imgbg=findViewById(R.id.imageView1);
				imgbtn=findViewById(R.id.Myimage);
					
									// Shows the starting frame of the row chosen by CHK_THEME,
									// before any touch.
									imgbg.setBackgroundResource(bg[sharedPrefs.getInt("CHK_THEME",0)][0]);
									
									
	imgbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Sizes are re-read on every touch event. The excluded band runs from 2/5 to 3/5
				// of the width, so a width of 1000 gives 400..600.
				mSHeight=imgbg.getHeight();
				mSWidth=imgbg.getWidth();
				mStartWidthRange=(mSWidth/5)*2;
				mEndWidthRange=(mSWidth/5)*3;
				switch (event.getAction()) {
				
		    		case MotionEvent.ACTION_DOWN:case MotionEvent.ACTION_MOVE:
		    		if (event.getY()< mSHeight/6 && event.getX() > mStartWidthRange && event.getX() < mEndWidthRange) {
		    			// touches in the top-center region leave the zipper unchanged
		    		}else{
					// The height is split into ten bands. With a height of 1000, each band is 100
					// px, so y = 350 gives i = 3 and shows frame 3. Reaching y = 1000 gives 10,
					// which setImage ignores.
					int i = (int) (event.getY() / (mSHeight / 10));
		    		setImage(i); 	
		    		}
		    			
					break;					
					default:
						// Any action other than down or move, such as release or cancel, lands
						// here. After the last frame the counter is only reset; otherwise the
						// zipper snaps back to frame 0.
						if(fNumber >= 10){
		    				fNumber=0;
		    			}else{
		    				fNumber=0;
		    				setImage(0);
		    			}
						
					break;
				}
				return true;
			}
		});
	}
	/**
	 * Shows frame i for i in 0..9 and sets fNumber to i + 1. Any other value falls to default and
	 * changes nothing.
	 */
	private void setImage(int i) {		
						theme =0;
						Log.d("main", ""+theme);
						switch (i) {
							case 0:
								imgbg.setBackgroundResource(bg[theme][0]);
								fNumber=1;
							break;
							case 1:
								
								imgbg.setBackgroundResource(bg[theme][1]);
								fNumber=2;
							
							break;
							case 2:
								imgbg.setBackgroundResource(bg[theme][2]);
								fNumber=3;
							break;
							case 3:
								imgbg.setBackgroundResource(bg[theme][3]);
								
								fNumber=4;
							break;
							case 4:
								imgbg.setBackgroundResource(bg[theme][4]);
								
								fNumber=5;
							break;
							case 5:
								imgbg.setBackgroundResource(bg[theme][5]);
								
								fNumber=6;
							break;
							case 6:
								imgbg.setBackgroundResource(bg[theme][6]);
								fNumber=7;
							break;
							case 7:
								imgbg.setBackgroundResource(bg[theme][7]);
								
								fNumber=8;
							break;
							case 8:
								imgbg.setBackgroundResource(bg[theme][8]);
								
								fNumber=9;
							break;
							case 9:
								imgbg.setBackgroundResource(bg[theme][9]);												
								// With CHK_ENABLE_PWD set to 1, the keypad appears and the clock
								// and name panels are hidden. Otherwise the activity finishes with
								// a 30 ms vibration.
								if(sharedPrefs.getInt("CHK_ENABLE_PWD", 0)==1){
									
									linPwdMain.setVisibility(View.VISIBLE);
									linTop.setVisibility(View.GONE);
									linName.setVisibility(View.GONE);
									
									
							}else{
							finish();
							vibrationStart(30L);}
							fNumber=10;
							break;
							
							default:break;
						}
					}
		
	@Override
	protected void onDestroy() {
		// Stops the clock thread. Its loop tests the interrupt flag, and an interrupt during sleep
		// ends the loop as well.
		myThread.interrupt();
		super.onDestroy();
	}

	public static Bitmap decodeBase64(String input) {
		// Decodes the Base64 text with the DEFAULT flags, then builds a bitmap from the bytes.
		// BitmapFactory returns null when the bytes are not a decodable image.
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	class CountDownRunner implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Re-setting the flag makes the while condition false, so the loop exits. Any
					// other exception is ignored and the loop carries on.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	
	public void doWork() {
		// The TextViews may only be changed on the UI thread, so the update is posted there
		// instead of running on the counting thread.
		runOnUiThread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {

				try {				
					Date dt = new Date();
					int hours = dt.getHours();
					int minutes = dt.getMinutes();
					String min_s;

					
					 // Both fields are zero-padded to two digits, so 9 hours 5 minutes gives
					 // "09:05".
					 if (minutes < 10) {
						min_s = "0" + minutes;
					} else {
						min_s = "" + minutes;
					}
					 
					 String hour_s;
					 
					 if (hours < 10) {
						hour_s = "0" + hours;
					} else {
						hour_s = "" + hours;
					}
					 
					int seconds = dt.getSeconds();
					
					// A stored value of 0 selects the 12-hour "hh:mm" text plus the AM/PM marker.
					// The default of 1 shows 24-hour time with unpadded seconds in the side field,
					// for example "14:07" and " 3".
					if(sharedPrefs.getInt("SET_TIME_FORMATE",1)==0){
						  
						  DateFormat df = new SimpleDateFormat("hh:mm");
			              String time = df.format(Calendar.getInstance().getTime());
			              DateFormat df2 = new SimpleDateFormat("a");
			              String time2 = df2.format(Calendar.getInstance().getTime());
			             
			              txtTime.setText(time);
			        	  txtTimeAm.setText(" "+time2);
						  
					  }else{
						  String curTime=""+ hour_s +":"+ min_s;
						  txtTime.setText(curTime);
						  txtTimeAm.setText(" "+seconds);
						  }
					
					
					  // Shows the full weekday name, the abbreviated month and the day without
					  // padding.
					  DateFormat df = new SimpleDateFormat("EEEE, MMM d");
			          String date = df.format(Calendar.getInstance().getTime());
					
					txtDate.setText(date);	
					
				  }catch (Exception e) {}
				
						
			}
		});
	}

	private void vibrationStart(long length){
		// CHK_VIBRATE defaults to 1, so vibration stays on unless it is stored as another value.
		if(sharedPrefs.getInt("CHK_VIBRATE", 1)==1){
			vibrator.vibrate(length);
		}
		
	}

public void imgPass(int v) {
		
		// Every tap vibrates, including taps that are ignored because four digits are already
		// entered.
		vibrationStart(20L);
		switch (v) {
		case R.id.num1:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "1";
				// setPass runs before chkLenth is incremented, so it fills the dot for the digit
				// just added: the first digit sees 0 and fills dot1.
				setPass();
				chkLenth++;
				checkPassword(srtPwd);			
			}
			break;
		case R.id.num2:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "2";
				setPass();
				chkLenth++;
				checkPassword(srtPwd);			
			}
			break;
		case R.id.num3:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "3";
				setPass();
				chkLenth++;
				checkPassword(srtPwd);	
			}
			break;	
		case R.id.num4:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "4";
				setPass();
				chkLenth++;
				checkPassword(srtPwd);		
			}
			break;
		case R.id.num5:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "5";
				setPass();
				chkLenth++;
				checkPassword(srtPwd);			
			}
			break;
		case R.id.num6:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "6";
				setPass();
				chkLenth++;
				checkPassword(srtPwd);			
			}
			break;
		case R.id.num7:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "7";
				setPass();
				chkLenth++;
				checkPassword(srtPwd);	
			}
			break;
		case R.id.num8:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "8";
				setPass();
				chkLenth++;
				checkPassword(srtPwd);		
			}
			break;
		case R.id.num9:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "9";
				setPass();
				chkLenth++;
				checkPassword(srtPwd);			
			}
			break;

		case R.id.num0:
			if (chkLenth < 4) {
				srtPwd = srtPwd + "0";
				setPass();
				chkLenth++;
				checkPassword(srtPwd);			
			}
			break;
		

		}
	}
public void setPass() {
	// A chkLenth of 0..3 maps to dot1..dot4; any other value changes nothing.
	if(chkLenth==0){
		dot1.setBackgroundResource(R.drawable.password_dot1);
	}if(chkLenth==1){
		dot2.setBackgroundResource(R.drawable.password_dot1);
	}if(chkLenth==2){
		dot3.setBackgroundResource(R.drawable.password_dot1);
	}if(chkLenth==3){
		dot4.setBackgroundResource(R.drawable.password_dot1);
	}
}
/**
 * Returns all four dots to the empty drawable after a failed entry.
 */
public void setPassD() {
		dot1.setBackgroundResource(R.drawable.password_dot2);
		dot2.setBackgroundResource(R.drawable.password_dot2);
		dot3.setBackgroundResource(R.drawable.password_dot2);
		dot4.setBackgroundResource(R.drawable.password_dot2);
	}
public void checkPassword(String srt) {

		
		// Compares the field srtPwd with SET_PASSWORD, which falls back to "1111" when unset. The
		// test runs after every digit, so a stored "12" unlocks as soon as "1" then "2" are
		// entered.
		if (sharedPrefs.getString("SET_PASSWORD", "1111").equals(srtPwd)) {
			finish();
			vibrationStart(30L);
			
		}else {
			// After four digits with no match, the entry, the counter and the dots are all reset
			// for a new attempt.
			if(srtPwd.length()==4){
				srtPwd="";
				chkLenth=0;
				setPassD();
			}
		}
}

public void setPassKey(int[] idd, int id) {
		TextView txt;
		for (int i = 0; i < idd.length; i++) {
			txt = findViewById(idd[i]);
			txt.setBackgroundResource(id);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// HOME returns false without reaching super, so the activity's own dispatch for that key
		// is skipped; every other key goes through normally.
		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_HOME:

			 
		     return false;
		     
		}


		return super.dispatchKeyEvent(event);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode)
		{
		// HOME and BACK return false without calling super, so BACK does not trigger the default
		// finish of the activity.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:

			 
		     return false;
		     
		}


		return super.onKeyDown(keyCode, event);

	}
	 
	 public boolean isTablet(Context context) {
			// Large or xlarge screens count as tablets and get bigger clock text.
			boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			return (xlarge || large);
		}
		
		public float getBatteryLevel() {
		    // Registering a null receiver returns the sticky battery intent without subscribing to
		    // updates.
		    Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		    // falls back to 50% when level or scale is unavailable
		    if (level == -1 || scale == -1) {
		        return 50.0f;
		    }

		    // For example, a level of 45 on a scale of 100 gives 45.0.
		    return ((float) level / (float) scale) * 100.0f;       
		}



}
