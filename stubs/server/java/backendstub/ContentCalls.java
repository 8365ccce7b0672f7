// Part of the backend stand-in (see BackendStub): the reading-content calls of the app (the public and
// exclusive feeds with their special notices, banners and pop-ups; articles, mentor articles, current
// affairs, study materials and handouts: recent and month lists, month pages, single items, view
// counts; items by date; search), served from the "content_*" keys of stubs/data/content.json. The
// feed, items by date and search also list the other areas' items (daily MCQ tests, mains daily
// questions, videos, prelims tests) as those areas build them (TestCalls, MainsCalls, MediaCalls,
// PrelimsCalls).
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Req;

final class ContentCalls {

    private static final int FEED_PAGE = 10;    // feed items per page
    private static final int RECENT = 5;        // items in a section's "recent" list
    private static final int DATES_PAGE = 2;    // dates per month (or subject) page

    private final BackendStub stub;
    private final TestCalls tests;
    private final MainsCalls mains;
    private final MediaCalls media;
    private final PrelimsCalls prelims;

    ContentCalls(BackendStub stub) {
        this.stub = stub;
        tests = new TestCalls(stub);
        mains = new MainsCalls(stub);
        media = new MediaCalls(stub);
        prelims = new PrelimsCalls(stub);
    }

    static void register(BackendStub stub) {
        ContentCalls c = new ContentCalls(stub);
        stub.on("GET", "/api/feed", true, c::feed);
        stub.on("GET", "/api/load-more-feed", true, c::feed);
        stub.on("GET", "/api/mark-special-notification-as-read/*", true, c::markNotificationRead);
        stub.on("GET", "/api/pop-ups", true, req -> Reply.ok(Map.of("pop_up", stub.data.get("content_pop_ups"))));
        stub.on("POST", "/api/add-article-view-count/*", true, req -> c.addViewCount(req, "AR"));
        stub.on("POST", "/api/add-mentor-mentor-article-view-count/*", true, req -> c.addViewCount(req, "MAR"));

        stub.on("GET", "/api/articles", true, req -> c.section(req, "AR", "recent_articles_list", "articles_month_list", "articles_count"));
        stub.on("GET", "/api/articles/*/*", true, req -> c.monthPage(req, "AR", "date_wise_article_list", "article_list"));
        stub.on("GET", "/api/articles/*", true, req -> c.single(req, "AR", "article"));
        stub.on("GET", "/api/mentor-articles", true, req -> c.section(req, "MAR", "recent_mentor_articles_list", "mentor_articles_month_list", "mentor_articles_count"));
        stub.on("GET", "/api/mentor-articles/*/*", true, req -> c.monthPage(req, "MAR", "date_wise_mentor_article_list", "mentor_article_list"));
        stub.on("GET", "/api/mentor-articles/*", true, req -> c.single(req, "MAR", "article"));
        stub.on("GET", "/api/current-affairs", true, req -> c.section(req, "CF", "recent_current_affairs_list", "current_affairs_month_list", "current_affairs_count"));
        stub.on("GET", "/api/current-affairs/*/*", true, req -> c.monthPage(req, "CF", "date_wise_current_affairs_list", "current_affair_list"));
        stub.on("GET", "/api/current-affairs/*", true, req -> c.single(req, "CF", "current_affairs"));
        stub.on("GET", "/api/study-materials", true, req -> c.section(req, "SM", "recent_study_material_list", "study_material_month_list", "study_materials_count"));
        stub.on("GET", "/api/study-materials/*/*", true, req -> c.monthPage(req, "SM", "date_wise_study_material_list", "study_material_list"));
        stub.on("GET", "/api/study-materials/*", true, req -> c.single(req, "SM", "study_material"));
        stub.on("GET", "/api/handouts", true, c::handouts);
        stub.on("GET", "/api/handouts/subject/*", true, c::subjectHandouts);
        stub.on("GET", "/api/handouts/*", true, req -> c.single(req, "HO", "handout"));

        stub.on("GET", "/api/datewise-items/*/*/*/*", true, c::dateItems);
        stub.on("GET", "/api/search", true, c::search);
    }

    /** The content items of one type (null: any), newest first, of the public or the exclusive side. */
    private List<ObjectNode> items(String type, boolean exclusive) {
        return items(item -> (type == null || type.equals(item.path("item_type").asText()))
                && item.path("exclusive").asBoolean() == exclusive);
    }

    private List<ObjectNode> items(Predicate<ObjectNode> filter) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode item : stub.data.get("content_items")) {
            if (filter.test((ObjectNode) item)) {
                out.add((ObjectNode) item);
            }
        }
        out.sort(Comparator.comparing((ObjectNode item) -> item.path("published_on").asText()).reversed());
        return out;
    }

    private static boolean exclusive(Req req) {
        return "true".equals(req.query().get("exclusive"));
    }

    /** An item as the app reads it: without the stand-in's own fields, with the user's bookmark flag. */
    ObjectNode out(ObjectNode item, ObjectNode user) {
        ObjectNode copy = item.deepCopy();
        copy.remove(List.of("exclusive", "view_count", "read_by"));
        if (!"AN".equals(copy.path("item_type").asText())) {
            copy.put("is_bookmarked", stub.isBookmarked(user, item.path("item_type").asText(), item.path("id").asText()));
        }
        return copy;
    }

    private ArrayNode outAll(List<ObjectNode> items, ObjectNode user) {
        ArrayNode array = BackendStub.JSON.createArrayNode();
        for (ObjectNode item : items) {
            array.add(out(item, user));
        }
        return array;
    }

    /** Another area's item with the feed's item_type and published_on. */
    private static ObjectNode tagged(ObjectNode item, String type, String publishedOn) {
        return item.put("item_type", type).put("published_on", publishedOn);
    }

    /** A daily MCQ test as the feed, the day's items and search list it. */
    private ObjectNode dailyTest(ObjectNode test, ObjectNode user) {
        return tagged(tests.card(test, user), "DMT", test.get("date").asText() + "T00:00:00");
    }

    /**
     * The items of the public or the exclusive side (?exclusive=true), newest first, as the app
     * reads them: the content items of that side and the other areas' items as their own lists
     * of that side hold them; not those to be published later.
     */
    private List<ObjectNode> feedItems(Req req) {
        List<ObjectNode> all = new ArrayList<>();
        items(null, exclusive(req)).forEach(item -> all.add(out(item, req.user())));
        tests.dailyTests(req).forEach(test -> all.add(dailyTest(test, req.user())));
        mains.questions(req).forEach(q -> all.add(tagged(mains.listItem(q, req.user()), "MDQ", q.get("date").asText() + "T00:00:00")));
        media.videos(req).forEach(video -> all.add(tagged(media.videoItem(video, req, true), "VI", video.get("created_on").asText())));
        prelims.tests(req).forEach(test -> all.add(tagged(prelims.testItem(test.get("id").asText(), req.user()), "PT",
                test.get("publish_date_time").asText())));
        String now = LocalDateTime.now().toString();
        all.removeIf(item -> item.get("published_on").asText().compareTo(now) > 0);
        all.sort(Comparator.comparing((ObjectNode item) -> item.get("published_on").asText()).reversed());
        return all;
    }

    /**
     * GET feed/?public_only=true|exclusive=true: the first page has the notices the user has not
     * closed, the banners and the newest items; load-more-feed?timestamp=T has the items published
     * before T. An empty feed_item_list ends the feed.
     */
    Reply feed(Req req) {
        String before = req.query().get("timestamp");
        List<ObjectNode> page = feedItems(req).stream()
                .filter(item -> before == null || item.path("published_on").asText().compareTo(before) < 0)
                .limit(FEED_PAGE).toList();
        Map<String, Object> reply = new LinkedHashMap<>();
        if (before == null) {
            ArrayNode notices = BackendStub.JSON.createArrayNode();
            for (JsonNode notice : stub.data.get("content_special_notifications")) {
                if (!readBy(notice).contains(userId(req))) {
                    ObjectNode copy = notice.deepCopy();
                    copy.remove("read_by");
                    notices.add(copy);
                }
            }
            reply.put("special_notifications", notices);
            reply.put("slider_image_list", stub.data.get("content_banners"));
        }
        reply.put("feed_item_list", page);
        return Reply.ok(reply);
    }

    private static String userId(Req req) {
        return req.user().get("personal_info").get("id").asText();
    }

    private static List<String> readBy(JsonNode notice) {
        List<String> ids = new ArrayList<>();
        notice.path("read_by").forEach(id -> ids.add(id.asText()));
        return ids;
    }

    /** GET mark-special-notification-as-read/{id}/: the notice no longer comes in this user's feed. */
    Reply markNotificationRead(Req req) {
        for (JsonNode notice : stub.data.get("content_special_notifications")) {
            if (notice.path("id").asText().equals(req.segments()[3])) {
                if (!readBy(notice).contains(userId(req))) {
                    ((ObjectNode) notice).withArray("read_by").add(userId(req));
                }
                return Reply.ok(Map.of("success", "Notification marked as read"));
            }
        }
        return Reply.error(404, "__all__", "Not found.");
    }

    ObjectNode find(String type, String id) {
        List<ObjectNode> found = items(item -> type.equals(item.path("item_type").asText()) && id.equals(item.path("id").asText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** POST add-article-view-count/{id}/ (and the mentor-article one): one more view. */
    Reply addViewCount(Req req, String type) {
        ObjectNode item = find(type, req.segments()[3]);
        if (item == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        item.put("view_count", item.path("view_count").asInt() + 1);
        return Reply.ok(Map.of("success", "View count updated", "view_count", item.get("view_count").asInt()));
    }

    /** GET {section}/: the newest items and one entry per month with its count, newest month first. */
    Reply section(Req req, String type, String recentKey, String monthsKey, String countKey) {
        List<ObjectNode> all = items(type, exclusive(req));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ObjectNode item : all) {
            counts.merge(item.path("date").asText().substring(0, 7), 1, Integer::sum);
        }
        List<Map<String, Object>> months = new ArrayList<>();
        counts.keySet().stream().sorted(Comparator.reverseOrder()).forEach(yearMonth -> {
            int month = Integer.parseInt(yearMonth.substring(5));
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("year", Integer.parseInt(yearMonth.substring(0, 4)));
            entry.put("month", month);
            entry.put("month_name", Month.of(month).getDisplayName(TextStyle.FULL, Locale.ENGLISH));
            entry.put(countKey, counts.get(yearMonth));
            months.add(entry);
        });
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(recentKey, outAll(all.subList(0, Math.min(RECENT, all.size())), req.user()));
        reply.put(monthsKey, months);
        return Reply.ok(reply);
    }

    /** GET {section}/{year}/{month}?page=N: the month's items by date; past the last page the key is absent. */
    Reply monthPage(Req req, String type, String listKey, String itemsKey) {
        String month = String.format("%s-%02d", req.segments()[3], Integer.parseInt(req.segments()[4]));
        return Reply.ok(byDate(req, items(type, exclusive(req)).stream()
                .filter(item -> item.path("date").asText().startsWith(month)).toList(), listKey, itemsKey));
    }

    private Map<String, Object> byDate(Req req, List<ObjectNode> items, String listKey, String itemsKey) {
        Map<String, List<ObjectNode>> dates = new LinkedHashMap<>();
        for (ObjectNode item : items) {
            dates.computeIfAbsent(item.path("date").asText(), k -> new ArrayList<>()).add(item);
        }
        int page = Integer.parseInt(req.query().getOrDefault("page", "1"));
        List<String> pageDates = dates.keySet().stream().skip((long) (page - 1) * DATES_PAGE).limit(DATES_PAGE).toList();
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!pageDates.isEmpty()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String date : pageDates) {
                list.add(Map.of("date", date, itemsKey, outAll(dates.get(date), req.user())));
            }
            reply.put(listKey, list);
        }
        return reply;
    }

    /** GET {section}/{id}/: one item under the given key. */
    Reply single(Req req, String type, String key) {
        ObjectNode item = find(type, req.segments()[3]);
        if (item == null) {
            return Reply.error(404, "__all__", "Not found.");
        }
        return Reply.ok(Map.of(key, out(item, req.user())));
    }

    /** GET handouts/: the newest handouts and the subjects that have handouts, with their counts. */
    Reply handouts(Req req) {
        List<ObjectNode> all = items("HO", exclusive(req));
        List<Map<String, Object>> subjects = new ArrayList<>();
        for (JsonNode subject : stub.data.get("content_handout_subjects")) {
            long count = all.stream().filter(item -> item.path("subject_id").asText().equals(subject.get("subject_id").asText())).count();
            if (count > 0) {
                subjects.add(Map.of("subject_id", subject.get("subject_id").asText(),
                        "subject_name", subject.get("subject_name").asText(), "handout_count", count));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("recent_handout_list", outAll(all.subList(0, Math.min(RECENT, all.size())), req.user()));
        reply.put("handout_subject_list", subjects);
        return Reply.ok(reply);
    }

    /** GET handouts/subject/{id}?page=N: the subject's handouts by date, paged like a month. */
    Reply subjectHandouts(Req req) {
        String subject = req.segments()[4];
        return Reply.ok(byDate(req, items("HO", exclusive(req)).stream()
                .filter(item -> item.path("subject_id").asText().equals(subject)).toList(), "date_wise_handout_list", "handout_list"));
    }

    /** GET datewise-items/{yyyy}/{MM}/{dd}/{type or all}: that day's items, newest first. */
    Reply dateItems(Req req) {
        String[] s = req.segments();
        String date = String.format("%s-%02d-%02d", s[3], Integer.parseInt(s[4]), Integer.parseInt(s[5]));
        String type = s[6].equalsIgnoreCase("all") ? null : s[6].toUpperCase(Locale.ROOT);
        return Reply.ok(Map.of("datewise_item_list", feedItems(req).stream().filter(item -> item.get("published_on").asText().startsWith(date)
                && (type == null || type.equals(item.get("item_type").asText()))).toList()));
    }

    /**
     * GET search?str=T: the current affairs, articles, daily tests, study materials and handouts
     * whose title or text holds T (any case), newest first; exclusive items only for internal
     * students; the daily tests as the daily MCQ list shows them.
     */
    Reply search(Req req) {
        String term = req.query().getOrDefault("str", "").toLowerCase(Locale.ROOT);
        boolean internal = req.user().get("personal_info").path("is_internal_student").asBoolean();
        List<ObjectNode> items = items(item -> List.of("CF", "AR", "SM", "HO").contains(item.path("item_type").asText())
                && (internal || !item.path("exclusive").asBoolean()));
        tests.dailyTests(req).forEach(test -> items.add(dailyTest(test, req.user())));
        items.sort(Comparator.comparing((ObjectNode item) -> item.path("published_on").asText()).reversed());
        List<Map<String, Object>> results = new ArrayList<>();
        for (ObjectNode item : items) {
            String title = item.has("headline") ? item.get("headline").asText() : item.path("title").asText();
            String detail = item.path("article_highlights").asText(item.path("news_highlights").asText(item.path("details").asText("")));
            if (!term.isEmpty() && (title + " " + item.path("sub_heading").asText() + " " + detail).toLowerCase(Locale.ROOT).contains(term)) {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("item_type", item.get("item_type").asText());
                result.put("item_id", item.get("id").asText());
                result.put("title", title);
                result.put("published_on", item.get("published_on").asText());
                result.put("section_name", item.path("section_name").asText(item.path("subject_name").asText("")));
                result.put("sub_heading", item.path("sub_heading").asText(""));
                result.put("detail", detail);
                results.add(result);
            }
        }
        Map<String, Object> search = new LinkedHashMap<>();
        search.put("search_term", req.query().getOrDefault("str", ""));
        search.put("total_results", results.size());
        search.put("search_result", results);
        return Reply.ok(Map.of("search", search));
    }
}
