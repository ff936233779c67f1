/*
 * The messages the plugin shows the user at lifecycle level.
 */
package com.safedk.gradleplugin

/**
 * Shown at lifecycle level during MultiDex decisions; the integration tests tell builds apart by
 * which of these appear in Gradle's output.
 */
class Messages {
    static final String MULTIDEX_UPGRADE = 'MultiDex has been enabled on the default config and every product flavor: this build is now MultiDex.'
    /**
     * Expected alongside MULTIDEX_UPGRADE only when a stored true flag caused the upgrade.
     */
    static final String MULTIDEX_TIP = 'Tip: the method count of the app is over the limit of one dex file, so the next builds stay MultiDex.'
    static final String MULTIDEX_REMOVED = 'The method count fits in one dex file, so MultiDex is no longer needed and will not be enabled on the next builds.'
}
