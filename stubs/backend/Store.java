package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's in-memory state (part of {@link BackendServer}), seeded from the JSON files
 * in stubs/backend/seed (their top-level keys together, the arrays under one key joined); "$BASE" in them
 * stands for the server's own URL.
 * Seed pictures come from stubs/backend/files, uploads are kept in memory.
 */
public class Store {

    static final String SEED_DIR = System.getProperty("backend.seed", "stubs/backend");

    final String baseUrl;
    public JSONObject seed;
    public JSONArray accounts, products;
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    Store(String baseUrl) throws IOException, JSONException {
        this.baseUrl = baseUrl;
        reset();
    }

    /** Back to the seed: every account, product, token and upload made since is forgotten. */
    public synchronized void reset() throws IOException, JSONException {
        seed = new JSONObject();
        File[] files = new File(SEED_DIR, "seed").listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONObject part = new JSONObject(text.replace("$BASE", baseUrl));
            for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray joined = part.get(key) instanceof JSONArray ? seed.optJSONArray(key) : null;
                for (int i = 0; joined != null && i < part.getJSONArray(key).length(); i++) {
                    joined.put(part.getJSONArray(key).get(i));
                }
                if (joined == null) {
                    seed.put(key, part.get(key));
                }
            }
        }
        accounts = seed.getJSONArray("accounts");
        products = seed.getJSONArray("products");
        tokens.clear();
        uploads.clear();
    }

    /** Logs the account in: a new token that the server knows from now on. */
    public synchronized String newToken(int uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    JSONObject accountByToken(String token) {
        Integer uid = tokens.get(token);
        return uid == null ? null : find(accounts, "uid", uid);
    }

    static JSONObject find(JSONArray array, String key, long value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optLong(key, Long.MIN_VALUE) == value) {
                return item;
            }
        }
        return null;
    }

    /** Keeps an uploaded picture; answers the URL it is served at. */
    String keepUpload(byte[] data, String filename) {
        String name = UUID.randomUUID().toString().substring(0, 8) + "_" + filename;
        uploads.put(name, data);
        return baseUrl + "/files/" + name;
    }

    synchronized byte[] file(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        File file = new File(SEED_DIR + "/files", name);
        return file.isFile() && !name.contains("..") ? Files.readAllBytes(file.toPath()) : null;
    }
}
