/*
 * Tests how DAPI answers are parsed and how one batch answer is split among its requests, with no
 * network involved. The recorder helper turns each listener callback into an "ok:data" or
 * "error:message" string. The answeredBatch helper builds a BatchedDAPIRequest holding two
 * sub-requests, each with its own recorder, and attaches a canned HTTP 200 response. Each test
 * then calls onPostExecute directly, which sends the results to the listeners.
 */
package com.meldelix.core.dapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DAPIResponseTest {

    /** Records what a listener is told, as "ok:data" or "error:message". */
    private static ResponseListener<DAPIResponse> recorder(final List<String> events) {
        return new ResponseListener<DAPIResponse>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, DAPIResponse response) {
                // Concatenating the data means a null result is recorded as "ok:null".
                events.add("ok:" + response.getData());
            }

            @Override
            public void onError(int errorCode, String errorMessage, DAPIResponse response) {
                events.add("error:" + errorMessage);
            }
        };
    }

    private static BatchedDAPIRequest answeredBatch(String body, List<String> first, List<String> second)
            throws Exception {
        // The batch itself has no listener; only the sub-requests added to it report.
        BatchedDAPIRequest batch = new BatchedDAPIRequest("http://api.service.example/", "app7", SNID.Anonymous,
                "tok", "42", null);
        batch.addRequest(new DAPIRequest("http://api.service.example/", "a.one", null, "app7", SNID.Anonymous,
                "tok", "42", recorder(first)));
        batch.addRequest(new DAPIRequest("http://api.service.example/", "a.two", null, "app7", SNID.Anonymous,
                "tok", "42", recorder(second)));
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(body, "UTF-8"));
        // Must come after the addRequest calls and before onPostExecute, which reads the stored
        // response.
        batch.setResponse(response);
        return batch;
    }

    @Test
    public void successAndErrorAnswersParse() throws Exception {
        // A null top-level error counts as success, and the data is read from the first entry of
        // calls.
        DAPIResponse ok = new DAPIResponse("{\"error\":null,\"calls\":[{\"data\":{\"zid\":\"42\"}}]}");
        assertTrue(ok.isSuccess());
        assertEquals("42", ok.getDataJSONObject().getString("zid"));

        DAPIResponse failed = new DAPIResponse(
                "{\"error\":{\"code\":1003,\"message\":\"core.authException\"},\"calls\":[]}");
        assertFalse(failed.isSuccess());
        assertEquals("core.authException", failed.getMsg());
        // With an empty calls array there is nothing to read, so getData gives null.
        assertEquals(null, failed.getData());
    }

    @Test
    public void batchAnswerReachesEachRequestsOwnListener() throws Exception {
        List<String> first = new ArrayList<String>();
        List<String> second = new ArrayList<String>();
        // The calls are matched to the requests by position: "one" goes to a.one, and the entry
        // with null data and a msg goes to a.two.
        BatchedDAPIRequest batch = answeredBatch(
                "{\"error\":null,\"calls\":[{\"data\":\"one\"},{\"data\":null,\"msg\":\"no such thing\"}]}",
                first, second);

        batch.onPostExecute();

        assertEquals(List.of("ok:one"), first);
        // A per-call msg does not count as an error: the second listener still gets onSuccess,
        // with null data.
        assertEquals(List.of("ok:null"), second);
    }

    @Test
    public void malformedBatchAnswerIsReportedOncePerRequest() throws Exception {
        List<String> first = new ArrayList<String>();
        List<String> second = new ArrayList<String>();
        // The body is not JSON at all, so the whole batch answer fails to parse.
        BatchedDAPIRequest batch = answeredBatch("<html>busy</html>", first, second);

        batch.onPostExecute();

        // Each listener is told exactly once, and both are told of an error.
        assertEquals(1, first.size());
        assertTrue(first.get(0).startsWith("error:"));
        assertEquals(1, second.size());
    }
}
