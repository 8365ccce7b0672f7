package com.tordero.iasprep.model.mainstestseries;

/**
 * Response of the answer-file (PDF) upload, read by Retrofit's Gson converter, so the field name
 * is the JSON key.
 */
public class UploadAnswerModel {

    private String file_id;

    public String getFile_id() {
        return file_id;
    }

}
