package backend;

import java.util.Map;

/** The backend stand-in's selling apis (part of {@link BackendServer}). */
class SaleApis {

    static void register(Map<String, BackendServer.Api> apis) {
    }
}
