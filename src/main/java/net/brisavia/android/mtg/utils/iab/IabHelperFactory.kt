package net.brisavia.android.mtg.utils.iab

class IabHelperFactory {
    companion object {
        /**
         * Returns the in-app billing helper in use.
         */
        @JvmStatic
        fun getInstance(): IabHelper {
            // Builds a new helper on every call; nothing is cached.
            return LegacyInAppBIllingHelper()
        }
    }
}
