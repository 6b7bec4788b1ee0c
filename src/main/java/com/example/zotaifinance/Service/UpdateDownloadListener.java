package com.example.zotaifinance.Service;

public interface UpdateDownloadListener {
    /**
     * 开始
     */
    void onStarted();

    /**
     * 下载进度
     *
     * @param progress
     */
    void onProgressChanged(int progress, String downloadUrl);

    /**
     * 下载完成
     *
     * @param completeSize
     * @param downloadUrl
     */
    void onFinished(int completeSize, String downloadUrl);

    /**
     * 下载失败
     */
    void onFailure();
}
