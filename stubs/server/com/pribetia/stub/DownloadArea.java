/*
 * Stand-in for the file servers the app downloads from (course files, the app update package):
 * serves each file listed in stubs/server/data/download.json at its path, a text as UTF-8 bytes or
 * a zip packed from its entries; any other path is answered 404 by the server.
 */
package com.pribetia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class DownloadArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        for (JsonElement element : StubServer.seed("download").getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            final String type = file.get("type").getAsString();
            final byte[] body = file.has("entries") ? zip(file.getAsJsonObject("entries"))
                    : file.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
            server.route(file.get("path").getAsString(), request -> new StubServer.Reply(200, type, body));
        }
    }

    private static byte[] zip(JsonObject entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
