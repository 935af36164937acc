// Part of the stand-in for the app's REST server (stubs/server): the update source that UpdateChecker reads,
// /voucher/app/version.json (UpdateChecker.VersionInfo) and the package file it names, whose size and
// SHA-256 are computed from the bytes served. The package is a zip made at start (not an installable app).
package voucherstub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateApi {
    static final String PATH = "/voucher/app/";
    static final String APK = "voucher-update.apk";

    /** The versionCode version.json announces; tests set it (the app is 85). Also -Dvoucherstub.versionCode=N. */
    public static volatile int versionCode = Integer.getInteger("voucherstub.versionCode", 86);
    /** When not null, version.json announces this SHA-256 instead of the served file's (to try a bad hash). */
    public static volatile String sha256Override;
    /** When true, version.json marks the update as forced. */
    public static volatile boolean force;
    /** When above 0, each package answer breaks off after this many bytes, as a dropping network does. */
    public static volatile int dropAfter;

    private UpdateApi() {}

    public static void register(Router r, Db db) {
        byte[] apk = buildApk();
        String sha256 = sha256(apk);

        r.addRaw("GET", PATH + "version.json", (req, ex) -> {
            int code = versionCode;
            JsonObject v = new JsonObject();
            v.addProperty("versionName", String.format("1.%d.%d", code / 10 - 2, code % 10));
            v.addProperty("versionCode", code);
            v.addProperty("apkUrl", "http://" + req.header("Host") + PATH + APK);
            v.addProperty("force", force);
            v.addProperty("note", "问题修复与体验优化");
            v.addProperty("size", apk.length);
            v.addProperty("sha256", sha256Override != null ? sha256Override : sha256);
            Router.sendJson(ex, 200, v);
        });

        // Whole file, or from a "Range: bytes=N-" offset on (206), as the download resume asks.
        r.addRaw("GET", PATH + APK, (req, ex) -> {
            String range = req.header("Range");
            int from = 0;
            if (range != null && range.matches("bytes=\\d+-")) from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= apk.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                Router.send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            byte[] part = java.util.Arrays.copyOfRange(apk, from, apk.length);
            int cut = dropAfter;
            if (cut > 0 && cut < part.length) {
                // The length announced is the whole part; closing after fewer bytes drops the connection.
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(from > 0 ? 206 : 200, part.length);
                ex.getResponseBody().write(part, 0, cut);
                ex.getResponseBody().flush();
                return;
            }
            Router.send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", part);
        });
    }

    /** A zip (so it starts with "PK", as the app checks) of a note and 64 KB of fixed pseudo-random bytes. */
    static byte[] buildApk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry note = new ZipEntry("README.txt");
            note.setTime(0);
            zip.putNextEntry(note);
            zip.write("Update package of the API server stand-in; not an installable app.\n".getBytes(StandardCharsets.UTF_8));
            ZipEntry data = new ZipEntry("assets/data.bin");
            data.setTime(0);
            zip.putNextEntry(data);
            byte[] b = new byte[64 * 1024];
            new Random(85).nextBytes(b);
            zip.write(b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String sha256(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
