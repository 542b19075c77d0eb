/*
 * Downloads pieces handed out by DownloadManager on several parallel AsyncTask workers and keeps
 * one slot per worker in taskList, exposed to clients through a bound Binder. startDownload fills
 * the slots, and each DownloadTask reports its outcome to the anonymous listener. On success or
 * error the listener records the piece and gives the same slot a fresh piece, or empties the slot
 * when DownloadManager has none left. A failure starts a DownloadRetry thread, which waits for the
 * network and restarts the same piece only if its slot still holds the failed task. Slot changes
 * are made under the listener's monitor, which the binder's cancel and start also take.
 */
package download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadService extends Service
{
    /**
     * Codes returned by GetNetworkState, which also returns the bare values -1, 2 and 3.
     */
    public static final int NET_NOT_AVAILABLE = 0;
    public static final int NET_WIFI = 1;

    private DownloadTask downloadTask;
    /**
     * Slot list indexed by task id: entry i is the task currently running for worker i, and null
     * marks a worker with no pieces left. It is created lazily by startDownload.
     */
    private ArrayList<DownloadTask> taskList;
    /**
     * One static client shared by every task, the retry probe and the finish poller through
     * getOkHttpClientInstance.
     */
    private static OkHttpClient m_OkHttpClientInstance = null;
    /**
     * Receives each task's result from onPostExecute, so its callbacks run on the main thread. Its
     * monitor is also the lock for taskList.
     */
    private DownloadListener listener = new DownloadListener()
    {
        private DownloadManager downloadMgr = DownloadManager.getInstance();

        // Runs only from DownloadNext, with the listener lock already held. Once every slot is
        // null, it starts a thread that probes the CDN URL every 10 s until DownloadManager
        // reports it has finished.
        private synchronized void FinishHandler()
        {
            if(taskList == null)
            {
                return;
            }

            boolean isEnd = true;
            for(int i = 0; i < taskList.size(); i++)
            {
                if(taskList.get(i) != null)
                {
                    isEnd = false;
                    break;
                }
            }

            if(isEnd)
            {
                new Thread()
                {
                    @Override
                    public void run() {
                        while(!downloadMgr.HasFinish())
                        {
                            try
                            {
                                Thread.sleep(10000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            listener.enableConnectToUrl(downloadMgr.GetCdn());
                        }
                    }
                }.start();
            }
        }

        @Override
        public synchronized void DownloadNext(int id, long sz)
        {
            if(taskList == null)
            {
                return;
            }

            // Guards against an id past the end, since cancelDownload may have cleared the list.
            if(id < taskList.size())
            {
                DownloadTask task = taskList.get(id);
                if( null != task ) {
                    int downloadIndex = task.GetDownloadIndex();
                    int map_index = task.GetMapIndex();
                    String url = task.GetDownloadUrl();
                    downloadMgr.RecordDownloadInfo(sz, downloadIndex, map_index, url);

                    String[] downParams = downloadMgr.GetDownloadParams();
                    if(downParams == null)
                    {
                        taskList.set(id, null);
                        FinishHandler();
                    }
                    else
                    {
                        //开启下一个线程下载
                        DownloadTask downloadTask = new DownloadTask(listener, id);
                        downloadTask.SetInfo(downParams);
                        if(taskList != null && taskList.size() > 0)
                        {
                            taskList.set(id, downloadTask);
                        }
                        // When the manager already reports finished, the new task stays in the
                        // slot but is never run.
                        if(!downloadMgr.HasFinish())
                        {
                            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }


            }
        }

        // Uses its own thread so the retry's sleeps never block the main thread that delivered the
        // failure.
        public void Retry(int id)
        {
            DownloadRetry downloadRetry = new DownloadRetry(id);
            downloadRetry.start();
        }

        @Override
        public boolean enableConnectToUrl(String url)
        {
            Request request = new Request.Builder().url(url).build();
            Call call = getOkHttpClientInstance().newCall(request);

            boolean success = false;
            try
            {
                Response response = call.execute();
                if(response.isSuccessful())
                {
                   success = true;
                }
                response.close();
            }
            catch (IOException e)
            {
                success = false;
                Log.i("UDTryConnect","try connect exception:" + e.toString());
            }
            return success;
        }

        @Override
        public OkHttpClient getOkHttpClientInstance()
        {
            if(m_OkHttpClientInstance == null)
            {
                m_OkHttpClientInstance = new OkHttpClient();
            }
            return m_OkHttpClientInstance;
        }

        @Override
        public void onProgress(int progress)
        {
        }

        @Override
        public void onSuccess(long sz, int downloadIndex, int map_index, int id)
        {
            DownloadNext(id, sz);
        }

        @Override
        public void onFailed(int id)
        {
            Retry(id);
        }

        @Override
        public void onPaused() {
            downloadTask = null;
        }

        @Override
        public void onCanceled() {
            downloadTask = null;
        }

        @Override
        public void onError(int id, long sz)
        {
            DownloadNext(id, sz);
        }
    };

    /**
     * Returns -1 for a null context, 0 with no active network, 1 on Wi-Fi, 2 on UMTS when not
     * roaming, and 3 on any other mobile type. Other connection types keep the initial 0.
     */
    public static int GetNetworkState(Context mContext)
    {
        int ret = NET_NOT_AVAILABLE;

        if (mContext == null)
        {
            ret = -1;
        }
        else
        {
            ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo == null)
            {
                ret = NET_NOT_AVAILABLE;
            }
            else
            {
                int nType = netInfo.getType();

                if (nType == ConnectivityManager.TYPE_WIFI)
                {
                    ret = NET_WIFI;
                }
                else if( nType == ConnectivityManager.TYPE_MOBILE)
                {
                    int nSubType = netInfo.getSubtype();
                    TelephonyManager mobile = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if(nSubType == TelephonyManager.NETWORK_TYPE_UMTS && !mobile.isNetworkRoaming())
                    {
                        ret = 2;//should discuss this case
                    }
                    else
                    {
                        ret = 3;//Mobile not available
                    }
                }
            }
        }

        return ret;
    }

    /**
     * True only when a context is given and the active network exists and reports itself
     * available.
     */
    public static boolean IsNewworkAvailable(Context mContext)
    {
        boolean ret = false;
        if (mContext != null)
        {
            ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo != null)
            {
                ret = netInfo.isAvailable();
            }
        }
        return ret;
    }

    /**
     * Handle returned by onBind. Clients use it to start, pause or cancel all workers and to read
     * the downloading flag.
     */
    public class DownloadBinder extends Binder
    {
        private boolean m_Downloading = false;

        DownloadBinder()
        {
        }

        private void SetDownloading(boolean isDownloading)
        {
            m_Downloading = isDownloading;
        }

        public boolean IsDownloading()
        {
            return m_Downloading;
        }

        /**
         * Each task gets its cancel flag set and its partial file deleted. The list is then
         * cleared under the lock, so a pending retry sees its slot gone and does not restart
         * anything.
         */
        public void cancelDownload()
        {
            if(taskList!=null && taskList.size()>0)
            {
                for(DownloadTask task : taskList)
                {
                    if(task != null)
                    {
                        task.cancelDownload();
                    }
                }
                synchronized (listener)
                {
                    taskList.clear();
                }
            }
            stopSelf();
            SetDownloading(false);
        }

        /**
         * Only sets each task's pause flag. A task stops at its next chunk and reports onPaused,
         * which leaves its slot holding the stopped task.
         */
        public void pauseDownload()
        {
            if(taskList != null)
            {
                for(DownloadTask task : taskList)
                {
                    if(task != null)
                    {
                        task.pauseDownload();
                    }
                }
            }

        }

        /**
         * Clears the slots, then creates up to threadNum tasks, stopping at the first null params.
         * Example: threadNum 4 with 2 pieces left fills slots 0 and 1 and breaks at i = 2. If no
         * task is created, the downloading flag stays false.
         */
        public void startDownload()
        {
            DownloadManager downloadMgr = DownloadManager.getInstance();
            int threadNum = downloadMgr.GetThreadNum();
            // A retry thread reads the list under the same lock
            synchronized (listener)
            {
                if(taskList != null)
                {
                    taskList.clear();
                }
                for(int i = 0; i < threadNum; i++)
                {
                    DownloadTask downloadTask = new DownloadTask(listener, i);
                    String[] downParams = downloadMgr.GetDownloadParams();
                    if(downParams == null)
                    {
                        Log.i("UnityDownload", "Get download params failed");
                        break;
                    }

                    downloadTask.SetInfo(downParams);

                    if(taskList == null)
                    {
                        taskList = new ArrayList<DownloadTask>();
                    }
                    taskList.add(downloadTask);

                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            if(taskList!=null && taskList.size()>0)
            {
                SetDownloading(true);
            }
        }
    }

    /**
     * One thread per failed task. It restarts the piece held in slot taskId after the network can
     * be reached.
     */
    public class DownloadRetry extends Thread
    {
        private int taskId = -1;
        public DownloadRetry(int id)
        {
            taskId = id;
        }

        @Override
        public void run()
        {
            try
            {
                Log.i("UD" + String.valueOf(taskId) , "Start sleep");
                // Short pause before checking, so an instant failure does not trigger an immediate
                // retry.
                Thread.sleep(888);
            }
            catch (Exception e)
            {
                Log.i("UD" + String.valueOf(taskId) , "Sleep exception:"+e.toString());
                e.printStackTrace();
            }
            DownloadManager downloadMgr = DownloadManager.getInstance();
            //Retry loop
            if(!downloadMgr.HasFinish() && taskList!=null && taskList.size()>0)
            {
                DownloadTask task = null;
                synchronized (listener)
                {
                    // The list may have shrunk or been cleared since the failure, so the index is
                    // checked under the lock.
                    if(taskId < taskList.size())
                    {
                        task = taskList.get(taskId);
                    }
                }
                if(task!=null)
                {
                    boolean canConnect = listener.enableConnectToUrl(task.GetDownloadUrl());

                    // The wait loop runs only when the single probe failed or no network is
                    // available.
                    if(!canConnect || m_Context == null || !IsNewworkAvailable(m_Context))
                    {
                        do
                        {
                            // canConnect keeps the result of the one probe made before the loop.
                            // After a failed probe, the loop ends only through the while condition
                            // once the network is available, or through the finish check.
                            if(m_Context == null || (IsNewworkAvailable(m_Context) && canConnect))
                            {
                                break;
                            }

                            try
                            {
                                Thread.sleep(5000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }

                            // Gives up without restarting, leaving the failed task in its slot.
                            if(downloadMgr.HasFinish())
                            {
                                return;
                            }

                        } while (!IsNewworkAvailable(m_Context));

                        // Network is back: restart the task from where it stopped
                        String[] params = {task.GetDownloadUrl(), task.GetDownloadPath(), String.valueOf(task.GetDownloadIndex()), String.valueOf(task.GetMapIndex())};
                        DownloadTask downloadTask = new DownloadTask(listener, taskId);

                        downloadTask.SetInfo(params);
                        // A cancel or a new start meanwhile has taken the slot: this retry ends
                        synchronized (listener)
                        {
                            // The slot must still hold this exact task object; anything else means
                            // it was replaced, cancelled or restarted.
                            if(taskId >= taskList.size() || taskList.get(taskId) != task)
                            {
                                return;
                            }
                            taskList.set(taskId, downloadTask);
                        }

                        if(!downloadMgr.HasFinish())
                        {
                            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    else
                    {
                        // The probe succeeded and the network is up, so the piece restarts at
                        // once, with the same slot check as the waiting path.
                        try
                        {
                            String[] params = {task.GetDownloadUrl(), task.GetDownloadPath(), String.valueOf(task.GetDownloadIndex()), String.valueOf(task.GetMapIndex())};
                            DownloadTask downloadTask = new DownloadTask(listener, taskId);

                            downloadTask.SetInfo(params);
                            synchronized (listener)
                            {
                                if(taskId >= taskList.size() || taskList.get(taskId) != task)
                                {
                                    return;
                                }
                                taskList.set(taskId, downloadTask);
                            }

                            if(!downloadMgr.HasFinish())
                            {
                                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                        catch(Exception e)
                        {
                            Log.i("DownloadRetry", "DownloadTask Error!!!");
                        }

                    }
                }
            }
        }
    }

    private DownloadBinder mBinder = new DownloadBinder();
    /**
     * The service itself is used as the context for the network checks made on retry threads.
     */
    private Context m_Context = this;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }
}
