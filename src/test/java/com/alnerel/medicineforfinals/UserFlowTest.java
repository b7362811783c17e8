/*
 * Walks the app as a user would under Robolectric, starting from the launcher intent. Each started
 * activity is taken from the shadow application's queue and built through open, so tests chain
 * launch, next and open. Set-up writes directly to the questions database and to the "scores" and
 * "myAppPrefs" preferences, which the app reads as well. next must follow the action that started
 * an activity; it idles the main looper first so that starts posted to it reach the queue.
 */
package com.alnerel.medicineforfinals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each use of the app, walked from the manifest's launcher as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class UserFlowTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Option buttons in order A to E, so an index from "ABCDE".indexOf picks the button for a
	 * letter.
	 */
	private static final int[] BUTTONS = {R.id.answerButton1, R.id.answerButton2, R.id.answerButton3, R.id.answerButton4, R.id.answerButton5};

	// Starts the activity that an intent names, by class or by the manifest's intent filters
	private Activity open(Intent intent) throws Exception {
		// resolveActivity matches action-only intents against the manifest's filters, as the
		// system would. setup runs the activity through create, start and resume.
		assertNotNull("nothing was started", intent);
		ComponentName component = intent.resolveActivity(app.getPackageManager());
		assertNotNull("no activity for " + intent, component);
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Activity next() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the intent off the queue, so each started activity can be opened only once; if
		// nothing started, open fails with "nothing was started".
		return open(shadowOf(app).getNextStartedActivity());
	}

	private Activity launch() throws Exception {
		// The launcher intent opens the splash screen, as the first test checks.
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	// First launch, then the main screen's start button
	private Start categoryList() throws Exception {
		// The splash screen opens the main screen, and its start button then opens the category
		// list.
		launch();
		next().findViewById(R.id.main_button_start).performClick();
		return (Start) next();
	}

	private DataBaseHelper db() {
		DataBaseHelper helper = new DataBaseHelper(app);
		helper.openDataBase();
		return helper;
	}

	private void answerAll(String state) {
		// Sets one state on every row, skipping the helper's per-id update.
		db().getWritableDatabase().execSQL("UPDATE questions SET answered = ?", new Object[] {state});
	}

	private SharedPreferences scores() {
		// Mode 0 is MODE_PRIVATE, the same file the activities use.
		return app.getSharedPreferences("scores", 0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean[] enabledRows(Start start) {
		ListView list = start.getListView();
		boolean[] enabled = new boolean[list.getAdapter().getCount()];
		for(int i = 0; i < enabled.length; i++) {
			// Builds each row view afresh with no recycled view and reads its enabled flag, in
			// list order.
			enabled[i] = list.getAdapter().getView(i, null, list).isEnabled();
		}
		return enabled;
	}

	private static void clickRow(Start start, int position) {
		ListView list = start.getListView();
		// Passes the position as the row id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void clickPositive(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the dialog's handler posted, such as starting the next activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls on the wall clock every 20 ms for up to millis, because these waits run in real time
	 * rather than on the idled looper. peek leaves the queue alone, and the final get takes the
	 * intent or returns null on timeout.
	 */
	private Intent startedWithin(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < end && shadowOf(app).peekNextStartedActivity() == null) {
			Thread.sleep(20);
		}
		return shadowOf(app).getNextStartedActivity();
	}

	private String answerOf(Activity questions) {
		// Looks up the right letter by the question text shown on the page.
		Cursor cur = db().getReadableDatabase().rawQuery("SELECT answer FROM questions WHERE question = ?",
				new String[] {text(questions, R.id.questionBody)});
		cur.moveToFirst();
		String answer = cur.getString(0);
		cur.close();
		return answer;
	}

	// Taps the right or a wrong option and waits out the 800 ms before Answers opens
	private Answers tap(Activity questions, boolean right) throws Exception {
		// A wrong tap picks the next button round: for example, answer E (index 4) gives (4 + 1) %
		// 5 = 0, which is button A.
		int correct = "ABCDE".indexOf(answerOf(questions));
		questions.findViewById(BUTTONS[right ? correct : (correct + 1) % 5]).performClick();
		// Advances shadow time by exactly the delay, so the Answers start is queued before next
		// reads it.
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		return (Answers) next();
	}

	@Test
	public void firstLaunchSeedsPreferencesBuildsDatabaseAndOpensMainScreen() throws Exception {
		assertTrue(launch() instanceof SplashScreen);
		SharedPreferences prefs = app.getSharedPreferences("myAppPrefs", 0);
		assertEquals("n,full", prefs.getString("unlocked", ""));
		assertFalse(prefs.getBoolean("firstRun", true));
		assertEquals(3, prefs.getInt("version", 0));
		assertEquals("unanswered", scores().getString("cycleMode", ""));
		assertEquals(0, scores().getInt("overallRight", -1));
		assertTrue(app.getDatabasePath("questions.db").exists());
		Cursor all = db().getAllSpecialties();
		assertEquals(8, all.getCount());
		all.close();
		assertTrue(next() instanceof AlneRelMRCPPart1Activity);
	}

	@Test
	public void laterLaunchOpensMainScreenAfterOneSecondOrAtATouch() throws Exception {
		launch();
		shadowOf(app).getNextStartedActivity();
		launch();
		Thread.sleep(600);
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(open(startedWithin(2000)) instanceof AlneRelMRCPPart1Activity);

		Activity splash = launch();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(open(startedWithin(500)) instanceof AlneRelMRCPPart1Activity);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchAfterUpgradeReloadsQuestionsAndOpensMainScreen() throws Exception {
		launch();
		shadowOf(app).getNextStartedActivity();
		answerAll("1");
		app.getSharedPreferences("myAppPrefs", 0).edit().putInt("version", 2).commit();
		launch();
		ProgressDialog updating = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Updating Questions", shadowOf(updating).getMessage());
		assertFalse(updating.isShowing());
		assertEquals(8, db().getAllQuestions("n", "'n', 'full'").getCount());
		assertEquals(3, app.getSharedPreferences("myAppPrefs", 0).getInt("version", 0));
		assertTrue(next() instanceof AlneRelMRCPPart1Activity);
	}

	@Test
	public void mainScreenOpensCategoryListAndHelp() throws Exception {
		launch();
		Activity main = next();
		main.findViewById(R.id.main_button_start).performClick();
		assertTrue(next() instanceof Start);
		main.findViewById(R.id.main_button_help).performClick();
		assertTrue(next() instanceof Help);
	}

	@Test
	public void categoryListDisablesCategoriesWithNothingLeftInUnlockedPacks() throws Exception {
		launch();
		app.getSharedPreferences("myAppPrefs", 0).edit().putString("unlocked", "n").commit();
		// Cardiology keeps only its full-pack question, Endocrinology none at all
		for(String id : new String[] {"1", "2", "4", "5"}) {
			db().setAnswered(id, "1");
		}
		next().findViewById(R.id.main_button_start).performClick();
		Start start = (Start) next();
		ListView list = start.getListView();
		assertEquals("All", list.getItemAtPosition(0));
		assertEquals("Cardiology", list.getItemAtPosition(1));
		assertEquals("Endocrinology", list.getItemAtPosition(2));
		assertEquals("Respiratory", list.getItemAtPosition(3));
		assertEquals("[true, false, false, true]", Arrays.toString(enabledRows(start)));

		clickRow(start, 1);
		assertNull(shadowOf(app).getNextStartedActivity());
		clickRow(start, 3);
		Activity questions = next();
		assertEquals("Respiratory", text(questions, R.id.pageTitle));
		assertEquals("QUESTION 1/2", text(questions, R.id.questionNumber));

		start.findViewById(R.id.backButton).performClick();
		assertTrue(start.isFinishing());
	}

	@Test
	public void endOfCycleSwitchesToIncorrectThenSendsToHelp() throws Exception {
		launch();
		answerAll("1");
		db().setAnswered("6", "0");
		next().findViewById(R.id.main_button_start).performClick();
		Start start = (Start) next();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have answered all questions. You can now retry those answered incorrectly.",
				shadowOf(done).getMessage());
		assertEquals("[false, false, false, false]", Arrays.toString(enabledRows(start)));
		clickPositive(done);
		assertEquals("incorrect", scores().getString("cycleMode", ""));
		Start incorrect = (Start) next();
		assertEquals("[true, false, false, true]", Arrays.toString(enabledRows(incorrect)));

		db().setAnswered("6", "1");
		open(new Intent("com.alnerel.medicineforfinals.Start"));
		AlertDialog allCorrect = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have answered all questions correctly. You must reset the app to start again.",
				shadowOf(allCorrect).getMessage());
		clickPositive(allCorrect);
		assertTrue(next() instanceof Help);
	}

	@Test
	public void questionShowsOptionsMarksTheTapAndAsksBeforeLeaving() throws Exception {
		clickRow(categoryList(), 1);
		Questions questions = (Questions) next();
		assertEquals("Cardiology", text(questions, R.id.pageTitle));
		assertEquals("QUESTION 1/3", text(questions, R.id.questionNumber));
		assertFalse(text(questions, R.id.answerText5).isEmpty());

		int correct = "ABCDE".indexOf(answerOf(questions));
		ImageButton wrong = (ImageButton) questions.findViewById(BUTTONS[(correct + 1) % 5]);
		ImageButton right = (ImageButton) questions.findViewById(BUTTONS[correct]);
		wrong.performClick();
		// A second tap within the delay neither changes the result nor opens Answers again
		right.performClick();
		assertEquals(R.drawable.incorrectbutton, shadowOf(wrong.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.correctbutton, shadowOf(right.getDrawable()).getCreatedFromResId());
		assertEquals("wrong", scores().getString("questionResult", ""));
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(next() instanceof Answers);
		assertNull(shadowOf(app).getNextStartedActivity());

		clickRow((Start) open(new Intent("com.alnerel.medicineforfinals.Start")), 0);
		questions = (Questions) next();
		// The answered question has left the unanswered list
		assertEquals("QUESTION 1/7", text(questions, R.id.questionNumber));
		// The back key and the back button both ask before leaving. Negative stays on the page;
		// positive finishes it and opens Results.
		questions.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you wish to leave this assessment?", shadowOf(sure).getMessage());
		sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(questions.isFinishing());
		questions.findViewById(R.id.backButton).performClick();
		clickPositive(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(questions.isFinishing());
		assertTrue(next() instanceof Results);

		// A category with nothing left in the cycle mode closes the page instead of crashing
		scores().edit().putString("cycleMode", "incorrect").commit();
		assertTrue(open(new Intent(app, Questions.class).putExtra("passedCategory", "Endocrinology").putExtra("startTrigger", "go")).isFinishing());
	}

	@Test
	public void answersRecordEachResultAndLeadThroughTheListToResults() throws Exception {
		clickRow(categoryList(), 2);
		Activity first = next();
		String firstBody = text(first, R.id.questionBody);
		String rightLetter = answerOf(first);
		Answers answers = tap(first, true);
		assertEquals(1, scores().getInt("sessionRight", 0));
		assertEquals(1, scores().getInt("overallRight", 0));
		assertEquals("Endocrinology", text(answers, R.id.pageTitle));
		assertEquals(firstBody, text(answers, R.id.questionBody));
		assertTrue(text(answers, R.id.questionAnswer).startsWith("Answer " + rightLetter + ": "));
		assertEquals(1, db().getAllQuestions("1", "'n', 'full'").getCount());

		answers.findViewById(R.id.answersNext).performClick();
		Activity second = next();
		assertEquals("QUESTION 2/2", text(second, R.id.questionNumber));
		assertFalse(firstBody.equals(text(second, R.id.questionBody)));
		answers = tap(second, false);
		assertEquals(1, scores().getInt("sessionWrong", 0));
		assertEquals(1, scores().getInt("overallWrong", 0));
		assertEquals(1, db().getAllQuestions("0", "'n', 'full'").getCount());

		answers.findViewById(R.id.answersNext).performClick();
		Activity results = next();
		assertEquals("Endocrinology", text(results, R.id.pageTitle));
		assertEquals("50%", text(results, R.id.percent));
		assertEquals("score to 50%", text(results, R.id.overallScore));
	}

	@Test
	public void resultsShowPercentagesAndGoHome() throws Exception {
		scores().edit().putInt("sessionRight", 7).putInt("sessionWrong", 3).putInt("overallRight", 1).putInt("overallWrong", 3).commit();
		Activity results = open(new Intent(app, Results.class));
		assertEquals("70%", text(results, R.id.percent));
		assertEquals("score to 25%", text(results, R.id.overallScore));
		results.findViewById(R.id.goHome).performClick();
		assertTrue(next() instanceof AlneRelMRCPPart1Activity);

		scores().edit().clear().commit();
		results = open(new Intent(app, Results.class));
		assertEquals("0%", text(results, R.id.percent));
		assertEquals("score to 0%", text(results, R.id.overallScore));
		results.findViewById(R.id.backButton).performClick();
		assertTrue(results.isFinishing());
		assertTrue(next() instanceof AlneRelMRCPPart1Activity);
	}

	@Test
	public void helpResetStartsAFreshCycle() throws Exception {
		launch();
		answerAll("1");
		scores().edit().putString("cycleMode", "incorrect").putInt("overallRight", 8).putInt("overallWrong", 2).commit();
		next().findViewById(R.id.main_button_help).performClick();
		Activity help = next();
		assertEquals(app.getString(R.string.help), text(help, R.id.helptext1));
		help.findViewById(R.id.resetQuestions).performClick();
		assertTrue(help.isFinishing());
		assertEquals("unanswered", scores().getString("cycleMode", ""));
		assertEquals(0, scores().getInt("overallRight", -1));
		assertEquals(0, scores().getInt("overallWrong", -1));
		Start start = (Start) next();
		assertEquals("[true, true, true, true]", Arrays.toString(enabledRows(start)));
	}
}
