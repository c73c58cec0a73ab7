package jp.torrivan.tdl.network.service

class TDRConfig {
    companion object {
        /**
         * Must end with a slash, or Retrofit's baseUrl rejects it. Read on each use from the system
         * property tdr.base_url, so that a run or a test can point the app at another server.
         */
        val BASE_URL: String
            get() = System.getProperty("tdr.base_url", "https://api.service.example/")
    }
}
