package com.tordero.iasprep.model.Video;

/**
 * One entry of individual_video_list, a video that belongs to no series: the same fields as a
 * series video.
 */
public class UngroupedVideosList extends VideosList {
}
