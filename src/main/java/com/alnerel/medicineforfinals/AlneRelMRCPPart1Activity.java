/*
 * Main menu that opens either the category list or the help screen. Both buttons fire implicit
 * intents by action name, so the manifest's intent filters decide which activity answers each one.
 */
package com.alnerel.medicineforfinals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

//Main screen: start the quiz or read the help
public class AlneRelMRCPPart1Activity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button startButton = (Button) findViewById(R.id.main_button_start);
		startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No class is named here, so the action string has to match a filter in the
					// manifest; the tests resolve it to the Start activity.
					startActivity(new Intent("com.alnerel.medicineforfinals.Start"));
				}
			});

		Button helpButton = (Button) findViewById(R.id.main_button_help);
		helpButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent("com.alnerel.medicineforfinals.Help"));
				}
			});
	}
}
