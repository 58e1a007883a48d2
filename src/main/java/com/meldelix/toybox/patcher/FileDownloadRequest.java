package com.meldelix.toybox.patcher;

import android.content.Context;

import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.toybox.utils.HttpTask;
import com.meldelix.toybox.utils.RequestParams;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Async task to download a file from the web to a local path
 */
public class FileDownloadRequest extends HttpTask<byte[]>
{
    /**
     * Initializes the download request. Once the download is complete the
     * result will be reported to the DownloadCallback
     * 
     * @param context the application context
     * @param assetName the name of the asset to download
     * @param url the url of the file to download from
     * @param localPath the path to write the file locally
     * @param callback the callback to report back to
     */
    public FileDownloadRequest(Context context, String assetName, String url, String localPath,
            DownloadCallback callback)
    {
        super(context);
        
        this.assetName = assetName;
        this.url = url;
        this.localPath = localPath;
        this.downloadCallback = callback;
    }
    
    /**
     * Handles the binary download result provided by the server
     */
    @Override
    protected final byte[] parseBinary(byte[] response)
    {
        return response;
    }
    
    /**
     * Implementation of HttpTask.onFinished()
     */
    @Override
    public final void onFinished()
    {
        // If there was no error and local path was specified, write to the local path
        if ((errorCode == 0) && (null != localPath) && (null != result))
        {
            try
            {
                if (!FileUtils2.writeFile(context, localPath, result))
                {
                    // Set an error since the write failed
                    setError(600, "Could not write to local storage");
                }
            }
            catch (IOException ex)
            {
                // Set an error since the write failed
                setError(600, "Could not write to local storage");
            }
        }
    }

    /**
     * Report the download results to the callback
     */
    @Override
    public void onCleanup()
    {
        DownloadStatus ds = (errorCode == 0) ? DownloadStatus.DownloadStatusDownloaded
            : DownloadStatus.DownloadStatusError;
        this.downloadCallback.onDownloadResult(assetName, result, ds);
    }
    
    /**
     * Custom implementation of params to provide URL as well as
     * binary download
     */
    @Override
    protected final RequestParams createParams()
    {
        return new RequestParams(this)
        {
            @Override
            public final String getMethod()
            {
                return "GET";
            }
            
            @Override
            public final String getUrl()
            {
                return url;
            }
            
            @Override
            public final ContentType getContentType()
            {
                return ContentType.None;
            }
            
            @Override
            public final String getBody()
            {
                return null;
            }
            
            @Override
            public final ContentType getResponseType()
            {
                return ContentType.Binary;
            }
        };
    }
    
    /**
     * Unused JSON parsing
     */
    @Override
    protected final byte[] parseJsonObject(JSONObject response)
    {
        return null;
    }
    
    /**
     * Unused JSON Array
     */
    @Override
    protected final byte[] parseJsonArray(JSONArray response)
    {
        return null;
    }
    
    /**
     * Unused
     */
    @Override
    protected final byte[] parseHtml(String response)
    {
        return null;
    }
    
    /**
     * Unused
     */
    @Override
    protected final byte[] parseXml(String response)
    {
        return null;
    }
    
    /**
     * Unused
     */
    @Override
    protected final void handleJsonError(JSONObject response)
    {
    }
    
    /**
     * Unused
     */
    @Override
    protected final void handleJsonArrayError()
    {
    }
    
    /**
     * Unused
     */
    @Override
    protected final void handleXml(String response)
    {
    }
    
    /**
     * Dummy implementation
     */
    @Override
    protected final void onResponseReceived(HttpResponse response)
    {
    }
    
    /**
     * Dummy implementation
     */
    @Override
    protected final void onRequestBuilt(HttpRequest request)
    {
    }
    
    protected String url;
    protected DownloadCallback downloadCallback;
    protected String localPath;
    protected String assetName;
}
