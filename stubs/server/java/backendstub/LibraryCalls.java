// Part of the backend stand-in (see BackendStub): the calls of one area of the app, the user's
// library. Bookmarks (add, remove, counts per type, one list per type, newest first, paged by the
// last bookmark's time), general announcements and the class schedule (active or expired, paged).
// The bookmarked items are read from the areas that own them (ContentCalls, TestCalls, PrelimsCalls,
// MainsCalls, MediaCalls), as those areas build them; announcements from "library_announcements".
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Req;

final class LibraryCalls {

    /** The item types in the order the bookmark tabs are listed. */
    private static final List<String> TYPES = List.of("CF", "AR", "MAR", "DMT", "DMQ", "SM", "HO", "VI", "PT", "PQ", "MDQ");
    private static final int BOOKMARK_PAGE = 10;
    private static final int ANNOUNCEMENT_PAGE = 10;

    private final BackendStub stub;
    private final ContentCalls content;
    private final TestCalls tests;
    private final PrelimsCalls prelims;
    private final MainsCalls mains;
    private final MediaCalls media;
    // "user id:TYPE:id" -> when it was bookmarked (ISO instant, UTC); the paging cursor.
    private final Map<String, String> bookmarkedOn = new HashMap<>();
    private Instant lastBookmarkTime = Instant.EPOCH;

    private LibraryCalls(BackendStub stub) {
        this.stub = stub;
        content = new ContentCalls(stub);
        tests = new TestCalls(stub);
        prelims = new PrelimsCalls(stub);
        mains = new MainsCalls(stub);
        media = new MediaCalls(stub);
    }

    static void register(BackendStub stub) {
        LibraryCalls calls = new LibraryCalls(stub);
        stub.on("POST", "/api/bookmark/*/*", true, calls::addBookmark);
        stub.on("POST", "/api/remove-bookmark/*/*", true, calls::removeBookmark);
        stub.on("GET", "/api/bookmarks", true, calls::bookmarkCounts);
        stub.on("GET", "/api/bookmarks/*", true, calls::bookmarkList);
        stub.on("GET", "/api/announcements", true, req -> calls.announcements(req, "GEN"));
        stub.on("GET", "/api/schedule-announcements", true, req -> calls.announcements(req, "SCH"));
    }

    private static String userId(Req req) {
        return req.user().get("personal_info").get("id").asText();
    }

    /** POST bookmark/{type}/{id}/: the item goes to the end of the user's list (newest last). */
    Reply addBookmark(Req req) {
        String type = req.segments()[3];
        String id = req.segments()[4];
        if (!TYPES.contains(type)) {
            return Reply.error(400, "item_type", "Unknown item type.");
        }
        List<String> bookmarks = stub.bookmarksOf(req.user());
        String key = type + ":" + id;
        if (!bookmarks.contains(key)) {
            bookmarks.add(key);
            // Strictly increasing, so every bookmark has its own place in the paging order.
            Instant now = Instant.now().truncatedTo(ChronoUnit.MILLIS);
            lastBookmarkTime = now.isAfter(lastBookmarkTime) ? now : lastBookmarkTime.plusMillis(1);
            bookmarkedOn.put(userId(req) + ":" + key, lastBookmarkTime.toString());
        }
        return Reply.ok(Map.of("success", "Bookmark added"));
    }

    Reply removeBookmark(Req req) {
        stub.bookmarksOf(req.user()).remove(req.segments()[3] + ":" + req.segments()[4]);
        return Reply.ok(Map.of("success", "Bookmark removed"));
    }

    /** A bookmarked item as its own area builds it, or null when that area has no such item. */
    private ObjectNode item(Req req, String type, String id) {
        switch (type) {
            case "AR", "MAR", "CF", "SM", "HO" -> {
                ObjectNode item = content.find(type, id);
                return item == null ? null : content.out(item, req.user());
            }
            case "DMT" -> {
                ObjectNode test = tests.test(id);
                return test == null ? null : tests.card(test, req.user());
            }
            case "DMQ" -> {
                return tests.bookmarkedQuestion(id, req.user());
            }
            case "PT" -> {
                return prelims.testItem(id, req.user());
            }
            case "PQ" -> {
                return prelims.bookmarkedQuestion(id, req.user());
            }
            case "MDQ" -> {
                JsonNode question = mains.question(id, req.user());
                return question == null ? null : mains.listItem(question, req.user());
            }
            default -> { // VI
                ObjectNode video = media.video(id);
                return video == null ? null : media.videoItem(video, req, true);
            }
        }
    }

    /** The user's bookmarks of one type that their areas hold, newest first. */
    private List<ObjectNode> bookmarkedItems(Req req, String type) {
        List<ObjectNode> items = new ArrayList<>();
        List<String> bookmarks = stub.bookmarksOf(req.user());
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            String key = bookmarks.get(i);
            ObjectNode item = key.startsWith(type + ":") ? item(req, type, key.substring(type.length() + 1)) : null;
            if (item != null) {
                item.put("bookmark_created_on", bookmarkedOn.getOrDefault(userId(req) + ":" + key, Instant.EPOCH.toString()));
                items.add(item);
            }
        }
        return items;
    }

    /** GET bookmarks/: how many items of each type the user has bookmarked. */
    Reply bookmarkCounts(Req req) {
        ArrayNode list = BackendStub.JSON.createArrayNode();
        for (String type : TYPES) {
            int count = bookmarkedItems(req, type).size();
            if (count > 0) {
                list.addObject().put("item_type", type).put("count", count);
            }
        }
        return Reply.ok(Map.of("user_bookmark_type_list", list));
    }

    /** GET bookmarks/{type}/[?timestamp=t]: a page of the bookmarks made before t, newest first. */
    Reply bookmarkList(Req req) {
        String type = req.segments()[3];
        if (!TYPES.contains(type)) {
            return Reply.error(400, "item_type", "Unknown item type.");
        }
        String before = req.query().get("timestamp");
        List<ObjectNode> page = new ArrayList<>();
        for (ObjectNode item : bookmarkedItems(req, type)) {
            boolean older = before == null || Instant.parse(item.get("bookmark_created_on").asText()).isBefore(Instant.parse(before));
            if (older && page.size() < BOOKMARK_PAGE) {
                page.add(item);
            }
        }
        return Reply.ok(Map.of("bookmarked_item_list", page));
    }

    /**
     * GET announcements/ (type GEN) and schedule-announcements/ (type SCH): the active ones, or with
     * expired=true those whose expiry date has passed; newest first as the data file lists them,
     * ten a page (?page=N, from 1).
     */
    Reply announcements(Req req, String type) {
        boolean expired = "true".equals(req.query().get("expired"));
        int page = Integer.parseInt(req.query().getOrDefault("page", "1"));
        List<JsonNode> matching = new ArrayList<>();
        for (JsonNode announcement : stub.data.path("library_announcements")) {
            boolean isExpired = LocalDate.parse(announcement.get("expires_on").asText()).isBefore(LocalDate.now());
            if (type.equals(announcement.get("type").asText()) && isExpired == expired) {
                matching.add(announcement);
            }
        }
        int from = Math.min((page - 1) * ANNOUNCEMENT_PAGE, matching.size());
        return Reply.ok(Map.of("announcement_list", matching.subList(from, Math.min(from + ANNOUNCEMENT_PAGE, matching.size()))));
    }
}
