/*
 * Stand-in for the crash collector (POST {base}/crash_v200.php, called by
 * com.meldelix.sdk.crash.upload.CrashRequest with the form field xmlstring holding
 * <crashes><crash>...</crash>...</crashes>). Not the real service: it keeps each crash as sent and
 * answers <result>n</result>, n being how many crashes it holds (>= 0 means accepted), or
 * <result>-1</result> when the form has no crashes document.
 *  - GET {base}/crash_v200.php: the kept crashes, in one <crashes> document.
 */
package com.meldelix.stubserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashArea implements StubServer.Area {
    private static final Pattern CRASH = Pattern.compile("<crash>.*?</crash>", Pattern.DOTALL);

    private final List<String> crashes = new CopyOnWriteArrayList<>();

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if (!request.path.endsWith("/crash_v200.php")) {
            return null;
        }
        if ("GET".equals(request.method)) {
            return StubServer.Response.xml("<crashes>" + String.join("", crashes) + "</crashes>");
        }
        String xml = request.params().get("xmlstring");
        if (xml == null || !xml.startsWith("<crashes>") || !xml.endsWith("</crashes>")) {
            return StubServer.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>-1</result>");
        }
        Matcher m = CRASH.matcher(xml);
        while (m.find()) {
            crashes.add(m.group());
        }
        return StubServer.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + crashes.size() + "</result>");
    }
}
