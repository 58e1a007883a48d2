/*
 * Builds one shared Apache HttpClient and a four-thread pool on first use and runs each request
 * through them. executeRequest stores the request by tracking id, hands it to a worker that calls
 * send, then posts onPostExecute to the callback thread and removes the request from the store.
 * send gets the method from createMethod (host rewritten by ServiceHost, parameters put in the
 * query for GET and DELETE), adds the headers, lets onPreExecute adjust it, and records the
 * response or an error on the request instead of throwing. HTTPS sockets come from
 * TlsSocketFactory, which sets up TLS itself over a connected plain socket.
 */
package com.meldelix.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

/**
 * Runs requests: each is sent on a background thread through Apache HttpClient, and its
 * onPostExecute is then called on the given handler's thread (the main thread when none is given).
 * Requests are kept, by tracking id, in the request store from the time they are queued until
 * they are done or dropped.
 */
public enum ConnectionManager {
    /**
     * The only constant; all the client, pool and store state lives on it, so every caller shares
     * one connection pool and one request store.
     */
    INSTANCE;

    private static final String TAG = ConnectionManager.class.getSimpleName();
    /** HTTP status 0 stands for "the server was not reached". */
    public static final int ERROR_NO_CONNECTION = 0;
    /**
     * The same 30 s limit is used for opening the connection, for each wait on socket data, and
     * for waiting to lease a pooled connection.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * A concurrent map because requests are added from whichever thread queues them and removed
     * from the callback handler's thread; keys are UUIDs, so saving the same request again only
     * replaces its entry.
     */
    private final Map<String, BaseRequest<?>> mRequestDB = new ConcurrentHashMap<String, BaseRequest<?>>();
    /**
     * The fields below are set only inside the synchronized init, and executeRequest reads them
     * after calling init itself.
     */
    private Context mContext;
    private ExecutorService mExecutor;
    private CloseableHttpClient mHttpClient;
    private Handler mMainHandler;

    /** Sets up the connection manager; later calls keep the first setup. */
    public synchronized void init(Context context) {
        // Only the first non-null context is kept, and its application context when there is one,
        // so a short-lived context passed in is not held on to.
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        // mExecutor works as the set-up flag: client, handler and pool are built together, so a
        // later call, even with a new context, builds nothing.
        if (mExecutor == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                    .setSocketTimeout(TIMEOUT_MS).setConnectionRequestTimeout(TIMEOUT_MS).build();
            // The socket factories are given here: the builder's default TLS factory needs
            // org.apache.http.conn.ssl classes that Android's own (older) copies shadow.
            PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", new TlsSocketFactory()).build());
            // Up to 8 pooled connections per host and port and 16 in all; since each of the four
            // worker threads runs one blocking request at a time, at most four are leased at once.
            connections.setDefaultMaxPerRoute(8);
            connections.setMaxTotal(16);
            mHttpClient = HttpClients.custom().setDefaultRequestConfig(config)
                    .setConnectionManager(connections).build();
            mMainHandler = new Handler(Looper.getMainLooper());
            // Daemon threads, so idle workers do not keep the process alive; requests beyond four
            // wait in the fixed pool's queue.
            mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "ConnectionManager");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    /**
     * Sends the request off the calling thread; its onPostExecute runs on the handler's thread, or
     * on the main thread when handler is null.
     */
    public void executeRequest(final BaseRequest<?> request, Handler handler) {
        // Makes sure the client and pool exist even if no BaseClient was created; with null the
        // context stays unset.
        init(null);
        final Handler callbackHandler = handler != null ? handler : mMainHandler;
        // BaseClient has usually saved the request already; putting it under the same id again
        // just replaces the entry.
        saveRequestToDB(request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked on the worker just before sending; an error already on
                // the request is kept, otherwise a cancelled request reports code 0.
                if (!request.isCancelled()) {
                    send(request);
                } else if (!request.hasErrors()) {
                    request.setError(ERROR_NO_CONNECTION, "Request cancelled");
                }
                // Posted whatever send recorded, so the listener side learns of sent, failed and
                // cancelled requests alike on the callback thread.
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The finally removes the request from the store even when onPostExecute
                        // throws.
                        try {
                            request.onPostExecute();
                        } finally {
                            dropRequestFromDB(request.getTrackingId());
                        }
                    }
                });
            }
        });
    }

    /** Keeps a request in the store until it is done or dropped. */
    void saveRequestToDB(BaseRequest<?> request) {
        mRequestDB.put(request.getTrackingId(), request);
    }

    /** Removes a request from the store. */
    public void dropRequestFromDB(String trackingId) {
        if (trackingId != null) {
            mRequestDB.remove(trackingId);
        }
    }

    /**
     * Records the outcome on the request (response, error, or both) rather than throwing, so
     * executeRequest can post the callback in every handled case.
     */
    private void send(BaseRequest<?> request) {
        HttpRequestBase method;
        try {
            // An unparsable URL makes the HttpGet/HttpPost constructors throw
            // IllegalArgumentException; it is reported as code 0 and neither onPreExecute nor the
            // network is reached.
            method = createMethod(request);
        } catch (IllegalArgumentException e) {
            request.setError(ERROR_NO_CONNECTION, "Bad url " + request.getUrl() + ": " + e.getMessage());
            return;
        }
        // Headers are added in the order they were set and before onPreExecute, so onPreExecute
        // can see or replace them.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            method.addHeader(header.getKey(), header.getValue());
        }
        request.onPreExecute(method);
        // onPreExecute may cancel the request; this check returns before any connection is made.
        if (request.isCancelled()) {
            return;
        }
        CloseableHttpResponse response = null;
        try {
            response = mHttpClient.execute(method);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Kept in memory: the body is read on the main thread after the connection is freed.
                response.setEntity(new BufferedHttpEntity(entity));
            }
            request.setResponse(response);
            // Only 2xx counts as success: for example a 404 with reason "Not Found" gives code 404
            // and message "HTTP 404 Not Found", while the response stays set so its body can still
            // be read.
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                request.setError(status, "HTTP " + status + " " + response.getStatusLine().getReasonPhrase());
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "request to " + method.getURI() + " failed: " + e);
            request.setError(ERROR_NO_CONNECTION, e.toString());
        } finally {
            // Closing hands the connection back to the pool; the body survives because it was
            // buffered above.
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    Log.w(TAG, "cannot close response: " + e);
                }
            }
        }
    }

    /**
     * The URL goes through ServiceHost.resolve before the method is built, so the host override
     * applies to every method; POST and PUT bodies are set later in onPreExecute.
     */
    private static HttpRequestBase createMethod(BaseRequest<?> request) {
        String url = ServiceHost.resolve(request.getUrl());
        switch (request.getType()) {
            case GET:
                return new HttpGet(withQuery(url, request.getParams()));
            case DELETE:
                return new HttpDelete(withQuery(url, request.getParams()));
            case PUT:
                return new HttpPut(url);
            case POST:
            default:
                return new HttpPost(url);
        }
    }

    /**
     * With no parameters the URL is returned as given, with no '?' added.
     */
    private static String withQuery(String url, Map<String, String> params) {
        if (params.isEmpty()) {
            return url;
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + URLEncodedUtils.format(pairs, "UTF-8");
    }
    /** TLS over the platform's default SSL socket factory, with the platform's host name check. */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        /**
         * An unconnected plain socket; TLS is added only after connectSocket has connected it.
         */
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            // Binds to the local address if one is given and connects plain TCP within the timeout
            // before any TLS starts.
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            // The host name from HttpHost, not the resolved address, is passed on, so it is the
            // name TLS checks the certificate against.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            // autoClose is true, so closing the TLS socket also closes the plain socket under it.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            // With "HTTPS" identification the handshake fails unless the server certificate
            // matches the target host name.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            // The handshake runs here so certificate and protocol failures surface as an
            // IOException from connectSocket, which send turns into code 0.
            tls.startHandshake();
            return tls;
        }
    }
}
