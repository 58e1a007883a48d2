/*
 * Stand-in for the servers toybox talks to: the ZTrack analytics batch endpoint
 * POST {serviceUrl}/stats/batch, and the asset patcher's file server ({base}/asset-<size>-<dpi>/
 * patcher.toc and the files it lists, or the generic {base}/asset/ directory). Not the real
 * servers: batches are kept as sent, and patcher files are whatever was PUT to their path (or
 * put() by a test); a path with nothing there answers 404.
 */
package com.meldelix.stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToyboxArea implements StubServer.Area {
    /** The bodies of the analytics batches posted, in order. */
    public final List<String> batches = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Places a patcher file at the given server path, e.g. "/asset/patcher.toc". */
    public void put(String path, byte[] data) {
        files.put(normalize(path), data);
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        String path = normalize(request.path);
        if (path.endsWith("/stats/batch")) {
            if ("POST".equals(request.method)) {
                batches.add(request.bodyText());
                return StubServer.Response.json("{\"batches\":" + batches.size() + "}");
            }
            if ("GET".equals(request.method)) {
                return StubServer.Response.json("[" + String.join(",", batches) + "]");
            }
            return null;
        }
        if (path.startsWith("/asset") || path.contains("/asset/") || path.contains("/asset-")) {
            if ("PUT".equals(request.method)) {
                files.put(path, request.body);
                return new StubServer.Response(201, "text/plain", new byte[0]);
            }
            if ("GET".equals(request.method)) {
                byte[] data = files.get(path);
                return data == null ? null : new StubServer.Response(200, "application/octet-stream", data);
            }
        }
        return null;
    }

    /** Like a plain web server, repeated slashes count as one. */
    private static String normalize(String path) {
        return path.replaceAll("/{2,}", "/");
    }
}
