package backend;

import java.util.Map;

/** The backend stand-in's order and express apis (part of {@link BackendServer}). */
class OrderApis {

    static void register(Map<String, BackendServer.Api> apis) {
    }
}
