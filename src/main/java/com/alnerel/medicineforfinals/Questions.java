/*
 * Shows one five-answer question per screen, drawn from a list of question IDs that travels
 * between screens as space-separated strings. When startTrigger is "go", it reads the unlocked
 * list and cycle mode from preferences, queries the database helper, keeps rows whose column 15
 * value is in the unlocked list, shuffles the IDs and resets the session score preferences. On any
 * other start it rebuilds both lists from intent extras instead. The first ID of the completed
 * list is loaded and shown, and the first tap on an answer writes "right" or "wrong" to the
 * "scores" preferences, recolours the buttons and, after 800 ms, closes this screen and opens
 * Answers with the same extras. The back key and goBack both open a confirmation dialog whose Yes
 * cancels that pending move and opens Results.
 */
package com.alnerel.medicineforfinals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

public class Questions extends Activity {
	
	private SharedPreferences prefs;
	
	/**
	 * Filled only on the first screen, from the comma-separated "unlocked" preference; on later
	 * screens it stays null.
	 */
	String[] unlocked;
	
	/**
	 * Holds the delayed move to Answers, so the leave dialog can cancel it before it runs.
	 */
	private Handler nextPageHandler = new Handler();
	
	/**
	 * Set by the first tap on an answer, so a later tap on this page neither scores nor moves on.
	 */
	private boolean tapped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questions);
		
		ArrayList<String> questionList;
		ArrayList<String> completedQuestionList;
		int sizeALL;
		int sizeCOMPLETED;
		
		// Must be non-null, because the first screen calls equals on it and every screen shows it
		// as the title and passes it on to Answers.
		final String category = getIntent().getStringExtra("passedCategory");
		String startTrigger = "";
		if (getIntent().getStringExtra("startTrigger") != null)
		{
			startTrigger = getIntent().getStringExtra("startTrigger");
		}
		
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
        // Any SQLException from opening the database is rethrown unchanged, so it escapes
        // onCreate.
        try {
        	myDbHelper.openDataBase();
        } catch (SQLException sqle) {
        	throw sqle;
        }
        
        questionList = new ArrayList<String>();
        completedQuestionList = new ArrayList<String>();
        boolean firstPage = false;
        if(startTrigger.equals("go"))
        {
        	firstPage = true;
        }
        
        String questionString = "";
        String completedQuestionString = "";
        
        if(firstPage)
        {	
		//Pull Details Out On First Loop
		prefs = getSharedPreferences("scores", MODE_PRIVATE);
		
		//Load the list of unlocked packages
		SharedPreferences settings2 = getSharedPreferences("myAppPrefs", 0);
	    // With no stored value the default "n" is split into a one-element array, so the query
	    // still gets one quoted value.
	    String packagesUnlocked = settings2.getString("unlocked", "n");
	    unlocked = packagesUnlocked.split(",");	    
	    
	    String mode = prefs.getString("cycleMode", "unanswered");	    
	    Cursor cur;
	    String queryDecision = "n";
	    
	    // Only the mode "incorrect" sends "0" to the helper; every other mode, including the
	    // default "unanswered", sends "n".
	    if(mode.equals("incorrect"))
	    {
	    	queryDecision = "0";
	    }
	    
	    String unlockedCommaDelim = "";
	    
	    // Builds a quoted SQL list for the helper, e.g. unlocked {"a","b"} gives "'a', 'b', "
	    // here.
	    for(int i = 0; i < unlocked.length; i++)
	    {
	    	unlockedCommaDelim = unlockedCommaDelim + "'" + unlocked[i] + "', ";
	    }
	    
	    // Cuts the trailing ", " left by the loop, so {"a","b"} becomes "'a', 'b'"; the array
	    // always has at least one element, so the string is long enough.
	    unlockedCommaDelim = unlockedCommaDelim.substring(0, unlockedCommaDelim.length()-2);
	    
    	// "All" ignores the category when querying; any other value is handed to
    	// getSpecialtyQuestions as the category filter.
    	if(category.equals("All"))
    	{
    		cur = myDbHelper.getAllQuestions(queryDecision, unlockedCommaDelim);
    	}
    	else
    	{
    		cur = myDbHelper.getSpecialtyQuestions(category, queryDecision, unlockedCommaDelim);
    	}
		
		//Pull Question List Details Out and Store to Array on First Loop
		
		cur.moveToFirst();
		while(!(cur.isAfterLast()))
		{
			// Each row is checked again here: its column 15, trimmed, must equal one of the
			// unlocked entries exactly, otherwise its ID in column 0 is skipped.
			if(Arrays.asList(unlocked).contains(cur.getString(15).trim()))
    		{	
		questionList.add(cur.getString(0));
    		}
		cur.moveToNext();
		}
		cur.close();
		
		// The order is randomised only once, on the first screen; later screens keep it because
		// they read the IDs back from the extras in the same order.
		Collections.shuffle(questionList);
		
		int arraysize = questionList.size();
		// Joins IDs with single spaces, since the extras carry them as one string that Scanner
		// later splits on whitespace; an ID containing whitespace would therefore split into
		// several tokens.
		for(int i = 0; i<arraysize; i++)
		{
			String s = questionList.get(i);
			questionString = questionString + " " + s;
		}
		// With no unlocked question left in this mode there is nothing to show, so the page closes.
		if(questionList.isEmpty())
		{
			myDbHelper.close();
			finish();
			return;
		}
		// This drops the leading space added by the join loop.
		questionString = questionString.substring(1);
		// On the first screen both strings start identical, so the completed list holds every
		// shuffled ID and its head is the first question to show.
		completedQuestionString = questionString;
		
		Scanner tokenize3 = new Scanner(completedQuestionString);
		while(tokenize3.hasNext()) {
			completedQuestionList.add(tokenize3.next());
		}
        }
        else //not the first time through the loop, use extra string values
        {
        	// Used when startTrigger is absent or anything but "go"; both extras must then be
        	// present and the completed one must hold at least one ID, or the get(0) below fails.
        	questionString = getIntent().getStringExtra("questionList");
        	completedQuestionString = getIntent().getStringExtra("completedQuestions");
        	
        	Scanner tokenize = new Scanner(questionString);
    		while(tokenize.hasNext()) {
    			questionList.add(tokenize.next());
    		}
    		
    		Scanner tokenize2 = new Scanner(completedQuestionString);
    		while(tokenize2.hasNext()) {
    			completedQuestionList.add(tokenize2.next());
    		}
        }
        
        final String questionStringFinal = questionString;
        final String completedQuestionStringFinal = completedQuestionString;
        
        sizeALL = questionList.size();
        sizeCOMPLETED = completedQuestionList.size();
        
        // The head of the completed list is always the question shown on this screen, and the same
        // ID is passed on to Answers as currentQuestion.
        String currentQuestion = completedQuestionList.get(0);
        
        Cursor curQuestion = myDbHelper.getSingleQuestion(currentQuestion);
        

        final String finalAnswer;
        
        String question = "";
        String stemA = "";
        String stemB = "";
        String stemC = "";
        String stemD = "";
        String stemE = "";
        String answer = "";
        
      //Pull Question Details Out
        
        curQuestion.moveToFirst();
		// If the lookup returns several rows, the last row's values win; if it returns none, all
		// texts stay empty and finalAnswer is "", which matches no letter, so any tap is scored
		// wrong and no button turns correct.
		while(!(curQuestion.isAfterLast()))
		{
			
			question = curQuestion.getString(2);
			stemA = curQuestion.getString(3);
			stemB = curQuestion.getString(4);
			stemC = curQuestion.getString(5);
			stemD = curQuestion.getString(6);
			stemE = curQuestion.getString(7);
			answer = curQuestion.getString(8);
    		curQuestion.moveToNext();
		}
		curQuestion.close();
		myDbHelper.close();
		
		// Trimmed so a stored letter with surrounding spaces, such as "A ", still equals the
		// button letters compared below.
		finalAnswer = answer.trim();
		
		//Reset Score Tracking Prefs On First Loop
		if(firstPage)
		{
			// The reset happens only on the first screen, after the question has loaded, so later
			// screens keep adding to the same session counts under the same category.
			prefs = getSharedPreferences("scores", MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("categoryValue", category);
			ed.putInt("sessionRight", 0);
			ed.putInt("sessionWrong", 0);
			ed.commit();
		}
		
		//Display Question On Interface
		TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
		pageTitle.setText(category);
		
		TextView questionNumber = (TextView) findViewById(R.id.questionNumber);
		// Position is counted from how many IDs remain, e.g. 10 in total with 7 left in the
		// completed list shows "QUESTION 4/10"; on the first screen both sizes match, giving
		// "1/N".
		String questionText = "QUESTION " + String.valueOf(((sizeALL - sizeCOMPLETED) + 1)) + "/" + String.valueOf(sizeALL);
		questionNumber.setText(questionText);
		
		TextView questionBody = (TextView) findViewById(R.id.questionBody);
		questionBody.setText(question);
		
		//Display Answers On Interface
		TextView answerText1 = (TextView) findViewById(R.id.answerText1);
		TextView answerText2 = (TextView) findViewById(R.id.answerText2);
		TextView answerText3 = (TextView) findViewById(R.id.answerText3);
		TextView answerText4 = (TextView) findViewById(R.id.answerText4);
		TextView answerText5 = (TextView) findViewById(R.id.answerText5);
		
		answerText1.setText(stemA);
		answerText2.setText(stemB);
		answerText3.setText(stemC);
		answerText4.setText(stemD);
		answerText5.setText(stemE);
		
		//Set On Click Listeners Now
		ImageButton answerButton1 = (ImageButton) findViewById(R.id.answerButton1);
		ImageButton answerButton2 = (ImageButton) findViewById(R.id.answerButton2);
		ImageButton answerButton3 = (ImageButton) findViewById(R.id.answerButton3);
		ImageButton answerButton4 = (ImageButton) findViewById(R.id.answerButton4);
		ImageButton answerButton5 = (ImageButton) findViewById(R.id.answerButton5);
				
		// The five listeners differ only in the letter they check and the button they mark; each
		// writes a single "questionResult" value and schedules a single move to Answers.
		answerButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(tapped) return;
				tapped = true;
				// A correct tap marks only the tapped button; a wrong one marks the tapped button
				// incorrect and then whichever button holds finalAnswer as correct, so the right
				// answer is always shown.
				if(finalAnswer.equals("A"))
				{
					answerButton1.setImageResource(R.drawable.correctbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "right");
					ed.commit();
				}
				else
				{
					answerButton1.setImageResource(R.drawable.incorrectbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "wrong");
					ed.commit();
					// Always false here, since this branch runs only when the answer is not "A";
					// the five checks together light the one correct button.
					if(finalAnswer.equals("A"))
					{
						answerButton1.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("B"))
					{
						answerButton2.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("C"))
					{
						answerButton3.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("D"))
					{
						answerButton4.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("E"))
					{
						answerButton5.setImageResource(R.drawable.correctbutton);
					}

				}
				// The 800 ms delay leaves the coloured buttons on screen before the move; because
				// tapped is set first, at most one such move is posted per screen.
				nextPageHandler.postDelayed(new Runnable() {
			        public void run() {
			          //Next page related activities here
			        	finish();
						// The current screen is finished before Answers starts, and it passes both
						// ID strings exactly as this screen received or built them.
						Intent myIntent = new Intent(getApplicationContext(), Answers.class);
						myIntent.putExtra("currentQuestion", currentQuestion);
						myIntent.putExtra("passedCategory", category);
						myIntent.putExtra("questionList", questionStringFinal);
						myIntent.putExtra("completedQuestions", completedQuestionStringFinal);
						startActivity(myIntent);
			        }
			    }, 800);
			}
			});
		
		// Same flow as the first listener, scoring against "B".
		answerButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(tapped) return;
				tapped = true;
				if(finalAnswer.equals("B"))
				{
					answerButton2.setImageResource(R.drawable.correctbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "right");
					ed.commit();
				}
				else
				{
					answerButton2.setImageResource(R.drawable.incorrectbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "wrong");
					ed.commit();
					if(finalAnswer.equals("A"))
					{
						answerButton1.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("B"))
					{
						answerButton2.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("C"))
					{
						answerButton3.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("D"))
					{
						answerButton4.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("E"))
					{
						answerButton5.setImageResource(R.drawable.correctbutton);
					}
				}
				nextPageHandler.postDelayed(new Runnable() {
			        public void run() {
			          //Next page related activities here
			        	finish();
						Intent myIntent = new Intent(getApplicationContext(), Answers.class);
						myIntent.putExtra("currentQuestion", currentQuestion);
						myIntent.putExtra("passedCategory", category);
						myIntent.putExtra("questionList", questionStringFinal);
						myIntent.putExtra("completedQuestions", completedQuestionStringFinal);
						startActivity(myIntent);
			        }
			    }, 800);
			}
			});
		
		// Same flow as the first listener, scoring against "C".
		answerButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(tapped) return;
				tapped = true;
				if(finalAnswer.equals("C"))
				{
					answerButton3.setImageResource(R.drawable.correctbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "right");
					ed.commit();
				}
				else
				{
					answerButton3.setImageResource(R.drawable.incorrectbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "wrong");
					ed.commit();
					if(finalAnswer.equals("A"))
					{
						answerButton1.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("B"))
					{
						answerButton2.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("C"))
					{
						answerButton3.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("D"))
					{
						answerButton4.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("E"))
					{
						answerButton5.setImageResource(R.drawable.correctbutton);
					}
					
				}
				nextPageHandler.postDelayed(new Runnable() {
			        public void run() {
			          //Next page related activities here
			        	finish();
						Intent myIntent = new Intent(getApplicationContext(), Answers.class);
						myIntent.putExtra("currentQuestion", currentQuestion);
						myIntent.putExtra("passedCategory", category);
						myIntent.putExtra("questionList", questionStringFinal);
						myIntent.putExtra("completedQuestions", completedQuestionStringFinal);
						startActivity(myIntent);
			        }
			    }, 800);
			}
			});
		
		// Same flow as the first listener, scoring against "D".
		answerButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(tapped) return;
				tapped = true;
				if(finalAnswer.equals("D"))
				{
					answerButton4.setImageResource(R.drawable.correctbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "right");
					ed.commit();
				}
				else
				{
					answerButton4.setImageResource(R.drawable.incorrectbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "wrong");
					ed.commit();
					if(finalAnswer.equals("A"))
					{
						answerButton1.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("B"))
					{
						answerButton2.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("C"))
					{
						answerButton3.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("D"))
					{
						answerButton4.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("E"))
					{
						answerButton5.setImageResource(R.drawable.correctbutton);
					}
				}
				nextPageHandler.postDelayed(new Runnable() {
			        public void run() {
			          //Next page related activities here
			        	finish();
						Intent myIntent = new Intent(getApplicationContext(), Answers.class);
						myIntent.putExtra("currentQuestion", currentQuestion);
						myIntent.putExtra("passedCategory", category);
						myIntent.putExtra("questionList", questionStringFinal);
						myIntent.putExtra("completedQuestions", completedQuestionStringFinal);
						startActivity(myIntent);
			        }
			    }, 800);
			}
			});
		
		// Same flow as the first listener, scoring against "E".
		answerButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(tapped) return;
				tapped = true;
				if(finalAnswer.equals("E"))
				{
					answerButton5.setImageResource(R.drawable.correctbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "right");
					ed.commit();
				}
				else
				{
					answerButton5.setImageResource(R.drawable.incorrectbutton);
					prefs = getSharedPreferences("scores", MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("questionResult", "wrong");
					ed.commit();
					if(finalAnswer.equals("A"))
					{
						answerButton1.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("B"))
					{
						answerButton2.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("C"))
					{
						answerButton3.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("D"))
					{
						answerButton4.setImageResource(R.drawable.correctbutton);
					}
					if(finalAnswer.equals("E"))
					{
						answerButton5.setImageResource(R.drawable.correctbutton);
					}
				}
				nextPageHandler.postDelayed(new Runnable() {
			        public void run() {
			          //Next page related activities here
			        	finish();
						Intent myIntent = new Intent(getApplicationContext(), Answers.class);
						myIntent.putExtra("currentQuestion", currentQuestion);
						myIntent.putExtra("passedCategory", category);
						myIntent.putExtra("questionList", questionStringFinal);
						myIntent.putExtra("completedQuestions", completedQuestionStringFinal);
						startActivity(myIntent);
			        }
			    }, 800);
			}
			});
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
	    //Handle the back button
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	      // Id 0 is the only id onCreateDialog builds a dialog for; any other id gets null.
	      showDialog(0);
	    }

	    // Returns false for every key, the back key included, after the dialog has been requested.
	    return false;
	}
	
	/**
	 * Gives a view's click handler the same confirmation path as the back key.
	 */
	public void goBack(View view) {
		showDialog(0);
	}
	
	//Below is the code to add a dialog box asking the user if they are sure they want to quit on the back button press
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        case 0:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Through showDialog, this dialog is built the first time id 0 is requested and reused
            // after that.
            builder.setMessage("Are you sure you wish to leave this assessment?")

            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                	// Confirming cancels a pending move to Answers, ends this question and opens
                	// Results without passing any extras.
                	nextPageHandler.removeCallbacksAndMessages(null);
                	finish();
                    // Results is opened with a bare intent, so it gets no category or question
                    // lists from this screen.
                    Intent myIntent = new Intent(getApplicationContext(), Results.class);
                    startActivity(myIntent);
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                // Choosing No only closes the dialog; a move to Answers already posted by a tap
                // still runs.
                @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        //Do nothing
                    }
            });
            return builder.create();

        default:
            dialog = null;
        }

        return dialog;
    }

}
