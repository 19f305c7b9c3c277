/*
 * Builds a full-screen start screen entirely in code, counts down in the background, then opens
 * the package's ".Default" activity by intent action. Its text, colors and links come from
 * Base64-decoded, semicolon-split asset files; several of these assets are checked against fixed
 * byte counts, and the screen closes when a count differs. All state lives in the "mt_prefs"
 * SharedPreferences file: the countdown keys (sleep_on, number_start), the layout switches
 * (active, hide_btn, color, my_img, load, w) and one-time flags. Every handler changes a key and
 * then calls io_df, which rebuilds the whole view tree from those keys. The countdown pairs a
 * worker thread with a main-thread Handler; onStop pauses it by writing sleep_on 0.
 */
package com.welrovan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class mt extends Activity {

	/**
	 * Set by io_df from decoded string.txt tokens 33 and 37 and shown in the stop and start
	 * toasts; they stay null until io_df has run once.
	 */
	String txtstart, txtstop;
	/**
	 * Set in onCreate from omode.txt tokens 0, 2, 4 and 6; modinfo places them in the HTML font
	 * tags of its dialog.
	 */
	String infoMessage, infoButtonText, infoMessageColor, infoButtonColor;
	RelativeLayout relLayout;
	/**
	 * Color strings from string.txt, used with Color.parseColor and inside HTML font tags, so each
	 * must be a form parseColor accepts.
	 */
	String white, black, crimson, limegreen;
	String packageName;	
	/**
	 * Asset name suffixes chosen by io_df's screen-size branch. The image block in io_df runs
	 * before that branch, so each call loads the names and lengths left by the previous call.
	 */
	String cornerImageId, centerImageId;
	/**
	 * apkPath is ApplicationInfo.sourceDir and apkSize is that file's length in bytes as decimal
	 * text; both are set in onCreate and shown by io_df when w is 1.
	 */
	String apkPath, apkSize;
	InputStream stringStream, colorStream, omodeStream, tipsStream;
	String version = "1.4";
	/**
	 * Request code passed to startActivityForResult in ig and matched again in onActivityResult.
	 */
	private final int Pick_image = 1;
	/**
	 * Byte counts expected from InputStream.available() on the two image assets; a mismatch makes
	 * io_df leave the screen.
	 */
	long cornerImageLength, centerImageLength;
	
	/**
	 * Resets the countdown keys and reads the decoded omode.txt values. It compares those values
	 * with the installed APK size to set w, or leaves the screen. It shows the info dialog once
	 * per install and then either starts the countdown or goes on at once. i() runs last, after
	 * the first layout exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Compared below with the decoded tokens m and e; equality with either one changes which
		// branch sets w.
		int activenumber = 58;
		
		
		packageName = this.getApplicationContext().getPackageName();
		SharedPreferences first_prefs = getSharedPreferences("mt_prefs",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = first_prefs.edit();
		
		// Every launch starts from count 3, countdown enabled, no load label, and the plain layout
		// (active 0) rather than the menu grid.
		editor.putInt("number_start", 3);
		editor.putInt("sleep_on", 1);
		editor.putInt("load", 0);
		editor.putInt("active", 0);
		editor.apply();
		
		try {
			// The buffer is sized by available(), and a single read fills it before Base64
			// decoding. Only tokens 0, 2, 4, 6, 8, 10 and 12 of the split are used.
			omodeStream = getAssets().open("mt_items/txt/omode.txt");
			
			byte[] buffer2 = new byte[omodeStream.available()];
			omodeStream.read(buffer2);
			omodeStream.close();
			String str2 = new String(Base64.decode(buffer2, Base64.DEFAULT));
			String[] tokens2 = str2.split(";");
			infoMessage = tokens2[0];
			infoButtonText = tokens2[2];
			infoMessageColor = tokens2[4];
			infoButtonColor = tokens2[6];
		
		
		// Nested inside the asset try, so a missing omode.txt skips the APK check and leaves w
		// unchanged.
		try {
			ApplicationInfo android;
			android = getPackageManager().getApplicationInfo(packageName, 0);									
			apkPath = android.sourceDir;
			File file = new File(apkPath);								
			long length_apk = file.length();							
			apkSize =  Long.toString(length_apk);								

		// checks the decoded values against the installed APK size and leaves on a mismatch
		try {
			// Integer parsing of the tokens; a non-numeric or missing token throws, and the
			// Throwable catch below leaves the screen.
			int m = new Integer(tokens2[10]);				
			int e = new Integer(tokens2[8]);				
			int p = new Integer(tokens2[12]);				
			// Matching is by substring of the decimal text. With p 5, size_apk is "205", and an
			// apkSize of "1205371" contains it, so w becomes 0.
			String size_apk = Integer.toString(200 + p);
			




			// Outcomes: m equal to activenumber gives w 0. Otherwise, an APK size containing
			// size_apk gives w 0. Failing that, e unequal to activenumber gives w 0 and leaves the
			// screen, while e equal gives w 1, which shows the path and size view.
			if(m != activenumber){
				
				if(apkSize.contains(size_apk)){
				
					editor.putInt("w", 0);
					editor.apply();
				
				}else if(e != activenumber){
					
					editor.putInt("w", 0);
					editor.apply();
					
						
						onBackPressed();
					
					
					
				}else{
					
					editor.putInt("w", 1);
					editor.apply();
					
				}

				}else{
					
					editor.putInt("w", 0);
					editor.apply();
				}
		}	catch (Throwable r) {
			// If the first onBackPressed throws, the inner catch tries once more.
			try{
				onBackPressed();
				
			}catch (Throwable r2){
				
				onBackPressed();	
			}
		
		
	} 
		
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
		
	} catch (IOException e) {
		e.printStackTrace();
	}
		
		
		// delete is 1 only after DeleteListener has run, and it makes later launches skip the
		// countdown and go straight on.
		int first = first_prefs.getInt("delete", 0);
		int modinfo = first_prefs.getInt("modinfo", 0);
		
		// First run only. The direct onStop writes sleep_on 0, so the countdown started below ends
		// at once and is ignored. It waits until the dialog's button calls sleep_start.
		if (modinfo == 0) {
			onStop();
			modinfo();
			editor.putInt("modinfo", 1);
			editor.apply();
		}
		
		if (first == 0) {
			io_df();
			sleep();
		} else {
			GoActivity();
		}
		// Runs on every onCreate, after the layout exists, because def() inside it calls io_df.
		i();
	}
	
	/**
	 * Latest countdown thread; static, so it is shared by all instances. Each sleep() call
	 * replaces it, and SleepHandler drops messages whose obj is any older thread.
	 */
	static Thread sharedThread;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may rebuild
	 * views.
	 */
	Handler handlerSleep = new SleepHandler();
	
	/**
	 * Runs on the main thread each time a countdown ends. With sleep_on 1, and only for the
	 * message of the latest countdown thread (sharedThread, across screens), it decrements
	 * number_start and starts another countdown; at 0 it opens the next screen. From the 3 written
	 * in onCreate that is four countdowns (3 to 2, 2 to 1, 1 to 0, then GoActivity), about 8
	 * seconds in all. onStop writes sleep_on 0, so a countdown ending after it does nothing.
	 */
	class SleepHandler extends Handler {
		      @Override
		      public void handleMessage(Message msg) {
		    	  
		    		  SharedPreferences prefs = getSharedPreferences("mt_prefs",
								MODE_PRIVATE);
		    		  SharedPreferences.Editor editor = prefs.edit();
		    		  int sleep_on = prefs.getInt("sleep_on", 1);
		    		  int number_start = prefs.getInt("number_start", 3);
			    	if (sleep_on == 1 && msg.obj == sharedThread) {
			    		
			    			if(number_start == 0){
					    		GoActivity();
					    	}else{
					    		editor.putInt("number_start", number_start - 1);
						    	editor.apply();
								sleep();
								// Redraws so the sleep button shows the new count; io_df reads
								// number_start from prefs.
								io_df();
					    	}
			    		
			    	}
		      
		}
		      
		}
		  
	/**
	 * Loops 2000 times with a 1 ms sleep each, so at least about 2 seconds, then posts itself to
	 * handlerSleep. The loop ends early when the sleep_on value read there is not 1. It runs off
	 * the main thread, and only the handler touches views.
	 */
	class SleepCountdown implements Runnable {
		
		       
		       public void run() {
		    	   
		               int counter = 2000;
		               
		               while(counter > 0) {
		            	   
		            	    // Prefs are re-read on every pass so that a sleep_on 0 written on the
		            	    // main thread takes effect within about a millisecond.
		            	    SharedPreferences preferences = getSharedPreferences("mt_prefs", MODE_PRIVATE);
	    					int s = preferences.getInt("sleep_on", 1);
	    					if(s == 1){
		            	   counter--;
	    					}else{
	    						counter = 0;
	    					}
		                   try {
		                       Thread.sleep(1); // pauza iz ms :)
		                   } catch (InterruptedException e) {
		                       e.printStackTrace();
		                   }
		            
		               }
		               
		               // Passing the current thread as obj is what lets handleMessage check it
		               // against sharedThread.
		               handlerSleep.sendMessage(handlerSleep.obtainMessage(0, Thread.currentThread()));
		           
		       }
		       
		}

	/**
	 * Only when the countdown is running: it shows the stop toast in crimson and calls onStop()
	 * directly, which pauses the countdown and resets the count to 3.
	 */
	public void message_stop(){
		
		SharedPreferences prefs = getSharedPreferences("mt_prefs",
				MODE_PRIVATE);
		int sleep_on = prefs.getInt("sleep_on", 1);
		if (sleep_on == 1) {
			Toast toast = Toast.makeText(
					getBaseContext(),
					Html.fromHtml("<b><font color=" + crimson + ">" + txtstop + "</font>"),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			onStop();
		}
	}
	
	/**
	 * sleep_on must be 1 before sleep() starts the thread, or its loop would end on the first pass
	 * and the handler would ignore the message.
	 */
	public void sleep_start(){
		
		SharedPreferences prefs3 = getSharedPreferences("mt_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs3.edit();
		editor.putInt("sleep_on", 1);
		editor.apply();

			sleep();
			Toast toast = Toast.makeText(getBaseContext(), Html.fromHtml("<b><font color=" + limegreen + ">"+ txtstart + "</font>"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
	}
	
	/**
	 * Not cancelable, so only the positive button closes it; that button's listener may start the
	 * countdown.
	 */
	public void modinfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Html.fromHtml("<b><font color="
				+ infoMessageColor + ">" + infoMessage + "</font>"))
				.setCancelable(false).setPositiveButton(Html.fromHtml("<b><font color="
						+ infoButtonColor + ">" + infoButtonText + "</font>"), new ConfirmSleepListener()).show();
	}
	/**
	 * omode_check is set on the first press, and def never removes it, so only that first
	 * confirmation per install calls sleep_start; later presses just close the dialog.
	 */
	class ConfirmSleepListener implements DialogInterface.OnClickListener {
		mt menu = mt.this; @Override
		public void onClick(DialogInterface dialog, int i) {
			SharedPreferences prefs = getSharedPreferences("mt_prefs", MODE_PRIVATE);
			int omode_check = prefs.getInt("omode_check", 0);
			if (omode_check == 0) {
				Editor prefs_editor = getSharedPreferences("mt_prefs", MODE_PRIVATE).edit();
				prefs_editor.putInt("omode_check", 1);
				prefs_editor.apply();
				menu.sleep_start();
			}
		}
	}

	/**
	 * Same decoding scheme as omode.txt: tokens 0 and 2 are the message and button text, and 4 and
	 * 6 are their colors. A null button listener just closes the dialog.
	 */
	public void tip() {
		
		String[] strings5v;
		
		try {
			tipsStream = getAssets().open("mt_items/txt/tips.txt");
			long a = 4011;
			// asset size check; leaves the screen when the file was altered
			if(a != tipsStream.available()){
				onBackPressed();
			}
			byte[] buffer5 = new byte[tipsStream.available()];
			tipsStream.read(buffer5);
			tipsStream.close();
			String str5 = new String(Base64.decode(buffer5, Base64.DEFAULT));
			strings5v = str5.split(";");
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
			builder.setMessage(Html.fromHtml("<b><font color="+ strings5v[4] + ">" + strings5v[0] + "</font>"))
					.setCancelable(false)
					.setPositiveButton(Html.fromHtml("<b><font color="+ strings5v[6] + ">" + strings5v[2] + "</font>"), null)
					.show();	
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Rebuilds the layout on each start, for example on return from the image picker or a browser,
	 * so it reflects keys changed meanwhile.
	 */
	@Override
		public void onStart() {
			super.onStart();
			io_df();
		}

	/**
	 * super.onBackPressed finishes the activity; onStop then writes the pause keys, and finish is
	 * called again.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onStop();
		finish();
	}

	/**
	 * Also called directly by onCreate, message_stop and onBackPressed. Writing sleep_on 0 ends
	 * any running countdown loop and makes the handler ignore its message; number_start goes back
	 * to 3.
	 */
	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences prefs = getSharedPreferences("mt_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sleep_on", 0);
		editor.putInt("number_start", 3);
		editor.apply();
	}

	/**
	 * load 1 makes the io_df redraw show the loading label. The target is named by an intent
	 * action, packageName plus ".Default", not by a class, and this screen then closes through
	 * onBackPressed.
	 */
	public void GoActivity() {
		
		SharedPreferences prefs = getSharedPreferences("mt_prefs",MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("load", 1);
		editor.apply();
		io_df();
		String goActivity = new StringBuffer()
				.append(packageName)
				.append(".Default")
				.toString();
		Intent intent = new Intent(goActivity);
		startActivity(intent);
		onBackPressed();

	}

	/**
	 * Throws away the previous view tree and builds a new one from the decoded string.txt tokens,
	 * the colors.txt palette and the prefs keys. With limit 3, most margins come to 3*3+1 = 10 and
	 * the main button's top margin to 15.
	 */
	public void io_df() {
	   
		final int limit = 3;

		relLayout = new RelativeLayout(mt.this);

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Replaces the whole content view, so views and listeners from the previous call are
		// dropped.
		setContentView(relLayout, relParams);
		Typeface font = Typeface.createFromAsset(getAssets(), "mt_items/fonts/font00.ttf");
		String[] strings4; 
		
		try {
			
			stringStream = mt.this.getAssets().open("mt_items/txt/string.txt");
			long b = 615;
			// asset size check; leaves the screen when the file was altered
			if(b != stringStream.available()){
				mt.this.onBackPressed();
			}
			byte[] buffer4 = new byte[stringStream.available()];
			stringStream.read(buffer4);
			stringStream.close();
			String str4v = new String(Base64.decode(buffer4, Base64.DEFAULT));
			strings4 = str4v.split(";");
			
			white = strings4[27];
			black = strings4[29];
			txtstop = strings4[33];
			crimson = strings4[35];
			txtstart = strings4[37];
			limegreen = strings4[39];

			try {
			// Palette indexed by the color key. ColorCycleListener keeps that key between 0 and
			// 27, so the palette needs at least 28 entries or an index error escapes.
			InputStream colorStream = mt.this.getAssets().open("mt_items/txt/colors.txt");
			byte[] buffer10 = new byte[colorStream.available()];
			colorStream.read(buffer10);
			colorStream.close();
			String str10 = new String(Base64.decode(buffer10, Base64.DEFAULT));
			String[] strings10 = str10.split(";");
			
			SharedPreferences prefs = mt.this.getSharedPreferences("mt_prefs", MODE_PRIVATE);
			int prefsColor = prefs.getInt("color", 0);
				int myImg = prefs.getInt("my_img", 0);
				int myActive = prefs.getInt("active", 0);

				relLayout.setBackgroundColor(Color.parseColor(strings10[prefsColor]));
				
				// my_img 0 shows the two bundled images in the corner and centre; 1 shows the
				// user's picture saved by onActivityResult.
				if (myImg == 0) {
           	      
         		try {
         			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
     		
         			imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         			imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         			
         			// The path uses cornerImageId from the previous call. Any failure here,
         			// including a bad name or decode, is caught below, and the screen is still
         			// built without this image.
         			InputStream stream = getAssets().open("mt_items/sound/sound"+cornerImageId+".ogg");

         			if(cornerImageLength != stream.available()){
         				onBackPressed();
         			}
         			ImageView viewImgBl = new ImageView(mt.this);
         			viewImgBl.setImageBitmap(BitmapFactory.decodeStream(stream));
         			stream.close();
         			relLayout.addView(viewImgBl, imgParams);

         		}catch (Throwable e){
         			e.printStackTrace();
         		}
         		
         	
         		try {
         			RelativeLayout.LayoutParams imgParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
         			imgParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
         			imgParams2.topMargin = 60;
         			imgParams2.bottomMargin = 60;
         			imgParams2.leftMargin = 30;
         			imgParams2.rightMargin = 30;
         			
         			InputStream stream = getAssets().open("mt_items/sound/sound"+ centerImageId +".ogg");

         			if(centerImageLength != stream.available()){
         				onBackPressed();
         			}
         			ImageView viewImgBl2 = new ImageView(mt.this);
         			viewImgBl2.setImageBitmap(BitmapFactory.decodeStream(stream));
         			stream.close();
         			relLayout.addView(viewImgBl2, imgParams2);
         			
         		}catch (Throwable e){
         			e.printStackTrace();
         		}
         		
        } else {
				// Loads the JPEG that onActivityResult wrote to files/im; it is centred like the
				// bundled centre image.
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	
				ImageView viewImg = new ImageView(mt.this);
				viewImg.setImageBitmap(BitmapFactory
						.decodeFile(getFilesDir() + "/" + "im"));
				relLayout.addView(viewImg, imgParams);
	
			}
			RelativeLayout.LayoutParams mainTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// Fills the space between the top-left button (id 4) and the sleep button (id 5), so a
			// tap anywhere in the middle goes on.
			mainTextParams.addRule(RelativeLayout.BELOW, 4);
			mainTextParams.addRule(RelativeLayout.ABOVE, 5);
			mainTextParams.topMargin = limit * 5;
	
			Button mainButton = new Button(mt.this);
			mainButton.setTypeface(font);
			// The ids given here are what the BELOW, ABOVE, RIGHT_OF and ALIGN_RIGHT rules
			// elsewhere refer to; a rule whose id has no view in the layout has no effect.
			mainButton.setId(15);
			mainButton.setBackgroundColor(Color.TRANSPARENT);
			
			mainButton.setOnTouchListener(new GoTouchListener());
	
			String numberStart = Integer.toString(prefs.getInt("number_start",
					limit));
			RelativeLayout.LayoutParams sleepTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			sleepTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			sleepTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			sleepTextParams.bottomMargin = limit * 3 + 1;
			sleepTextParams.rightMargin = limit * 3 + 1;
	
			Button sleepButton = new Button(mt.this);
			// A char plus a String concatenates as text, so number_start 3 gives "03\t".
			sleepButton.setText('0' + numberStart + '\t');
			sleepButton.setId(5);
			sleepButton.setTextColor(Color.parseColor(white));
			sleepButton.setBackgroundColor(Color.parseColor(strings4[25]));
			sleepButton.setTypeface(font);
			relLayout.addView(sleepButton, sleepTextParams);
			sleepButton.setOnTouchListener(new SleepToggleListener());
	
			RelativeLayout.LayoutParams redTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			redTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			redTextParams.topMargin = limit * 3 + 1;
			redTextParams.leftMargin = limit * 3 + 1;
	
			Button redButton = new Button(mt.this);
			redButton.setText(strings4[5]);
			redButton.setId(4);
			redButton.setTypeface(font);
			relLayout.addView(redButton, redTextParams);
			redButton.setOnTouchListener(new ActiveToggleListener());
	
			RelativeLayout.LayoutParams rightTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rightTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rightTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rightTextParams.bottomMargin = limit * 3 + 1;
	
			Button rightButton = new Button(mt.this);
			rightButton.setText(strings4[1]);
			rightButton.setId(1);
			rightButton.setTypeface(font);
			relLayout.addView(rightButton, rightTextParams);
			rightButton.setOnTouchListener(new HideButtonListener());
	
			RelativeLayout.LayoutParams greenTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			greenTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			greenTextParams.topMargin = limit * 3 + 1;
			greenTextParams.rightMargin = limit * 3 + 1;
	
			Button greenButton = new Button(mt.this);
			greenButton.setText(strings4[3]);
			greenButton.setId(2);
			greenButton.setTypeface(font);
			relLayout.addView(greenButton, greenTextParams);
			greenButton.setOnTouchListener(new ColorCycleListener());
	
			RelativeLayout.LayoutParams loadParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			loadParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	
			// Placed above the bottom-centre button, id 1.
			loadParams.addRule(RelativeLayout.ABOVE, 1);
	
			TextView loadView = new TextView(mt.this);
			loadView.setText("\t" + strings4[31] + "\t");
			loadView.setTextColor(Color.parseColor(white));
			loadView.setBackgroundColor(Color.parseColor(black));
			loadView.setTypeface(font);
	
			int load = prefs.getInt("load", 0);
	
			if (load == 1) {
				relLayout.addView(loadView, loadParams);
			}
	
			// The seven menu buttons form a grid: ids 6, 8 and 16 sit below id 4, ids 10, 12 and
			// 18 below id 8, and id 14 below id 12.
			RelativeLayout.LayoutParams helpOneParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			helpOneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			helpOneParams.addRule(RelativeLayout.BELOW, 4);
			helpOneParams.addRule(RelativeLayout.ALIGN_RIGHT, 10);
			helpOneParams.topMargin = limit * 3 + 1;
			helpOneParams.leftMargin = limit * 3 + 1;
			
	
			Button helpOneButton = new Button(mt.this);
			helpOneButton.setText(strings4[7]);
			helpOneButton.setId(6);
			helpOneButton.setTypeface(font);
			helpOneButton.setOnClickListener(new ModinfoClickListener());
	
			RelativeLayout.LayoutParams helpTwoParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			helpTwoParams.addRule(RelativeLayout.BELOW, 4);
			helpTwoParams.addRule(RelativeLayout.RIGHT_OF, 6);
			helpTwoParams.addRule(RelativeLayout.ALIGN_RIGHT, 12);
			helpTwoParams.topMargin = limit * 3 + 1;
			helpTwoParams.leftMargin = limit * 3 + 1;
	
			Button helpTwoButton = new Button(mt.this);
			helpTwoButton.setText(strings4[9]);
			helpTwoButton.setId(8);
			helpTwoButton.setTypeface(font);
			helpTwoButton.setOnClickListener(new OpenFirstUrlListener(strings4));
	
			RelativeLayout.LayoutParams helpThreeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			helpThreeParams.addRule(RelativeLayout.BELOW, 4);
			helpThreeParams.addRule(RelativeLayout.RIGHT_OF, 8);
			helpThreeParams.topMargin = limit * 3 + 1;
			helpThreeParams.leftMargin = limit * 3 + 1;
			Button helpThreeButton = new Button(mt.this);
			helpThreeButton.setText(strings4[17]);
			helpThreeButton.setId(16);
			helpThreeButton.setTypeface(font);
			helpThreeButton.setOnClickListener(new TipClickListener());
	
			RelativeLayout.LayoutParams helpFourParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			helpFourParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			helpFourParams.addRule(RelativeLayout.BELOW, 8);
			helpFourParams.topMargin = limit * 3 + 1;
			helpFourParams.leftMargin = limit * 3 + 1;
	
			Button helpFourButton = new Button(mt.this);
			helpFourButton.setText(strings4[11]);
			helpFourButton.setId(10);
			helpFourButton.setTypeface(font);
			helpFourButton.setOnClickListener(new OpenSecondUrlListener(strings4));
	
			RelativeLayout.LayoutParams helpFiveParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			helpFiveParams.addRule(RelativeLayout.RIGHT_OF, 10);
			helpFiveParams.addRule(RelativeLayout.BELOW, 8);
			helpFiveParams.topMargin = limit * 3 + 1;
			helpFiveParams.leftMargin = limit * 3 + 1;
	
			Button helpFiveButton = new Button(mt.this);
			helpFiveButton.setText(strings4[13]);
			helpFiveButton.setId(12);
			helpFiveButton.setTypeface(font);
			helpFiveButton.setOnClickListener(new DeleteListener());
	
			RelativeLayout.LayoutParams helpSixParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			helpSixParams.addRule(RelativeLayout.BELOW, 8);
			helpSixParams.addRule(RelativeLayout.RIGHT_OF, 12);
			helpSixParams.addRule(RelativeLayout.ALIGN_RIGHT, 16);
			helpSixParams.topMargin = limit * 3 + 1;
			helpSixParams.leftMargin = limit * 3 + 1;
	
			Button helpSixButton = new Button(mt.this);
			helpSixButton.setText(strings4[19]);
			helpSixButton.setId(18);
			helpSixButton.setTypeface(font);
			helpSixButton.setOnClickListener(new ResetListener());
	
			RelativeLayout.LayoutParams helpSevenParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			helpSevenParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			helpSevenParams.addRule(RelativeLayout.ALIGN_RIGHT, 16);
			helpSevenParams.addRule(RelativeLayout.BELOW, 12);
			helpSevenParams.topMargin = limit * 3 + 1;
			helpSevenParams.leftMargin = limit * 3 + 1;
	
			Button helpSevenButton = new Button(mt.this);
			helpSevenButton.setText(strings4[15]);
			helpSevenButton.setId(14);
			helpSevenButton.setTypeface(font);
			helpSevenButton.setOnClickListener(new PickImageListener());
	
			// active 1 shows the menu grid in place of the transparent main button, so a tap in
			// the middle no longer goes on.
			if (myActive == 1) {
				relLayout.addView(helpSixButton, helpSixParams);
				relLayout.addView(helpSevenButton, helpSevenParams);
				relLayout.addView(helpFiveButton, helpFiveParams);
				relLayout.addView(helpThreeButton, helpThreeParams);
				relLayout.addView(helpFourButton, helpFourParams);
				relLayout.addView(helpTwoButton, helpTwoParams);
				relLayout.addView(helpOneButton, helpOneParams);
			} else {
				relLayout.addView(mainButton, mainTextParams);
			}
			
			DisplayMetrics metrics = new DisplayMetrics();
			mt.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        int height = metrics.heightPixels;
	        int width = metrics.widthPixels;
	        
	        // Expected byte counts of the image assets, paired below with their suffixes.
	        final long largeCornerLength = 180223; 
	        final long smallCornerLength = 84680; 
	        final long largeCenterLength = 122405; 
	        final long smallCenterLength = 100320; 
	

	        final String mt00 = "00";
	        final String mt01 = "01";
	        final String mt02 = "02";
	        final String mt03 = "03";
	        
	        // The longer side picks the size. At 1080x1920, height 1920 > 960 gives the large
	        // texts and images; at 480x800 the small ones apply, and the menu buttons keep their
	        // default text size.
	        if(width > height) {
	        	if(width > 960){
	        		
	        		loadParams.bottomMargin = 45;
	        		loadView.setTextSize(25);
	        		greenButton.setTextSize(50);
	        		rightButton.setTextSize(40);
	        		redButton.setTextSize(50);
	        		sleepButton.setTextSize(60);
	        		helpSevenButton.setTextSize(30);
	        		helpSixButton.setTextSize(30);
	        		helpFiveButton.setTextSize(30);
	        		helpFourButton.setTextSize(30);
	        		helpThreeButton.setTextSize(30);
	        		helpTwoButton.setTextSize(30);
	        		helpOneButton.setTextSize(30);
	        		cornerImageLength = largeCornerLength;
	        		centerImageLength = largeCenterLength;
	        		cornerImageId = mt02;
	        		centerImageId = mt00;
	        	}else{
	        		
	        		loadParams.bottomMargin = 30;
	        		loadView.setTextSize(18);
	        		greenButton.setTextSize(25);
	        		rightButton.setTextSize(17);
	        		redButton.setTextSize(25);
	        		sleepButton.setTextSize(30);
	
	        		cornerImageLength = smallCornerLength;
	        		centerImageLength = smallCenterLength;
	        		cornerImageId = mt01;
	        		centerImageId = mt03;
	        	}
	        }else{
	        	if(height > 960){
	        		
	        		loadParams.bottomMargin = 45;
	        		loadView.setTextSize(25);
	        		greenButton.setTextSize(50);
	        		rightButton.setTextSize(40);
	        		redButton.setTextSize(50);
	        		sleepButton.setTextSize(60);
	        		helpSevenButton.setTextSize(30);
	        		helpSixButton.setTextSize(30);
	        		helpFiveButton.setTextSize(30);
	        		helpFourButton.setTextSize(30);
	        		helpThreeButton.setTextSize(30);
	        		helpTwoButton.setTextSize(30);
	        		helpOneButton.setTextSize(30);
	        		cornerImageLength = largeCornerLength;
	        		centerImageLength = largeCenterLength;
	        		cornerImageId = mt02;
	        		centerImageId = mt00;
	        	}else{
	        		
	        		loadParams.bottomMargin = 30;
	        		loadView.setTextSize(18);
	        		greenButton.setTextSize(25);
	        		rightButton.setTextSize(17);
	        		redButton.setTextSize(25);
	        		sleepButton.setTextSize(30);
	
	        		cornerImageLength = smallCornerLength;
	        		centerImageLength = smallCenterLength;
	        		cornerImageId = mt01;
	        		centerImageId = mt03;
	        	}
	        }
	        
	        
			// hide_btn 1 makes the three top and bottom buttons fully transparent; they still take
			// touches.
			int hide_btn = prefs.getInt("hide_btn", 0);
			
			if (hide_btn == 0) {
			redButton.setBackgroundColor(Color.parseColor(strings4[25]));
			redButton.setTextColor(Color.parseColor(white));
			rightButton.setBackgroundColor(Color.parseColor(strings4[25]));
			rightButton.setTextColor(Color.parseColor(white));
			greenButton.setBackgroundColor(Color.parseColor(strings4[25]));
			greenButton.setTextColor(Color.parseColor(white));

		} else {
			redButton.setBackgroundColor(Color.TRANSPARENT);
			redButton.setTextColor(Color.TRANSPARENT);
			rightButton.setBackgroundColor(Color.TRANSPARENT);
			rightButton.setTextColor(Color.TRANSPARENT);
			greenButton.setBackgroundColor(Color.TRANSPARENT);
			greenButton.setTextColor(Color.TRANSPARENT);

		}
		
			
			RelativeLayout.LayoutParams apkParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			apkParams.addRule(RelativeLayout.CENTER_VERTICAL);
			apkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			apkParams.bottomMargin = limit * 5;

			TextView apkView = new TextView(mt.this);
			apkView.setText(apkPath + "\n" + apkSize);
			apkView.setTextSize(12);
			apkView.setTextColor(Color.parseColor(white));
			apkView.setBackgroundColor(Color.parseColor(black));

			// w is written only by the check in onCreate.
			int apkLayout = prefs.getInt("w", 0);

			if (apkLayout == 1) {
				relLayout.addView(apkView, apkParams);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Acts on ACTION_DOWN and returns false, so the event is not consumed. Like the other touch
	 * listeners below, it fires on the press, not on release.
	 */
	class GoTouchListener implements OnTouchListener {
		
		mt menu = mt.this; 
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				menu.GoActivity();
			}
			return false;
		}
	}

	/**
	 * Toggles the countdown. A running one is stopped, and the redraw shows the count reset to
	 * "03"; a paused one restarts from the stored count.
	 */
	class SleepToggleListener implements OnTouchListener {
		mt menu = mt.this; @Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				SharedPreferences prefs = menu.getSharedPreferences("mt_prefs", MODE_PRIVATE);
				int sleep_on = prefs.getInt("sleep_on", 1); if (sleep_on == 1) {
					menu.message_stop();
					menu.io_df();
				} else menu.sleep_start(); } return false; }}

	/**
	 * Pauses the countdown before toggling between the menu grid and the plain layout, so the menu
	 * is never open while counting.
	 */
	class ActiveToggleListener implements OnTouchListener {
		mt menu = mt.this; @Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				menu.message_stop();
				SharedPreferences prefs2 = menu.getSharedPreferences("mt_prefs", MODE_PRIVATE);
				Editor prefs_editor = menu.getSharedPreferences("mt_prefs", MODE_PRIVATE).edit();
				int myActive = prefs2.getInt("active", 0);
				if (myActive == 0) {
					prefs_editor.putInt("active", 1);
					prefs_editor.apply();
				} else {
					prefs_editor.putInt("active", 0); prefs_editor.apply(); }
				menu.io_df(); } return false; }}
	
	/**
	 * Hiding also closes the menu (active 0). Unlike the other toggles, it leaves the countdown
	 * running.
	 */
	class HideButtonListener implements OnTouchListener {
		mt menu = mt.this; @Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Editor prefs_editor = menu.getSharedPreferences("mt_prefs", MODE_PRIVATE).edit();
				SharedPreferences prefs4 = menu.getSharedPreferences("mt_prefs", MODE_PRIVATE);
				int hide_btn = prefs4.getInt("hide_btn", 0);
				if (hide_btn == 0) {
					int myActive = prefs4.getInt("active", 0); if (myActive == 1) {
						prefs_editor.putInt("active", 0);
						prefs_editor.apply(); }
					prefs_editor.putInt("hide_btn", 1);
					prefs_editor.apply();
				} else {
					prefs_editor.putInt("hide_btn", 0);
					prefs_editor.apply(); }
				menu.io_df(); }
			return false; }
		}
	
	/**
	 * Steps through palette indices 0 to 27 and wraps: 26 becomes 27, and 27 becomes 0.
	 */
	class ColorCycleListener implements OnTouchListener {
		mt menu = mt.this; @Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) { 
				menu.message_stop();
				Editor prefs_editor = menu.getSharedPreferences("mt_prefs", MODE_PRIVATE).edit();
				SharedPreferences prefs = menu.getSharedPreferences("mt_prefs", MODE_PRIVATE);
				int prefsColor = prefs.getInt("color", 0);
				if (prefsColor > 26) {
					prefs_editor.putInt("color", 0);
					prefs_editor.apply();
				} else {
					prefs_editor.putInt("color", prefsColor + 1);
					prefs_editor.apply(); } 
				menu.io_df();
			} return false;}}

	class ModinfoClickListener implements OnClickListener {
		mt menu = mt.this; @Override
		public void onClick(View v) { 
			menu.modinfo();
		} }

	
	/**
	 * Keeps the token array captured when io_df built the button; token 21 is opened as a URI with
	 * ACTION_VIEW.
	 */
	class OpenFirstUrlListener implements OnClickListener {
		mt menu = mt.this; 
		String[] strings; @Override
		public void onClick(View v) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strings[21]));
			menu.startActivity(browserIntent); }	
		OpenFirstUrlListener(String[] v) {
			strings = v;
		} }
	
	class TipClickListener implements OnClickListener {
		mt menu = mt.this; @Override
		public void onClick(View v) {
			menu.tip();
		} }

	
	/**
	 * Same as OpenFirstUrlListener but with token 23.
	 */
	class OpenSecondUrlListener implements OnClickListener {
		mt menu = mt.this; 
		String[] strings2;
		@Override
			public void onClick(View v) {
			Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(strings2[23]));
			menu.startActivity(browserIntent2);
		} 
		OpenSecondUrlListener(String[] v2) {
					strings2 = v2;
		} }
				
	/**
	 * Sets delete 1 so later launches skip the countdown, then goes on at once.
	 */
	class DeleteListener implements OnClickListener {
		mt menu = mt.this; @Override
		public void onClick(View v) {
			Editor prefs_editor = menu.getSharedPreferences("mt_prefs", MODE_PRIVATE).edit();
			prefs_editor.putInt("delete", 1);
			prefs_editor.apply();
			menu.GoActivity(); } }

	/**
	 * Removing sleep_on makes reads default to 1, and def removes number_start so it defaults to
	 * 3; the new sleep() countdown therefore runs from 3.
	 */
	class ResetListener implements OnClickListener {
		mt menu = mt.this; @Override
		public void onClick(View v) {
			Editor prefs_editor = menu.getSharedPreferences("mt_prefs", MODE_PRIVATE).edit();
			prefs_editor.remove("sleep_on");
			prefs_editor.apply();
			menu.def();
			menu.sleep(); } }

	class PickImageListener implements OnClickListener {
		mt menu = mt.this; @Override
		public void onClick(View v) {
			menu.ig(); }
	}
	
	/**
	 * Earlier threads are not stopped; they finish their loop, but their messages no longer match
	 * sharedThread.
	 */
	public void sleep() {
		SleepCountdown sleep = new SleepCountdown();
		sharedThread = new Thread(sleep);
		sharedThread.start();
	}

	/**
	 * Removing the keys restores their getInt defaults (color 0, active 0, hide_btn 0, my_img 0,
	 * delete 0, count 3) and redraws. Other keys such as id, o, omode_check, modinfo, w and load
	 * are kept.
	 */
	public void def() {
		Editor prefs_editor = getSharedPreferences("mt_prefs", MODE_PRIVATE).edit();
		prefs_editor.remove("my_img");
		prefs_editor.remove("delete");
		prefs_editor.remove("hide_btn");
		prefs_editor.remove("color");
		prefs_editor.remove("active");
		prefs_editor.remove("number_start");
		prefs_editor.apply();
		io_df();

	}
	
	/**
	 * The result arrives in onActivityResult under Pick_image.
	 */
	public void ig() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Pick_image);
	}

	/**
	 * Only Pick_image with RESULT_OK is handled; a cancelled pick leaves the current picture and
	 * settings as they were.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent); switch(requestCode)
		{ case Pick_image: if(resultCode == RESULT_OK){
			// openInputStream throws FileNotFoundException for an unreadable Uri; the outer catch
			// handles it, and then io_df is not called.
			try { Uri selectedImage = intent.getData();
			InputStream imgIs = getContentResolver().openInputStream(selectedImage);
			Bitmap bitmap = BitmapFactory.decodeStream(imgIs); OutputStream outStream = null;
			// Writes the picked image as JPEG at quality 85 to the same "im" path that io_df
			// reads. Once it is stored, my_img 1 shows it; a cancelled pick keeps what was shown.
			try { imgIs.close(); String cachePath = getFilesDir() + "/" + "im"; File file = new File(cachePath); outStream = new FileOutputStream(file); bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream); outStream.flush(); outStream.close();
			Editor prefs_editor = getSharedPreferences("mt_prefs", MODE_PRIVATE).edit();
			prefs_editor.putInt("my_img", 1);
			prefs_editor.apply();
			} catch (Exception e) { e.printStackTrace(); } finally { try { if (outStream != null) outStream.close(); } catch (IOException e) { e.printStackTrace(); } } io_df(); } catch (FileNotFoundException e) { e.printStackTrace(); } } break; } }
	
	/**
	 * Empty bodies; i() calls these three and they return at once.
	 */
	public void Custom(){}
	private void data_data(){}
	private void Android_data(){}
	/**
	 * Writes o 1, which event checks, and ties the settings to the device id. The first run stores
	 * the id and calls def. A matching id changes nothing. A different id removes the stored one
	 * and calls def, and the next run stores the new id and calls def again. getDeviceId needs the
	 * READ_PHONE_STATE permission.
	 */
	public void i() {
		

	data_data();
	

	Android_data();
	
		
	Custom();
	SharedPreferences prefs = mt.this.getSharedPreferences("mt_prefs", MODE_PRIVATE);
	Editor prefs_editor = mt.this.getSharedPreferences("mt_prefs", MODE_PRIVATE).edit();
		
	prefs_editor.putInt("o", 1);
	prefs_editor.apply();
	String deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
	String prefs_id = prefs.getString("id" ,"0");
	
	
	if(prefs_id.compareTo("0") == 0){
		prefs_editor.putString("id", deviceId);
		prefs_editor.apply();
	
	def();
	}else {
		if(prefs_id.compareTo(deviceId) == 0){
			
		}else{
			prefs_editor.remove("id");
			prefs_editor.apply();
			
			def();
		}}
	
	}
	
	/**
	 * Reads o, which only i() writes and def never removes. While o is still 0 on this install,
	 * the integer division by zero throws ArithmeticException out of this method.
	 */
	public static void event(Context c){
		int zero = 0;
		SharedPreferences prefs = c.getSharedPreferences("mt_prefs", MODE_PRIVATE);
			if(prefs.getInt("o" ,0) == 0){
	int nn = 8 / zero;
		}
}
}
