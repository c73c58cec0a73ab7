package jp.torrivan.tdl.network.service

class TDRConfig {
    companion object {
        /**
         * Must end with a slash, or Retrofit's baseUrl rejects it.
         */
        val BASE_URL = "https://api.service.example/"
    }
}
