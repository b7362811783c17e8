/*
 * Help screen whose reset button sets every question back to unanswered. It also sets the cycle
 * mode to "unanswered" and zeroes the overall counters in "scores", then replaces this screen with
 * the category list.
 */
package com.alnerel.medicineforfinals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		//Reset button: every question unanswered, a new cycle and no overall score
		Button resetQuestions = (Button) findViewById(R.id.resetQuestions);
		resetQuestions.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Help.this is used because inside the listener 'this' is the listener itself.
					DataBaseHelper myDbHelper = new DataBaseHelper(Help.this);
					myDbHelper.openDataBase();
					myDbHelper.resetQuestions();
					// The helper is closed before the preference writes and before the next screen
					// opens its own.
					myDbHelper.close();

					SharedPreferences.Editor editor = getSharedPreferences("scores", MODE_PRIVATE).edit();
					editor.putString("cycleMode", "unanswered");
					editor.putInt("overallRight", 0);
					editor.putInt("overallWrong", 0);
					editor.commit();

					// Finishing first means Back from the fresh category list does not return to
					// Help.
					finish();
					startActivity(new Intent("com.alnerel.medicineforfinals.Start"));
				}
			});
	}
}
