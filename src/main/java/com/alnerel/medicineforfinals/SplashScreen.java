package com.alnerel.medicineforfinals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.view.MotionEvent;

import java.io.IOException;

public class SplashScreen extends Activity {
	//Contected preferences
	SharedPreferences mPrefs;
		
	//Activity properties
	protected boolean _active = true; // Set to false to interrupt
	protected boolean _terminated = false;
	protected int _splashTime = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash); //Defines new text to go on page
		//Creates a shared preferneces file. If holding active/selected values
		Context mContext = getApplicationContext();
	    mPrefs = mContext.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
		
    	// Raise this above the stored "version" to make the next non-first launch run
    	// updateDatabase once; the value is written back at the end.
    	int appVersion = 3;
    	int appVersionDb =  mPrefs.getInt("version", 0);
	    
	    //Initialise app version prefs
	    String unlocked = mPrefs.getString("unlocked","");
	    // Seeds the unlocked packs only when none are stored; Start splits this on commas and
	    // checks each row's pack against the parts.
	    if(unlocked.equals("")) {
	    	String setPack = "n,full";
	    	SharedPreferences.Editor setPackPrefs = mPrefs.edit();
	    	setPackPrefs.putString("unlocked", setPack);
	    	setPackPrefs.commit();
	    }
	    
	    //Clear on first run of the program
	    if(getFirstRun()) {
	    	// The score values live in "scores", where Start, Questions and Results read them.
	    	SharedPreferences.Editor editor = getSharedPreferences("scores", Context.MODE_PRIVATE).edit();
	    	editor.putInt("overallRight", 0 );
	    	editor.putInt("overallWrong", 0 );
	    	//Cycle mode
	    	editor.putString("overallAttempted", "x"); //Storage of attempted questions, overall
	    	editor.putString("cycleMode", "unanswered");  
	    	editor.commit();
		
		  	//Create database
			DataBaseHelper myDbHelper = new DataBaseHelper(this);
	
			try {
				myDbHelper.createDataBase();
	 		} catch (IOException ioe) {
	 			// The IOException is rethrown as an unchecked Error, so a failed create stops
	 			// start-up.
	 			throw new Error("Unable to create database");
	 		}
			myDbHelper.close();
			
	    	setRunned();
			// First run skips the timed splash and opens the main screen at once.
			startActivity(new Intent("com.alnerel.medicineforfinals.AlneRelMRCPPart1Activity"));
	    } else {
			//Open database regardless
			DataBaseHelper myDbHelper = new DataBaseHelper(this);
			
	    	try {
				myDbHelper.openDataBase();
			}catch(SQLException sqle){
				throw sqle;
			}
			
			//Run upgrade routines, if it's not the first time running
			//Upgrade needed
			if(appVersion > appVersionDb) {
				ProgressDialog updating = ProgressDialog.show(this, "", "Updating Questions", true);
				myDbHelper.updateDatabase();
				updating.dismiss();
				startActivity(new Intent("com.alnerel.medicineforfinals.AlneRelMRCPPart1Activity"));
			} else {
				//No Upgrade: Normal run
				// thread for displaying the SplashScreen
				Thread splashTread = new Thread() {
					@Override
					public void run() {
						try {
							int waited = 0;
							// Polls every 100 ms, so 1000 ms is ten sleeps; a touch clears _active
							// and ends the wait early.
							while(_active && (waited < _splashTime)) {
								sleep(100);
								if(_active) {
									waited += 100;
								}
							}
						} catch(InterruptedException e) {
							// do nothing
						} finally {
							finish();
							// The main screen opens after both a timeout and a touch, unless
							// _terminated is set.
							if(!_terminated)
								startActivity(new Intent("com.alnerel.medicineforfinals.AlneRelMRCPPart1Activity"));
						}
					}
				};
				splashTread.start();
				//Version info
				String version = "\n(Same Version: " + appVersion + ")";
			}
			myDbHelper.close();
	    }
	    
	    //Update version number
    	SharedPreferences.Editor editorVersion = mPrefs.edit();
    	// Written on every path, including first run, so a later launch with the same appVersion
    	// takes the normal splash branch.
    	editorVersion.putInt("version", appVersion );
    	editorVersion.commit();
    	
	}
	
	//Check first run
	public boolean getFirstRun() {
		return mPrefs.getBoolean("firstRun",true);
	}
	
	//Store that yse has runned the app
	public void setRunned() {
	     SharedPreferences.Editor editor = mPrefs.edit();
	     editor.putBoolean("firstRun",false);
	     editor.commit();
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}

}
