/*
 * Hosts a trimming view for one local video, compresses the trimmed file and hands the compressed
 * path back to the launching activity. The view calls back through the trim listener methods. Trim
 * start shows a blocking loading dialog and starts a timer. Trim success or error passes a file to
 * compressVideo. Compression success records the elapsed time, hides the dialog and finishes with
 * the path. Compression failure and an empty trim path only hide the dialog, leaving the screen
 * open with no result.
 */
package com.pet.circle.main.video.trim;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hello.pet.R;
import com.cytavel.android.component.logger.core.HiLogger;
import com.cytavel.bundlelibrary.business.activity.BaseActivity;
import com.cytavel.ui.app.dialog.HMUILoadingDialog;
import com.pet.circle.main.ubt.PostCardClickUBT;
import com.pet.circle.main.utils.VideoCompressHelper;
import com.pet.circle.main.utils.interfaces.VideoTrimListener;
import com.pet.circle.main.video.widget.VideoTrimmerView;

public class VideoTrimmerActivity extends BaseActivity implements VideoTrimListener {
    private static final String EXTRA_VIDEO_PATH = "video-file-path";

    /**
     * Public result key under which returnResultAndFinish stores the compressed path, for the
     * caller to read from the result intent.
     */
    public static final String RESULT_VIDEO_PATH = "video-Compress-file-path";

    /**
     * Passed to startActivityForResult so the caller can match this screen's result.
     */
    public static final int REQUEST_CODE = 1;

    private VideoTrimmerView trimmerView;

    private String videoPath = "";

    private HMUILoadingDialog loadingDialog = null;

    /**
     * Set in onTrimStart, so the duration recorded on compression success covers trimming as well
     * as compression.
     */
    private long compressStartTime = 0L;

    public static void start(Activity activity, String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            Bundle extras = new Bundle();
            extras.putString(EXTRA_VIDEO_PATH, videoPath);
            Intent intent = new Intent(activity, VideoTrimmerActivity.class);
            intent.putExtras(extras);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void compressVideo(String originpath) {
        HiLogger.b("压缩原视频："+originpath);
        VideoCompressHelper helper = new VideoCompressHelper(this, originpath,
                new VideoCompressHelper.VideoCompressCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSizeChanged(int percent, int total) {
                        HiLogger.b("视频正在处理中:" + percent);
                    }

                    @Override
                    public void onSuccess(String path) {
                        // Example: a trim that starts at 1000 ms and compression that ends at 4500
                        // ms records "3500".
                        long useTime = System.currentTimeMillis() - compressStartTime;
                        PostCardClickUBT.INSTANCE.getUploadVideoMap().put("compressDuration", useTime + "");
                        hideLoading();
                        HiLogger.b("视频压缩处理完成");
                        HiLogger.b("压缩后视频："+path);
                        returnResultAndFinish(path);
                    }

                    @Override
                    public void onFailure(String originPath) {
                        hideLoading();
                        HiLogger.b("视频压缩处理失败:" + originPath);
                    }
                });
        helper.start();
    }

    private void returnResultAndFinish(String path) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_VIDEO_PATH, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override public int getLayoutId() {
        return R.layout.activity_video_trim;
    }

    @Override public void onTrimStart() {
        showLoading(getString(R.string.video_handing));
        compressStartTime = System.currentTimeMillis();
    }

    @Override public void onTrimSuccess(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            hideLoading();
            return;
        }
        HiLogger.b("裁剪完成:"+filePath);
        compressVideo(filePath);
    }

    @Override public void onTrimCancel() {
        hideLoading();
        trimmerView.onDestroy();
        // Finishes without calling setResult, so the caller receives the default cancelled result.
        finish();
    }

    @Override public void onTrimError() {
        hideLoading();
        showMessage("裁剪失败");
        // After a trim error, the untrimmed source path is compressed instead.
        compressVideo(videoPath);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoading build a fresh dialog instead of
            // reusing this one.
            loadingDialog = null;
        }
    }

    @Override public void initContent() {
        super.initContent();
        trimmerView = findViewById(R.id.trimmer_view);
        trimmerView.setOnTrimVideoListener(this);
        Bundle extras = getIntent().getExtras();
        // Missing extras fall back to an empty path.
        videoPath = extras!=null?extras.getString(EXTRA_VIDEO_PATH):"";
        trimmerView.initVideoByURI(Uri.parse(videoPath));
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        trimmerView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmerView.onVideoPause();
        trimmerView.setRestoreState(true);
    }

    @Override
    public void showLoading(String text) {
        if (isFinishing()) return;
        // A dialog that is already visible is shown again instead of a second one being stacked,
        // unless the activity is destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (isDestroyed()) {
                return;
            } else {
                loadingDialog.show();
                return;
            }
        }

        HMUILoadingDialog.Builder builder = new HMUILoadingDialog.Builder(this);
        builder.a(text);
        loadingDialog = builder.d();
        loadingDialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes the dialog, so only hideLoading removes
        // it.
        loadingDialog.setCancelable(false);

        // Skips showing on a destroyed activity, whose window can no longer host a dialog.
        if (isDestroyed()) {
            return;
        }

        loadingDialog.show();
    }


}
