/*
 * Downloads one URL into one file on a background thread, resuming from the file's current length.
 * SetInfo must be called before execute, because doInBackground ignores its arguments and reads
 * the URL, path and indices from fields. The first request learns the full length, and a second
 * request with a Range header appends the missing bytes. The result code is passed to
 * onPostExecute, which calls the matching listener callback on the main thread. Pause and cancel
 * only set volatile flags, which the copy loop checks after each chunk.
 */
package download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<String, Integer, Integer>
{
    /**
     * Result codes returned by doInBackground and dispatched to the listener in onPostExecute.
     */
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_PAUSED = 2;
    public static final int TYPE_CANCELED = 3;
    public static final int TYPE_ERROR = 4;

    private String downloadUrl;
    private String downloadPath;
    private int downloadIndex;
    private int mapIndex;
    /**
     * The worker slot index in the service's list, passed back in every callback so the service
     * can refill that slot.
     */
    private int id;

    /**
     * onProgressUpdate forwards a value only when it is above this one.
     */
    private int lastProgress;
    /**
     * Volatile because the flags are set from other threads and read by the copy loop on the
     * worker thread.
     */
    private volatile boolean isCanceled = false;
    private volatile boolean isPaused = false;

    /**
     * Kilobytes, not bytes. It is reset to 0 at the start of each run and set again only on
     * success.
     */
    private long downloadSize;

    private DownloadListener listener;

    public DownloadTask(DownloadListener listener, int id)
    {
        this.listener = listener;
        this.id = id;
        downloadSize = 0;
    }

    private void SetDownloadSize( long sz )
    {
        // Integer division truncates: 1,500,000 bytes gives 1464.
        downloadSize = sz / 1024;
    }

    /**
     * Makes a full GET only to read the length, then closes the body. Returns 0 for a non-2xx
     * response and -1 when the server sends no length; -1 is neither 0 nor a file length, so the
     * ranged download still runs.
     */
    private long getContentLength(String downloadURL) throws IOException
    {
        Request request = new Request.Builder().url(downloadURL).build();
        Response response = listener.getOkHttpClientInstance().newCall(request).execute();
        if(response != null && response.isSuccessful())
        {
            long contentLength = response.body().contentLength();
            response.body().close();
            return contentLength;
        }
        response.close();
        return 0;
    }

    public int GetDownloadIndex()
    {
        return downloadIndex;
    }

    public String GetDownloadPath()    {
        return downloadPath;
    }

    public long GetDownloadSize()
    {
        return downloadSize;
    }

    public String GetDownloadUrl()
    {
        return downloadUrl;
    }

    public int GetId()
    {
        return id;
    }

    public int GetMapIndex()
    {
        return mapIndex;
    }

    /**
     * Expects the URL, path, download index and map index in that order. With fewer than four
     * entries nothing changes. A non-numeric index is logged after the URL and path are already
     * set, and the indices keep their old values.
     */
    public void SetInfo( String[] downParams )
    {
        if(downParams != null && downParams.length >= 4)
        {
            downloadUrl = downParams[0];
            downloadPath = downParams[1];

            try
            {
                downloadIndex = Integer.valueOf(downParams[2]);
                mapIndex = Integer.valueOf(downParams[3]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            Log.i("UnityDownload","Set download info failed, params array error");
        }
    }

    /**
     * Deletes the partial file at once. doInBackground's finally block deletes it again if a run
     * was still writing.
     */
    public void cancelDownload()
    {
        isCanceled = true;
        if(downloadUrl != null && downloadUrl != "" && downloadPath != null && downloadPath != "")
        {
            File file = new File(downloadPath);
            if(file.exists())
            {
                file.delete();
            }
        }
    }

    @Override
    protected Integer doInBackground(String... params)
    {
        InputStream is = null;
        RandomAccessFile savedFile = null;
        File file = null;

        try
        {
            long downloadedLength = 0;
            // Reset so that an error or failure reports a size of 0.
            downloadSize = 0;
            file = new File(downloadPath);
            if(file.exists())
            {
                downloadedLength = file.length();
            }

            long contentLength = getContentLength(downloadUrl);
            // A zero length is treated as an error, and the service then moves the slot to the
            // next piece.
            if(contentLength == 0)
            {
                Log.i( "UD" + String.valueOf(id) , "TYPE_ERROR" );
                return TYPE_ERROR;
            }
            else if(contentLength == downloadedLength)
            {
               SetDownloadSize(contentLength);
               return TYPE_SUCCESS;
            }

            // Asks only for the missing tail: a file with 5000 bytes sends "bytes=5000-".
            Request request = new Request.Builder().addHeader("RANGE", "bytes=" + downloadedLength + "-").url(downloadUrl).build();
            Response response = listener.getOkHttpClientInstance().newCall(request).execute();
            if(response != null && response.isSuccessful())
            {
                is = response.body().byteStream();
                savedFile = new RandomAccessFile(file,"rw");
                // A server that ignores the range sends the whole file, which is written from the start
                if(response.code() != 206)
                {
                    downloadedLength = 0;
                    savedFile.setLength(0);
                }
                savedFile.seek(downloadedLength);
                byte[] b = new byte[1024];
                int len;

                // A read or write error fails the task, which is tried again from where the file ends
                try
                {
                    while(true)
                    {
                        // Flags are checked after each read of up to 1024 bytes. A chunk read just
                        // before a cancel or pause is not written.
                        if((len = is.read(b)) == -1)
                        {
                            break;
                        }

                        if(isCanceled)
                        {
                            Log.i("UnityDownloadBad", String.format("task[%d]is canceled", id));
                            // The finally block still closes the streams and deletes the file,
                            // because the cancel flag is set.
                            return TYPE_CANCELED;
                        }
                        else if(isPaused)
                        {
                            Log.i("UnityDownloadBad", String.format("task[%d]is paused", id));
                            return TYPE_PAUSED;
                        }
                        else
                        {
                            savedFile.write(b,0,len);
                        }
                    }
                }
                catch (Exception e){
                    Log.i( "UD" + String.valueOf(id) , "while exception:"+e.toString());
                    return TYPE_FAILED;
                }
                response.body().close();
                // Records the server's full length, not just the bytes written in this run.
                SetDownloadSize(contentLength);
                return TYPE_SUCCESS;
            }
            else if(response != null)
            {
                // An error page is no part of the file: the task fails and is tried again, from the
                // start when the file on disk is already longer than the server's (416)
                response.close();
                if(response.code() == 416)
                {
                    file.delete();
                }
            }
        }
        catch(IOException e)
        {
            Log.i("UD" + String.valueOf(id) , "catch exception:"+e.toString());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(is != null)
                {
                    is.close();
                }
                if(savedFile != null)
                {
                    savedFile.close();
                }
                if(isCanceled && file != null)
                {
                    file.delete();
                }
            }
            catch (Exception ef)
            {
                Log.i("UD" + String.valueOf(id) , "finally exception:"+ef.toString());
                ef.printStackTrace();
            }
        }


        // Reached after a non-2xx ranged response or an IOException, and both lead to a retry.
        Log.i("UD" + String.valueOf(id) , "failed");
        return TYPE_FAILED;
    }

    @Override
    protected void onPostExecute(Integer status)
    {
        // Runs on the main thread after doInBackground returns.
        switch (status)
        {
            case TYPE_SUCCESS:
                // A success that arrives after a cancel is dropped, so the slot is not refilled.
                if(!isCanceled)
                {
                    listener.onSuccess( downloadSize, downloadIndex, mapIndex, id);
                }

                break;
            case TYPE_FAILED:
                listener.onFailed(id);
                break;
            case TYPE_PAUSED:
                listener.onPaused();
                break;
            case TYPE_CANCELED:
                listener.onCanceled();
                break;
            case TYPE_ERROR:
                Log.i("UnityDownloadFailed", String.format("TaskId[%d]TypeError", id));
                listener.onError(id, downloadSize);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        int progress = values[0];
        if(progress > lastProgress)
        {
            listener.onProgress(progress);
            lastProgress = progress;
        }
    }
    /**
     * Takes effect at the next chunk. The file is kept, so a later run resumes from its length.
     */
    public void pauseDownload()
    {
        isPaused = true;
    }
}
