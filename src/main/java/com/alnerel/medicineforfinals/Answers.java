/*
 * Shows the answer page for one question and records how it went. On create it reads the tapped
 * result from the "scores" preferences, adds one to the session and overall right or wrong
 * counters, and stores the question's answered state in the database. It then fills the page from
 * the question's row. Next cuts the current id off the front of the remaining list and opens
 * Questions with the rest, or Results when nothing is left. The intent must carry the current id
 * and a remaining list that begins with that id.
 */
package com.alnerel.medicineforfinals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Records the result of the question just tapped, then shows its answer and explanations. Next
 * goes on to the rest of the session's list, or to the results after the last question.
 */
public class Answers extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answers);

		final String currentQuestion = getIntent().getStringExtra("currentQuestion");
		final String category = getIntent().getStringExtra("passedCategory");
		final String questionList = getIntent().getStringExtra("questionList");
		final String completedQuestions = getIntent().getStringExtra("completedQuestions");

		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		myDbHelper.openDataBase();

		//Record the result stored by the question page
		SharedPreferences prefs = getSharedPreferences("scores", MODE_PRIVATE);
		// Anything other than "right", including a missing value, counts as wrong.
		boolean right = prefs.getString("questionResult", "").equals("right");
		String session = right ? "sessionRight" : "sessionWrong";
		String overall = right ? "overallRight" : "overallWrong";
		SharedPreferences.Editor ed = prefs.edit();
		// Counters start from 0 when absent, so a first right answer sets sessionRight and
		// overallRight to 1.
		ed.putInt(session, prefs.getInt(session, 0) + 1);
		ed.putInt(overall, prefs.getInt(overall, 0) + 1);
		// commit writes synchronously, so the counters are already stored when Results reads them.
		ed.commit();
		// The database keeps "1" for right and "0" for wrong, which takes the question out of the
		// unanswered list.
		myDbHelper.setAnswered(currentQuestion, right ? "1" : "0");

		//Show the question, its correct answer and the explanation of each option
		Cursor cur = myDbHelper.getSingleQuestion(currentQuestion);
		cur.moveToFirst();
		String letters = "ABCDE";
		// Column 8 holds the letter of the right option, and columns 3 to 7 hold the texts of
		// options A to E; for example, answer "C" gives index 2 and so column 5.
		String answer = cur.getString(8).trim();
		String answerText = "Answer " + answer + ": " + cur.getString(3 + letters.indexOf(answer)) + "\n";
		for(int i = 0; i < letters.length(); i++) {
			// Columns 9 to 13 hold one explanation for each option, A to E in order.
			answerText = answerText + "\n" + letters.charAt(i) + ": " + cur.getString(9 + i);
		}
		((TextView) findViewById(R.id.pageTitle)).setText(category);
		((TextView) findViewById(R.id.questionBody)).setText(cur.getString(2));
		((TextView) findViewById(R.id.questionAnswer)).setText(answerText);
		// Both are closed before any click, because the listener below uses only the captured
		// strings.
		cur.close();
		myDbHelper.close();

		Button answersNext = (Button) findViewById(R.id.answersNext);
		answersNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//The current question is the first id of the remaining list
					String remaining = completedQuestions.substring(currentQuestion.length()).trim();
					// Finishing first keeps this page off the back stack, so Back from the next
					// page skips it.
					finish();
					Intent myIntent;
					if(remaining.length() == 0) {
						myIntent = new Intent(getApplicationContext(), Results.class);
					} else {
						myIntent = new Intent(getApplicationContext(), Questions.class);
						myIntent.putExtra("passedCategory", category);
						myIntent.putExtra("questionList", questionList);
						myIntent.putExtra("completedQuestions", remaining);
					}
					startActivity(myIntent);
				}
			});
	}
}
