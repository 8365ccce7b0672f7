/*
 * Stores quiz and practice-test data in one local SQLite database reached through a shared helper
 * instance. The quiz tables hold quizzes, their questions and options, attempts, time per attempt,
 * options answered per attempt, and bookmarks. The test tables hold a test, its sections and its
 * questions with the selected option, status and timing. Save methods insert rows, update methods
 * change one column keyed by test, section or question id, and most getters read one column from
 * the first matching row and return a fallback value when the lookup throws. The schema is built
 * in onCreate, and onUpgrade rebuilds only the test and bookmark tables.
 */
package com.tordero.iasprep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.tordero.iasprep.model.mcq.Option;
import com.tordero.iasprep.model.mcq.Question;
import com.tordero.iasprep.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class VajiDataBaseHelper extends SQLiteOpenHelper {

	public static final int TEST_TIME_DB_STORE_INTERVAL = 10;
	// Database Version
	private static final int DB_VERSION = 8;
	private static final String DB_NAME = "vaji-db.db";
	private static final String TAG = VajiDataBaseHelper.class.getName();
	private Context context;
	// Table creation statements
	private String CREATE_QUIZZES_TABLE = "CREATE TABLE table_quizzes (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "quiz_id TEXT UNIQUE, quiz_name TEXT, quiz_time INTEGER " + ")";
	/**
	 * question_id is UNIQUE, so each quiz question id can be stored only once, across all quizzes.
	 * has_multiple_answers and is_bookmarked are TEXT columns that receive Booleans, which end up
	 * as "1" or "0".
	 */
	private String CREATE_QUESTIONS_TABLE = "CREATE TABLE table_questions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "quiz_id TEXT, question_id TEXT UNIQUE, question_text TEXT , explanation TEXT , has_multiple_answers TEXT , is_bookmarked TEXT "
			+ ")";
	/**
	 * Options link to questions only through the question_id text, with no foreign key, so the
	 * delete methods remove them with subqueries on table_questions.
	 */
	private String CREATE_OPTIONS_TABLE = "CREATE TABLE table_options (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "option_id TEXT UNIQUE, question_id TEXT, option_text TEXT , is_correct TEXT "
			+ ")";
	/**
	 * Holds one row per saved attempt; getAttemptNumberFromQuizID counts these rows to give the
	 * attempt number.
	 */
	private String CREATE_ATTEMPTS_TABLE = "CREATE TABLE table_attempts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "quiz_id TEXT, attempt_no INT , attempt_status TEXT "
			+ ")";
	/**
	 * No constraint on (quiz_id, attempt_no), so repeated saves add rows, and
	 * getAttemptedQuizTimeFromQuizID reads only the first match.
	 */
	private String CREATE_QUIZ_STATS_TABLE = "CREATE TABLE table_quiz_stats (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "quiz_id TEXT, attempt_no INT, time_taken INT "
			+ ")";
	/**
	 * Holds one row per option chosen in an attempt, so a question with several chosen options has
	 * several rows for the same attempt.
	 */
	private String CREATE_QUESTION_STATS_TABLE = "CREATE TABLE table_question_stats (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "question_id TEXT, attempt_no INT , option_answered TEXT "
			+ ")";
	/**
	 * question_id has no UNIQUE constraint, so saving a bookmark twice stores two rows;
	 * isQuestionBookMarked checks for at least one, and removal deletes them all.
	 */
	private String CREATE_BOOKMARKED_QUESTIONS_TABLE = "CREATE TABLE table_question_bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "question_id TEXT "
			+ ")";
	/**
	 * test_id is UNIQUE; durations, attempt values and counts are TEXT, and the two flags are
	 * INTEGER columns holding 1 or 0.
	 */
	private String CREATE_TEST_TABLE = "CREATE TABLE table_test (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "test_id TEXT UNIQUE, test_title TEXT, instructions TEXT, reveal_answer INTEGER, duration_in_seconds TEXT, current_in_seconds TEXT, attempt_number TEXT, attempt_id TEXT, language TEXT, first_language_name TEXT, enable_section_wise_timings INTEGER, questions_count TEXT "
			+ ")";
	/**
	 * Sections are keyed by (test_id, section_id) with no uniqueness, and section_finished holds
	 * DatabaseConstants status values. This is the only creation statement with IF NOT EXISTS.
	 */
	private String CREATE_TEST_SECTION_TABLE = "CREATE TABLE IF NOT EXISTS table_section (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "test_id TEXT, section_id TEXT , section_name TEXT, questions_count TEXT, section_max_time TEXT, section_current_time TEXT, section_finished INTEGER "
			+ ")";
	/**
	 * question_id is UNIQUE across all tests, so a test question row is written once and later
	 * changed only through the update methods. The option column has INTEGER affinity, so stored
	 * option text stays text unless it reads as a number.
	 */
	private String CREATE_TEST_QUESTION_TABLE = "CREATE TABLE table_question (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "test_id TEXT, section_id TEXT, question_id TEXT UNIQUE, question_paragraph TEXT, second_question_paragraph TEXT, question_text TEXT, second_question_text TEXT, positive_mark TEXT, negative_mark TEXT, selectedoption TEXT, type TEXT, has_multiple_correct_answer TEXT, option INTEGER, timetaken TEXT, question_current_time TEXT, questionstatus TEXT, is_bookmarked TEXT "
			+ ")";
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static VajiDataBaseHelper dbManagerInstance;

	/**
	 * The first call fixes the instance; later calls ignore their context argument. The
	 * application context is used, so the helper does not hold on to an activity.
	 */
	public static VajiDataBaseHelper getInstance(Context context) {
		if (dbManagerInstance == null) {
			dbManagerInstance = new VajiDataBaseHelper(context.getApplicationContext());
		}
		return dbManagerInstance;
	}

	/**
	 * SQLiteOpenHelper caches the database it opens, so repeated calls reuse one connection. The
	 * first call triggers onCreate or onUpgrade.
	 */
	private SQLiteDatabase getDataBase() {
		return getWritableDatabase();
	}

	/**
	 * Instances built this way use the caller's file name and version, not DB_NAME and DB_VERSION.
	 */
	public VajiDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public VajiDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
							  DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	/**
	 * Constructor used by getInstance, bound to DB_NAME and DB_VERSION.
	 */
	public VajiDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The ten tables are created in this order. An exception stops the remaining statements,
		// so later tables would be missing.
		try {
			db.execSQL(CREATE_QUIZZES_TABLE);
			db.execSQL(CREATE_QUESTIONS_TABLE);
			db.execSQL(CREATE_OPTIONS_TABLE);
			db.execSQL(CREATE_ATTEMPTS_TABLE);
			db.execSQL(CREATE_QUIZ_STATS_TABLE);
			db.execSQL(CREATE_QUESTION_STATS_TABLE);
			db.execSQL(CREATE_BOOKMARKED_QUESTIONS_TABLE);
			db.execSQL(CREATE_TEST_TABLE);
			db.execSQL(CREATE_TEST_SECTION_TABLE);
			db.execSQL(CREATE_TEST_QUESTION_TABLE);
		} catch (Exception exception) {
			Toast.makeText(context, exception.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	// Clear DataBase
	public void clearDB() {
		// Empties the seven quiz tables but keeps the schema. The test tables (table_test,
		// table_section, table_question) are left untouched.
		getDataBase().execSQL("DELETE FROM table_quizzes");
		getDataBase().execSQL("DELETE FROM  table_attempts");
		getDataBase().execSQL("DELETE FROM table_options");
		getDataBase().execSQL("DELETE FROM table_questions");
		getDataBase().execSQL("DELETE FROM table_quiz_stats");
		getDataBase().execSQL("DELETE FROM table_question_stats");
		getDataBase().execSQL("DELETE FROM table_question_bookmarks");
	}

	/**
	 * Removes one quiz and everything linked to it. Rows keyed by question_id are found through
	 * subqueries on table_questions, so they must be deleted before that quiz's questions. In the
	 * other order, the subqueries would match nothing and the stats, bookmarks and options would
	 * remain.
	 */
	public void clearDBQuiz(String quizId) {
		// String.valueOf turns a null id into the text "null", so a null quizId matches nothing
		// normal rather than throwing.
		Object[] args = new Object[] { String.valueOf(quizId) };
		getDataBase().execSQL("DELETE FROM table_question_stats where question_id IN (SELECT question_id FROM table_questions where quiz_id = ?)", args);
		getDataBase().execSQL("DELETE FROM table_quiz_stats where quiz_id = ?", args);
		getDataBase().execSQL("DELETE FROM table_question_bookmarks where question_id IN (SELECT question_id FROM table_questions where quiz_id = ?)", args);
		getDataBase().execSQL("DELETE FROM table_options where question_id IN (SELECT question_id FROM table_questions where quiz_id = ?)", args);
		getDataBase().execSQL("DELETE FROM table_questions where quiz_id = ?", args);
		getDataBase().execSQL("DELETE FROM table_attempts where quiz_id = ?", args);
		getDataBase().execSQL("DELETE FROM table_quizzes where quiz_id = ?", args);
	}

	/**
	 * Deletes a test's sections, questions and the test row itself. Each statement filters on
	 * test_id alone, so their order does not affect the result.
	 */
	public void clearPrelimsDBQuiz(String quizId){
		Object[] args = new Object[] { String.valueOf(quizId) };
		getDataBase().execSQL("DELETE FROM table_section where test_id = ?", args);
		getDataBase().execSQL("DELETE FROM table_question where test_id = ?", args);
		getDataBase().execSQL("DELETE FROM table_test where test_id = ?", args);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change runs the same steps. Test tables and bookmarks are dropped and
		// recreated, so their data is lost, while the other quiz tables keep their rows and
		// layout. An exception partway through is only logged and can leave a dropped table
		// missing.
		try {
			Log.e(TAG, "Updating DB from " + oldVersion+" to "+newVersion);
			db.execSQL("DROP TABLE IF EXISTS table_test");
			db.execSQL(CREATE_TEST_TABLE);
			// The section table must be dropped first because its creation uses IF NOT EXISTS,
			// which would otherwise keep the old column layout.
			db.execSQL("DROP TABLE IF EXISTS table_section");

			db.execSQL(CREATE_TEST_SECTION_TABLE);
			db.execSQL("DROP TABLE IF EXISTS table_question");
			db.execSQL(CREATE_TEST_QUESTION_TABLE);
			db.execSQL("DROP TABLE IF EXISTS table_question_bookmarks");
			db.execSQL(CREATE_BOOKMARKED_QUESTIONS_TABLE);
			Log.d(TAG, "Updated Successfully");
		} catch (Exception exception) {
			Log.d(TAG, "Error while updating DB - " + exception.getMessage());
		}
	}

	// TABLE SAVING METHODS

	public void saveQuizInDatabase(String quizId, String quizName, int quizTime) {
		// quiz_id is UNIQUE; insert() reports a constraint failure by returning -1 rather than
		// throwing, and the success log line runs either way.
		try {
			// The argument is only an initial capacity; ContentValues grows to hold the three
			// entries.
			ContentValues values = new ContentValues(2);
			values.put("quiz_id", quizId);
			values.put("quiz_name", quizName);
			values.put("quiz_time", quizTime);
			// Inserting Row
			getDataBase().insert("table_quizzes", "", values);
			Log.d(TAG, "Quiz saved in database -" + quizId + " - " + quizName);
		} catch (Exception exception) {
			Log.d(TAG, "Error in saving Quiz - " + exception.toString());
		}
	}

	/**
	 * Each call adds one (quiz, attempt, time) row, even when one already exists for that attempt.
	 */
	public void saveQuizTimeInDatabase(String quizId, int attemp_no, int time_taken) {

		try {
			ContentValues values = new ContentValues(2);
			values.put("quiz_id", quizId);
			values.put("attempt_no", attemp_no);
			values.put("time_taken", time_taken);
			// Inserting Row
			getDataBase().insert("table_quiz_stats", "", values);
			Log.d(TAG, "Quiz time saved in database -" + quizId + " - " + attemp_no + "-" + time_taken);
		} catch (Exception exception) {
			Log.d(TAG, "Error in saving Quiz time - " + exception.toString());
		}
	}

	public void saveQuestionInDatabase(String quizId, String questionId,
									   String question, String explanation, Boolean hasMultipleAnswers, Boolean isBookmarked) {

		// A Boolean put into ContentValues is bound as 1 or 0, and the TEXT column stores it as
		// "1" or "0". getQuestionsFromQuizId relies on that when it compares with "0".
		try {
			// Logs the full question and explanation text at debug level.
			Log.d(TAG, "Question Text - " + question);
			Log.d(TAG, "Explanation Text - " + explanation);
			ContentValues values = new ContentValues(2);
			values.put("quiz_id", quizId);
			values.put("question_id", questionId);
			values.put("question_text", question);
			values.put("explanation", explanation);
			values.put("has_multiple_answers", hasMultipleAnswers);
			values.put("is_bookmarked", isBookmarked);
			// Inserting Row
			getDataBase().insert("table_questions", "", values);

			Log.d(TAG, "Question saved in database -" + questionId + " - "
					+ question);
		} catch (Exception exception) {
			Log.d(TAG, "Error in saving Question - " + exception.toString());
		}
	}

	public void saveOptionInDatabase(String questionId, String optionId,
			String option) {

		// Writes option_id, question_id and option_text only.
		try {
			ContentValues values = new ContentValues(2);
			values.put("option_id", optionId);
			values.put("question_id", questionId);
			values.put("option_text", option);

			// Inserting Row
			getDataBase().insert("table_options", "", values);

			Log.d(TAG, "Option saved in database -" + optionId + " - "
					+ option);
		} catch (Exception exception) {
			Log.d(TAG, "Error in saving Option - " + exception.toString());
		}
	}

	public void saveAttemptInDatabase(String quizId, int attemptNo,
			String attempt_status) {
		// One row per attempt, so the next attempt number comes from counting these rows.
		try {
			ContentValues values = new ContentValues(2);
			values.put("quiz_id", quizId);
			values.put("attempt_no", attemptNo);
			values.put("attempt_status", attempt_status);

			// Inserting Row
			getDataBase()
					.insert("table_attempts", "", values);

			Log.d(TAG, "Attempt saved in database -" + quizId + " - "
					+ attemptNo);
		} catch (Exception exception) {
			Log.d(TAG, "Error in saving Attempt - " + exception.toString());
		}
	}

	/**
	 * current_in_seconds starts equal to duration_in_seconds, and attemptId is written to both
	 * attempt_id and attempt_number. Only SQLException is caught here.
	 */
	public void saveTestInDatabase(String testId, String test_title,
								   String instructions, String duration_in_seconds, String language,
								   String first_language_name, String attemptId,
								   boolean isSectionWiseTimings, boolean isAnswerReveal,
								   int questionsCount, int reattempt) {
		try {
			ContentValues values = new ContentValues(2);
			values.put("test_id", testId);
			values.put("test_title", test_title);
			values.put("instructions", instructions);
			values.put("duration_in_seconds", duration_in_seconds);
			values.put("current_in_seconds", duration_in_seconds);
			values.put("language", language);
			values.put("first_language_name", first_language_name);
			// Both booleans go into INTEGER columns as 1 or 0; isSectionWiseTiming reads that
			// column back with getInt.
			values.put("enable_section_wise_timings", isSectionWiseTimings);
			values.put("reveal_answer", isAnswerReveal);
			values.put("attempt_id", attemptId);
			values.put("attempt_number", attemptId);
			// The int count lands in a TEXT column, so it is read back as text, for example 25
			// becomes "25".
			values.put("questions_count", questionsCount);

			// Inserting Row
			getDataBase()
					.insert("table_test", "", values);

			Log.d(TAG, "Test saved in database -" + testId + " - "
					+ test_title);
		} catch (SQLException e) {
			Log.d(TAG, "Error in saving test - " + e.toString());
		}
	}

	public void saveSectionInDatabase(String testId, String sectionId,
									  String sectionName, String questionsCount,
									  String sectionMaxTime, String sectionCurrentTime) {
		// Every new section starts with section_finished set to SECTION_IS_NOT_ATTEMPTED. Calling
		// this twice for the same section stores two rows.
		try {
			ContentValues values = new ContentValues(2);
			values.put("test_id", testId);
			values.put("section_id", sectionId);
			values.put("section_name", sectionName);
			values.put("questions_count", questionsCount);
			values.put("section_max_time", sectionMaxTime);
			values.put("section_current_time", sectionCurrentTime);
			values.put("section_finished", DatabaseConstants.SECTION_IS_NOT_ATTEMPTED);

			// Inserting Row
			getDataBase()
					.insert("table_section", "", values);

			Log.d(TAG, "TestDetailSection saved in database -"
					+ sectionCurrentTime + " - " + sectionId + " - "
					+ sectionName);
		} catch (SQLException e) {
			Log.d(TAG, "Error in saving section - " + e.toString());
		}
	}

	public void savePrelimsQuestionInDatabase(String testId,
			String sectionId, String questionId,
			String questionParagraph, String second_question_paragraph,
			String questionText, String second_question_text,
			String positiveMark, String negativeMark, String options,
			int selectedOption,int questionStatus,
			int question_current_time, String type,
			boolean isMultiCorrectAnswer,boolean isBookmarked) {

		// Because question_id is UNIQUE in table_question, saving an existing question again is
		// rejected and leaves the stored selection, status and time as they were. Only
		// SQLException is caught.
		try {
			ContentValues values = new ContentValues(2);
			values.put("test_id", testId);
			values.put("section_id", sectionId);
			values.put("question_id", questionId);
			values.put("question_paragraph", questionParagraph);
			values.put("second_question_paragraph", second_question_paragraph);
			values.put("question_text", questionText);
			values.put("second_question_text", second_question_text);
			values.put("positive_mark", positiveMark);
			values.put("negative_mark", negativeMark);
			values.put("option", options);
			// selectedoption and questionstatus are read back with getInt by
			// getSelectedFromQuestionId and getQuestionStatus.
			values.put("selectedoption", selectedOption);
			values.put("questionstatus", questionStatus);
			values.put("question_current_time", question_current_time);
			values.put("type", type);
			// Booleans are stored as "1" or "0" in these TEXT columns.
			values.put("has_multiple_correct_answer", isMultiCorrectAnswer);
			values.put("is_bookmarked", isBookmarked);

			// Inserting Row
			getDataBase().insert("table_question", "", values);

			Log.d(TAG, "Question saved in database -" + isBookmarked + " - " + questionId + " - "
					+ isMultiCorrectAnswer + " - " + selectedOption);
		} catch (SQLException e) {
			Log.d(TAG, "Error in saving question - " + e.toString());
		}
	}

	public void saveOptionAnsweredInDatabase(String questionId, int attemptNo, String optionAnswered) {
		// Adds one row per chosen option, so a question with multiple answers gets one row for
		// each selected option in the attempt.
		try {
			ContentValues values = new ContentValues(2);
			values.put("question_id", questionId);
			values.put("attempt_no", attemptNo);
			values.put("option_answered", optionAnswered);
			// Inserting Row
			getDataBase().insert("table_question_stats", "", values);

			Log.d(TAG, "Option Answered saved in database -" + questionId + " - " + optionAnswered);
		} catch (Exception exception) {
			Log.d(TAG, "Error in saving Option - " + exception.toString());
		}
	}

	public void removeOptionAnsweredInDatabase(String questionId, int attemptNo, String optionAnswered) {
		try {
			// attemptNo is an int, so it is written into the SQL text directly. The question id
			// and option are bound as arguments. Every row matching all three values is deleted.
			getDataBase().execSQL("delete from table_question_stats where question_id = ? and attempt_no = "
					+ attemptNo + " and option_answered = ?",
					new Object[] { String.valueOf(questionId), String.valueOf(optionAnswered) });
			Log.d(TAG, "Option Answered removed from database -" + questionId + " - " + optionAnswered);
		} catch (Exception exception) {
			Log.d(TAG, "Error in deleting Option - " + exception.toString());
		}
	}

	public Boolean isOptionSelected(String questionId, String option) {
		Cursor c = null;
		try {
			// No attempt number is applied, so an option chosen in any earlier attempt also counts
			// as selected. Both an empty result and an exception give false.
			c = getDataBase()
					.rawQuery(
							"select * from table_question_stats where question_id = ? and option_answered = ?",
							new String[] { String.valueOf(questionId), String.valueOf(option) });
			if (c.moveToFirst()) {
				if (c.getString(c.getColumnIndex("option_answered")).equals(option)) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while getting isOptionSelected - " + e.toString());
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	public void removeQuizFromDatabase(String quizId) {
		// The quiz row can be deleted first because the subqueries below read table_questions, not
		// table_quizzes. Unlike clearDBQuiz, this leaves the quiz's bookmark rows in place.
		try {
			Object[] args = new Object[] { String.valueOf(quizId) };
			getDataBase().execSQL(
					"delete from table_quizzes where quiz_id = ?", args);

			// Dependent rows are removed before the questions they refer to
			String options_delete_query = "delete from table_options where question_id IN (Select question_id from table_questions where quiz_id = ?)";
			Log.d(TAG, "Query = " + options_delete_query);
			getDataBase().execSQL(options_delete_query, args);
			getDataBase().execSQL(
					"delete from table_attempts where quiz_id = ?", args);
			getDataBase().execSQL(
					"delete from table_quiz_stats where quiz_id = ?", args);
			getDataBase().execSQL(
					"delete from table_question_stats where question_id IN (Select question_id from table_questions where quiz_id = ?)",
					args);
			getDataBase().execSQL(
					"delete from table_questions where quiz_id = ?", args);

			Log.d(TAG, "Ouiz removed from database -" + quizId);
		} catch (Exception exception) {
			Log.d(TAG, "Error in deleting Quiz - " + exception.toString());
		}
	}

	public void removeQuestionBookmarkFromDatabase(String questionId) {
		try {
			// Removes every bookmark row for the id, including duplicates.
			getDataBase().execSQL(
					"delete from table_question_bookmarks where question_id = ?",
					new Object[] { String.valueOf(questionId) });
			Log.d(TAG, "Bookmard removed from database -" + questionId);
		} catch (Exception exception) {
			Log.d(TAG, "Error in deleting Bookmark - " + exception.toString());
		}
	}

	public void saveQuestionBookmarkInDatabase(String questionId) {

		try {
			// No check for an existing row, so a repeated save adds another bookmark row.
			ContentValues values = new ContentValues(2);
			values.put("question_id", questionId);
			getDataBase().insert("table_question_bookmarks", "", values);

			Log.d(TAG, "Bookmark saved in database -" + questionId);
		} catch (Exception exception) {
			Log.d(TAG, "Error in saving Bookmark - " + exception.toString());
		}

	}

	// TABLE GETTING METHODS

	public ArrayList<Question> getQuestionsFromQuizId(String quizId) {
		// Builds Question objects for one quiz. For each question row, a second query loads its
		// options while the outer cursor stays open, so this makes one options query per question.
		// Exceptions here are not caught and reach the caller.
		ArrayList<Question> questions = new ArrayList<Question>();
		Cursor all_question = getDataBase()
				.rawQuery(
						"select * from table_questions where quiz_id=?",
						new String[] { String.valueOf(quizId) });

		while (all_question.moveToNext()) {
			String question_id = all_question.getString(all_question
					.getColumnIndex("question_id"));
			String questionText = all_question.getString(all_question
					.getColumnIndex("question_text"));
			String explanationText = all_question.getString(all_question
					.getColumnIndex("explanation"));
			// Only the exact text "0" means false; any other stored value, such as "1", means
			// true.
			Boolean hasMultipleAnswers = all_question.getString( all_question
					.getColumnIndex("has_multiple_answers")).equals("0") ? false : true;
			Boolean isBookmarked = all_question.getString( all_question
					.getColumnIndex("is_bookmarked")).equals("0") ? false : true;
			ArrayList<Option> options = new ArrayList<Option>();
			Cursor all_options = getDataBase()
					.rawQuery(
							"select * from table_options where question_id=?",
							new String[] { String.valueOf(question_id) });

			while (all_options.moveToNext()) {
				String option_id = all_options.getString(all_options
						.getColumnIndex("option_id"));
				String option_text = all_options.getString(all_options
						.getColumnIndex("option_text"));
				Option option = new Option();
				option.setId(option_id);
				option.setOptionText(option_text);
				options.add(option);
			}
			all_options.close();
			Question question = new Question();
			question.setId(question_id);
			question.setQuestionText(questionText);
			question.setExplanationText(explanationText);
			question.setOptions(options);
			question.setHasMultipleAnswers(hasMultipleAnswers);
			question.setBookmarked(isBookmarked);
			questions.add(question);
		}
		all_question.close();

		return questions;
	}

	/**
	 * Clears answers for every quiz and every attempt.
	 */
	public void clearQuizAnswers() {
		getDataBase().execSQL("DELETE FROM table_question_stats");
	}

	public HashMap<String, String> getAnsweredQuestionsFromQuizId(
			String quizId, int attemptNo) {
		HashMap<String, String> answered_questions = new HashMap<String, String>();

		// The join returns one row per answered option for the attempt. The map collects them per
		// question in cursor order: rows (q1,"a"), (q1,"c"), (q2,"b") give {q1:"a,c", q2:"b"}.
		// Questions without an answer are left out. quiz_id exists only in table_questions, so
		// leaving it unqualified is unambiguous. Both joined tables have a question_id column, but
		// the join makes them equal, so either index gives the same value.
		Cursor all_answers = getDataBase()
				.rawQuery(
						"select * from table_questions q,table_question_stats qs where q.question_id = qs.question_id and quiz_id=? and attempt_no="
								+ attemptNo,
						new String[] { String.valueOf(quizId) });
		while (all_answers.moveToNext()) {
			String question_id = all_answers.getString(all_answers
					.getColumnIndex("question_id"));
			String option_answered = all_answers.getString(all_answers
					.getColumnIndex("option_answered"));
			if (answered_questions.containsKey(question_id)) {
				String prev_val = answered_questions.get(question_id);
				answered_questions.put(question_id, prev_val + "," + option_answered);
			} else {
				answered_questions.put(question_id, option_answered);
			}
		}
		all_answers.close();
		return answered_questions;
	}

	public Boolean areQuestionsPresent(String quizId) {
		// Returns true when the quiz has at least one stored question, and false when it has none
		// or the query throws.
		try {
			Cursor all_question = getDataBase().rawQuery(
					"select * from table_questions where quiz_id=?",
					new String[] { String.valueOf(quizId) });
			int count = all_question.getCount();
			all_question.close();
			if (count >= 1) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
	}

	public String getQuizNameFromQuizID(String quiz_id) {

		Cursor c = null;
		try {
			// On an empty result, moveToFirst fails and getString throws; the exception is caught
			// and the method returns "error".
			c = getDataBase()
					.rawQuery(
							"select * from table_quizzes where quiz_id=?",
							new String[] { String.valueOf(quiz_id) });
			c.moveToFirst();
			return c.getString(c.getColumnIndex("quiz_name"));
		} catch (Exception e) {
			Log.e("Selected Index Error", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return "error";
	}

	public int getQuizTimeFromQuizID(String quiz_id) {

		Cursor c = null;
		try {
			// Returns 0 when no quiz row matches or the lookup throws.
			c = getDataBase()
					.rawQuery(
							"select * from table_quizzes where quiz_id=?",
							new String[] { String.valueOf(quiz_id) });
			c.moveToFirst();
			return c.getInt(c.getColumnIndex("quiz_time"));
		} catch (Exception e) {
			Log.e("Selected Index Error", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return 0;
	}

	public int getAttemptedQuizTimeFromQuizID(String quiz_id, int attemp_no) {

		Cursor c = null;
		try {
			// attemp_no is concatenated as an int; the method returns 0 when that attempt has no
			// stored time.
			c = getDataBase()
					.rawQuery(
							"select * from table_quiz_stats where quiz_id=? and attempt_no=" + attemp_no,
							new String[] { String.valueOf(quiz_id) });
			c.moveToFirst();
			return c.getInt(c.getColumnIndex("time_taken"));
		} catch (Exception e) {
			Log.e("Selected Index Error", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return 0;
	}

	public int getAttemptNumberFromQuizID(String quiz_id) {

		Cursor c = null;
		try {
			// count(*) always yields one row, so this returns 0 for a quiz with no attempts; -1
			// appears only when the query throws.
			c = getDataBase()
					.rawQuery(
							"select count(*) as count from table_attempts where quiz_id=?",
							new String[] { String.valueOf(quiz_id) });
			c.moveToFirst();
			return c.getInt(0);
		} catch (Exception e) {
			Log.e("Selected Index Error", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return -1;
	}

	public Boolean isQuestionBookMarked(String question_id) {
		try {
			// Returns true when at least one bookmark row exists for the id.
			Cursor all_question = getDataBase().rawQuery(
					"select * from table_question_bookmarks where question_id=?",
					new String[] { String.valueOf(question_id) });
			int count = all_question.getCount();
			all_question.close();
			if (count >= 1) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns an open cursor; the caller must close it.
	 */
	public Cursor getSectionsFromTestId(String testId) {
		return getDataBase().rawQuery("select * from table_section where test_id=?", new String[] { String.valueOf(testId) });
	}

	/**
	 * Returns an open cursor filtered on both ids; the caller must close it.
	 */
	public Cursor getQuestionsFromSectionId(String testId, String sectionId) {
		return getDataBase().rawQuery("select * from table_question where section_id=? AND test_id=?",
				new String[] { String.valueOf(sectionId), String.valueOf(testId) });
	}

	public int getSelectedFromQuestionId(String question_id) {

		int selectedIndex;
		Cursor c = null;
		try {
			// Returns -1 when the question is missing or the read throws. The finally block closes
			// the cursor again, and closing an already closed cursor has no effect.
			c = getDataBase().rawQuery("select * from table_question where question_id=?", new String[] { String.valueOf(question_id) });
			c.moveToFirst();
			selectedIndex = c.getInt(c.getColumnIndex("selectedoption"));
			c.close();
			return selectedIndex;
		} catch (Exception e) {
			Log.d("Selected Index Error", e.toString());
			return -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public int getTimeTakenInQuestion(String question_id) {
		int timeTaken;
		Cursor c = null;
		try {
			// Returns 0 when the question is missing or the read throws.
			c = getDataBase().rawQuery("select * from table_question where question_id=?", new String[] { String.valueOf(question_id) });
			c.moveToFirst();
			timeTaken = c.getInt(c.getColumnIndex("question_current_time"));
			c.close();
			return timeTaken;
		} catch (Exception e) {
			Log.d("Selected Index Error", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	public String getSectionMaxSecondsFromSectionId(String testId, String sectionId) {

		String sectionMaxSeconds = null;
		Cursor c = null;
		try {
			// Returns the stored text, for example "600", or null when the section is missing.
			c = getDataBase().rawQuery("select * from table_section where section_id=? AND test_id=?",
					new String[] { String.valueOf(sectionId), String.valueOf(testId) });
			c.moveToFirst();
			sectionMaxSeconds = c.getString(c
					.getColumnIndex("section_max_time"));
			c.close();
			return sectionMaxSeconds;
		} catch (Exception e) {
			Log.d("Selected Index Error", e.toString());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public String getSectionCurrentSecondsFromSectionId(String testId, String sectionId) {
		String sectionCurrentSeconds;
		Cursor c = null;
		try {
			// Returns the section's saved running time as text, or null when it is missing.
			c = getDataBase().rawQuery("select * from table_section where section_id=? AND test_id=?",
					new String[] { String.valueOf(sectionId), String.valueOf(testId) });
			c.moveToFirst();
			sectionCurrentSeconds = c.getString(c.getColumnIndex("section_current_time"));
			c.close();
			return sectionCurrentSeconds;
		} catch (Exception e) {
			Log.d("Selected Index Error", e.toString());
			return  null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public String getTestNameFromTestId(String test_id) {
		String testName;
		Cursor c = null;
		try {
			// Returns null when no test row matches.
			c = getDataBase().rawQuery("select * from table_test where test_id=?", new String[] { String.valueOf(test_id) });
			c.moveToFirst();
			testName = c.getString(c.getColumnIndex("test_title"));
			c.close();
			return testName;
		} catch (Exception e) {
			Log.d("Test Name Error - ", e.toString());
			return  null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	public String getTestMaxSecondsFromTestId(String test_id) {

		String testMaxSeconds;
		Cursor c = null;
		try {
			// Returns the full duration as stored text, or null when the test is missing.
			c = getDataBase().rawQuery("select * from table_test where test_id=?", new String[] { String.valueOf(test_id) });
			c.moveToFirst();
			testMaxSeconds = c.getString(c.getColumnIndex("duration_in_seconds"));
			c.close();
			return testMaxSeconds;
		} catch (Exception e) {
			Log.d("Test Name Error - ", e.toString());
			return  null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	public String getTestCurrentSecondsFromTestId(String test_id) {

		String testCurrentSeconds;
		Cursor c = null;
		try {
			// Starts equal to duration_in_seconds and changes through updateTestCurrentTime;
			// returns null when the test is missing.
			c = getDataBase().rawQuery("select * from table_test where test_id=?", new String[] { String.valueOf(test_id) });
			c.moveToFirst();
			testCurrentSeconds = c.getString(c.getColumnIndex("current_in_seconds"));
			c.close();
			return testCurrentSeconds;
		} catch (Exception e) {
			Log.d("Test Name Error - ", e.toString());
			return  null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public int isSectionWiseTiming(String test_id) {

		int isSectionWiseTiming;
		Cursor c = null;
		try {
			// Returns 1 or 0 as saved from the boolean, or -1 when the test is missing or the read
			// throws.
			c = getDataBase().rawQuery("select * from table_test where test_id=?", new String[] { String.valueOf(test_id) });
			c.moveToFirst();
			isSectionWiseTiming = c.getInt(c
					.getColumnIndex("enable_section_wise_timings"));
			c.close();
			return isSectionWiseTiming;
		} catch (Exception e) {
			Log.d("Test TestDetailSection Error - ", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return -1;

	}

	// Table UPDATE Functions

	public void updateSelected(String question_id, int selected_option) {
		Log.e("Question - UPDATE", question_id + " - " + selected_option);
		// question_id is UNIQUE in table_question, so this changes at most one row. An unknown id
		// updates nothing and raises no error.
		ContentValues values = new ContentValues();
		values.put("selectedoption", selected_option);
		SQLiteDatabase db = getDataBase();
		db.update("table_question", values, "question_id = ?",
				new String[] { String.valueOf(question_id) });
	}

	public void updateCurrentTimeTakenInQuestion(String question_id, int time_taken) {

		// Updates at most one row, keyed by the unique question_id.
		ContentValues values = new ContentValues();
		values.put("question_current_time", time_taken);
		SQLiteDatabase db = getDataBase();
		db.update("table_question", values, "question_id = ?",
				new String[] { String.valueOf(question_id) });
	}

	public void updateSectionStatus(String testId, String sectionId, int status) {
		Log.w("TestDetailSection - UPDATE", testId + " - " + sectionId + " - " + status);
		// Updates every row with this test and section pair, including duplicates left by repeated
		// saves.
		ContentValues values = new ContentValues();
		values.put("section_finished", status);
		SQLiteDatabase db = getDataBase();
		db.update("table_section", values, "test_id = ? AND section_id = ?", new String[] { String.valueOf(testId), String.valueOf(sectionId)});
	}

	public void updateTestCurrentTime(String test_id,String time) {
		// Stored as text in current_in_seconds, the value that getTestCurrentSecondsFromTestId
		// returns.
		ContentValues values = new ContentValues();
		values.put("current_in_seconds", time);
		SQLiteDatabase db = getDataBase();
		db.update("table_test", values, "test_id = ?", new String[] { String.valueOf(test_id)});
	}

	public void updateSectionCurrentTime(String test_id,String sectionId,String time) {
		// Updates section_current_time for every matching (test, section) row.
		ContentValues values = new ContentValues();
		values.put("section_current_time", time);
		SQLiteDatabase db = getDataBase();
		db.update("table_section", values, "test_id = ? AND section_id = ?", new String[] { String.valueOf(test_id), String.valueOf(sectionId)});
	}


	public void updateQuestionStatus(String questionId, int status) {
		Log.w("Question - Status", "Status check -" + questionId + " - " + status);
		// Calls getWritableDatabase directly, which returns the same cached database that
		// getDataBase uses.
		SQLiteDatabase database = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		contentValues.put("questionstatus", status);
		database.update("table_question", contentValues, "question_id = ?",
				new String[] { String.valueOf(questionId) });
	}

	// QUESTION STATUS

	public int getQuestionStatus(String question_id) {
		int status;
		Cursor cursor = null;
		try {
			// Returns -1 when the question is missing or the read throws.
			cursor = getDataBase().rawQuery("select * from table_question where question_id=?", new String[] { String.valueOf(question_id) });
			cursor.moveToFirst();
			status = cursor.getInt(cursor.getColumnIndex("questionstatus"));
			cursor.close();
			return status;
		} catch (Exception e) {
			Log.d("Selected Index Error", e.toString());
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean isSectionExistForTest(String testId,String sectionId) {
		// The query already filters on section_id, so the first row returned makes the loop answer
		// true. There is no try block here, so query errors reach the caller.
		String query = "select * from table_section where test_id=? AND section_id=?";
		Cursor cursorSection = getDataBase().rawQuery(query, new String[] { String.valueOf(testId), String.valueOf(sectionId) });
		if (cursorSection.moveToFirst()) {
			do {
				String newSectionId = cursorSection.getString(cursorSection.getColumnIndex("section_id"));
				if (newSectionId.equals(sectionId)) {

					cursorSection.close();
					return true;
				}
			} while (cursorSection.moveToNext());
		}
		cursorSection.close();
		return false;
	}

	/**
	 * Returns whether any section is stored in table_section for the given test.
	 */
	public boolean isTestExit(String testId) {
		// Looks only in table_section, so a test saved without any sections reports false. Any
		// exception also gives false.
		try {
			String query = "select * from table_section where test_id=?";
			Cursor cursorSection = getDataBase().rawQuery(query, new String[] { String.valueOf(testId) });
			if (cursorSection.moveToFirst()) {
				do {
					if (cursorSection.getString(cursorSection.getColumnIndex("test_id")).equals(testId)) {
						cursorSection.close();
						return true;
					}
				} while (cursorSection.moveToNext());
			}
			cursorSection.close();
		} catch (Exception ignored) {
		}
		return false;
	}

}
