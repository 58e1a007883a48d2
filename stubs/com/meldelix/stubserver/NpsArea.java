/*
 * Stand-in for the NPS survey proxy (POST https://{server host}/nps/nps_proxy.php, called by
 * com.meldelix.wfframework.network.requests.NpsProxyRequest with a form holding surveyId and the
 * device, app and user fields). Not the real service: it keeps each form as sent, and answers
 * {"url": <URL-encoded survey page>} when a survey page is open under the form's surveyId (tests
 * open one in surveys), else {}.
 */
package com.meldelix.stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NpsArea implements StubServer.Area {
    /** The open surveys: survey id -> survey page URL. */
    public final Map<String, String> surveys = new ConcurrentHashMap<>();
    /** The forms the app sent, in order. */
    public final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if (!request.path.endsWith("/nps/nps_proxy.php")) {
            return null;
        }
        Map<String, String> form = request.params();
        forms.add(form);
        String url = surveys.get(String.valueOf(form.get("surveyId")));
        return StubServer.Response.json(url == null ? "{}" : "{\"url\":\"" + URLEncoder.encode(url, StandardCharsets.UTF_8) + "\"}");
    }
}
