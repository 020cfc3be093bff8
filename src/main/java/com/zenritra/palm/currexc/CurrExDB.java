package com.zenritra.palm.currexc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import palm.conduit.Log;
import palm.conduit.SyncManager;

/**
 * Parses a PalmOS database image (PDB or PRC) from a stream and writes it
 * to the handheld, replacing any existing database of the same name.  Also
 * provides a {@link #strSigToInt(String) handy string to integer}
 * conversion utility.
 */
public class CurrExDB {
    
     // SIZE OF THE PDB HEADER in Bytes
     public static final int HDR_SIZE = 78;

     // reads a fixed-size char field, dropping NUL bytes
     static String readPaddedString(DataInputStream in, int size)
        throws IOException {
     
      // All size bytes are always consumed, but zero bytes anywhere in the field are dropped, so
      // the result can be shorter than size.
      StringBuffer str = new StringBuffer();
      
      for(int i=0 ; i<size ; i++) {
        short s = in.readByte();

        if(s==0) continue;

         str.append((char)s);
      }
      return(str.toString() );
    }  
     
     // size of a record list entry
     public static final int REC_SIZE = 8;
     
     // size of a resource list entry
     public static final int RSRC_SIZE = 10;
     
    String dbType = "";
    String name = "";
    String creator = "";
    int    uniqueIdSeed;
    int    nextRecordList;
    int    version;
    int    modNumber;
    int    appInfo;
    int    sortInfo;
    int    index;
    int    cardNum;
    int    dbFlags;
    int    createDate;
    int    modDate;
    int    backupDate;
    int    recCount;
    int    dwReserved;
  
    Vector records;              // Vector of Records in the DB

    boolean debug = false;

    boolean isPrc = false;

    /**
     * Converts four character strings such as dbType and creator into integers for
     * use by the {@link SyncManager SyncManager} class.
     *
     * Calculates the integer value of 'sig' string, assuming it is
     * at least four characters long.
     * @param sig a string containing four characters
     * @return integer value of the first four characters
     */
    static int strSigToInt(String sig) {
        // Packs the first four chars big-endian; for example, "ABCD" gives 0x41424344. Fewer than
        // four chars throws StringIndexOutOfBoundsException, which can happen when
        // readPaddedString drops zero bytes.
        return ((sig.charAt(0) << 24) + (sig.charAt(1) << 16) + 
          (sig.charAt(2) << 8) + (sig.charAt(3) << 0));
   }

   static String intSigToStr(int i) {
  	
     // Reverses strSigToInt for chars up to 0xFF: 0x41424344 gives "ABCD".
     return ("" + (char)((i & 0xff000000) >>> 24) +
       (char)((i & 0x00ff0000) >>> 16) +
       (char)((i & 0x0000ff00) >>>  8) +
       (char)(i & 0x000000ff));
        
   }
 
    /**
     * Constructs a <CODE>CurrExDB</CODE> object from a
     * stream of data in the PDB or PRC format.
     *
     * @param in the <CODE>DataInputStream</CODE> stream we are
     * extracting the database records from
     * @param isPrc <CODE>true</CODE> if the stream holds a resource database
     * @exception IOException on stream read error
     */
    public CurrExDB(DataInputStream in, boolean isPrc) 
        throws IOException
    {
      this.isPrc = isPrc;
      loadDB( in );
    }
    
    /**
     * Replaces the database on the handheld with this one.
     *
     * @exception IOException on any communication error
     */
    public void writeToDevice() throws IOException {
      int dbh = 0;
      
      // delete the database before we create the db
         try {
          // An IOException from any step here is swallowed, so createDB still runs. A handle is
          // closed in the catch only if openDB returned one.
          dbh = SyncManager.openDB(name,0,224);
          SyncManager.closeDB(dbh);
          SyncManager.deleteDB(name,0);
        }
        
        catch (IOException ioe) {
          
            if (dbh != 0)
            SyncManager.closeDB(dbh);
        }

        // The flags read from the header are replaced; isPrc alone decides them.
        if(isPrc) dbFlags = 1;
        else dbFlags = 0;
        
        dbh = SyncManager.createDB(strSigToInt(creator), dbFlags,
          cardNum, name, strSigToInt(dbType));
        
        int i;
        CurrExRecord r;
        
        i = 0;

        // records[0] is the app info block exactly when readPDBHeaders added it (a PDB with
        // appInfo != 0). i starts past it, so it is never written as a normal record.
        if(!isPrc && appInfo != 0) { 
            r = (CurrExRecord)records.elementAt(i++); 
            SyncManager.writeDBAppInfoBlock(dbh,name,r.getBytes());
        }
        
        if(debug) Log.out("CurrEx: Write Loop i = " + i + ", size = " + 
          records.size());
          
        for(; i < records.size(); i++) {
            
            r = (CurrExRecord)records.elementAt(i);
            
            if(isPrc) SyncManager.writeResourceRec(dbh, r);
            else SyncManager.writeRec(dbh, r);
            
        }

        SyncManager.closeDB(dbh);
    }

    /**
     * Reads the resource entry list that follows the database header.
     *
     * @param in  a <CODE>DataInputStream</CODE> object positioned after the header
     * @return a Vector of <CODE>CurrExRecord</CODE> objects, one per resource
     */
    protected Vector readPRCHeaders(DataInputStream in ) 
        throws IOException
    {
        Vector r = new Vector(recCount);
        
        // Java evaluates arguments left to right, so the reads follow each 10-byte entry
        // (RSRC_SIZE): the first int becomes the id, the short the index, the last int the offset.
        for (int i=0; i < recCount; i++)
            r.addElement(new CurrExRecord(in.readInt(),
              in.readShort(),in.readInt()));
        return(r);
        
    } // readPRCHeaders()
    

    
    
    /**
     * Reads the record entry list that follows the database header.  If the
     * database has an app info block, a record for it is added first.
     *
     * @param in  a <CODE>DataInputStream</CODE> object positioned after the header
     * @return a Vector of <CODE>CurrExRecord</CODE> objects
     */
    protected Vector readPDBHeaders(DataInputStream in )
        throws IOException
    {
        Vector r = new Vector(recCount);

        // Add special record for app info block if necessary
        if(debug) Log.out("CurrEx: this.appInfo = " + this.appInfo);
        
        if (this.appInfo != 0) {
            // Pseudo-record for the app info block at offset appInfo, with id 0; recCount does not
            // include it. Its size is later taken up to the next entry's offset.
            r.addElement(new CurrExRecord(this.appInfo, 0));
            }

        // Each 8-byte entry (REC_SIZE) holds the data offset first; the second int becomes the
        // record id.
        for (int i=0; i < recCount; i++) 
          r.addElement( new CurrExRecord(in.readInt(),in.readInt()));

        return(r);
  
    } // readPDBHeaders()


    
    /**
     * The header fields read here total HDR_SIZE: a 32-byte name, two shorts, six ints, 4-byte
     * type and creator, two more ints and a 2-byte count, 32 + 4 + 24 + 8 + 8 + 2 = 78.
     */
    protected void loadDB(DataInputStream in ) 
        throws IOException
    {
        // db name stored in a fixed 32 byte field
        name =  readPaddedString(in,32);

        dbFlags = in.readShort();
        version = in.readShort();
        createDate = in.readInt();

        modDate = in.readInt();
        backupDate = in.readInt();
        modNumber = in.readInt();
        appInfo = in.readInt();   
        sortInfo = in.readInt();

        dbType =  readPaddedString(in,4);

        creator = readPaddedString(in,4);

        uniqueIdSeed = in.readInt();
        nextRecordList = in.readInt();

        recCount = in.readShort();
        
        if(debug) { 
          Log.out("CurrEx: name      = '" + name + "'"); 
          Log.out("CurrEx: version   = '" + version + "'"); 
          Log.out("CurrEx: modNumber = '" + modNumber + "'"); 
          Log.out("CurrEx: recCount  = '" + recCount + "'"); 
          Log.out("CurrEx: dbFlags   = '" + dbFlags + "'"); 
          Log.out("CurrEx: dbType    = '" + dbType + "'");
          Log.out("CurrEx: creator   = '" + creator + "'"); 
          Log.out("CurrEx: appInfo   = '" + appInfo + "'");
          Log.out("CurrEx: sortInfo  = '" + sortInfo + "'");
        }

          if(isPrc) records= readPRCHeaders(in);
          else records = readPDBHeaders(in);
          
            int pad = 0;
            
            if(records.size() > 0) { 
              CurrExRecord rec = 
                  (CurrExRecord) records.elementAt(0);

              // recCount, not records.size(), counts the list entries, so the app info
              // pseudo-record adds nothing here. For example, a PDB with 3 records has its list
              // end at 78 + 3*8 = 102; a first offset of 104 gives pad 2, which is one readShort.
              pad = rec.offset - (HDR_SIZE + (recCount * (isPrc ? RSRC_SIZE : REC_SIZE))); 
              if(debug) Log.out("CurrEx: Rec0.off  = '" + rec.offset + "'"); 
            }  

          if(debug) Log.out("CurrEx: PAD = '" + pad + "'");
          
          // skip the padding between the record list and the first record
          while(pad > 0) {
            in.readShort();
            pad -= 2;
          }
          
        // get the data while creating the records
        int recSize = records.size();
          
        // Data is read in list order with no seeking, so records must lie back to back in offset
        // order after the padding. Each size is the gap to the next offset; for example, offsets
        // 104 and 120 give 16.
        for(int i=0 ; i < recSize-1 ; i++) {
            CurrExRecord rec = 
              (CurrExRecord) records.elementAt(i);            

            CurrExRecord nextRec = 
              (CurrExRecord) records.elementAt(i+1);

            // calculate our size
            rec.size = (nextRec.offset - rec.offset);

            rec.readData( in );
        }
     
        // With no entries at all, nothing is read after the header and padding.
        if(recSize > 0) {
          // do the last record                          

            CurrExRecord rec = 
            (CurrExRecord) records.elementAt(recSize-1);            

            // calculate our size, from a buffer whose available() counts all the rest
            in = new DataInputStream(new ByteArrayInputStream(in.readAllBytes()));
            rec.size = (in.available() );  
            if(debug) { 
              Log.out("CurrEx: LAST rec.size (available) = " + rec.size); 
            }
          
            rec.readData( in );
        }         
            
    }   // end loadDB()

}   // end CurrExDB
