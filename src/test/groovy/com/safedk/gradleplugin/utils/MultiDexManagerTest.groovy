/*
 * Checks that readNumOfMethods takes the method count from a dex file header and gives 0 when the
 * file is too short to hold it.
 */
package com.safedk.gradleplugin.utils

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import java.nio.ByteBuffer
import java.nio.ByteOrder

class MultiDexManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @Test
    void readsMethodCountFromDexHeader() {
        ByteBuffer header = ByteBuffer.allocate(112).order(ByteOrder.LITTLE_ENDIAN)
        // The dex header keeps method_ids_size at byte 88, so the 70000 written there is the count
        // expected back.
        header.put('dex\n035\0'.bytes).putInt(88, 70000)
        File dex = tmp.newFile('classes.dex')
        dex.bytes = header.array()
        assert MultiDexManager.readNumOfMethods(dex.path) == 70000

        File shortDex = tmp.newFile('short.dex')
        // These 50 bytes end before offset 88.
        shortDex.bytes = header.array()[0..49] as byte[]
        assert MultiDexManager.readNumOfMethods(shortDex.path) == 0
    }
}
