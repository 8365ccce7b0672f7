// Part of the backend stand-in (see BackendStub): the daily MCQ tests and the live tests. The tests,
// their questions, correct options and marking come from the data file (stubs/data/mcq.json,
// "mcq_tests"); the attempts the app starts and submits join the seeded ones in "mcq_attempts", and
// every list flag, report, count and rank is computed from those attempts and the key. A live
// test's times are offsets in minutes, fixed against the clock when the stand-in first uses them
// after loading its data.
// The feed's live-test strip is served from the same live tests.
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Req;

final class TestCalls {

    private static final int RECENT_TESTS = 5;
    private final BackendStub stub;

    TestCalls(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        TestCalls calls = new TestCalls(stub);
        stub.on("GET", "/api/daily-mcq", true, calls::dailyMcq);
        stub.on("GET", "/api/daily-mcq/*/*", true, calls::month);
        stub.on("GET", "/api/daily-mcq-test-detail/*", true, calls::detail);
        stub.on("GET", "/api/daily-mcq-test/*", true, calls::start);
        stub.on("POST", "/api/submit-mcq-test/*", true, calls::submit);
        stub.on("GET", "/api/daily-mcq-test-report/*", true, calls::report);
        stub.on("GET", "/api/live-tests", true, calls::liveTests);
        stub.on("GET", "/api/upcoming-live-test", true, calls::upcomingLiveTests);
    }

    // ---- the calls

    /** Recent daily tests and the months that have tests; ?exclusive=true: only tests not shared publicly. */
    Reply dailyMcq(Req req) {
        List<ObjectNode> daily = dailyTests(req);
        ArrayNode recent = BackendStub.JSON.createArrayNode();
        Map<String, ObjectNode> months = new LinkedHashMap<>();
        for (ObjectNode test : daily) {
            if (recent.size() < RECENT_TESTS) {
                recent.add(card(test, req.user()));
            }
            String[] date = test.get("date").asText().split("-");
            ObjectNode month = months.computeIfAbsent(date[0] + "-" + date[1], k -> {
                ObjectNode m = BackendStub.JSON.createObjectNode();
                m.put("month_name", Month.of(Integer.parseInt(date[1])).getDisplayName(TextStyle.FULL, Locale.ENGLISH));
                m.put("year", Integer.parseInt(date[0]));
                m.put("month", Integer.parseInt(date[1]));
                m.put("test_count", 0);
                m.put("attempted_test_count", 0);
                return m;
            });
            month.put("test_count", month.get("test_count").asInt() + 1);
            if (!submitted(test, req.user()).isEmpty()) {
                month.put("attempted_test_count", month.get("attempted_test_count").asInt() + 1);
            }
        }
        return Reply.ok(Map.of("recent_test_list", recent, "test_month_list", new ArrayList<>(months.values())));
    }

    /** /api/daily-mcq/{year}/{month}: that month's daily tests, newest first. */
    Reply month(Req req) {
        String prefix = req.segments()[3] + "-" + String.format("%02d", Integer.parseInt(req.segments()[4])) + "-";
        ArrayNode list = BackendStub.JSON.createArrayNode();
        for (ObjectNode test : dailyTests(req)) {
            if (test.get("date").asText().startsWith(prefix)) {
                list.add(card(test, req.user()));
            }
        }
        return Reply.ok(Map.of("month_test_list", list));
    }

    /** The test's summary and the user's submitted attempts of it. */
    Reply detail(Req req) {
        ObjectNode test = test(req.segments()[3]);
        if (test == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        ObjectNode summary = card(test, req.user());
        summary.put("no_of_attempts_allowed", test.get("no_of_attempts_allowed").asInt());
        ArrayNode attempts = BackendStub.JSON.createArrayNode();
        for (ObjectNode attempt : submitted(test, req.user())) {
            Score score = new Score(test, attempt);
            ObjectNode row = attempts.addObject();
            row.put("id", attempt.get("id").asText());
            row.put("test_id", test.get("id").asText());
            row.put("attempt_number", attempt.get("attempt_number").asInt());
            row.put("attempt_date", attempt.get("attempt_date").asText());
            row.put("attempt_time", attempt.get("attempt_time").asText());
            row.set("marks_obtained", number(score.marks));
            row.put("correct_question_count", score.correct);
            row.put("incorrect_question_count", score.incorrect);
            row.put("unanswered_question_count", score.unanswered);
        }
        return Reply.ok(Map.of("test", summary, "attempts", attempts));
    }

    /**
     * Starts an attempt (or hands back the user's unsubmitted one) and sends the questions without
     * the key. Daily tests: no more submitted attempts than allowed. Live tests: one live attempt,
     * begun inside the start window; after the report release, practice attempts.
     */
    Reply start(Req req) {
        ObjectNode test = test(req.segments()[3]);
        if (test == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        boolean live = false;
        if (test.has("live")) {
            long now = System.currentTimeMillis();
            JsonNode times = test.get("live");
            if (now < times.get("start_at").asLong()) {
                return Reply.ok(Map.of("test_status", "not_started"));
            } else if (now < startLimit(test)) {
                live = true;
            } else if (now < times.get("report_release_at").asLong()) {
                return Reply.ok(Map.of("test_status", "time_elapsed"));
            }
        }
        int used = 0;
        ObjectNode open = null;
        for (ObjectNode attempt : attempts(test, req.user())) {
            if (attempt.get("is_live").asBoolean() == live) {
                if ("submitted".equals(attempt.get("status").asText())) {
                    used++;
                } else {
                    open = attempt;
                }
            }
        }
        if (open == null && used >= (live ? 1 : test.get("no_of_attempts_allowed").asInt())) {
            return Reply.ok(Map.of("test_status", "maximum_attempts_exceeded"));
        }
        if (open == null) {
            String id = String.valueOf(nextAttemptId());
            open = attemptsNode().addObject();
            open.put("id", id);
            open.put("test_id", test.get("id").asText());
            open.put("user_id", userId(req.user()));
            open.put("attempt_number", attempts(test, req.user()).size() + 1);
            open.put("is_live", live);
            open.put("status", "started");
        }
        ObjectNode quiz = card(test, req.user());
        ArrayNode questions = quiz.putArray("questions");
        for (JsonNode question : test.get("questions")) {
            ObjectNode q = questions.addObject();
            q.put("id", question.get("id").asText());
            q.put("question_text", question.get("question_text").asText());
            q.put("explanation_text", question.get("explanation_text").asText());
            q.put("has_multiple_answers", question.get("has_multiple_answers").asBoolean());
            q.put("is_bookmarked", stub.isBookmarked(req.user(), "DMQ", question.get("id").asText()));
            ArrayNode options = q.putArray("options");
            for (JsonNode option : question.get("options")) {
                options.addObject().put("id", option.get("id").asText()).put("option_text", option.get("option_text").asText());
            }
        }
        return Reply.ok(Map.of("test", quiz, "attempt_id", open.get("id").asText()));
    }

    /** Body: attempt_id, total_time_spent (s), questions [{question_id, option_ids}]. */
    Reply submit(Req req) {
        ObjectNode attempt = attempt(req.param("attempt_id"), req.user());
        if (attempt == null || !attempt.get("test_id").asText().equals(req.segments()[3])) {
            return Reply.error(400, "attempt_id", "No such attempt of this test.");
        }
        if (!"started".equals(attempt.get("status").asText())) {
            return Reply.error(400, "attempt_id", "This attempt has already been submitted.");
        }
        ObjectNode answers = attempt.putObject("answers");
        for (JsonNode question : req.body().path("questions")) {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonNode id : question.path("option_ids")) {
                ids.add(id.asText());
            }
            ArrayNode marked = answers.putArray(question.get("question_id").asText());
            ids.forEach(marked::add);
        }
        Date now = new Date();
        attempt.put("status", "submitted");
        attempt.put("time_taken", req.body().path("total_time_spent").asInt());
        attempt.put("attempt_date", new SimpleDateFormat("yyyy-MM-dd").format(now));
        attempt.put("attempt_time", new SimpleDateFormat("HH:mm:ss").format(now));
        return Reply.ok(Map.of("attempt_id", attempt.get("id").asText()));
    }

    /** The report of one of the user's submitted attempts; a live attempt's only after the release time. */
    Reply report(Req req) {
        ObjectNode attempt = attempt(req.segments()[3], req.user());
        if (attempt == null || !"submitted".equals(attempt.get("status").asText())) {
            return Reply.error(404, "__all__", "Not found.");
        }
        ObjectNode test = test(attempt.get("test_id").asText());
        if (attempt.get("is_live").asBoolean() && System.currentTimeMillis() < test.get("live").get("report_release_at").asLong()) {
            return Reply.error(400, "__all__", "The report is not released yet.");
        }
        Score score = new Score(test, attempt);
        ObjectNode body = BackendStub.JSON.createObjectNode();
        ObjectNode report = body.putObject("attempt");
        report.put("id", attempt.get("id").asText());
        report.put("test_title", test.get("title").asText());
        report.set("marks_obtained", number(score.marks));
        report.set("maximum_marks", number(test.get("marks_per_question").asDouble() * test.get("questions").size()));
        report.put("correct_question_count", score.correct);
        report.put("incorrect_question_count", score.incorrect);
        report.put("unanswered_question_count", score.unanswered);
        report.put("time_taken", attempt.get("time_taken").asInt());
        ArrayNode questions = report.putArray("questions");
        for (JsonNode question : test.get("questions")) {
            questions.add(solution(question, attempt, req.user()));
        }
        // Against the first submitted attempt of each other user in the same mode; a practice
        // attempt of a live test has no rank (-1).
        if (test.has("live") && !attempt.get("is_live").asBoolean()) {
            body.put("rank", -1);
        } else {
            int rank = 1;
            int students = 1;
            Set<String> seen = new LinkedHashSet<>(List.of(attempt.get("user_id").asText()));
            List<ObjectNode> all = new ArrayList<>();
            attemptsNode().forEach(a -> all.add((ObjectNode) a));
            all.sort(Comparator.comparingInt(a -> a.get("attempt_number").asInt()));
            for (ObjectNode other : all) {
                if (other.get("test_id").asText().equals(test.get("id").asText()) && "submitted".equals(other.get("status").asText())
                        && other.get("is_live").asBoolean() == attempt.get("is_live").asBoolean() && seen.add(other.get("user_id").asText())) {
                    students++;
                    if (new Score(test, other).marks > score.marks) {
                        rank++;
                    }
                }
            }
            body.put("rank", rank);
            body.put("total_students", students);
        }
        return Reply.ok(body);
    }

    /** A question with its key and explanation, marked as in the attempt. */
    private ObjectNode solution(JsonNode question, JsonNode attempt, ObjectNode user) {
        List<String> marked = marked(attempt, question);
        ObjectNode q = BackendStub.JSON.createObjectNode();
        q.put("id", question.get("id").asText());
        q.put("question_text", question.get("question_text").asText());
        q.put("explanation_text", question.get("explanation_text").asText());
        q.put("is_bookmarked", stub.isBookmarked(user, "DMQ", question.get("id").asText()));
        q.put("has_solved_correctly", isCorrect(question, marked));
        ArrayNode ids = q.putArray("marked_option_id_list");
        marked.forEach(ids::add);
        q.set("options", question.get("options"));
        return q;
    }

    /** A question as the bookmark list shows it: with its test's title, marked as in the user's last submitted attempt. */
    ObjectNode bookmarkedQuestion(String id, ObjectNode user) {
        for (ObjectNode test : tests()) {
            for (JsonNode question : test.get("questions")) {
                if (question.get("id").asText().equals(id)) {
                    List<ObjectNode> done = submitted(test, user);
                    JsonNode attempt = done.isEmpty() ? BackendStub.JSON.createObjectNode() : done.get(done.size() - 1);
                    return solution(question, attempt, user).put("test_title", test.get("title").asText());
                }
            }
        }
        return null;
    }

    /** Live tests by the clock: upcoming before the start, ongoing until the end, then expired. */
    Reply liveTests(Req req) {
        ArrayNode ongoing = BackendStub.JSON.createArrayNode();
        ArrayNode upcoming = BackendStub.JSON.createArrayNode();
        ArrayNode expired = BackendStub.JSON.createArrayNode();
        long now = System.currentTimeMillis();
        for (ObjectNode test : tests()) {
            if (!test.has("live")) {
                continue;
            }
            JsonNode times = test.get("live");
            (now < times.get("start_at").asLong() ? upcoming : now < times.get("end_at").asLong() ? ongoing : expired)
                    .add(liveRow(test, req.user(), now));
        }
        return Reply.ok(Map.of("ongoing_live_test_list", ongoing, "upcoming_live_test_list", upcoming, "expired_live_test_list", expired));
    }

    /**
     * The feed's strip: the live tests that can still be begun live (before the end of their start
     * window), soonest first; and whether the report of the live test that ended last is out.
     */
    Reply upcomingLiveTests(Req req) {
        long now = System.currentTimeMillis();
        List<ObjectNode> open = new ArrayList<>();
        ObjectNode lastEnded = null;
        for (ObjectNode test : tests()) {
            if (!test.has("live")) {
                continue;
            }
            if (now < startLimit(test)) {
                open.add(test);
            }
            long end = test.get("live").get("end_at").asLong();
            if (end <= now && (lastEnded == null || end > lastEnded.get("live").get("end_at").asLong())) {
                lastEnded = test;
            }
        }
        open.sort(Comparator.comparingLong(t -> t.get("live").get("start_at").asLong()));
        ArrayNode list = BackendStub.JSON.createArrayNode();
        open.forEach(test -> list.add(liveRow(test, req.user(), now)));
        boolean released = lastEnded != null && now >= lastEnded.get("live").get("report_release_at").asLong();
        return Reply.ok(Map.of("upcoming_live_test_list", list, "report_released", released));
    }

    /** A live test as the live lists show it, with the user's live attempt. */
    private ObjectNode liveRow(ObjectNode test, ObjectNode user, long now) {
        JsonNode times = test.get("live");
        ObjectNode row = BackendStub.JSON.createObjectNode();
        row.put("id", test.get("id").asText());
        row.put("title", test.get("title").asText());
        row.put("questions_count", test.get("questions").size());
        row.put("time_limit", test.get("time_limit").asInt());
        row.put("no_of_attempts_allowed", test.get("no_of_attempts_allowed").asInt());
        row.put("is_live_test", true);
        row.put("description", test.get("description").asText());
        row.put("file_url", test.get("file_url").asText());
        row.put("published_on", format("yyyy-MM-dd", times.get("published_at").asLong()));
        row.put("live_test_start_date", format("yyyy-MM-dd", times.get("start_at").asLong()));
        row.put("live_test_start_time", format("HH:mm:ss", times.get("start_at").asLong()));
        row.put("live_test_start_time_limit", times.get("start_time_limit").asInt());
        row.put("live_test_end_date", format("yyyy-MM-dd", times.get("end_at").asLong()));
        row.put("live_test_end_time", format("HH:mm:ss", times.get("end_at").asLong()));
        row.put("live_test_report_release_date", format("yyyy-MM-dd", times.get("report_release_at").asLong()));
        row.put("live_test_report_release_time", format("HH:mm:ss", times.get("report_release_at").asLong()));
        row.put("is_live_test_report_released", now >= times.get("report_release_at").asLong());
        ObjectNode done = null;
        boolean exited = false;
        for (ObjectNode attempt : attempts(test, user)) {
            if (attempt.get("is_live").asBoolean()) {
                if ("submitted".equals(attempt.get("status").asText())) {
                    done = attempt;
                } else {
                    exited = true;
                }
            }
        }
        row.put("has_attempted", done != null);
        row.put("has_exited", exited && done == null);
        row.put("attempt_id", done == null ? "" : done.get("id").asText());
        return row;
    }

    // ---- state

    /** The tests of the data file; on first use after loading, live offsets become clock times (ms). */
    private List<ObjectNode> tests() {
        long now = System.currentTimeMillis();
        List<ObjectNode> tests = new ArrayList<>();
        for (JsonNode node : stub.data.withArray("mcq_tests")) {
            ObjectNode test = (ObjectNode) node;
            if (test.has("live") && !test.get("live").has("start_at")) {
                ObjectNode times = (ObjectNode) test.get("live");
                for (String name : List.of("published", "start", "end", "report_release")) {
                    times.put(name + "_at", now + times.get(name + "_offset_minutes").asLong() * 60000);
                }
                for (JsonNode attempt : attemptsNode()) {
                    if (attempt.has("submitted_offset_minutes") && attempt.get("test_id").asText().equals(test.get("id").asText())) {
                        long at = now + attempt.get("submitted_offset_minutes").asLong() * 60000;
                        ((ObjectNode) attempt).put("attempt_date", format("yyyy-MM-dd", at)).put("attempt_time", format("HH:mm:ss", at));
                    }
                }
            }
            tests.add(test);
        }
        return tests;
    }

    ObjectNode test(String id) {
        for (ObjectNode test : tests()) {
            if (test.get("id").asText().equals(id)) {
                return test;
            }
        }
        return null;
    }

    /** Daily (not live) tests, newest first; ?exclusive=true keeps those not shared publicly. */
    List<ObjectNode> dailyTests(Req req) {
        boolean exclusive = "true".equals(req.query().get("exclusive"));
        List<ObjectNode> daily = new ArrayList<>();
        for (ObjectNode test : tests()) {
            if (!test.has("live") && (!exclusive || !test.get("is_shared_publicly").asBoolean())) {
                daily.add(test);
            }
        }
        daily.sort(Comparator.comparing((ObjectNode t) -> t.get("date").asText()).reversed());
        return daily;
    }

    /** A test as the lists and the start screen show it, with the user's flags. */
    ObjectNode card(ObjectNode test, ObjectNode user) {
        ObjectNode card = BackendStub.JSON.createObjectNode();
        card.put("id", test.get("id").asText());
        card.put("title", test.get("title").asText());
        if (test.has("date")) {
            card.put("date", test.get("date").asText());
        }
        card.put("questions_count", test.get("questions").size());
        card.put("time_limit", test.get("time_limit").asInt());
        card.put("has_attempted", !submitted(test, user).isEmpty());
        card.put("is_bookmarked", stub.isBookmarked(user, "DMT", test.get("id").asText()));
        card.put("is_shared_publicly", test.get("is_shared_publicly").asBoolean());
        return card;
    }

    private ArrayNode attemptsNode() {
        return stub.data.withArray("mcq_attempts");
    }

    /** The user's attempts of the test, in the order they were started. */
    private List<ObjectNode> attempts(ObjectNode test, ObjectNode user) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode attempt : attemptsNode()) {
            if (attempt.get("test_id").asText().equals(test.get("id").asText()) && attempt.get("user_id").asText().equals(userId(user))) {
                list.add((ObjectNode) attempt);
            }
        }
        return list;
    }

    private List<ObjectNode> submitted(ObjectNode test, ObjectNode user) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode attempt : attempts(test, user)) {
            if ("submitted".equals(attempt.get("status").asText())) {
                list.add(attempt);
            }
        }
        return list;
    }

    private ObjectNode attempt(String id, ObjectNode user) {
        tests();
        for (JsonNode attempt : attemptsNode()) {
            if (attempt.get("id").asText().equals(id) && attempt.get("user_id").asText().equals(userId(user))) {
                return (ObjectNode) attempt;
            }
        }
        return null;
    }

    private int nextAttemptId() {
        int max = 9000;
        for (JsonNode attempt : attemptsNode()) {
            max = Math.max(max, attempt.get("id").asInt());
        }
        return max + 1;
    }

    private static String userId(ObjectNode user) {
        return user.get("personal_info").get("id").asText();
    }

    private static long startLimit(ObjectNode test) {
        return test.get("live").get("start_at").asLong() + test.get("live").get("start_time_limit").asLong() * 60000;
    }

    // ---- marking

    private static List<String> marked(JsonNode attempt, JsonNode question) {
        List<String> ids = new ArrayList<>();
        attempt.path("answers").path(question.get("id").asText()).forEach(id -> ids.add(id.asText()));
        return ids;
    }

    /** Right only when exactly the correct options are marked. */
    private static boolean isCorrect(JsonNode question, List<String> marked) {
        Set<String> correct = new LinkedHashSet<>();
        for (JsonNode option : question.get("options")) {
            if (option.get("is_correct_answer").asBoolean()) {
                correct.add(option.get("id").asText());
            }
        }
        return correct.equals(new LinkedHashSet<>(marked));
    }

    /** Counts and marks: marks_per_question for a right answer, minus negative_marks for a wrong one. */
    private static final class Score {
        int correct;
        int incorrect;
        int unanswered;
        double marks;

        Score(JsonNode test, JsonNode attempt) {
            for (JsonNode question : test.get("questions")) {
                List<String> marked = marked(attempt, question);
                if (marked.isEmpty()) {
                    unanswered++;
                } else if (isCorrect(question, marked)) {
                    correct++;
                } else {
                    incorrect++;
                }
            }
            marks = correct * test.get("marks_per_question").asDouble() - incorrect * test.get("negative_marks").asDouble();
        }
    }

    /** Whole marks as an integer (the attempt list reads an Integer), others as a decimal. */
    private static JsonNode number(double value) {
        return value == Math.rint(value) ? BackendStub.JSON.getNodeFactory().numberNode((int) value)
                : BackendStub.JSON.getNodeFactory().numberNode(value);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
