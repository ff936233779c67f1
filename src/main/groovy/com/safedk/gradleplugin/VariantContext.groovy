/*
 * What the plugin keeps for one application variant.
 */
package com.safedk.gradleplugin

import com.safedk.gradleplugin.utils.WrapperOutputReader

class VariantContext {
    boolean isMultiDex = false
    WrapperOutputReader wrapperOutputReader = new WrapperOutputReader()
    // The JSON array of library packages and versions that AnalyzeSdksVersionsTask writes
    File sdksGradleVersionsFile
}
