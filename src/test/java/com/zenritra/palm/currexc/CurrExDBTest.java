/*
 * Feeds image() bytes straight to CurrExDB and checks what writeToDevice leaves on the in-memory
 * handheld: PRC resources keep their type, id and bytes, and PDB records stay intact when the
 * stream delivers them in pieces.
 */
package com.zenritra.palm.currexc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;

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
        // A resource's id is its type "code" as an int, and its index is the resource id written
        // by image(), 1 for the second.
        assertEquals(CurrExDB.strSigToInt("code"), db.records.get(1).id);
        assertEquals(1, db.records.get(1).index);
    }

    @Test
    public void recordsSplitAcrossShortReadsKeepTheirBytes() throws Exception {
        SyncManager.handheld.clear();
        byte[] pdb = CurrExConduitTest.image(false, "", "EUR 0.92", "GBP 0.79");
        // The last 16 bytes are the two 8-byte records, so a sits 4 bytes into the first record
        // and z 4 bytes into the second.
        int a = pdb.length - 12, z = pdb.length - 4; // inside each record
        // A read never crosses from one inner stream into the next, so a single read asking for a
        // whole record gets only part of it; the records come out whole only if the reader keeps
        // reading.
        new CurrExDB(new DataInputStream(new SequenceInputStream(new SequenceInputStream(
                new ByteArrayInputStream(pdb, 0, a), new ByteArrayInputStream(pdb, a, z - a)),
                new ByteArrayInputStream(pdb, z, pdb.length - z))), false).writeToDevice();
        assertEquals("|EUR 0.92|GBP 0.79", CurrExConduitTest.text(SyncManager.handheld.get("CurrencyDB")));
    }
}
