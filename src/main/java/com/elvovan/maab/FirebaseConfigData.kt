/*
 * Holds the four options that identify one Firebase project and its database, and keeps two fixed
 * instances in the companion object, one for staging and one for production. Callers pick one
 * through getFirebaseConfig.
 */
package com.elvovan.maab

/**
 * Options of the secondary Firebase app "cosmos" for the staging or production portal.
 * The values are local placeholders.
 */
class FirebaseConfigData(
    val projectId: String,
    val applicationId: String,
    val apiKey: String,
    val databaseUrl: String
) {
    companion object {
        private val STAGING = FirebaseConfigData(
            projectId = "maab-cosmos-staging",
            applicationId = "1:100000000001:android:0000000000000001",
            apiKey = "Alocal-placeholder-api-key-staging-0000",
            databaseUrl = "https://maab-cosmos-staging.local"
        )

        private val PRODUCTION = FirebaseConfigData(
            projectId = "maab-cosmos",
            applicationId = "1:100000000002:android:0000000000000002",
            apiKey = "Alocal-placeholder-api-key-production-0",
            databaseUrl = "https://maab-cosmos.local"
        )

        /**
         * True returns the staging instance and false the production one. Both are built once with
         * the companion, so every caller shares the same object.
         */
        fun getFirebaseConfig(isStaging: Boolean): FirebaseConfigData =
            if (isStaging) STAGING else PRODUCTION
    }
}
