// Part of the backend stand-in (see BackendStub): the mains calls. Daily mains questions with the
// users' answers (uploaded images, edit, delete, evaluators' feedback, other users' answers) and
// the mains test series (tests, question papers, answer-sheet uploads and submissions with their
// evaluation). Content comes from stubs/data/mains.json; what each user uploads, answers and
// submits is kept in that user's record (BackendStub.user), which starts from the data file's
// entries of that user ("user_id"). Times in the data are UTC, "yyyy-MM-ddTHH:mm:ss".
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Req;

/**
 * Answers the mains daily-question and mains test-series routes set up in register, from the
 * shared data file and from lists kept in the requesting user's record. Those lists of uploaded
 * files, daily answers and test submissions are always reached through own, which creates each one
 * on first use by copying in the data file's entries with that user's id. Images must be uploaded
 * first as files of kind "daily" or "test", and fileIds then accepts an answer or submission only
 * if at least one id is sent and every id is such an upload of the user's. Public sharing,
 * purchase or free pricing, and the UTC publish and expiry times decide what each question or test
 * returns.
 */
final class MainsCalls {

    private static final Map<String, String> DONE = Map.of("success", "done");
    // Where the uploaded files are said to be served: <MEDIA><file_id>/<file name>.
    private static final String MEDIA = "https://media-bucket.example/media/mains/";
    private static final int DATES_PER_PAGE = 5;
    private static final int RECENT_QUESTIONS = 5;
    // Per-user state, in the user's record: uploaded files, daily answers, test submissions.
    private static final String FILES = "mains_files";
    private static final String ANSWERS = "mains_daily_answers";
    private static final String SUBMISSIONS = "mains_test_submissions";

    private final BackendStub stub;

    MainsCalls(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        MainsCalls mains = new MainsCalls(stub);
        stub.on("GET", "/api/mains-daily-question", true, mains::dailyQuestions);
        stub.on("GET", "/api/mains-daily-question/*/*", true, mains::monthQuestions);
        stub.on("GET", "/api/mains-daily-question/*", true, mains::questionDetail);
        stub.on("POST", "/api/upload-file", true, req -> mains.upload(req, "daily"));
        stub.on("POST", "/api/delete-uploaded-file", true, req -> mains.deleteFile(req, "daily"));
        stub.on("POST", "/api/add-mains-daily-question-answer", true, mains::addAnswer);
        stub.on("GET", "/api/edit-mains-daily-question-answer/*", true, mains::answerForEdit);
        stub.on("POST", "/api/edit-mains-daily-question-answer/*", true, mains::editAnswer);
        stub.on("POST", "/api/delete-mains-daily-question-answer/*", true, mains::deleteAnswer);
        stub.on("GET", "/api/mains-test-series", true, mains::testSeriesList);
        stub.on("GET", "/api/mains-test-series/*", true, mains::testSeries);
        stub.on("GET", "/api/mains-test/*", true, mains::test);
        stub.on("POST", "/api/upload-mains-answer-file", true, req -> mains.upload(req, "test"));
        stub.on("POST", "/api/delete-uploaded-mains-answer-file", true, req -> mains.deleteFile(req, "test"));
        stub.on("POST", "/api/submit-mains-test-answer/*", true, mains::submitTestAnswer);
    }

    // ---- state ----

    /** The user's list under key, started at first use from the data file's entries of this user. */
    private ArrayNode own(ObjectNode user, String key) {
        if (!user.has(key)) {
            ArrayNode list = user.putArray(key);
            for (JsonNode item : stub.data.path(key)) {
                if (item.path("user_id").asText().equals(id(user))) {
                    list.add(item.deepCopy());
                }
            }
        }
        return (ArrayNode) user.get(key);
    }

    private static String id(ObjectNode user) {
        return user.get("personal_info").get("id").asText();
    }

    private static boolean internal(ObjectNode user) {
        return user.get("personal_info").path("is_internal_student").asBoolean();
    }

    /** Content not shared publicly is for internal students only. */
    private static boolean visible(JsonNode item, ObjectNode user) {
        return item.path("is_shared_publicly").asBoolean(true) || internal(user);
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    }

    private static boolean passed(String dateTime) {
        return dateTime != null && !now().isBefore(LocalDateTime.parse(dateTime));
    }

    private static JsonNode find(Iterable<JsonNode> items, String field, String value) {
        for (JsonNode item : items) {
            if (item.path(field).asText().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static void remove(ArrayNode items, JsonNode item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                items.remove(i);
                return;
            }
        }
    }

    private static String url(JsonNode file) {
        return MEDIA + file.get("file_id").asText() + "/" + file.get("name").asText();
    }

    /** The ids sent as "[12, 34]" or "12,34", each a file of this kind that the user uploaded; null if none or one is not. */
    private List<String> fileIds(String sent, ObjectNode user, String kind) {
        List<String> ids = new ArrayList<>();
        for (String id : (sent == null ? "" : sent.replace("[", "").replace("]", "")).split(",")) {
            if (id.isBlank()) {
                continue;
            }
            JsonNode file = find(own(user, FILES), "file_id", id.trim());
            if (file == null || !file.path("kind").asText().equals(kind)) {
                return null;
            }
            ids.add(id.trim());
        }
        return ids.isEmpty() ? null : ids;
    }

    // ---- uploads (multipart part "file") ----

    Reply upload(Req req, String kind) throws Exception {
        ObjectNode part = part(req, "file");
        if (part == null || part.get("data").binaryValue().length == 0) {
            return Reply.error(400, "file", "No file was submitted.");
        }
        String fileId = BackendStub.random(10, "0123456789");
        own(req.user(), FILES).addObject()
                .put("file_id", fileId)
                .put("user_id", id(req.user()))
                .put("kind", kind)
                .put("name", part.get("filename").asText())
                .put("content_type", part.get("content_type").asText())
                .set("data", part.get("data"));
        return Reply.ok(Map.of("file_id", fileId));
    }

    /** Form file_id: one of the user's uploads of this kind. */
    Reply deleteFile(Req req, String kind) {
        JsonNode file = find(own(req.user(), FILES), "file_id", req.param("file_id"));
        if (file == null || !file.path("kind").asText().equals(kind)) {
            return Reply.error(400, "file_id", "No such file.");
        }
        remove(own(req.user(), FILES), file);
        return Reply.ok(DONE);
    }

    /** A part of the multipart body: {filename, content_type, data}, or null. */
    private static ObjectNode part(Req req, String name) throws Exception {
        String type = req.param("multipart_type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps every byte to one char and back, so file bytes survive the split.
        String body = new String(req.body().get("multipart_body").binaryValue(), StandardCharsets.ISO_8859_1);
        for (String chunk : body.split(Pattern.quote(boundary))) {
            int end = chunk.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = chunk.substring(0, end);
            if (!name.equals(header(headers, "(?<![a-z])name=\"([^\"]*)\""))) {
                continue;
            }
            String content = chunk.substring(end + 4, Math.max(end + 4, chunk.length() - 2));
            String filename = header(headers, "filename=\"([^\"]*)\"");
            String contentType = header(headers, "(?i)content-type:\\s*([^\\r\\n;]+)");
            return BackendStub.JSON.createObjectNode()
                    .put("filename", filename == null ? name : filename)
                    .put("content_type", contentType == null ? "application/octet-stream" : contentType.trim())
                    .put("data", content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return null;
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- daily questions ----

    /** The questions the user may see, newest first; with exclusive=true only the exclusive ones. */
    List<JsonNode> questions(Req req) {
        boolean exclusive = "true".equals(req.query().get("exclusive"));
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode q : stub.data.path("mains_daily_questions")) {
            if (visible(q, req.user()) && (!exclusive || !q.path("is_shared_publicly").asBoolean(true))) {
                out.add(q);
            }
        }
        out.sort(Comparator.comparing((JsonNode q) -> q.get("date").asText()).reversed());
        return out;
    }

    ObjectNode listItem(JsonNode q, ObjectNode user) {
        ObjectNode item = BackendStub.JSON.createObjectNode();
        item.put("id", q.get("id").asText());
        item.put("question_text", q.get("question_text").asText());
        item.put("date", q.get("date").asText());
        item.set("subjects", q.get("subjects"));
        item.put("is_shared_publicly", q.path("is_shared_publicly").asBoolean(true));
        item.put("is_bookmarked", stub.isBookmarked(user, "MDQ", q.get("id").asText()));
        return item;
    }

    Reply dailyQuestions(Req req) {
        List<JsonNode> questions = questions(req);
        ArrayNode recent = BackendStub.JSON.createArrayNode();
        Map<String, ObjectNode> months = new LinkedHashMap<>();
        for (JsonNode q : questions) {
            if (recent.size() < RECENT_QUESTIONS) {
                recent.add(listItem(q, req.user()));
            }
            LocalDateTime date = LocalDateTime.parse(q.get("date").asText() + "T00:00:00");
            ObjectNode month = months.computeIfAbsent(date.getYear() + "-" + date.getMonthValue(), k -> BackendStub.JSON.createObjectNode()
                    .put("month_name", date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                    .put("year", date.getYear())
                    .put("month", date.getMonthValue())
                    .put("mains_daily_question_count", 0));
            month.put("mains_daily_question_count", month.get("mains_daily_question_count").asInt() + 1);
        }
        ObjectNode out = BackendStub.JSON.createObjectNode();
        out.set("recent_mains_daily_question_list", recent);
        out.set("mains_daily_question_month_list", BackendStub.JSON.valueToTree(months.values()));
        return Reply.ok(out);
    }

    /** A month's questions grouped by date, DATES_PER_PAGE dates a page; past the last page the key is left out. */
    Reply monthQuestions(Req req) {
        String prefix = String.format("%s-%02d-", req.segments()[3], Integer.parseInt(req.segments()[4]));
        Map<String, ArrayNode> dates = new LinkedHashMap<>();
        for (JsonNode q : questions(req)) {
            if (q.get("date").asText().startsWith(prefix)) {
                dates.computeIfAbsent(q.get("date").asText(), k -> BackendStub.JSON.createArrayNode()).add(listItem(q, req.user()));
            }
        }
        int page = Integer.parseInt(req.query().getOrDefault("page", "1"));
        List<String> keys = new ArrayList<>(dates.keySet());
        ObjectNode out = BackendStub.JSON.createObjectNode();
        if ((page - 1) * DATES_PER_PAGE < keys.size()) {
            ArrayNode list = out.putArray("date_wise_mains_daily_question_list");
            for (String date : keys.subList((page - 1) * DATES_PER_PAGE, Math.min(keys.size(), page * DATES_PER_PAGE))) {
                list.addObject().put("date", date).set("mains_daily_question_list", dates.get(date));
            }
        }
        return Reply.ok(out);
    }

    JsonNode question(String id, ObjectNode user) {
        JsonNode q = find(stub.data.path("mains_daily_questions"), "id", id);
        return q != null && visible(q, user) ? q : null;
    }

    /** An answer as the screens read it, its images from the author's uploads. */
    private ObjectNode answerView(ObjectNode author, JsonNode answer) {
        ObjectNode out = BackendStub.JSON.createObjectNode();
        out.put("id", answer.get("id").asText());
        out.put("published_on", answer.get("published_on").asText());
        ArrayNode images = out.putArray("answer_images_and_icons");
        for (JsonNode fileId : answer.get("files")) {
            JsonNode file = find(own(author, FILES), "file_id", fileId.asText());
            if (file != null) {
                images.addObject().put("icon_url", url(file)).put("image_url", url(file));
            }
        }
        JsonNode feedback = answer.path("answer_feedback_list");
        out.put("is_feedback_available", feedback.size() > 0);
        out.set("answer_feedback_list", feedback.isArray() ? feedback : BackendStub.JSON.createArrayNode());
        return out;
    }

    Reply questionDetail(Req req) {
        JsonNode q = question(req.segments()[3], req.user());
        if (q == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        ObjectNode out = listItem(q, req.user());
        String date = q.get("answer_publish_date").asText();
        String time = q.get("answer_publish_time").asText();
        boolean published = passed(date + "T" + time + ":00");
        out.put("is_answer_outline_published", published);
        if (published) {
            out.put("answer_outline", q.get("answer_outline").asText());
        }
        out.put("answer_publish_date", date);
        out.put("answer_publish_time", time);
        ArrayNode mine = out.putArray("user_answer");
        for (JsonNode answer : own(req.user(), ANSWERS)) {
            if (answer.get("question_id").asText().equals(q.get("id").asText())) {
                mine.add(answerView(req.user(), answer));
            }
        }
        out.put("has_answered", mine.size() > 0);
        ArrayNode others = BackendStub.JSON.createArrayNode();
        for (JsonNode other : stub.data.get("users")) {
            if (other == req.user()) {
                continue;
            }
            for (JsonNode answer : own((ObjectNode) other, ANSWERS)) {
                if (answer.get("question_id").asText().equals(q.get("id").asText())) {
                    others.add(answerView((ObjectNode) other, answer)
                            .put("author_id", id((ObjectNode) other))
                            .put("author_name", other.get("personal_info").get("name").asText()));
                }
            }
        }
        if (others.size() > 0) {
            out.set("other_answers", others);
        }
        return Reply.ok(Map.of("mains_daily_question", out));
    }

    /** Form question_id, files "[id1, id2]": the user's answer, made of daily uploads. */
    Reply addAnswer(Req req) {
        JsonNode q = question(req.param("question_id"), req.user());
        if (q == null) {
            return Reply.error(404, "question_id", "No such question.");
        }
        List<String> files = fileIds(req.param("files"), req.user(), "daily");
        if (files == null) {
            return Reply.error(400, "files", "Upload at least one image of your answer.");
        }
        ObjectNode answer = own(req.user(), ANSWERS).addObject()
                .put("id", "mda-" + BackendStub.random(6, "0123456789"))
                .put("user_id", id(req.user()))
                .put("question_id", q.get("id").asText())
                .put("published_on", now().toString());
        files.forEach(answer.putArray("files")::add);
        return Reply.ok(DONE);
    }

    private JsonNode answer(Req req) {
        return find(own(req.user(), ANSWERS), "id", req.segments()[3]);
    }

    Reply answerForEdit(Req req) {
        JsonNode answer = answer(req);
        if (answer == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        ObjectNode out = BackendStub.JSON.createObjectNode();
        ArrayNode images = out.putObject("answer").put("id", answer.get("id").asText()).putArray("answer_images");
        for (JsonNode fileId : answer.get("files")) {
            JsonNode file = find(own(req.user(), FILES), "file_id", fileId.asText());
            if (file != null) {
                images.addObject().put("file_id", fileId.asText()).put("icon_url", url(file));
            }
        }
        return Reply.ok(out);
    }

    /** An evaluated answer stays as it is. */
    Reply editAnswer(Req req) {
        JsonNode answer = answer(req);
        if (answer == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        if (answer.path("answer_feedback_list").size() > 0) {
            return Reply.error(400, "__all__", "An evaluated answer can not be changed.");
        }
        List<String> files = fileIds(req.param("files"), req.user(), "daily");
        if (files == null) {
            return Reply.error(400, "files", "Upload at least one image of your answer.");
        }
        ArrayNode list = ((ObjectNode) answer).putArray("files");
        files.forEach(list::add);
        return Reply.ok(DONE);
    }

    Reply deleteAnswer(Req req) {
        JsonNode answer = answer(req);
        if (answer == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        if (answer.path("answer_feedback_list").size() > 0) {
            return Reply.error(400, "__all__", "An evaluated answer can not be deleted.");
        }
        remove(own(req.user(), ANSWERS), answer);
        return Reply.ok(DONE);
    }

    // ---- mains test series ----

    private boolean purchased(ObjectNode user, JsonNode series) {
        return stub.hasPurchased(user, "MT", series.get("id").asText());
    }

    /** Bought, or a free series. */
    private boolean accessible(ObjectNode user, JsonNode series) {
        return purchased(user, series) || "f".equalsIgnoreCase(series.path("pricing_model").asText());
    }

    private ObjectNode seriesView(JsonNode series, ObjectNode user) {
        ObjectNode out = BackendStub.JSON.createObjectNode();
        for (String field : List.of("id", "name", "actual_price", "price_for_internal", "price_for_external", "start_date", "expiry_date", "is_shared_publicly")) {
            out.set(field, series.get(field));
        }
        out.put("has_purchased", purchased(user, series));
        int published = 0;
        for (JsonNode test : series.get("tests")) {
            published += passed(test.get("publish_date_time").asText()) ? 1 : 0;
        }
        out.put("published_test_count", published);
        return out;
    }

    private JsonNode submission(ObjectNode user, String testId) {
        return find(own(user, SUBMISSIONS), "test_id", testId);
    }

    Reply testSeriesList(Req req) {
        ArrayNode list = BackendStub.JSON.createArrayNode();
        for (JsonNode series : stub.data.path("mains_test_series")) {
            if (visible(series, req.user())) {
                list.add(seriesView(series, req.user()));
            }
        }
        return Reply.ok(Map.of("mains_test_series_list", list));
    }

    Reply testSeries(Req req) {
        JsonNode series = find(stub.data.path("mains_test_series"), "id", req.segments()[3]);
        if (series == null || !visible(series, req.user())) {
            return Reply.error(404, "__all__", "Not found.");
        }
        ObjectNode out = seriesView(series, req.user());
        out.put("details", series.get("details").asText());
        out.put("pricing_model", series.get("pricing_model").asText());
        ArrayNode tests = out.putArray("test_list");
        for (JsonNode test : series.get("tests")) {
            String status = submission(req.user(), test.get("id").asText()) != null ? "attempted"
                    : !passed(test.get("publish_date_time").asText()) ? "scheduled"
                    : passed(test.get("expiry_date_time").asText()) ? "missed" : "unattempted";
            tests.addObject()
                    .put("id", test.get("id").asText())
                    .put("title", test.get("title").asText())
                    .put("questions_count", test.get("questions_count").asInt())
                    .put("expiry_date_time", test.get("expiry_date_time").asText())
                    .put("status", status)
                    .put("has_purchased", accessible(req.user(), series))
                    .put("maximum_marks", test.get("maximum_marks").asInt());
        }
        return Reply.ok(Map.of("mains_test_series", out));
    }

    /** The test and its series, or null when the user may not see it. */
    private JsonNode[] findTest(String testId, ObjectNode user) {
        for (JsonNode series : stub.data.path("mains_test_series")) {
            JsonNode test = find(series.get("tests"), "id", testId);
            if (test != null && visible(series, user)) {
                return new JsonNode[] {series, test};
            }
        }
        return null;
    }

    Reply test(Req req) {
        JsonNode[] found = findTest(req.segments()[3], req.user());
        if (found == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        if (!accessible(req.user(), found[0])) {
            return Reply.error(403, "__all__", "Buy the test series to take this test.");
        }
        JsonNode test = found[1];
        JsonNode submission = submission(req.user(), test.get("id").asText());
        boolean scheduled = !passed(test.get("publish_date_time").asText());
        boolean over = passed(test.get("expiry_date_time").asText());
        ObjectNode out = BackendStub.JSON.createObjectNode();
        for (String field : List.of("id", "title", "questions_count", "maximum_marks", "details", "publish_date_time", "expiry_date_time")) {
            out.set(field, test.get(field));
        }
        out.put("status", scheduled ? "scheduled" : !over ? "published" : submission != null ? "expired" : "missed");
        out.put("has_user_submitted_answer", submission != null);
        out.set("question_files", scheduled ? BackendStub.JSON.createArrayNode() : test.get("question_files"));
        // Solutions come out once the submission deadline is over.
        out.set("solution_files", over ? test.path("solution_files") : BackendStub.JSON.createArrayNode());
        ObjectNode current = out.putObject("current_student_submission");
        if (submission != null) {
            current.setAll((ObjectNode) submission);
            current.remove(List.of("user_id", "test_id", "files"));
            JsonNode first = find(own(req.user(), FILES), "file_id", submission.get("files").path(0).asText());
            current.put("answer_sheet_url", first == null ? "" : url(first));
        }
        ObjectNode series = BackendStub.JSON.createObjectNode().put("id", found[0].get("id").asText()).put("name", found[0].get("name").asText());
        return Reply.ok(Map.of("mains_test_series", series, "mains_test", out));
    }

    /** JSON files "id1,id2": the user's answer sheet, once, or again while a resubmission is allowed. */
    Reply submitTestAnswer(Req req) {
        JsonNode[] found = findTest(req.segments()[3], req.user());
        if (found == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        if (!accessible(req.user(), found[0])) {
            return Reply.error(403, "__all__", "Buy the test series to take this test.");
        }
        JsonNode test = found[1];
        JsonNode earlier = submission(req.user(), test.get("id").asText());
        if (!passed(test.get("publish_date_time").asText()) || (earlier == null && passed(test.get("expiry_date_time").asText()))) {
            return Reply.error(400, "__all__", "Answers can not be submitted for this test now.");
        }
        if (earlier != null && !(earlier.path("can_resubmit").asBoolean() && !passed(earlier.path("resubmission_due_date").asText() + "T23:59:59"))) {
            return Reply.error(400, "__all__", "Your answer has already been submitted.");
        }
        List<String> files = fileIds(req.param("files"), req.user(), "test");
        if (files == null) {
            return Reply.error(400, "files", "Upload your answer sheet first.");
        }
        if (earlier != null) {
            remove(own(req.user(), SUBMISSIONS), earlier);
        }
        ObjectNode submission = own(req.user(), SUBMISSIONS).addObject()
                .put("user_id", id(req.user()))
                .put("test_id", test.get("id").asText())
                .put("date", now().toString())
                .put("is_rejected", false)
                .put("is_result_published", false)
                .put("can_resubmit", false);
        files.forEach(submission.putArray("files")::add);
        return Reply.ok(DONE);
    }
}
