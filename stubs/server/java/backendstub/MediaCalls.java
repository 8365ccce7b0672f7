// Part of the backend stand-in (see BackendStub): the calls of one area of the app, videos and
// courses. Content comes from stubs/data/media.json ("videos", "video_series", "courses",
// "course_subjects"); bookmark and purchase flags come from the stand-in's shared state. A paid
// course's chapters stay locked, for their detail and their video OTPs, until the user has bought
// the course ("co:<id>"), unless the chapter itself is free. The playback OTP calls issue a fresh
// OTP each time, with playbackInfo naming the video's DRM asset.
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Req;

final class MediaCalls {

    private static final List<String> VIDEO_FIELDS = List.of("id", "video_id", "title", "description", "source", "created_on",
            "video_category_name", "expiry_date", "length", "preview_image_url", "is_shared_publicly");
    private static final List<String> COURSE_FIELDS = List.of("id", "title", "sub_title", "created_on", "actual_price",
            "discounted_price", "pricing_model", "group_by_chapter_subject", "subject_icon_url", "subject_id");

    private final BackendStub stub;

    MediaCalls(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        MediaCalls media = new MediaCalls(stub);
        stub.on("GET", "/api/individual-videos-list", true, media::videoList);
        stub.on("GET", "/api/video-series-list", true, media::videoSeriesList);
        stub.on("GET", "/api/video-series/*", true, media::videoSeries);
        stub.on("GET", "/api/video/*", true, media::videoDetail);
        // VideoDetailActivity reads the same detail with a GET on the OTP path.
        stub.on("GET", "/api/secure-auth-otp/*", true, media::videoDetail);
        stub.on("POST", "/api/secure-auth-otp/*", true, media::videoOtp);
        stub.on("GET", "/api/courses", true, media::courses);
        stub.on("GET", "/api/course-chapter-subjects/*", true, media::courseSubjects);
        stub.on("GET", "/api/course-chapters/*", true, media::courseChapters);
        stub.on("GET", "/api/course-chapters/*/*", true, media::courseChapters);
        stub.on("GET", "/api/course-chapter-detail/*/*", true, media::chapterDetail);
        stub.on("POST", "/api/course-secure-auth-otp/*", true, media::theoryOtp);
    }

    private static String last(Req req, int fromEnd) {
        return req.segments()[req.segments().length - 1 - fromEnd];
    }

    ObjectNode video(String id) {
        for (JsonNode video : stub.data.get("videos")) {
            if (video.get("id").asText().equals(id)) {
                return (ObjectNode) video;
            }
        }
        return null;
    }

    /** A video as the lists show it; withBookmark adds the user's is_bookmarked. */
    ObjectNode videoItem(JsonNode video, Req req, boolean withBookmark) {
        ObjectNode item = BackendStub.JSON.createObjectNode();
        for (String field : VIDEO_FIELDS) {
            if (video.has(field)) {
                item.set(field, video.get(field));
            }
        }
        if (withBookmark) {
            item.put("is_bookmarked", stub.isBookmarked(req.user(), "VI", video.get("id").asText()));
        }
        return item;
    }

    /** The videos, newest first as the data file lists them; exclusive=true keeps those not shared publicly. */
    List<JsonNode> videos(Req req) {
        boolean exclusive = "true".equals(req.query().get("exclusive"));
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode video : stub.data.get("videos")) {
            if (!exclusive || !video.path("is_shared_publicly").asBoolean(true)) {
                out.add(video);
            }
        }
        return out;
    }

    /** Pages of videos_page_size, newest first; exclusive=true keeps the videos not shared publicly. A page past the end has no list. */
    Reply videoList(Req req) {
        ArrayNode all = BackendStub.JSON.createArrayNode();
        for (JsonNode video : videos(req)) {
            all.add(videoItem(video, req, true));
        }
        int page = Integer.parseInt(req.query().getOrDefault("page", "1"));
        int size = stub.data.get("videos_page_size").asInt();
        int from = (page - 1) * size;
        ObjectNode reply = BackendStub.JSON.createObjectNode();
        if (page == 1 || from < all.size()) {
            ArrayNode list = reply.putArray("individual_video_list");
            for (int i = from; i < Math.min(from + size, all.size()); i++) {
                list.add(all.get(i));
            }
        }
        return Reply.ok(reply);
    }

    Reply videoSeriesList(Req req) {
        ObjectNode reply = BackendStub.JSON.createObjectNode();
        ArrayNode recent = reply.putArray("recent_videos_list");
        for (JsonNode video : videos(req)) {
            if (recent.size() < stub.data.get("recent_videos_count").asInt()) {
                recent.add(videoItem(video, req, false));
            }
        }
        ArrayNode series = reply.putArray("video_series_list");
        for (JsonNode one : stub.data.get("video_series")) {
            series.addObject()
                    .put("id", one.get("video_series_id").asText())
                    .put("video_series_id", one.get("video_series_id").asText())
                    .put("video_series_name", one.get("video_series_name").asText())
                    .put("video_count", one.get("videos").size());
        }
        return Reply.ok(reply);
    }

    Reply videoSeries(Req req) {
        for (JsonNode one : stub.data.get("video_series")) {
            if (one.get("video_series_id").asText().equals(last(req, 0))) {
                ObjectNode reply = BackendStub.JSON.createObjectNode();
                ArrayNode videos = reply.putObject("video_series").putArray("videos_list");
                for (JsonNode id : one.get("videos")) {
                    videos.add(videoItem(video(id.asText()), req, true));
                }
                return Reply.ok(reply);
            }
        }
        return Reply.error(404, "__all__", "No such video series.");
    }

    /** The user's bookmark flag and, as suggestions, the other videos of the same category. */
    Reply videoDetail(Req req) {
        ObjectNode video = video(last(req, 0));
        if (video == null) {
            return Reply.error(404, "__all__", "No such video.");
        }
        ObjectNode reply = BackendStub.JSON.createObjectNode();
        reply.putObject("video_detail").put("is_bookmarked", stub.isBookmarked(req.user(), "VI", video.get("id").asText()));
        ArrayNode suggested = reply.putArray("suggested_videos_list");
        for (JsonNode other : stub.data.get("videos")) {
            if (other != video && other.path("video_category_name").equals(video.path("video_category_name"))) {
                suggested.add(videoItem(other, req, false));
            }
        }
        return Reply.ok(reply);
    }

    /** A playback OTP for a video kept by the DRM host; playbackInfo names its asset. */
    Reply videoOtp(Req req) {
        ObjectNode video = video(last(req, 0));
        if (video == null || !"RALRONIA".equals(video.path("source").asText())) {
            return Reply.error(404, "__all__", "No protected video with this id.");
        }
        return Reply.ok(playback(video.get("video_id").asText()));
    }

    private static Map<String, String> playback(String assetId) {
        String info = "{\"videoId\":\"" + assetId + "\"}";
        return Map.of("otp", BackendStub.random(32, "0123456789abcdef"),
                "playbackInfo", Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8)));
    }

    private JsonNode course(String id) {
        for (JsonNode course : stub.data.get("courses")) {
            if (course.get("id").asText().equals(id)) {
                return course;
            }
        }
        return null;
    }

    private boolean hasPurchased(Req req, JsonNode course) {
        return stub.hasPurchased(req.user(), "co", course.get("id").asText());
    }

    private static boolean isFree(JsonNode withPricing) {
        return "f".equalsIgnoreCase(withPricing.path("pricing_model").asText());
    }

    private boolean isOpen(Req req, JsonNode course, JsonNode chapter) {
        return isFree(course) || isFree(chapter) || hasPurchased(req, course);
    }

    Reply courses(Req req) {
        ObjectNode reply = BackendStub.JSON.createObjectNode();
        ArrayNode list = reply.putArray("course_list");
        for (JsonNode course : stub.data.get("courses")) {
            ObjectNode item = list.addObject();
            for (String field : COURSE_FIELDS) {
                item.set(field, course.get(field));
            }
            item.put("has_purchased", hasPurchased(req, course));
        }
        reply.set("subject_list", stub.data.get("course_subjects"));
        return Reply.ok(reply);
    }

    /** The subjects that the course's chapters belong to, with their chapter counts. */
    Reply courseSubjects(Req req) {
        JsonNode course = course(last(req, 0));
        if (course == null) {
            return Reply.error(404, "__all__", "No such course.");
        }
        ObjectNode reply = BackendStub.JSON.createObjectNode();
        ArrayNode list = reply.putArray("course_subject_list");
        for (JsonNode subject : stub.data.get("course_subjects")) {
            int count = 0;
            for (JsonNode chapter : course.get("chapters")) {
                if (chapter.path("subject_id").equals(subject.get("id"))) {
                    count++;
                }
            }
            if (count > 0) {
                list.addObject().put("id", subject.get("id").asText()).put("name", subject.get("name").asText()).put("chapter_count", count);
            }
        }
        return Reply.ok(reply);
    }

    /** course-chapters/{course}/ or course-chapters/{course}/{subject}. */
    Reply courseChapters(Req req) {
        boolean bySubject = req.segments().length == 5;
        JsonNode course = course(bySubject ? last(req, 1) : last(req, 0));
        if (course == null) {
            return Reply.error(404, "__all__", "No such course.");
        }
        ObjectNode reply = BackendStub.JSON.createObjectNode();
        ArrayNode list = reply.putArray("course_chapter_list");
        for (JsonNode chapter : course.get("chapters")) {
            if (bySubject && !chapter.path("subject_id").asText().equals(last(req, 0))) {
                continue;
            }
            int theories = 0;
            int handouts = 0;
            for (JsonNode section : chapter.get("sections")) {
                if (section.get("code").asText().equals("THEORY")) {
                    theories++;
                }
                handouts += section.path("handout_data").size();
            }
            list.addObject()
                    .put("id", chapter.get("id").asText())
                    .put("course_id", course.get("id").asText())
                    .put("name", chapter.get("name").asText())
                    .put("theory_count", theories)
                    .put("handout_count", handouts)
                    .put("pricing_model", chapter.get("pricing_model").asText());
        }
        return Reply.ok(reply);
    }

    /**
     * The chapter's sections (id, code, name); with ?section-id= that section also carries its
     * data. A locked chapter answers 403.
     */
    Reply chapterDetail(Req req) {
        JsonNode course = course(last(req, 1));
        JsonNode chapter = null;
        for (JsonNode one : course == null ? BackendStub.JSON.createArrayNode() : course.get("chapters")) {
            if (one.get("id").asText().equals(last(req, 0))) {
                chapter = one;
            }
        }
        if (chapter == null) {
            return Reply.error(404, "__all__", "No such chapter.");
        }
        if (!isOpen(req, course, chapter)) {
            return Reply.error(403, "__all__", "Buy this course to open this chapter.");
        }
        ObjectNode reply = BackendStub.JSON.createObjectNode();
        ObjectNode detail = reply.putObject("course_chapter").put("id", chapter.get("id").asText()).put("name", chapter.get("name").asText());
        ArrayNode sections = detail.putArray("sections");
        for (JsonNode section : chapter.get("sections")) {
            if (section.get("id").asText().equals(req.query().get("section-id"))) {
                sections.add(section);
            } else {
                sections.addObject().put("id", section.get("id").asText()).put("code", section.get("code").asText())
                        .put("name", section.get("name").asText());
            }
        }
        return Reply.ok(reply);
    }

    /** A playback OTP for the DRM video of a theory, for the users the chapter is open to. */
    Reply theoryOtp(Req req) {
        for (JsonNode course : stub.data.get("courses")) {
            for (JsonNode chapter : course.get("chapters")) {
                for (JsonNode section : chapter.get("sections")) {
                    JsonNode theory = section.path("theory_data");
                    if (theory.path("id").asText().equals(last(req, 0)) && "RALRONIA".equals(theory.path("source").asText())) {
                        if (!isOpen(req, course, chapter)) {
                            return Reply.error(403, "__all__", "Buy this course to watch this video.");
                        }
                        return Reply.ok(playback(theory.get("video_id").asText()));
                    }
                }
            }
        }
        return Reply.error(404, "__all__", "No protected video with this id.");
    }
}
