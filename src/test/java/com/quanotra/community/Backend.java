package com.quanotra.community;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a test says to the backend stand-in: the answers it holds, the requests it received.
 */
public class Backend {

    public static final File DATA = new File(System.getProperty("standin.data", "target/standin/data"));

    /** Forgets every answer, stored file and recorded request. */
    public static void reset() {
        delete(DATA);
        DATA.mkdirs();
    }

    /** The answer to POST /rest/{path}. */
    public static void answer(String path, String json) {
        File file = new File(DATA, path + ".json");
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The requests received so far; each call to the server's API must have come over https. */
    public static List<JsonObject> requests() {
        List<JsonObject> list = new ArrayList<>();
        File log = new File(DATA, "requests.log");
        try {
            if (log.isFile()) {
                for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                    JsonObject request = new Gson().fromJson(line, JsonObject.class);
                    if (request.get("path").getAsString().startsWith("/rest/")
                            && !"https".equals(request.get("scheme").getAsString())) {
                        throw new AssertionError("sent over plain http: " + request.get("path"));
                    }
                    list.add(request);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /** The bodies of the requests whose path ends with pathEnd, as JSON, in the order they came. */
    public static List<JsonObject> bodies(String pathEnd) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject request : requests()) {
            if (request.get("path").getAsString().endsWith(pathEnd)) {
                found.add(new Gson().fromJson(request.get("body").getAsString(), JsonObject.class));
            }
        }
        return found;
    }

    /** The body of the last request whose path ends with pathEnd, as JSON; null when none came. */
    public static JsonObject lastBody(String pathEnd) {
        List<JsonObject> found = bodies(pathEnd);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Runs the main looper until done() holds, as the stand-in's replies arrive on it. */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting on the stand-in");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
