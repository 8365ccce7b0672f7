/*
 * Holds the table names, column names and integer codes that the database code shares, so queries
 * and schema statements can refer to one spelling of each name. The string constants are the
 * literal identifiers for tables and columns, and the int constants are default and state codes
 * stored in columns. Several string constants share a value, so they name the same column wherever
 * they are used.
 */
package com.tordero.iasprep.database;

public class DatabaseConstants {


    public static final String COLUMN_OPTION_IS_CORRECT = "is_correct";

    public static final String TABLE_QUESTION_STATS = "table_question_stats";
    public static final String TABLE_QUIZ_STATS = "table_quiz_stats";
    public static final String TABLE_OPTIONS = "table_options";
    public static final String TABLE_QUESTIONS = "table_questions";
    public static final String TABLE_ATTEMPTS = "table_attempts";
    public static final String TABLE_TEST = "table_test";
    public static final String TABLE_QUIZZES = "table_quizzes";
    public static final String TABLE_TEST_QUESTION = "table_question";
    public static final String TABLE_TEST_SECTION = "table_section";
    public static final String TABLE_BOOKMARKED_QUESTIONS = "table_question_bookmarks";



    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TEST_ID = "test_id";
    public static final String COLUMN_TEST_TITLE = "test_title";
    public static final String COLUMN_SECTION_FINISHED = "section_finished";

    /**
     * Holds the same string as COLUMN_ATTEMPT_ID, so code using either constant names the same
     * attempt_id column.
     */
    public static final String COLUMN_TEST_ATTEMPT_ID = "attempt_id";

    public static final String COLUMN_QUIZ_ID = "quiz_id";
    public static final String COLUMN_QUIZ_NAME = "quiz_name";
    public static final String COLUMN_TEST_LANGUAGE = "language";
    public static final String COLUMN_TEST_FIRST_LANGUAGE = "first_language_name";
    public static final String COLUMN_TEST_INSTRUCTIONS = "instructions";
    public static final String COLUMN_TEST_REVEAL_ANSWER = "reveal_answer";
    /**
     * Shares the value questions_count with COLUMN_SECTION_QUESTION_COUNT, so test and section
     * tables built with these constants name their count column identically.
     */
    public static final String COLUMN_TEST_QUESTION_COUNT = "questions_count";
    public static final String COLUMN_TEST_TIME_IN_SECONDS = "duration_in_seconds";
    public static final String COLUMN_TEST_ENABLE_SECTION_WISE_TIMINGS = "enable_section_wise_timings";
    public static final String COLUMN_TEST_ATTEMPT_NUMBER = "attempt_number";
    public static final String COLUMN_TEST_CURRENT_TIME_IN_SECONDS = "current_in_seconds";

    // Section Columns
    public static final String COLUMN_SECTION_ID = "section_id";
    public static final String COLUMN_SECTION_NAME = "section_name";
    /**
     * Same string as COLUMN_TEST_QUESTION_COUNT.
     */
    public static final String COLUMN_SECTION_QUESTION_COUNT = "questions_count";
    public static final String COLUMN_SECTION_TIME_IN_SECONDS = "section_max_time";
    public static final String COLUMN_SECTION_CURRENT_TIME_IN_SECONDS = "section_current_time";

    // Question Columns
    public static final String COLUMN_QUESTION_ID = "question_id";
    /**
     * Same string as COLUMN_QUESTION_IS_BOOKMARKED, so either constant addresses the is_bookmarked
     * column.
     */
    public static final String COLUMN_IS_BOOKMARKED = "is_bookmarked";
    public static final String COLUMN_QUESTION_TEXT = "question_text";
    /**
     * Holds the same string as COLUMN_QUESTION_TEXT, so reading or writing through either constant
     * touches the one question_text column.
     */
    public static final String COLUMN_QUESTION_FIRST_LANGUAGE = "question_text";
    public static final String COLUMN_HAS_MULTIPLE_ANSWERS = "has_multiple_answers";
    public static final String COLUMN_OPTION_ANSWERED = "option_answered";
    public static final String COLUMN_QUESTION_SECOND_LANGUAGE = "second_question_text";
    public static final String COLUMN_QUESTION_PARAGRAPH = "question_paragraph";
    public static final String COLUMN_QUESTION_SECOND_PARAGRAPH = "second_question_paragraph";
    public static final String COLUMN_QUESTION_CURRENT_TIME_IN_SECONDS = "question_current_time";

    public static final String COLUMN_OPTION_TEXT = "option_text";
    public static final String COLUMN_EXPLANATION = "explanation";

    // Attempt Columns
    public static final String COLUMN_ATTEMPT_ID = "attempt_id";
    public static final String COLUMN_ATTEMPT_NO = "attempt_no";
    public static final String COLUMN_QUIZ_TIME = "quiz_time";
    public static final String COLUMN_ATTEMPT_STATUS = "attempt_status";

    public static final String COLUMN_QUESTION_OPTION = "option";
    public static final String COLUMN_QUESTION_TYPE = "type";
    public static final String COLUMN_OPTION_ID = "option_id";
    public static final String COLUMN_QUESTION_HAS_MULTIPLE_ANSWER = "has_multiple_correct_answer";

    public static final String COLUMN_QUESTION_POSITIVE = "positive_mark";
    public static final String COLUMN_QUESTION_NEGATIVE = "negative_mark";
    public static final String COLUMN_QUESTION_STATUS = "questionstatus";
    public static final String COLUMN_QUESTION_SELECTED_OPTION = "selectedoption";
    public static final String COLUMN_QUESTION_IS_BOOKMARKED = "is_bookmarked";
    public static final String COLUMN_QUESTION_TIME_TAKEN = "timetaken";

    public static final String COLUMN_TIME_TAKEN = "time_taken";

    /**
     * Both count constants, this one and QUIZ_QUESTION_COUNT, are zero.
     */
    public static final int TOTAL_QUESTION_COUNT = 0;
    /**
     * The two selection defaults are distinct negative codes, -1 and -2, so a stored value equal
     * to one can be told apart from the other by exact comparison.
     */
    public static final int DEFAULT_SELECTED_UNSEEN = -1;
    public static final int DEFAULT_SELECTED_UNATTEMPTED = -2;
    /**
     * A time-taken value starts at zero seconds.
     */
    public static final int DEFAULT_TIME_TAKEN = 0;
    /**
     * Review marking is a 0/1 flag: 0 when not marked and 1 when marked.
     */
    public static final int DEFAULT_NOT_MARKED_FOR_REVIEW = 0;
    public static final int DEFAULT_MARKED_FOR_REVIEW = 1;
    public static final int QUIZ_QUESTION_COUNT = 0;

    /**
     * Section progress uses three distinct codes, 0, 1 and -1, with the in-progress value lying
     * outside the 0/1 pair used for not attempted and completed.
     */
    public static final int SECTION_IS_NOT_ATTEMPTED = 0;
    public static final int SECTION_IS_COMPLETED = 1;
    public static final int SECTION_IS_ONPROGRESS = -1;



}
