/*
 * Retrofit interface for uploading one mains answer file as a multipart POST; the server reply is
 * parsed into UploadAnswerModel.
 */
package com.tordero.iasprep.util;

import com.tordero.iasprep.model.mainstestseries.UploadAnswerModel;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileUpload {
    /**
     * The absolute URL here overrides the Retrofit base URL.
     */
    @Multipart
    @POST("https://vajiramias.com/api/upload-mains-answer-file/")
    Call<UploadAnswerModel> uploadPdfFile(@Header("Authorization") String token, @Part MultipartBody.Part images);


}
