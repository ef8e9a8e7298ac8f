package backend;

import org.json.JSONObject;

import java.util.Map;

/** The backend stand-in's order and express apis (part of {@link BackendServer}). */
class OrderApis {

    static void register(Map<String, BackendServer.Api> apis) {
        apis.put("express_units", OrderApis::expressUnits);
    }

    /** The express companies (id sent back as com_id, type = name), stamp-cached. */
    static JSONObject expressUnits(BackendServer.Call call) throws Exception {
        return BackendServer.stamped(call, new JSONObject().put("list", call.store.seed.getJSONArray("express_units")));
    }
}
