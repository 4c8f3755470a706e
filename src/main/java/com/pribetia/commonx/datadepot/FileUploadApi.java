/*
 * Uploads files in two ways. One is a single multipart POST through xUtils to "/mvc/upload", which
 * reports a URL to MvcCallBack. The other is a chunked "data depot" upload through Retrofit, which
 * reports an ObjectIdFile to DataDepotCallBack. The chunked path runs cloudUpload, then
 * startCompress for images, then startUpload, checkIsFileExistInCloud, split and
 * cloudUploadByRetrofit, and that last one calls split again until the server reports the file
 * complete. The progress of the chunked upload lives in instance fields that each startUpload
 * overwrites. Rejected content that carries a check result is also reported to the server through
 * saveBlockLog.
 */
package com.pribetia.commonx.datadepot;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.pribetia.commonx.bean.CloudUploadCheckEntity;
import com.pribetia.commonx.bean.DataDepotUploadEntity;
import com.pribetia.commonx.bean.MvcUploadEntity;
import com.pribetia.commonx.interceptor.CitySessionInterceptor;
import com.pribetia.commonx.utils.EncodeStrUtils;
import com.pribetia.commonx.utils.EscapeUtils;
import com.pribetia.commonx.utils.FileCheckUtils;
import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseApi;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.http.base.BaseEntity;
import com.pribetia.http.base.BaseStringDisposableObserver;
import com.pribetia.http.converter.StringConverterFactory;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.http.utils.RetrofitFactory;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FileUploadApi extends BaseApi {

    /**
     * Both mvcUpload overloads use this callback without a null check, so setCallBack must run
     * before any upload.
     */
    private MvcCallBack mvcCallBack;
    /**
     * The chunked path calls this without a null check, so setCloudUploadCallBack must run before
     * cloudUpload.
     */
    private DataDepotCallBack dataDepotCallBack;

    private Context mContext;
    private String baseUrl;
    /**
     * This prefix is prepended to the relative URL the server returns when needAppendHead is true.
     */
    private String serverUrlUploaded;
    /**
     * The session id is sent as "_sessionid4pad_" on every request and is also given to
     * CitySessionInterceptor.
     */
    private String session;

    public FileUploadApi(Context context, String baseUrl, String serverUrlUploaded, String session) {
        this.mContext = context;
        this.baseUrl = baseUrl;
        this.serverUrlUploaded = serverUrlUploaded;
        this.session = session;
    }

    /**
     * Sends the whole file as part "chunkFile" with "ver" = 1 and parses the reply as
     * MvcUploadEntity. For example, with prefix P and a returned url "/a.png", needAppendHead true
     * reports "P/a.png" and false reports "/a.png".
     */
    public void mvcUpload(File file, final boolean needAppendHead){
        String uploadUrl = baseUrl + "/mvc/upload";
        // HttpUrl.get throws IllegalArgumentException when baseUrl does not form a valid http or
        // https URL.
        RequestParams params = new RequestParams(RetrofitFactory.redirect(HttpUrl.get(uploadUrl)).toString());
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("chunkFile", file));
        list.add(new KeyValue("ver", 1));
        MultipartBody body = new MultipartBody(list,"UTF-8");
        params.setRequestBody(body);
        params.addQueryStringParameter("_sessionid4pad_", session);
        // The read timeout is 120 seconds because the whole file goes in one request.
        params.setReadTimeout(120 * 1000);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MvcUploadEntity entity = gson.fromJson(result,MvcUploadEntity.class);
                if(entity != null && entity.getData() != null){
                    if(entity.isSuccess()){
                        String url = needAppendHead? serverUrlUploaded + entity.getData().getUrl() : entity.getData().getUrl();
                        mvcCallBack.uploadSuccess(url);
                    }else {
                        // A rejected upload whose reply carries both a url and a check result is
                        // logged to the server before the failure is reported; the log call does
                        // not delay or change the callback.
                        if(entity.getData().getUrl() != null && entity.getData().getCheckRes() != null){
                            saveBlockLog(entity.getData().getUrl(), entity.getData().getCheckRes().getSuggestion());
                        }
                        mvcCallBack.uploadFail(entity.getBizMsg());
                    }
                }else {
                    mvcCallBack.uploadFail("上传出错");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mvcCallBack.uploadFail("上传失败");
            }

            // A cancelled request produces no callback at all.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends the same request as the untagged overload, but echoes tag back in every callback so a
     * caller can match replies to concurrent uploads.
     */
    public void mvcUpload(final int tag, File file, final boolean needAppendHead){
        String uploadUrl = baseUrl + "/mvc/upload";
        RequestParams params = new RequestParams(RetrofitFactory.redirect(HttpUrl.get(uploadUrl)).toString());
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("chunkFile", file));
        list.add(new KeyValue("ver", 1));
        MultipartBody body = new MultipartBody(list,"UTF-8");
        params.setRequestBody(body);
        params.addQueryStringParameter("_sessionid4pad_", session);
        params.setReadTimeout(120 * 1000);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MvcUploadEntity entity = gson.fromJson(result,MvcUploadEntity.class);
                if(entity != null && entity.getData() != null){
                    if(entity.isSuccess()){
                        String url = needAppendHead? serverUrlUploaded + entity.getData().getUrl() : entity.getData().getUrl();
                        mvcCallBack.uploadSuccess(tag, url);
                    }else {
                        if(entity.getData().getUrl() != null && entity.getData().getCheckRes() != null){
                            saveBlockLog(entity.getData().getUrl(), entity.getData().getCheckRes().getSuggestion());
                        }
                        mvcCallBack.uploadFail(tag, entity.getBizMsg());
                    }
                }else {
                    mvcCallBack.uploadFail(tag, "上传出错");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mvcCallBack.uploadFail(tag, "上传出错");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Uploads one chunk. fileSize is the whole file's length, and startPos and endPos form an
     * inclusive byte range of it. Success either finishes the upload or, through split, sends the
     * next chunk.
     */
    private void cloudUploadByRetrofit(String fileName, final long fileSize, File file, final long startPos, final long endPos, final String crcStr, String ext, final String uploadTag) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        okhttp3.MultipartBody.Part body = okhttp3.MultipartBody.Part.createFormData("chunkFile", EncodeStrUtils.encodeHeadInfo(fileName), requestFile);
        String crcCode = crcStr;
        okhttp3.MultipartBody.Part crcBody = okhttp3.MultipartBody.Part.createFormData("crcCode", crcCode);
        okhttp3.MultipartBody.Part extBody = okhttp3.MultipartBody.Part.createFormData("ext", ext);
        String head = null;
        // Content-Range is set only for files over 5,000,000 bytes. For example, the second chunk
        // of a 12,000,000-byte file gives "bytes 5000000-9999999/12000000". Smaller files leave it
        // null, and Retrofit omits a null header.
        if (fileSize > 5 * 1000 * 1000) {
            head = "bytes " + startPos + "-" + endPos + "/" + fileSize;
        }
        List<Interceptor> interceptorList = new ArrayList<>();
        interceptorList.add(new CitySessionInterceptor(session));
        addRequest(BztHttp.getInstance().requestStringResponse(RetrofitFactory.getInstance().getRetrofit(baseUrl, interceptorList, StringConverterFactory.create()).create(FileUploadService.class).dataDepotUpload(head, body, crcBody, extBody, uploadTag, session), new BaseStringDisposableObserver<String>(){
            @Override
            public void onSuccess(String entity) {
                // A blank or whitespace-only body counts as a failure before any parsing.
                if(TextUtils.isEmpty(entity) || TextUtils.isEmpty(entity.trim())){
                    dataDepotCallBack.uploadFail("上传出错");
                    return;
                }
                try {
                    // The body is unescaped before Gson parses it. Parse errors, and a missing or
                    // empty data list on completion, fall to the catch below.
                    DataDepotUploadEntity dataDepotUploadEntity = GsonUtils.fromJson(EscapeUtils.unescape(entity), DataDepotUploadEntity.class);
                    if (dataDepotUploadEntity == null) {
                        dataDepotCallBack.uploadFail("上传出错");
                    } else if (dataDepotUploadEntity.isUpoadFlag()) {
                        if (dataDepotUploadEntity.isState()) {
                            currentObjectIdFile.setObjectId(dataDepotUploadEntity.getData().get(0).getId());
                            dataDepotCallBack.cloudUploadSuccess(tag, currentObjectIdFile);
                        } else {
                            split();
                        }
                    } else {
                        // A refused chunk logs the first file's check result, if there is one,
                        // before the server message is reported.
                        if (dataDepotUploadEntity.getData() != null && dataDepotUploadEntity.getData().size() > 0) {
                            DataDepotUploadEntity.DataDepotFile dataDepotFile = dataDepotUploadEntity.getData().get(0);
                            if(dataDepotFile != null && dataDepotFile.getCheckRes() != null){
                                saveBlockLog(dataDepotFile.getId(), dataDepotFile.getCheckRes().getSuggestion());
                            }
                        }
                        dataDepotCallBack.uploadFail(dataDepotUploadEntity.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dataDepotCallBack.uploadFail("上传出错");
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                dataDepotCallBack.uploadFail(e.message);
            }
        }));
    }

    /**
     * Records a rejected file's path or id with the third-party suggestion. The outcome is only
     * written to the log, and no callback is invoked.
     */
    private void saveBlockLog(String filePath, String thirdPartyCheckResult) {
        addRequest(BztHttp.getInstance().request(RetrofitFactory.getInstance().getRetrofit(baseUrl).create(FileUploadService.class).saveBlockLog(filePath, thirdPartyCheckResult), new BaseDisposableObserver<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                Log.d(FileUploadApi.class.getSimpleName(), "saveBlockLog >> code = " + entity.getCode());
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                Log.d(FileUploadApi.class.getSimpleName(), "saveBlockLog >> error ");
            }
        }));
    }

    /**
     * Shared state of the single chunked upload in progress; fileAccessI reads byte ranges of the
     * source file.
     */
    private FileAccessI fileAccessI;
    private FileAccessI.Detail detail;
    /**
     * nStartPos is inclusive and nEndPos exclusive; startUpload sets both to 0.
     */
    private Long nStartPos;
    private Long nEndPos;
    private File currentFile;
    private ObjectIdFile currentObjectIdFile;
    private String currentFileExt;
    /**
     * Holds "<checksum>-<length>", sent as both uniqueCode and crcCode.
     */
    private String currentCrcCheckCode;
    /**
     * A random UUID created for each upload and sent with every chunk of it.
     */
    private String uploadTag;
    /**
     * The caller's tag, returned in cloudUploadSuccess.
     */
    private int tag;

    /**
     * Asks whether the server already holds a file with this unique code and extension. state true
     * means it must be uploaded, so chunking starts; false returns the existing objectId at once
     * without sending any bytes.
     */
    private void checkIsFileExistInCloud() {
        addRequest(BztHttp.getInstance().request(RetrofitFactory.getInstance().getRetrofit(baseUrl).create(FileUploadService.class).
                checkIsFileExistInCloud(currentCrcCheckCode, "." + currentFileExt, session), new BaseDisposableObserver<CloudUploadCheckEntity>() {
            @Override
            public void onSuccess(CloudUploadCheckEntity cloudUploadCheckEntity) {
                if(cloudUploadCheckEntity == null){
                    dataDepotCallBack.uploadFail("上传出错");
                }else {
                    if(cloudUploadCheckEntity.isState()){
                        split();
                    }else {
                        currentObjectIdFile.setObjectId(cloudUploadCheckEntity.getObjectId());
                        dataDepotCallBack.cloudUploadSuccess(tag, currentObjectIdFile);
                    }
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                dataDepotCallBack.uploadFail(e.message);
            }
        }));
    }

    /**
     * 分块
     */
    private void split(){
        // Each chunk begins where the previous one ended, so the first call starts at 0.
        nStartPos = nEndPos;
        // A remainder of at most 5,000,000 bytes becomes the final chunk. For example, a
        // 12,000,000-byte file yields [0,5M), [5M,10M) and [10M,12M).
        if ((currentObjectIdFile.length() - nStartPos) <= 5 * 1000 * 1000) {
            //结束标志
            nEndPos = currentObjectIdFile.length();
        } else {
            //获取等分的结束坐标
            nEndPos = nStartPos + 5 * 1000 * 1000;// MB
        }
        // Every chunk's bytes are written to the same temp file, overwriting the previous chunk.
        detail = fileAccessI.getContent(nStartPos, nEndPos);
        File tempFile = getSplitTempFile();
        FileIOUtils.writeFileFromBytesByStream(tempFile, detail.b);
        // The exclusive end is converted to the inclusive one that Content-Range needs, hence
        // nEndPos - 1.
        if (currentFile != null) {
            cloudUploadByRetrofit(currentFile.getName(), currentFile.length(), tempFile, nStartPos, nEndPos - 1, currentCrcCheckCode, "." + currentFileExt, uploadTag);
        } else {
            cloudUploadByRetrofit(currentObjectIdFile.getName(), currentObjectIdFile.length(), tempFile, nStartPos, nEndPos - 1, currentCrcCheckCode, "." + currentFileExt, uploadTag);
        }
    }

    /**
     * A fixed path under external storage, shared by all chunks.
     */
    private File getSplitTempFile() {
        return FileUtils.getFileByPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bzt/temp/updateTemp");
    }

    /**
     * A path that does not exist is reported as a file error. Images go through compression before
     * upload.
     */
    public void cloudUpload(final int tag, LocalMedia media) {
        File file = new File(media.getPath());
        if(file.exists()){
            if (ImageUtils.isImage(file)) {
                startCompress(tag, file);
            } else {
                startUpload(tag, file);
            }
        }else {
            dataDepotCallBack.uploadFail("文件错误");
        }
    }

    /**
     * Unlike the LocalMedia overload, this one does not check that the file exists.
     */
    public void cloudUpload(final int tag, File file) {
        if (ImageUtils.isImage(file)) {
            startCompress(tag, file);
        } else {
            startUpload(tag, file);
        }
    }

    /**
     * 图片压缩
     *
     * @param tag
     * @param uploadFile
     */
    private void startCompress(int tag, File uploadFile) {
        // ignoreBy(200) skips compression for images under 200 KB. The filter keeps GIFs and empty
        // paths out of compression. A compression error is reported, and nothing is uploaded.
        Luban.with(mContext).load(uploadFile).ignoreBy(200).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
            }
        }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File newFile) {
                startUpload(tag, newFile);
            }

            @Override
            public void onError(Throwable e) {
                dataDepotCallBack.uploadFail("压缩出错");
            }
        }).launch();
    }

    /**
     * 开始上传
     *
     * @param tag
     * @param uploadFile
     */
    private void startUpload(int tag, File uploadFile) {
        // Resets all shared fields before the existence check, because that request's callbacks
        // and split read them.
        nStartPos = 0L;
        nEndPos = 0L;
        this.tag = tag;
        uploadTag = UUID.randomUUID().toString();
        currentFile = uploadFile;
        currentObjectIdFile = new ObjectIdFile(currentFile.getPath());
        currentObjectIdFile.setUploaded(false);
        currentFileExt = FileUtils.getFileExtension(currentFile);
        long crcCode = FileCheckUtils.doChecksum(currentObjectIdFile);
        // For example, checksum 123 and length 4096 give "123-4096".
        currentCrcCheckCode = crcCode + "-" + currentObjectIdFile.length();
        try {
            // If opening the reader fails, the error is reported and the server is never
            // contacted.
            fileAccessI = new FileAccessI(uploadFile.getPath(), 0);
            checkIsFileExistInCloud();
        } catch (IOException e) {
            e.printStackTrace();
            dataDepotCallBack.uploadFail("文件错误");
        }
    }

    public void setCallBack(MvcCallBack callBack) {
        this.mvcCallBack = callBack;
    }

    public void setCloudUploadCallBack(DataDepotCallBack cloudUploadCallBack) {
        this.dataDepotCallBack = cloudUploadCallBack;
    }

    /**
     * The tagged methods serve the tagged mvcUpload overload; the untagged methods serve the other
     * overload.
     */
    public interface MvcCallBack {

        void uploadSuccess(int tag, String url);

        void uploadFail(int tag, String errorMsg);

        void uploadSuccess(String url);

        void uploadFail(String errorMsg);

    }

    /**
     * uploadFail carries no tag, unlike cloudUploadSuccess.
     */
    public interface DataDepotCallBack {
        void cloudUploadSuccess(int tag, ObjectIdFile objectIdFile);

        void uploadFail(String errorMsg);
    }

}
