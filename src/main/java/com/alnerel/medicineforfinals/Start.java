package com.alnerel.medicineforfinals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Start extends ListActivity {
	//Define stored variables
	SharedPreferences prefs;
	String[] unlocked;
	
 	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        
    	//Open database
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
    	try {
			myDbHelper.openDataBase();
		}catch(SQLException sqle){
			throw sqle;
		}
		
		//Get previous session values
		SharedPreferences prefs = getSharedPreferences("scores", MODE_PRIVATE); //Gets stored data.
		
		//Stored values
    	SharedPreferences purchasePrefs = this.getSharedPreferences("myAppPrefs", 0); //Gets stored data.
	    // The default "n" gives the single pack ["n"]; a row's pack column must equal one of these
	    // parts to count.
	    unlocked = purchasePrefs.getString("unlocked","n").split(",");

	    String attemptedText = prefs.getString("overallAttempted","x" );
	    
	    DataBaseHelper.explodeArray(attemptedText);
    	
	    //Check cycleMode
	    String cycleMode = prefs.getString("cycleMode", "unanswered");
	    
	    //Generate array containing categories
	    ArrayList<String> categoryList = new ArrayList<String>();
	    ArrayList<String> categoryIncomplete = new ArrayList<String>();
	    ArrayList<String> categoryDisable = new ArrayList<String>();
	    boolean anyAvailable = false ; //Set to true when any questions are available
	    // Columns used below: 1 is the category, 2 the answer state, 3 the pack.
	    Cursor cur = myDbHelper.getAllSpecialties();
	    cur.moveToFirst();
	    while (cur.isAfterLast() == false) {
	    	//Check for dups
	    	if(!categoryList.contains(cur.getString(1).trim())){
	    		categoryList.add(cur.getString(1).trim());
	    	}
	    	//If allowed and enabled add in the list for incomplete categoies
	    	if ((cycleMode.equals("unanswered") && cur.getString(2).trim().equals("n")) && (Arrays.asList(unlocked).contains(cur.getString(3).trim()))) { //If allowed answer
	    		anyAvailable = true; //Lets program knwo what to display
	    		if(!categoryIncomplete.contains(cur.getString(1).trim())){ //If not ofund already , there are questions left in this category
	    			categoryIncomplete.add(cur.getString(1).trim());
	    		}
	    	}
	    	if ((cycleMode.equals("incorrect") && cur.getString(2).trim().equals("0") ) && (Arrays.asList(unlocked).contains(cur.getString(3).trim()))) {
	    		anyAvailable = true; //Lets program knwo what to display
	    		if(!categoryIncomplete.contains(cur.getString(1).trim())){
	    			categoryIncomplete.add(cur.getString(1).trim());
	    		}
	    	}
	    	cur.moveToNext();
	    }
	    cur.close();
	    myDbHelper.close();
	    
	    //Order alphabetical
	    Collections.sort(categoryList);
	    
	    //Add field first
	    categoryList.add(0,"All");
	    if(anyAvailable == true){
	    	// All is enabled only when some category still has questions.
	    	categoryIncomplete.add("All");
	    }
	    
	    //Pop up dialog saying found nothing
	    if(anyAvailable == false) {
	    	// Nothing left in incorrect mode means everything is correct (dialog 1); otherwise
	    	// every question is answered (dialog 0).
	    	if(cycleMode.equals("incorrect")) {
	    		showDialog(1);
	    	} else {
	    		showDialog(0);
	    	}
	    }
	    
	    //Create checkArray
	    String[] checkFullArray = new String[categoryList.size()];
	    checkFullArray = categoryList.toArray(checkFullArray);
	    //Create checkArray
	    String[] checkIncompleteArray = new String[categoryIncomplete.size()];
	    checkIncompleteArray = categoryIncomplete.toArray(checkIncompleteArray);
	    
	    //Check through full list
	    for (int i = 0; i < checkFullArray.length; i++) {
	    	//If complete in full list we have no incompleteCategory
	    	String checkString = checkFullArray[i];
	    	if(!Arrays.asList(checkIncompleteArray).contains(checkString)) {
	    		// Disabled rows are stored as position strings and matched against
	    		// String.valueOf(position) in getView.
	    		categoryDisable.add(String.valueOf(i));
	    	}
	    }
	    
	    //Convert to array
	    String[] checkDisableArray = new String[categoryDisable.size()];
	    checkDisableArray = categoryDisable.toArray(checkDisableArray);
	    final String[] disabledPositions = checkDisableArray;
	    
	    setListAdapter( new ArrayAdapter<String>(this, R.layout.listitem, categoryList) {
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
         		View view = super.getView(position, convertView, parent);
        		 // disable items of categories with no questions left
        		 if (Arrays.asList(disabledPositions).contains(String.valueOf(position))) {
        			 // Both branches set the state because ArrayAdapter reuses row views, and a
        			 // reused view keeps its old enabled flag.
        			 view.setEnabled(false);
        		 }
        		 else {view.setEnabled(true);}
        		 return view;
            }
        }
        ); 
    }
    
    //Call questions activity and pass on chosen category
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	//If enabled
        if(v.isEnabled()) {
        	String clickedCat = l.getItemAtPosition(position).toString().trim();
        	finish();
        	
        	//Switch activities
        	Intent myIntent = new Intent (getApplicationContext(), Questions.class);
        	myIntent.putExtra("passedCategory",clickedCat);
        	myIntent.putExtra("startTrigger","go" );
        	startActivity(myIntent);
        }
    }

	//Pop up dialog to display that all questions have been answered
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;

	    switch(id) {
	    case 0: //All asked, inital run
	        dialog = new AlertDialog.Builder(this)
	        .setMessage("You have answered all questions. You can now retry those answered incorrectly.")
	       .setPositiveButton("OK", new  DialogInterface.OnClickListener() {

			@Override
	       public void onClick(DialogInterface dialog, int whichButton) {
	    	   //Reset cycle mode
	    	   SharedPreferences prefs = getSharedPreferences("scores", MODE_PRIVATE);
	    	   SharedPreferences.Editor editor = getSharedPreferences("scores", MODE_PRIVATE).edit();  
	    	   // Switching to incorrect mode and restarting Start rebuilds the list from rows
	    	   // whose state is "0".
	    	   editor.putString("cycleMode", "incorrect" ); 
	    	   editor.commit();
	    	   
	    	   startActivity(new Intent("com.alnerel.medicineforfinals.Start"));
		       }
	     })
	    .create();
	        break;
	    case 1: //All question correct, cannot go further.
	        dialog = new AlertDialog.Builder(this)
	        .setMessage("You have answered all questions correctly. You must reset the app to start again.")
	       .setPositiveButton("OK", new  DialogInterface.OnClickListener() {

			@Override
	       public void onClick(DialogInterface dialog, int whichButton) {
	    	   //Get to help
	    	   startActivity(new Intent("com.alnerel.medicineforfinals.Help"));
		       }
	     })
	    .create();
	    break;
	    default:
	        // Any other id yields no dialog.
	        dialog = null;
	    }
	    return dialog;
	}
	
	//Back button
	public void goBack(View view)
	{
		finish();
	}
}
