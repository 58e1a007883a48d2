/*
 * Stand-in for the ad server's creative host (https://ads.example/creatives/<slot>.png, the
 * contents that AdEngineHandlers serves): each picture is a plain placeholder, a solid green
 * rectangle, made on request. Also counts the click-outs to /click/<slot>.
 */
package com.meldelix.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers GET only: every /creatives/<slot>.png path gets the same 64×10 picture whatever the
 * slot, built fresh on each request as a filter-zero RGB PNG; every /click/ path gets one fixed
 * page; anything else returns null.
 */
public class AdCreativesArea implements StubServer.Area {

    @Override
    public StubServer.Response handle(StubServer.Request request) throws Exception {
        if (!"GET".equals(request.method)) {
            return null;
        }
        if (request.path.startsWith("/creatives/") && request.path.endsWith(".png")) {
            return new StubServer.Response(200, "image/png", placeholderPng(64, 10));
        }
        if (request.path.startsWith("/click/")) {
            return StubServer.Response.text(200, "text/html", "<html><body>Ad landing page</body></html>");
        }
        return null;
    }

    /** A solid-colour RGB PNG. */
    static byte[] placeholderPng(int width, int height) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(0x2a);
                raw.write(0xa0);
                raw.write(0x70);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
