package backend;

import java.util.Map;

/** The backend stand-in's address apis (part of {@link BackendServer}). */
class AddressApis {

    static void register(Map<String, BackendServer.Api> apis) {
    }
}
