package backend;

import java.util.Map;

/** The backend stand-in's comment and message apis (part of {@link BackendServer}). */
class ChatApis {

    static void register(Map<String, BackendServer.Api> apis) {
    }
}
