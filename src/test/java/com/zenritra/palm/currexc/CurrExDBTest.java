package com.zenritra.palm.currexc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import palm.conduit.SyncManager;

public class CurrExDBTest {

    @Test
    public void prcResourcesKeepTheirBytes() throws Exception {
        SyncManager.handheld.clear();
        byte[] prc = CurrExConduitTest.image(true, "", "ABCDEF", "GHIJ");
        new CurrExDB(new DataInputStream(new ByteArrayInputStream(prc)), true).writeToDevice();
        SyncManager.Database db = SyncManager.handheld.get("CurrencyDB");
        assertEquals(1, db.flags);
        assertEquals("|ABCDEF|GHIJ", CurrExConduitTest.text(db));
        assertEquals(CurrExDB.strSigToInt("code"), db.records.get(1).id);
        assertEquals(1, db.records.get(1).index);
    }
}
