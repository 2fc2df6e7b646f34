/*
 * Bootstrap decodes its string constants and an int table when the class loads, then uses them to
 * keep small values in MIDP record stores. Every save opens the caller-named store, overwrites the
 * existing record or adds the first one, and closes the store. Reads fetch one record and return
 * null on any failure. Helpers store single bytes and charset-encoded strings on top of these.
 * deleteAllStores removes the thirteen named stores one by one, ignoring errors.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class Bootstrap
{
    private static String charsetName;

    private static String storeName1;

    private static String storeName2;

    private static String storeName3;

    private static String storeName4;

    private static String storeName5;

    private static String storeName6;

    private static String storeName7;

    private static String storeName8;

    private static String storeName9;

    private static String storeName10;

    private static String storeName11;

    private static String storeName12;

    private static String storeName13;

    private static String configString;
    private static int[] config;

    private static int guard;

    // A delayed action: once flagged and past blockedUntilMs, Engine runs actionId once.
    public static boolean flagged;
    public static long blockedUntilMs;
    public static int actionId;

    /**
     * Reverses a per-position byte transform built from the index and a key table. It then checks
     * a 16-bit rolling hash of the result against the last two input bytes, read big-endian. It
     * returns "" on a mismatch or if UTF-8 decoding fails.
     */
    private static String decodeString(byte[] encoded)
    {
        if (guard != guard)
            guard -= guard;
        // The final two bytes are the checksum, so only the first length-2 bytes carry text.
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = { };

        for (int j = 0; j < length; ++j)
            decoded[j] = (byte)(((encoded[j] & 0xFF ^ j * 119 & 0xFF) - (key[(j * 13 + 12 & 0xF)] & 0xFF) & 0xFF ^ key[(j * 1 + 0 & 0xF)] & 0xFF) & 0xFF);

        // Worked example: for decoded bytes 0x41, 0x42 the hash goes 65, then 65*31+66 = 2081 =
        // 0x0821, so the input must end with 0x08, 0x21.
        int hash = 0;
        for (int l = 0; l < length; ++l)
            hash = (hash * 31 + (decoded[l] & 0xFF) & 0xFFFF);

        int expected = (encoded[length] & 0xFF) << 8 | encoded[(length + 1)] & 0xFF;
        if (hash != expected)
            return "";
        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception)
        {
        }
        return "";
    }

    /**
     * init must run before initConfig, which reads configString. Every record method indexes
     * config, so both must finish before any public method is called.
     */
    static
    {
        init();
        initConfig();
    }

    private static void init()
    {
        // charsetName is the encoding used later by readString and writeString.
        charsetName=decodeString( new byte[]{} );
        storeName13=decodeString( new byte[]{} );
        storeName7=decodeString( new byte[]{} );
        storeName3=decodeString( new byte[]{} );
        storeName9=decodeString( new byte[]{} );
        storeName10=decodeString( new byte[]{} );
        storeName5=decodeString( new byte[]{} );
        storeName4=decodeString( new byte[]{} );
        storeName2=decodeString( new byte[]{} );
        storeName8=decodeString( new byte[]{} );
        storeName12=decodeString( new byte[]{} );
        storeName11=decodeString( new byte[]{} );
        storeName6=decodeString( new byte[]{} );
        storeName1=decodeString( new byte[]{} );
        configString=decodeString( new byte[]{} );
    }

    // Packs every four characters of the decoded string into one int.
    private static void initConfig()
    {
        // Characters past the last full group of four are ignored, so a 10-character string gives
        // two ints.
        int _len = configString.length();
        int len   = _len/4;
        config = new int[len];
        int i =  0;
        int j =  0;
        while( j<len )
        {
            // Characters a, b, c, d give a<<24 | b<<16 | c<<8 | d; for example 0, 0, 1, 2 gives
            // 258.
            config[j++] = (configString.charAt(i++)<<24 | configString.charAt(i++)<<16 | configString.charAt(i++)<<8 | configString.charAt(i++));
        }
    }

    /**
     * Failures are printed, not thrown. Whether a missing store gets created depends on config[0]
     * != 0. The data is written from offset config[1].
     */
    public final static void saveRecord( String fileName,byte[] data)
    {
        try
        {
            // String.valueOf turns a null name into the text "null", so a null name still opens a
            // store.
            RecordStore quickSaver =RecordStore.openRecordStore( "".concat( String.valueOf(fileName) ) ,( config[0] != 0 ) );
            // An existing record is overwritten at id config[0]; an empty store receives the data
            // as its first record.
            if ( quickSaver.getNumRecords() > 0 ) quickSaver.setRecord(   config[0]   ,data ,config[1]  ,data.length);
            else quickSaver.addRecord( data   ,config[1] ,data.length);
            quickSaver.closeRecordStore();
            return;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the sign-extended byte at offset config[1] of the stored record, or config[2] when
     * no record can be read.
     */
    public static int readByte( String fileName)
    {
        byte[] b = readRecord( fileName);
        if( b == null ) return ( config[2] ) ;
        return b[config[1]];
    }

    public final static byte[] readRecord( String fileName)
    {
        try
        {
            // The create flag here comes from config[1], not config[0] as in the save methods.
            RecordStore s = RecordStore.openRecordStore(  "".concat(String.valueOf(fileName)),( config[1] != 0 ));
            // Any exception, such as a missing store or record id, ends in the null return below.
            byte[] b = s.getRecord(config[0]);
            s.closeRecordStore();
            return b;
        }catch(Exception e)
        {
        }
        return null;
    }



    /**
     * Decodes with charsetName and falls back to the platform default encoding if that fails;
     * returns null when nothing is stored.
     */
    public final static String readString(String fileName)
    {
        byte[] b = readRecord( fileName );
        if( b == null ) return null;
        try
        {
            return new String(b , charsetName );
        }catch(Exception e)
        {
        }
        return new String(b );
    }
    /**
     * Same write path as saveRecord, but exceptions are dropped silently; writeByte and
     * writeString rely on it.
     */
    public final static void saveRecordQuiet(String fileName, byte[] data)
    {
        try
        {
            RecordStore quickSaver = RecordStore.openRecordStore( "".concat( String.valueOf(fileName) ) ,( config[0] != 0 ) );
            if ( quickSaver.getNumRecords() > 0 ) quickSaver.setRecord(   config[0] ,data ,config[1]  ,data.length);
            else quickSaver.addRecord( data   ,config[1] ,data.length);
            quickSaver.closeRecordStore();
        }catch(Exception e)
        {
        }
    }
    public final static void writeByte(String fileName, int i)
    {
        if( guard != guard ) guard-=guard ;
        try
        {
            // Builds a config[0]-byte record with the value at index config[1]. The cast keeps
            // only the low 8 bits, so 300 is stored as 44.
            byte[] b = new byte[ config[0] ];
            b[config[1]] =(byte) i;
            saveRecordQuiet(fileName, b );
        }catch(Exception e)
        {
        }
    }

    public final static void writeString(String fileName , String str)
    {
        try
        {
            // If the charset is unsupported or str is null, the exception is printed and nothing
            // is saved.
            byte[] b = str.getBytes( charsetName );
            saveRecordQuiet(fileName, b  );
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void deleteStore( String fileName)
    {
        try
        {
            fileName = "".concat(String.valueOf(fileName));
            // MIDP refuses to delete a store that is still open; that error, like a missing store,
            // is ignored here.
            RecordStore.deleteRecordStore(fileName);
        } catch (Exception e)
        {
        }
    }

    public static void deleteAllStores()
    {
        // Each deletion stands alone, so one failing store does not stop the rest.
        deleteStore( storeName13 );
        deleteStore(storeName7);
        deleteStore(storeName3);
        deleteStore(storeName9);
        deleteStore(storeName10);
        deleteStore(storeName5);
        deleteStore(storeName4);
        deleteStore(storeName2);
        deleteStore(storeName8);
        deleteStore(storeName12);
        deleteStore(storeName11);
        deleteStore(storeName6);
        deleteStore(storeName1);
    }

 }
