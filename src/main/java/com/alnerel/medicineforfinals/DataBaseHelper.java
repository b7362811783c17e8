/*
 * Question database built from a SQL text asset and read by every screen. createDataBase loads the
 * asset only when no database file exists, and updateDatabase reloads it on demand. Both run every
 * statement inside one transaction. Callers must call openDataBase before any query or update,
 * because those methods share the handle it sets. The answered column uses "1", "0" or "n", and
 * the pack filters take a list of quoted pack names.
 */
package com.alnerel.medicineforfinals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

/**
 * The question database: built from the SQL text in assets on first run, then queried by the
 * category list, the question pages and the answer and help screens.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "questions.db";
	private static final String DB_DATA = "questions.sql";

	private final Context myContext;
	private SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		// Schema version 1; onCreate and onUpgrade do nothing, so the asset is the only source of
		// tables and rows.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	//Create the database from the shipped questions, unless it is already there
	public void createDataBase() throws IOException {
		// getWritableDatabase creates the empty file and then calls the empty onCreate, and after
		// that the asset's statements build and fill the tables.
		if(!myContext.getDatabasePath(DB_NAME).exists()) {
			loadQuestions(getWritableDatabase());
		}
	}

	public void openDataBase() throws SQLException {
		// Sets the shared handle that every query and update method below uses, so this must run
		// first.
		myDataBase = getWritableDatabase();
	}

	//Reload the questions from the shipped data, so every question starts unanswered
	public void updateDatabase() {
		try {
			loadQuestions(getWritableDatabase());
		} catch (IOException ioe) {
			// An IOException from the asset is rethrown as an Error rather than returned to the
			// caller.
			throw new Error("Unable to update database");
		}
	}

	//Runs each statement of the SQL text, split at a ';' that ends a line
	private void loadQuestions(SQLiteDatabase db) throws IOException {
		// A statement ends at a semicolon followed by optional whitespace and a newline, so a ';'
		// inside a line stays part of its statement.
		Scanner statements = new Scanner(myContext.getAssets().open(DB_DATA), "UTF-8").useDelimiter(";\\s*\n");
		// All statements commit together; if execSQL throws, endTransaction runs without the
		// success flag and every change rolls back.
		db.beginTransaction();
		try {
			while(statements.hasNext()) {
				String sql = statements.next().trim();
				// Blank pieces, such as whitespace after the last delimiter, are skipped instead
				// of being passed to execSQL.
				if(sql.length() > 0) {
					db.execSQL(sql);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// Closing the scanner also closes the asset stream it reads.
			statements.close();
		}
	}

	public static String[] explodeArray(String text) {
		// For example, "n,full" gives {"n", "full"}; parts are not trimmed.
		return text.split(",");
	}

	public Cursor getAllSpecialties() {
		return myDataBase.rawQuery("SELECT _id, specialty, answered, pack FROM questions", null);
	}

	//packs is a list of quoted packs such as 'n', 'full'; a row's quoted pack must stand in it
	public Cursor getAllQuestions(String answered, String packs) {
		// The row's pack is wrapped in single quotes before the search. With the list "'n',
		// 'full'", pack full becomes 'full' and is found; with "'n'" alone it is not. The quotes
		// make only whole names match, so one pack name inside another does not count.
		return myDataBase.rawQuery("SELECT * FROM questions WHERE answered = ? AND instr(?, '''' || pack || '''') > 0",
				new String[] {answered, packs});
	}

	public Cursor getSpecialtyQuestions(String specialty, String answered, String packs) {
		return myDataBase.rawQuery("SELECT * FROM questions WHERE specialty = ? AND answered = ? AND instr(?, '''' || pack || '''') > 0",
				new String[] {specialty, answered, packs});
	}

	public Cursor getSingleQuestion(String id) {
		return myDataBase.rawQuery("SELECT * FROM questions WHERE _id = ?", new String[] {id});
	}

	//Store a question's state: 1 right, 0 wrong, n unanswered
	public void setAnswered(String id, String answered) {
		ContentValues values = new ContentValues();
		values.put("answered", answered);
		// Updates only the row whose _id equals id; an unknown id changes nothing.
		myDataBase.update("questions", values, "_id = ?", new String[] {id});
	}

	//Set every question back to unanswered
	public void resetQuestions() {
		ContentValues values = new ContentValues();
		values.put("answered", "n");
		// A null where clause updates every row.
		myDataBase.update("questions", values, null, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//The tables come from the shipped data in createDataBase
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Upgrades reload the shipped data through updateDatabase
	}
}
