package com.alnerel.medicineforfinals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Results extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results);
		
		//Get saved variables
		SharedPreferences prefs = getSharedPreferences("scores", MODE_PRIVATE); //Gets stored data.
		//Set correct title
		TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
		pageTitle.setText(prefs.getString("categoryValue", ""));
		
		//Get questions right
		int sessionWrong = prefs.getInt("sessionWrong", 0 ); //Default to 0 if not set
		int sessionRight = prefs.getInt("sessionRight", 0 ); //Default to 0 if not set
		int overallWrong = prefs.getInt("overallWrong", 0 ); //Default to 0 if not set
		int overallRight = prefs.getInt("overallRight", 0 ); //Default to 0 if not set
		
		//Calculate some values
		int sessionTaken = sessionRight + sessionWrong;
		int overallTaken = overallRight + overallWrong ;
		// With no answers taken the sum is 0, so 0/0 gives NaN; Math.round turns NaN into 0 and
		// the text shows 0%. For example, 7 right and 3 wrong gives 70.0.
		Double sessionPercent = ((double) sessionRight / (double) sessionTaken) * 100;
		Double overallPercent = ((double) (overallRight) / (double) (overallTaken)) * 100;
		
		//Get text color
		String subtitle_color = this.getResources().getString(R.color.subtitle);
		String s = "#" + subtitle_color.substring(3);
		//Set text fields
		TextView youScored = (TextView) findViewById(R.id.youScored);
		Spannable youScoredSpan = new SpannableString("YouScored");
		// Span 0 to 3 covers "You" in "YouScored", so only that word is drawn in white.
		youScoredSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //Manually setting colour here
		youScored.setText(youScoredSpan);
		TextView percent = (TextView) findViewById(R.id.percent);
		percent.setText(Math.round(sessionPercent) + "%");
		TextView overallScore = (TextView) findViewById(R.id.overallScore);
		overallScore.setText("score to " + Math.round(overallPercent) + "%");
		
		//Go home button
		Button goHome = (Button) findViewById(R.id.goHome);
		goHome.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					//Switch activities
					Results.this.finish();
					// finish() runs before the main screen starts, so this screen leaves the back
					// stack and Back from the main screen does not return here.
					Intent myIntent = new Intent (getApplicationContext(), AlneRelMRCPPart1Activity.class);
					Results.this.startActivity(myIntent);
				}
			});
	}

	//Back button
	public void goBack(View view)
	{
		// Same order as the home button, so both exits behave alike.
		finish();
		//Switch activities
		Intent myIntent = new Intent (getApplicationContext(), AlneRelMRCPPart1Activity.class);
    	startActivity(myIntent);
	}
}
