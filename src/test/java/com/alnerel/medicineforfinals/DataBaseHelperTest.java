/*
 * Checks the helper's queries against the shipped questions, which have eight rows in all: six in
 * pack n and two in pack full. It then checks that answered-state writes change the query results
 * and that a reset undoes them. createDataBase and then openDataBase must run before any query.
 */
package com.alnerel.medicineforfinals;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	/**
	 * Reads the row count and closes the cursor, so no assertion leaves a cursor open.
	 */
	private static int count(Cursor cur) {
		int n = cur.getCount();
		cur.close();
		return n;
	}

	@Test
	public void queriesKeepToStatePackAndSpecialtyAndWritesStick() throws Exception {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.createDataBase();
		db.openDataBase();
		assertEquals(8, count(db.getAllQuestions("n", "'n', 'full'")));
		assertEquals(6, count(db.getAllQuestions("n", "'n'")));
		assertEquals(2, count(db.getAllQuestions("n", "'full'")));
		assertEquals(2, count(db.getSpecialtyQuestions("Cardiology", "n", "'n'")));
		// Specialty must match exactly, so a prefix of a name finds nothing.
		assertEquals(0, count(db.getSpecialtyQuestions("Cardio", "n", "'n', 'full'")));

		db.setAnswered("3", "0");
		db.setAnswered("4", "1");
		// Question 3 is the Cardiology question marked wrong.
		assertEquals(1, count(db.getSpecialtyQuestions("Cardiology", "0", "'n', 'full'")));
		// Question 3 is in the full pack, so a filter on pack n alone misses it.
		assertEquals(0, count(db.getAllQuestions("0", "'n'")));
		// Two answered questions leave six of the eight unanswered.
		assertEquals(6, count(db.getAllQuestions("n", "'n', 'full'")));

		db.resetQuestions();
		assertEquals(8, count(db.getAllQuestions("n", "'n', 'full'")));
	}
}
