/*
 * Singleton entry point for experiment requests sent through an ExperimentDapiClient. One of the
 * init overloads must run first: it creates or reconfigures the shared client and sets the
 * initialized flag that every request method checks. Each request builds an ExperimentModel, turns
 * it into a JSON body with JsonSerializer, and passes it to mClient.call under an operation name
 * such as "Experiment.get". The response listener cleans up the returned data string and hands the
 * handler a parsed value, or a fallback (0, null or false) on failure. If init has not run, the
 * handler gets the fallback at once and no request is made.
 */
package com.meldelix.api;

import android.content.Context;

import com.meldelix.json.JsonSerializer;
import com.meldelix.json.annotation.JsonName;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;

import org.apache.http.Header;

/**
 * Experiment provides functionality for managing experiments (e.g.
 * variant test results) through DAPI calls.
 *
 */
public enum Experiment {

    /**
     * The single enum constant makes this a JVM-wide singleton, so the client and initialized flag
     * below are shared by every caller.
     */
    INSTANCE;

    /**
     * Sent as clientId in every request body built here, including the getMetaData and getDate
     * bodies that carry no zid.
     */
    private static final String CLIENT_ID = "3";
    /**
     * Created by the first successful init and reused afterwards; later init calls only
     * reconfigure it.
     */
    private ExperimentDapiClient mClient;
    /**
     * Set only by a successful init. Every request method checks it first, so while it is true
     * mClient is non-null.
     */
    private boolean mIsInitialized = false;

    private static final String LOG_TAG = "Experiment";
    private static final String EXPERIMENT_EXISTS = "Experiment.exists";
    private static final String EXPERIMENT_LOGANDGET = "Experiment.logAndGet";
    private static final String EXPERIMENT_GET = "Experiment.get";
    private static final String EXPERIMENT_GETMETA = "Experiment.getMetadata";
    private static final String EXPERIMENT_GETDATE = "Experiment.getDate";
    private static final String EXPERIMENT_LOGGOAL = "Experiment.logGoal";

    /**
     * Callback that receives each operation's result. It is called exactly once per request,
     * except when mClient.call throws, in which case it is not called.
     */
    public interface ExperimentHandler<T> {
        /**
         * onResponse is called after every Experiment request action
         * @param variantId
         */
        public abstract void onResponse(T variantId);
    }

    /**
     * initilizes the {@link Experiment} instance for use.
     *
     * @param context
     *            the application context
     * @param snid
     *            the social network id to use for this instance
     */
    public final void init(Context context, SNID snid) {
        // A null context leaves both the client and the initialized flag unchanged, so a call that
        // fails here has no effect.
        if (context != null) {
            if (mClient == null) {
                // Passing the application context rather than the caller's context means the
                // long-lived singleton does not keep an Activity alive.
                mClient = new ExperimentDapiClient(this, context.getApplicationContext(), snid);
            } else {
                // A second init keeps the existing client and only swaps the social network id. It
                // also clears legacy mode in case the deprecated overload set it earlier.
                mClient.setSocialNetworkId(snid);
                mClient.setIsLegacy(false);
            }

            // Set only after mClient is known to be non-null, which the request methods rely on
            // when they call mClient.getZid().
            mIsInitialized = true;
        } else {
            Log.e(LOG_TAG, "Cannot init experiment manager, context is null");
        }
    }

    /**
     * initilizes the {@link Experiment} instance for use.
     *
     * @param context
     *            the application context
     * @param appName
     *            the app name
     * @param snid
     *            the social network id to use for this instance
     * @param userToken
     *            the user token for the current user
     * @param userSecret
     *            the user secret for the current user.
     */
    @Deprecated
    public final void init(Context context, String appName, SNID snid,
            String userToken, String userSecret) {
        if (context != null) {
            // Same create-or-reconfigure rule as the other init, but this one supplies app name,
            // token and secret for legacy authentication.
            if (mClient == null) {
                mClient = new ExperimentDapiClient(this, context.getApplicationContext(),
                        appName, snid, userToken, userSecret);
            } else {
                // The two trailing arguments are passed as null, and both legacy flags are
                // switched on so a reused client matches what the legacy constructor sets up.
                mClient.setLegacyElements(appName, snid, userToken, userSecret, null, null);
                mClient.setIsLegacy(true);
                mClient.setIsLegacyAppAuth(true);
            }

            mIsInitialized = true;
        } else {
            Log.e(LOG_TAG, "Cannot init experiment manager, context is null");
        }
    }

    /**
     * Shared body of get and logAndGet; Op chooses which server operation runs. The handler
     * receives the variant number, or 0 on any failure or non-numeric reply.
     */
    private void get(final String Op, String exptname, int exptversion, final ExperimentHandler<Integer> handler) {
        if (mIsInitialized) {
            // Unlike the metadata and date requests, this body includes the client's zid so the
            // variant is resolved for the current user.
            ExperimentModel request = new ExperimentModel(CLIENT_ID, mClient.getZid(), exptname);

            // Only a positive version is sent; 0 or a negative value leaves experimentVer unset in
            // the model.
            if (exptversion > 0) {
                request.setExperimentVersion(String.valueOf(exptversion));
            }

            String postBody = new JsonSerializer().toJson(request);

            try {
                // The handler is called from these listener callbacks, so the result arrives
                // asynchronously, not when get returns.
                mClient.call(Op, postBody, new ResponseListener<DAPIResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            DAPIResponse response) {

                        // A successful response whose data is null is handled like a failure, so
                        // the handler still gets a value.
                        if (response.isSuccess() && response.getData() != null) {
                            // The character class removes every '[', '"', ',' and ']'. For example
                            // the data ["3"] becomes 3, which parses as variant 3.
                            String data = response.getData().replaceAll("[\\[\",\"\\]]", "");

                            try {
                                handler.onResponse(Integer.parseInt(data));
                            } catch (NumberFormatException nfe) {
                                Log.w(LOG_TAG, "Variant returned, not a number: ", nfe);
                                handler.onResponse(0);
                            }

                            Log.i(LOG_TAG, "Variant operation success: " + statusCode
                                    + ", " + response.getData());
                        } else {
                            // 0 is the fallback variant, so callers cannot tell a real variant 0
                            // apart from a failure.
                            handler.onResponse(0);
                            Log.w(LOG_TAG, "DAPI failure or content empty - msg: "
                                    + response.getMsg() + ", data: " + response.getData());
                        }
                    }

                    @Override
                    public void onError(int statusCode, String content,
                            DAPIResponse response) {
                        Log.w(LOG_TAG, "Variant operation error: "
                                + statusCode + ", " + content);
                        handler.onResponse(0);
                    }
                });
            } catch (Exception e) {
                // A failure thrown by call itself is only logged and the handler is never invoked.
                Log.e(LOG_TAG, "Exception on variant operation: ", e);
            }
        } else {
            // Before init has run, the handler gets 0 synchronously on the caller's thread.
            handler.onResponse(0);
        }
    }

    /**
     * Shared string request used by getMetaData and getDate. A null type picks the body without a
     * type field, and neither body carries a zid.
     */
    private void getString(final String Op, String name, DateType type, final ExperimentHandler<String> handler) {
        if (mIsInitialized) {
            ExperimentModel needy = null;

            if (type != null) {
                needy = new ExperimentModel(CLIENT_ID, name, type);
            } else {
                needy = new ExperimentModel(CLIENT_ID, name);
            }

            String postBody = new JsonSerializer().toJson(needy);

            try {
                mClient.call(Op, postBody, new ResponseListener<DAPIResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            DAPIResponse response) {

                        if (response.isSuccess() && response.getData() != null) {
                            // The same stripping as in get, so a list such as ["a","b"] arrives as
                            // the single string ab.
                            String data = response.getData().replaceAll("[\\[\",\"\\]]", "");

                            handler.onResponse(data);

                            Log.i(LOG_TAG, "String request operation (" + Op + ") success: " + statusCode
                                    + ", " + response.getData());
                        } else {
                            // null is this method's fallback for a failed or empty response, for
                            // an error callback and for an uninitialized instance.
                            handler.onResponse(null);
                            Log.w(LOG_TAG, "DAPI failure (" + Op + ") or content empty - msg: "
                                    + response.getMsg() + ", data: " + response.getData());
                        }
                    }

                    @Override
                    public void onError(int statusCode, String content,
                            DAPIResponse response) {
                        Log.w(LOG_TAG, "String request operation (" + Op + ") error: "
                                + statusCode + ", " + content);
                        handler.onResponse(null);
                    }
                });
            } catch (Exception e) {
                // As in get, an exception thrown by call skips the handler.
                Log.e(LOG_TAG, "Exception on String request operation (" + Op + "): ", e);
            }
        } else {
            handler.onResponse(null);
        }
    }

    /**
     * Determines whether or not the specified experiment exists.
     *
     * @param exptname
     *            the experiment name
     * @param handler
     *            the Experiment.ExperimentHandler<Boolean> response callback
     */
    public final void exists(String exptname, final ExperimentHandler<Boolean> handler) {
        // Same pattern as get, but the result is a Boolean with false as the fallback.
        if (mIsInitialized) {
            ExperimentModel needy = new ExperimentModel(CLIENT_ID, mClient.getZid(), exptname);
            String postBody = new JsonSerializer().toJson(needy);

            try {
                mClient.call(EXPERIMENT_EXISTS, postBody, new ResponseListener<DAPIResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            DAPIResponse response) {

                        if (response.isSuccess() && response.getData() != null) {
                            // Only brackets are removed here, not quotes. So data [true] gives
                            // true, while ["true"] keeps its quotes and gives false.
                            String data = response.getData().replace("[", "").replace("]", "");

                            // Boolean.valueOf yields true only for the text "true" ignoring case;
                            // any other text yields false.
                            handler.onResponse(Boolean.valueOf(data));
                            Log.i(LOG_TAG, "Exists operation success: " + statusCode
                                    + ", " + response.getData());
                        } else {
                            Log.w(LOG_TAG, "Exists operation DAPI failure or content empty - msg: "
                                    + response.getMsg() + ", data: " + response.getData());
                            handler.onResponse(false);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String content,
                            DAPIResponse response) {
                        Log.w(LOG_TAG, "Exists operation error: " + statusCode + ", " + content);
                        handler.onResponse(false);
                    }
                });
            } catch (Exception e) {
                // Logged only; the handler is not called for this exception.
                Log.e(LOG_TAG, "Exception on exists operation: ", e);
            }
        } else {
            // Before init, the handler gets false synchronously, the same value as a real "does
            // not exist".
            handler.onResponse(false);
        }
    }

    /**
     * Get the metadata associated with the given experiment.
     *
     * @param exptName
     *            the experiment name
     * @param handler
     *            the Experiment.ExperimentHandler<String> response callback
     */
    public final void getMetaData(String exptName, final ExperimentHandler<String> handler) {
       // The null type makes getString use the ExperimentModel constructor without a type field.
       getString(EXPERIMENT_GETMETA, exptName, null, handler);
    }

    /**
     * Gets the date of the given type associated with the given experiment.
     *
     * @param exptName
     *            the experiment name
     * @param type
     *            the type of date to return for this experiment
     * @param handler
     *            the Experiment.ExperimentHandler<String> response callback
     */
    public final void getDate(String exptName, DateType type, final ExperimentHandler<String> handler) {
        // A non-null type is required here; passing null would send the same body as getMetaData,
        // just under the date operation name.
        getString(EXPERIMENT_GETDATE, exptName, type, handler);
    }

    /**
     * Logs a named goal, with an optional value
     *
     * @param exptName
     *            the experiment name
     * @param goalName
     *            the goal to be logged
     * @param value
     *            the value to log with the goal
     * @param handler
     *            the Experiment.ExperimentHandler<Boolean> response callback
     */
    public final void logGoal(String exptName, String goalName, String value,
            final ExperimentHandler<Boolean> handler) {
        if (mIsInitialized) {
            // The five-argument constructor adds goal and value to the zid-bearing body that get
            // and exists use.
            ExperimentModel postData = new ExperimentModel(CLIENT_ID, mClient.getZid(),
                    exptName, goalName, value);
            String postBody = new JsonSerializer().toJson(postData);

            try {
                mClient.call(EXPERIMENT_LOGGOAL, postBody, new ResponseListener<DAPIResponse>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            DAPIResponse response) {

                        if (response.isSuccess() && response.getData() != null) {
                            // As in exists, only brackets are stripped before the text is read as
                            // a Boolean.
                            String data = response.getData().replace("[", "").replace("]", "");

                            handler.onResponse(Boolean.valueOf(data));
                            Log.i(LOG_TAG, "Log goal operation success: " + statusCode
                                    + ", " + response.getData());
                        } else {
                            Log.w(LOG_TAG, "DAPI failure or content empty - msg: "
                                            + response.getMsg() + ", data: " + response.getData());
                            handler.onResponse(false);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String content,
                            DAPIResponse response) {
                        Log.w(LOG_TAG, "Log goal operation error: " + statusCode + ", " + content);
                        handler.onResponse(false);
                    }
                });
            } catch (Exception e) {
                // Only logged; the handler is skipped when call throws.
                Log.e(LOG_TAG, "Exception on logGoal operation: ", e);
            }
        } else {
            // false before init, the same value as a server-side failure.
            handler.onResponse(false);
        }
    }

    /**
     * Logs that this player participated in the experiment and returns the
     * integer value representing the player's assigned variant.
     *
     * @param exptname
     *            the experiment name
     * @param exptversion
     *            version number of the experiment, sent only if greater than 0
     * @param handler
     *            the Experiment.ExperimentHandler<Integer> response callback
     */
    public final void logAndGet(String exptname, int exptversion, final ExperimentHandler<Integer> handler) {
        get(EXPERIMENT_LOGANDGET, exptname, exptversion, handler);
    }

    /**
     * Gets the integer value representing the player's assigned variant.
     *
     * @param exptname
     *            the experiment name
     * @param exptversion
     *            version number of the experiment, sent only if greater than 0
     * @param handler
     *            the Experiment.ExperimentHandler<Integer> response callback
     */
    public final void get(String exptname, int exptversion, final ExperimentHandler<Integer> handler) {
        get(EXPERIMENT_GET, exptname, exptversion, handler);
    }

    public class ExperimentModel {

        @JsonName(value = "clientId")
        private final String mClientId;

        /**
         * Left null by the two constructors used for metadata and date requests.
         */
        @JsonName(value = "zid")
        private String mZid;

        @JsonName(value = "experimentName")
        private final String mName;

        /**
         * Set only through setExperimentVersion, which get calls only for a positive version.
         */
        @JsonName(value = "experimentVer")
        private String mVersion;

        @JsonName(value = "goal")
        private String mGoal;

        @JsonName(value = "value")
        private String mValue;

        /**
         * Holds the DateType's toString form; set only by the getDate constructor.
         */
        @JsonName(value = "type")
        private String mType;

        public ExperimentModel(String clientid, String zid,
                String exptname) {
            mClientId = clientid;
            mZid = zid;
            mName = exptname;
        }

        public ExperimentModel(String clientid, String zid,
                String exptname, String goal, String value) {
            mClientId = clientid;
            mZid = zid;
            mName = exptname;
            mGoal = goal;
            mValue = value;
        }

        /**
         * Although the first argument is named gameid, it is stored in clientId; every caller here
         * passes CLIENT_ID.
         */
        public ExperimentModel(String gameid, String exptname) {
            mClientId = gameid;
            mName = exptname;
        }

        public ExperimentModel(String gameid, String exptname, DateType type) {
            mClientId = gameid;
            mName = exptname;
            // type must be non-null here; getString picks this constructor only when it is.
            mType = type.toString();
        }

        /**
         * The version is kept as a string because the JSON body carries it as text, e.g. version 2
         * is sent as "2".
         */
        public void setExperimentVersion(String version) {
            mVersion = version;
        }

        public String getClientId() {
            return mClientId;
        }

        public String getZid() {
            return mZid;
        }

        public String getName() {
            return mName;
        }

        public String getVersion() {
            return mVersion;
        }

        public String getGoal() {
            return mGoal;
        }

        public String getValue() {
            return mValue;
        }

        public String getType() {
            return mType;
        }

    }

}
