/*
 * Callback contract for a download: the implementer decides whether a URL may be fetched, supplies
 * the OkHttp client, and receives progress and outcome reports.
 */
package download;

import okhttp3.OkHttpClient;

public interface DownloadListener
{
    void DownloadNext(int id, long sz);

    boolean enableConnectToUrl(String url);

    OkHttpClient getOkHttpClientInstance();

    void onProgress(int progress);

    void onSuccess(long sz, int downloadIndex, int map_index, int id);

    void onFailed(int id);

    void onPaused();

    void onCanceled();

    void onError(int id, long sz);
}
