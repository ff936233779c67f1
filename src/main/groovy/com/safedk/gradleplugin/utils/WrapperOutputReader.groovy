/*
 * Holds the method counts of a variant's dex files.
 */
package com.safedk.gradleplugin.utils

import org.gradle.api.file.FileCollection

class WrapperOutputReader {
    DexCounts dexCounts = new DexCounts()

    void read(FileCollection dexOutputs) {
        dexOutputs.asFileTree.matching { include '**/*.dex' }.each { File dexFile ->
            dexCounts << MultiDexManager.readNumOfMethods(dexFile.path)
        }
    }

    static class DexCounts extends ArrayList<Integer> {
        // Zero when no dex file was read
        int findMax() {
            return isEmpty() ? 0 : max()
        }
    }
}
