/*
 * Retrofit declarations for the three server calls FileUploadApi makes: the existence check, the
 * chunk upload and the blocked-content log. Paths are relative to the base URL of the Retrofit
 * instance that creates them.
 */
package com.pribetia.commonx.datadepot;

import com.pribetia.commonx.bean.CloudUploadCheckEntity;
import com.pribetia.http.base.BaseEntity;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface FileUploadService {
    /**
     * Form-encoded; the unique code is "<checksum>-<length>" and ext includes the leading dot.
     */
    @FormUrlEncoded
    @POST("dataDepot/checkFileExist.shtml")
    Observable<CloudUploadCheckEntity> checkIsFileExistInCloud(
            @Field("uniqueCode") String uniqueCode,
            @Field("ext") String ext,
            @Field("_sessionid4pad_") String sessionId
    );

    /**
     * headStr is null for single-chunk files, so no Content-Range is sent. The chunk, crcCode and
     * ext go as parts, and uploadTag and the session go as query parameters.
     */
    @Multipart
    @POST("dataDepot/chunkedDiskUpload.shtml")
    Observable<String> dataDepotUpload(
            @Header("Content-Range") String headStr,
            @Part MultipartBody.Part filePart,
            @Part MultipartBody.Part uniqueFilenew,
            @Part MultipartBody.Part ext,
            @Query("uploadTag") String uploadTag,
            @Query("_sessionid4pad_") String sessionId
    );

    /**
     * Sent without a session field, unlike the other two calls.
     */
    @FormUrlEncoded
    @POST("apps/check/content/saveBlockLog")
    Observable<BaseEntity> saveBlockLog(
            @Field("filePath") String filePath,
            @Field("thirdPartyCheckResult") String thirdPartyCheckResult
    );
}
