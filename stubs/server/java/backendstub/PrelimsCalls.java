// Part of the backend stand-in (see BackendStub): the prelims test series calls. Series, packages and
// tests (sections, questions in two languages, correct options) come from the data file
// (prelims_test_series, prelims_packages, prelims_tests); attempts live under prelims_attempts in the
// stand-in's data, so a reset clears them. Starting a test records an attempt, submitting stores the
// answers as the app sends them, and the report, marks and history are computed from those answers.
// A paid series is open only to a user who bought it (BackendStub.hasPurchased, type "ts").
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Req;

final class PrelimsCalls {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private final BackendStub stub;

    PrelimsCalls(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        PrelimsCalls calls = new PrelimsCalls(stub);
        stub.on("GET", "/api/prelims-test-series-list", true, calls::seriesList);
        stub.on("GET", "/api/test-series-test-list/*", true, calls::seriesDetail);
        stub.on("GET", "/api/test/*", true, calls::testDetail);
        stub.on("GET", "/api/online-prelims-test/*", true, calls::startTest);
        stub.on("GET", "/api/resume-online-test/*", true, calls::resumeTest);
        stub.on("POST", "/api/submit-online-test", true, calls::submitTest);
        stub.on("GET", "/api/test-completion-page/*", true, calls::completionPage);
        stub.on("GET", "/api/prelims-test-report/*", true, calls::report);
        stub.on("GET", "/api/my-attempt-history", true, calls::attemptHistory);
    }

    // ---- the data

    private JsonNode find(String key, String id) {
        for (JsonNode item : stub.data.path(key)) {
            if (item.path("id").asText().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private JsonNode seriesOfTest(String testId) {
        for (JsonNode series : stub.data.path("prelims_test_series")) {
            for (JsonNode id : series.path("tests")) {
                if (id.asText().equals(testId)) {
                    return series;
                }
            }
        }
        return null;
    }

    private ArrayNode attempts() {
        if (!stub.data.has("prelims_attempts")) {
            stub.data.putArray("prelims_attempts");
        }
        return (ArrayNode) stub.data.get("prelims_attempts");
    }

    private static String userId(ObjectNode user) {
        return user.get("personal_info").get("id").asText();
    }

    /** The user's attempts at a test (all tests when testId is null), oldest first. */
    private List<ObjectNode> attemptsOf(ObjectNode user, String testId) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode attempt : attempts()) {
            if (attempt.get("user").asText().equals(userId(user)) && (testId == null || attempt.get("test_id").asText().equals(testId))) {
                out.add((ObjectNode) attempt);
            }
        }
        return out;
    }

    private ObjectNode attemptOf(ObjectNode user, String attemptId) {
        for (ObjectNode attempt : attemptsOf(user, null)) {
            if (attempt.get("id").asText().equals(attemptId)) {
                return attempt;
            }
        }
        return null;
    }

    private static boolean isPast(JsonNode dateTime) {
        return dateTime != null && !dateTime.isNull() && !LocalDateTime.parse(dateTime.asText()).isAfter(LocalDateTime.now());
    }

    private static boolean isFuture(JsonNode dateTime) {
        return dateTime != null && !dateTime.isNull() && LocalDateTime.parse(dateTime.asText()).isAfter(LocalDateTime.now());
    }

    private static boolean isPaid(JsonNode item) {
        return item.path("pricing_model").asText().equals("p");
    }

    private boolean purchased(ObjectNode user, JsonNode series) {
        return series != null && stub.hasPurchased(user, "ts", series.get("id").asText());
    }

    private static int questionCount(JsonNode test) {
        int count = 0;
        for (JsonNode section : test.path("sections")) {
            count += section.path("questions").size();
        }
        return count;
    }

    private int publishedCount(JsonNode series) {
        int count = 0;
        for (JsonNode id : series.path("tests")) {
            count += isFuture(find("prelims_tests", id.asText()).get("publish_date_time")) ? 0 : 1;
        }
        return count;
    }

    private ObjectNode lastComplete(ObjectNode user, String testId) {
        ObjectNode last = null;
        for (ObjectNode attempt : attemptsOf(user, testId)) {
            if (attempt.get("status").asText().equals("A")) {
                last = attempt;
            }
        }
        return last;
    }

    // ---- series and packages

    /** The series card fields shared by the list and the detail. */
    private ObjectNode seriesFields(ObjectNode user, JsonNode series) {
        ObjectNode out = BackendStub.JSON.createObjectNode();
        for (String field : List.of("id", "name", "pricing_model", "actual_price", "price_for_internal", "price_for_external",
                "start_date_time", "expiry_date_time", "expiry_date", "is_shared_publicly", "exam", "section")) {
            if (series.has(field)) {
                out.set(field, series.get(field));
            }
        }
        out.put("published_test_count", publishedCount(series));
        out.put("has_purchased", purchased(user, series));
        return out;
    }

    /** GET prelims-test-series-list[?exclusive=true]: exclusive mode lists the series not shared publicly. */
    Reply seriesList(Req req) {
        boolean exclusive = "true".equals(req.query().get("exclusive"));
        ArrayNode list = BackendStub.JSON.createArrayNode();
        for (JsonNode series : stub.data.path("prelims_test_series")) {
            if (exclusive && series.path("is_shared_publicly").asBoolean(true)) {
                continue;
            }
            ObjectNode card = seriesFields(req.user(), series);
            int attempted = 0;
            for (JsonNode id : series.path("tests")) {
                attempted += lastComplete(req.user(), id.asText()) != null ? 1 : 0;
            }
            card.put("attempted_test_count", attempted);
            list.add(card);
        }
        ArrayNode packages = BackendStub.JSON.createArrayNode();
        for (JsonNode pack : stub.data.path("prelims_packages")) {
            ObjectNode out = ((ObjectNode) pack).deepCopy();
            out.remove("test_series_ids");
            ArrayNode included = out.putArray("test_series_list");
            for (JsonNode id : pack.path("test_series_ids")) {
                JsonNode series = find("prelims_test_series", id.asText());
                included.addObject().put("name", series.get("name").asText()).put("published_test_count", publishedCount(series));
            }
            out.put("test_series_count", included.size());
            out.put("has_purchased", stub.hasPurchased(req.user(), "pk", pack.get("id").asText()));
            packages.add(out);
        }
        ObjectNode body = BackendStub.JSON.createObjectNode();
        body.set("test_series_list", list);
        body.set("package_list", packages);
        return Reply.ok(body);
    }

    /** GET test-series-test-list/{seriesId}/: the series with its tests as this user sees them. */
    Reply seriesDetail(Req req) {
        JsonNode series = find("prelims_test_series", req.segments()[3]);
        if (series == null) {
            return Reply.error(404, "__all__", "Test series not found.");
        }
        ObjectNode out = seriesFields(req.user(), series);
        out.set("details", series.get("details"));
        ArrayNode tests = out.putArray("test_list");
        for (JsonNode id : series.path("tests")) {
            tests.add(testRow(req.user(), series, find("prelims_tests", id.asText())));
        }
        ObjectNode body = BackendStub.JSON.createObjectNode();
        body.set("test_series", out);
        return Reply.ok(body);
    }

    private ObjectNode testRow(ObjectNode user, JsonNode series, JsonNode test) {
        String testId = test.get("id").asText();
        ObjectNode row = BackendStub.JSON.createObjectNode();
        row.put("id", testId);
        row.put("title", test.get("title").asText());
        row.put("time_limit", test.get("time_limit").asInt());
        row.put("questions_count", questionCount(test));
        row.set("expiry_date_time", test.get("expiry_date_time"));
        row.put("pricing_model", test.get("pricing_model").asText());
        row.put("publish_type", test.get("publish_type").asText());
        row.put("has_purchased", purchased(user, series));
        row.put("is_report_released", isPast(test.get("report_release_date_time")));
        List<ObjectNode> mine = attemptsOf(user, testId);
        ObjectNode complete = lastComplete(user, testId);
        String status = "unattempted";
        if (isFuture(test.get("publish_date_time"))) {
            status = "scheduled";
        } else if (!mine.isEmpty()) {
            status = "attempted";
        } else if (isPast(test.get("expiry_date_time"))) {
            status = "expired";
        }
        row.put("status", status);
        boolean inProgress = !mine.isEmpty() && mine.get(mine.size() - 1).get("status").asText().equals("I");
        row.put("attempt_status", inProgress ? "I" : complete != null ? "A" : "N");
        if (complete != null) {
            row.put("marks_obtained", score(test, complete).marks);
        }
        if (test.has("test_explanation_video_url")) {
            row.set("test_explanation_video_url", test.get("test_explanation_video_url"));
        }
        row.put("is_bookmarked", stub.isBookmarked(user, "PT", testId));
        return row;
    }

    /** The tests of the series the series list shows (?exclusive=true: those not shared publicly). */
    List<JsonNode> tests(Req req) {
        boolean exclusive = "true".equals(req.query().get("exclusive"));
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode series : stub.data.path("prelims_test_series")) {
            if (!exclusive || !series.path("is_shared_publicly").asBoolean(true)) {
                series.path("tests").forEach(id -> out.add(find("prelims_tests", id.asText())));
            }
        }
        return out;
    }

    /** A test as the bookmark list and the feed show it: its row, with its series and the series' image and sharing. */
    ObjectNode testItem(String id, ObjectNode user) {
        JsonNode test = find("prelims_tests", id);
        if (test == null) {
            return null;
        }
        JsonNode series = seriesOfTest(id);
        ObjectNode row = testRow(user, series, test);
        row.put("has_attempted", lastComplete(user, id) != null);
        row.set("image_url", series.path("exam").get("image_url"));
        row.set("is_shared_publicly", series.get("is_shared_publicly"));
        row.set("test_series", seriesFields(user, series));
        row.put("is_scheduled", isFuture(test.get("publish_date_time")));
        return row;
    }

    /** A question as the bookmark list shows it: first language only, with its key and its test. */
    ObjectNode bookmarkedQuestion(String id, ObjectNode user) {
        for (JsonNode test : stub.data.path("prelims_tests")) {
            for (JsonNode question : allQuestions(test)) {
                if (question.get("question_id").asText().equals(id)) {
                    ObjectNode q = BackendStub.JSON.createObjectNode();
                    q.put("id", id);
                    q.put("test_id", test.get("id").asText());
                    q.put("test_title", test.get("title").asText());
                    q.set("first_language_question_text", question.get("first_language_question_text"));
                    q.set("first_language_explanation_text", question.get("first_language_explanation_text"));
                    q.set("correct_answer_marks", question.get("marks"));
                    q.set("negative_marking", question.get("negative_marking"));
                    q.put("is_bookmarked", stub.isBookmarked(user, "PQ", id));
                    ArrayNode options = q.putArray("options");
                    for (JsonNode option : question.path("options")) {
                        options.addObject().put("id", option.get("option_id").asText())
                                .put("first_language_option_text", option.get("first_language_option_text").asText())
                                .put("is_correct_answer", option.path("is_correct_answer").asBoolean());
                    }
                    return q;
                }
            }
        }
        return null;
    }

    // ---- a test: its instructions, starting, resuming, submitting

    /** GET test/{testId}: instructions, attempts left and the user's previous attempts. */
    Reply testDetail(Req req) {
        JsonNode test = find("prelims_tests", req.segments()[3]);
        if (test == null) {
            return Reply.error(404, "__all__", "Test not found.");
        }
        String testId = test.get("id").asText();
        ObjectNode prelimsTest = BackendStub.JSON.createObjectNode();
        prelimsTest.put("id", testId);
        prelimsTest.put("title", test.get("title").asText());
        prelimsTest.put("questions_count", questionCount(test));
        prelimsTest.put("time_limit", test.get("time_limit").asInt());
        prelimsTest.set("correct_answer_marks", test.get("correct_answer_marks"));
        prelimsTest.set("negative_marking", test.get("negative_marking"));
        prelimsTest.put("no_of_attempts_allowed", test.get("no_of_attempts_allowed").asInt());
        int completed = 0;
        ArrayNode attempts = prelimsTest.putArray("attempts");
        for (ObjectNode attempt : attemptsOf(req.user(), testId)) {
            ObjectNode row = attempts.addObject();
            row.put("id", attempt.get("id").asText());
            row.put("status", attempt.get("status").asText());
            row.put("attempt_date_time", attempt.get("started_on").asText());
            if (attempt.get("status").asText().equals("A")) {
                row.put("marks_obtained", score(test, attempt).marks);
                completed++;
            }
        }
        prelimsTest.put("no_of_attempts_left", test.get("no_of_attempts_allowed").asInt() - completed);
        ArrayNode sections = prelimsTest.putArray("sections");
        for (JsonNode section : test.path("sections")) {
            sections.addObject().put("section_name", section.get("name").asText()).put("question_count", section.path("questions").size());
        }
        prelimsTest.put("is_report_released", isPast(test.get("report_release_date_time")));
        if (test.has("test_explanation_video_url")) {
            prelimsTest.set("test_explanation_video_url", test.get("test_explanation_video_url"));
            prelimsTest.set("test_explanation_video_preview_image_url", test.get("test_explanation_video_preview_image_url"));
            prelimsTest.put("has_a_complete_attempt", completed > 0);
        }
        ObjectNode body = BackendStub.JSON.createObjectNode();
        body.set("prelims_test", prelimsTest);
        body.put("first_language_id", "E");
        body.put("first_language_name", test.get("first_language_name").asText());
        body.put("second_language_id", test.get("second_language_name").asText().isEmpty() ? null : "H");
        body.put("second_language_name", test.get("second_language_name").asText());
        return Reply.ok(body);
    }

    /**
     * GET online-prelims-test/{testId}: a new attempt with the whole paper, or test_status when an
     * attempt is in progress (resume_test) or no attempt is left. A paid test of a series the user
     * has not bought is refused.
     */
    Reply startTest(Req req) {
        JsonNode test = find("prelims_tests", req.segments()[3]);
        if (test == null || isFuture(test.get("publish_date_time"))) {
            return Reply.error(404, "__all__", "Test not found.");
        }
        String testId = test.get("id").asText();
        if (isPaid(test) && !purchased(req.user(), seriesOfTest(testId))) {
            return Reply.error(403, "__all__", "Buy the test series to take this test.");
        }
        List<ObjectNode> mine = attemptsOf(req.user(), testId);
        int completed = 0;
        for (ObjectNode attempt : mine) {
            if (attempt.get("status").asText().equals("I")) {
                return Reply.ok(Map.of("test_status", "resume_test", "attempt_id", attempt.get("id").asText()));
            }
            completed++;
        }
        int allowed = test.get("no_of_attempts_allowed").asInt();
        if (completed >= allowed) {
            return Reply.ok(Map.of("test_status", allowed == 1 ? "no_multiple_attempts_allowed" : "maximum_attempts_exceeded"));
        }
        ObjectNode attempt = attempts().addObject();
        attempt.put("id", "pa-" + (attempts().size() + 1000));
        attempt.put("user", userId(req.user()));
        attempt.put("test_id", testId);
        attempt.put("attempt_number", mine.size() + 1);
        attempt.put("status", "I");
        attempt.put("started_on", LocalDateTime.now().format(TIME));
        return Reply.ok(paper(req.user(), test, attempt));
    }

    /** GET resume-online-test/{attemptId}: the paper again for an attempt still in progress. */
    Reply resumeTest(Req req) {
        ObjectNode attempt = attemptOf(req.user(), req.segments()[3]);
        if (attempt == null) {
            return Reply.error(404, "__all__", "Attempt not found.");
        }
        if (!attempt.get("status").asText().equals("I")) {
            return Reply.error(400, "__all__", "This attempt has already been submitted.");
        }
        return Reply.ok(paper(req.user(), find("prelims_tests", attempt.get("test_id").asText()), attempt));
    }

    /** The paper of an attempt: sections and questions in both languages, without the answers. */
    private ObjectNode paper(ObjectNode user, JsonNode test, ObjectNode attempt) {
        ObjectNode body = BackendStub.JSON.createObjectNode();
        body.put("attempt_id", attempt.get("id").asText());
        body.put("attempt_number", attempt.get("attempt_number").asInt());
        body.put("language", "E");
        body.put("first_language_name", test.get("first_language_name").asText());
        body.put("second_language_name", test.get("second_language_name").asText());
        boolean sectionWise = test.get("enable_section_wise_timings").asBoolean();
        body.put("enable_section_wise_timings", sectionWise);
        body.putObject("prelims_test").put("id", test.get("id").asText());
        body.putObject("test_detail")
                .put("test_title", test.get("title").asText())
                .put("instructions", test.get("instructions").asText())
                .put("duration_in_seconds", test.get("time_limit").asInt() * 60)
                .put("reveal_answer", test.get("reveal_answer").asBoolean())
                .put("questions_count", questionCount(test));
        ArrayNode sections = body.putArray("sections");
        for (JsonNode section : test.path("sections")) {
            ObjectNode out = sections.addObject();
            out.put("id", section.get("id").asText());
            out.put("name", section.get("name").asText());
            out.put("questions_count", section.path("questions").size());
            if (sectionWise) {
                out.put("section_time_in_seconds", section.get("section_time_in_seconds").asInt());
            }
            ArrayNode questions = out.putArray("questions");
            for (JsonNode question : section.path("questions")) {
                ObjectNode q = questions.addObject();
                for (String field : List.of("question_id", "type", "marks", "negative_marking",
                        "first_language_question_text", "second_language_question_text")) {
                    q.set(field, question.get(field));
                }
                q.put("has_multiple_correct_answer", false);
                q.put("is_bookmarked", stub.isBookmarked(user, "PQ", question.get("question_id").asText()));
                ArrayNode options = q.putArray("options");
                for (JsonNode option : question.path("options")) {
                    options.addObject()
                            .put("option_id", option.get("option_id").asText())
                            .put("first_language_option_text", option.get("first_language_option_text").asText())
                            .put("second_language_option_text", option.get("second_language_option_text").asText());
                }
            }
        }
        return body;
    }

    /** POST submit-online-test/: stores each question's status, chosen option and time; the attempt is then complete. */
    Reply submitTest(Req req) {
        ObjectNode attempt = attemptOf(req.user(), req.param("attempt_id"));
        if (attempt == null || !attempt.get("test_id").asText().equals(req.param("test_id"))) {
            return Reply.error(404, "__all__", "Attempt not found.");
        }
        if (!attempt.get("status").asText().equals("I")) {
            return Reply.error(400, "__all__", "This attempt has already been submitted.");
        }
        ObjectNode answers = attempt.putObject("answers");
        for (JsonNode question : req.body().path("questions")) {
            ObjectNode answer = answers.putObject(question.get("question_id").asText());
            answer.set("status", question.get("status"));
            answer.set("option_ids", question.get("option_ids"));
            answer.set("time_spent", question.get("time_spent"));
        }
        attempt.put("time_taken_in_seconds", req.body().path("total_time_spent").asInt());
        attempt.put("submitted_on", LocalDateTime.now().format(TIME));
        attempt.put("status", "A");
        return Reply.ok(Map.of("attempt_id", attempt.get("id").asText()));
    }

    // ---- results

    /** GET test-completion-page/{attemptId}: when the report of the attempt's test comes out. */
    Reply completionPage(Req req) {
        ObjectNode attempt = attemptOf(req.user(), req.segments()[3]);
        if (attempt == null) {
            return Reply.error(404, "__all__", "Attempt not found.");
        }
        JsonNode test = find("prelims_tests", attempt.get("test_id").asText());
        ObjectNode body = BackendStub.JSON.createObjectNode();
        body.putObject("prelims_test")
                .put("report_release_date_time", test.get("report_release_date_time").asText())
                .put("is_report_released", isPast(test.get("report_release_date_time")));
        return Reply.ok(body);
    }

    /** Marks and counts of an attempt, per section and in total, from the answers it stored. */
    private static final class Score {
        double marks;
        double maximum;
        int correct;
        int incorrect;
        int unanswered;

        void add(Score other) {
            marks += other.marks;
            maximum += other.maximum;
            correct += other.correct;
            incorrect += other.incorrect;
            unanswered += other.unanswered;
        }

        void round() {
            marks = Math.round(marks * 100) / 100.0;
            maximum = Math.round(maximum * 100) / 100.0;
        }
    }

    private static List<String> marked(ObjectNode attempt, JsonNode question) {
        List<String> ids = new ArrayList<>();
        for (JsonNode id : attempt.path("answers").path(question.get("question_id").asText()).path("option_ids")) {
            ids.add(id.asText());
        }
        return ids;
    }

    private static boolean solved(JsonNode question, List<String> marked) {
        Set<String> correct = new HashSet<>();
        for (JsonNode option : question.path("options")) {
            if (option.path("is_correct_answer").asBoolean()) {
                correct.add(option.get("option_id").asText());
            }
        }
        return !marked.isEmpty() && correct.equals(new HashSet<>(marked));
    }

    /**
     * The score of a section, or of a whole test: right answers earn the question's marks, wrong
     * ones lose its negative marking, unanswered ones count nothing.
     */
    private static Score score(JsonNode section, ObjectNode attempt) {
        Score score = new Score();
        for (JsonNode question : section.has("questions") ? section.get("questions") : allQuestions(section)) {
            List<String> marked = marked(attempt, question);
            score.maximum += question.get("marks").asDouble();
            if (marked.isEmpty()) {
                score.unanswered++;
            } else if (solved(question, marked)) {
                score.correct++;
                score.marks += question.get("marks").asDouble();
            } else {
                score.incorrect++;
                score.marks -= question.get("negative_marking").asDouble();
            }
        }
        score.round();
        return score;
    }

    private static ArrayNode allQuestions(JsonNode test) {
        ArrayNode all = BackendStub.JSON.createArrayNode();
        for (JsonNode section : test.path("sections")) {
            all.addAll((ArrayNode) section.path("questions"));
        }
        return all;
    }

    /** GET prelims-test-report/{attemptId}/: the marked paper with the answers, the marks and the rank. */
    Reply report(Req req) {
        ObjectNode attempt = attemptOf(req.user(), req.segments()[3]);
        if (attempt == null || !attempt.get("status").asText().equals("A")) {
            return Reply.error(404, "__all__", "No report for this attempt.");
        }
        JsonNode test = find("prelims_tests", attempt.get("test_id").asText());
        if (!isPast(test.get("report_release_date_time"))) {
            return Reply.error(400, "__all__", "The report is not released yet.");
        }
        Score total = new Score();
        ArrayNode sections = BackendStub.JSON.createArrayNode();
        ArrayNode flat = BackendStub.JSON.createArrayNode();
        for (JsonNode section : test.path("sections")) {
            Score score = score(section, attempt);
            total.add(score);
            ObjectNode out = sections.addObject();
            out.put("id", section.get("id").asText());
            out.put("name", section.get("name").asText());
            out.put("questions_count", section.path("questions").size());
            out.put("marks_obtained", score.marks);
            out.put("maximum_marks", score.maximum);
            out.put("correct_question_count", score.correct);
            out.put("incorrect_question_count", score.incorrect);
            out.put("unanswered_question_count", score.unanswered);
            ArrayNode questions = out.putArray("questions");
            for (JsonNode question : section.path("questions")) {
                String questionId = question.get("question_id").asText();
                List<String> marked = marked(attempt, question);
                boolean bookmarked = stub.isBookmarked(req.user(), "PQ", questionId);
                ObjectNode q = ((ObjectNode) question).deepCopy();
                q.put("has_solved_correctly", solved(question, marked));
                q.set("marked_options", BackendStub.JSON.valueToTree(marked));
                q.put("is_bookmarked", bookmarked);
                q.put("has_multiple_correct_answer", false);
                q.set("time_taken_in_seconds", attempt.path("answers").path(questionId).get("time_spent"));
                questions.add(q);
                ObjectNode row = flat.addObject();
                row.put("id", questionId);
                row.put("has_solved_correctly", solved(question, marked));
                row.set("status", attempt.path("answers").path(questionId).get("status"));
                row.set("marked_option_id_list", BackendStub.JSON.valueToTree(marked));
                row.put("is_bookmarked", bookmarked);
            }
        }
        total.round();
        ObjectNode attemptOut = BackendStub.JSON.createObjectNode();
        attemptOut.put("id", attempt.get("id").asText());
        attemptOut.put("test_id", test.get("id").asText());
        attemptOut.put("test_title", test.get("title").asText());
        attemptOut.put("attempt_number", attempt.get("attempt_number").asInt());
        attemptOut.put("attempt_date_time", attempt.get("started_on").asText());
        attemptOut.put("marks_obtained", total.marks);
        attemptOut.put("correct_question_count", total.correct);
        attemptOut.put("incorrect_question_count", total.incorrect);
        attemptOut.put("unanswered_question_count", total.unanswered);
        attemptOut.put("time_taken_in_seconds", attempt.get("time_taken_in_seconds").asInt());
        attemptOut.put("test_questions_count", questionCount(test));
        attemptOut.set("questions", flat);
        ObjectNode body = BackendStub.JSON.createObjectNode();
        body.set("sections", sections);
        body.set("attempt", attemptOut);
        body.put("maximum_marks", total.maximum);
        body.put("show_rank_on_report_page", test.get("show_rank_on_report_page").asBoolean());
        // Rank among everyone's best complete attempt at this test.
        Map<String, Double> best = new HashMap<>();
        for (JsonNode other : attempts()) {
            if (other.get("test_id").asText().equals(test.get("id").asText()) && other.get("status").asText().equals("A")) {
                best.merge(other.get("user").asText(), score(test, (ObjectNode) other).marks, Math::max);
            }
        }
        int rank = 1;
        for (Map.Entry<String, Double> entry : best.entrySet()) {
            rank += !entry.getKey().equals(userId(req.user())) && entry.getValue() > total.marks ? 1 : 0;
        }
        body.put("rank", rank);
        body.put("total_students", best.size());
        if (test.has("test_explanation_video_url")) {
            body.set("test_explanation_video_url", test.get("test_explanation_video_url"));
            body.set("test_explanation_video_preview_image_url", test.get("test_explanation_video_preview_image_url"));
        }
        return Reply.ok(body);
    }

    /** GET my-attempt-history: the user's prelims attempts, newest first; A complete, I in progress. */
    Reply attemptHistory(Req req) {
        ArrayNode history = BackendStub.JSON.createArrayNode();
        for (ObjectNode attempt : attemptsOf(req.user(), null)) {
            ObjectNode row = BackendStub.JSON.createObjectNode();
            row.put("id", attempt.get("id").asText());
            row.put("test_id", attempt.get("test_id").asText());
            row.put("test_title", find("prelims_tests", attempt.get("test_id").asText()).get("title").asText());
            row.put("status", attempt.get("status").asText());
            row.put("attempt_date_time", attempt.get("started_on").asText());
            history.insert(0, row);
        }
        return Reply.ok(Map.of("attempt_history", history));
    }
}
