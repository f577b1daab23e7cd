package com.welrivex.module.swmmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SoftInfoKeyTest
{
    @Test
    public void keysWithAbsentFieldsAreComparedWithoutFailing()
    {
        // the same hash code: "@@1@@" followed by the hashes of "s" and "t" in both
        SoftInfoKey noServer = new SoftInfoKey(1, null, "t", "s");
        SoftInfoKey noPackage = new SoftInfoKey(1, "s", "t", null);
        assertEquals(noServer.hashCode(), noPackage.hashCode());

        assertFalse(noServer.equals(noPackage));
        assertFalse(noPackage.equals(noServer));
        assertEquals(new SoftInfoKey(1, null, "t", "s"), noServer);
    }
}
