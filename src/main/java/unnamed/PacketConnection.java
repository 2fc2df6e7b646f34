/*
 * PacketConnection keeps one server socket connection as a static singleton. connect hands the
 * socket work to a SocketConnector thread, and send appends packets to a shared queue. writePacket
 * frames each packet as an opcode byte, a two-byte length and a body, and XORs bytes with
 * cipherKey when encryption is on. Two separate key positions are kept: keyIndex for the instance
 * encode, and writeKeyIndex for the static encode. closeStreams resets all of this state before a
 * reconnect. Package-level static accessors let other classes read and set the private fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import nso.GameMidlet;

public final class PacketConnection
{
    private static int guard;
    private static int[] config;

    protected static PacketConnection instance;

    private static String encodedConfig;
    private static String logTag;
    private static String debugPrefix;

    public boolean connecting;
    public boolean connected;
    public Codec listener;

    public SocketConnection socket;
    private DataOutputStream output;
    public DataInputStream input;

    public Thread readThread;
    public Thread writeThread;
    public Thread connectThread;
    public Thread pingThread;

    boolean encrypted;
    public byte[] cipherKey;
    private byte writeKeyIndex;
    private byte keyIndex;

    private final PacketWriter holder;
    private SyncVector queue;

    private int bytesSent;
    int bytesRead;
    public static boolean stopped;

    public int retries;
    long timestamp;

    /**
     * config is decoded before the singleton exists, and every method that indexes config depends
     * on that.
     */
    static
    {
        init();
        initConfig();

        instance = new PacketConnection();

    }

    /**
     * queue is not created here; send and closeStreams use it, and only setVector assigns it.
     */
    public PacketConnection()
    {
        this.holder = new PacketWriter( this );
        this.cipherKey = null;
    }

    private static void init()
    {
        logTag = decodeString( new byte[]{} );
        debugPrefix = decodeString( new byte[]{} );
        encodedConfig = decodeString( new byte[]{} );
    }

    // Packs every four characters of the decoded string into one int.
    private static void initConfig()
    {
        int _len = encodedConfig.length();
        int len   = _len/4;
        config = new int[len];
        int i =  0;
        int j =  0;
        while( j<len )
        {
            config[j++] = (encodedConfig.charAt(i++)<<24 | encodedConfig.charAt(i++)<<16 | encodedConfig.charAt(i++)<<8 | encodedConfig.charAt(i++));
        }
    }

    /**
     * Does nothing while already connected or connecting.
     */
    public final void connect( String connStr )
    {
        System.out.println( new StringBuilder( logTag ) .append(connStr).append(':').append( GameMidlet.zeroByte) );

        if( ! connected && ! connecting )
        {
            encrypted = ( config[0]!=0 );
            socket = null;
            connectThread = new Thread( new SocketConnector( this, connStr) );
            // Dialog.startThread starts the singleton's connectThread, so this only starts the
            // thread just created when it is called on the instance itself.
            Dialog.startThread();
        }
    }

    public final boolean getStatus()
    {
        return connected;
    }

    public final void send( Packet packet )
    {
        // holder was built with this object, so holder.connection is this connection's own queue.
        holder.connection.queue.addElement( packet );
    }

    public final void disconnect()
    {
        // Bots are stopped before the streams close.
        GameBot.stopAll();
        closeStreams();
    }

    // XORs the byte with the current key byte and advances the key position.
    private byte encode(byte b)
    {
        if( guard != guard )  guard-=guard;
        byte index = keyIndex;
        // The position used is the value wrapped on the previous call. The position advances by
        // config[4] and wraps modulo the key length: with a 16-byte key and a step of 1, index 15
        // advances to 16 and wraps to 0.
        keyIndex = (byte) (index + config[4]);
        byte r = (byte) ( (cipherKey[ index ] & config[5])  ^  (b & config[5]) );
        if( keyIndex >= cipherKey.length ) keyIndex = (byte) (keyIndex % cipherKey.length);
        return r;
    }

    /**
     * Flags, key positions and the queue are reset first, so a later connect can proceed. Each
     * closed resource is nulled so a repeat call skips it, but an exception from one close skips
     * every step after it.
     */
    private void closeStreams()
    {
        if( guard != guard )  guard-=guard;

        Session.reset();
        cipherKey = null;
        writeKeyIndex = (byte) config[0];
        keyIndex = (byte) config[0];
        this.encrypted = ( config[0]!=0 );
        connected = ( config[0]!=0 );
        connecting = ( config[0]!=0 );
        queue.removeAllElements ();
        try
        {
            if( socket != null )
            {
                socket.close();
                socket = null;
            }
            if( output != null )
            {
                output.close();
                output = null;
            }
            if( input != null )
            {
                input.close();
                input = null;
            }
            if( writeThread != null )
            {
                if(writeThread.isAlive()) writeThread.interrupt();
                writeThread = null;
            }
            if( readThread != null )
            {
                if(readThread.isAlive()) readThread.interrupt();
                readThread = null;
            }
            if( connectThread != null )
            {
                if(connectThread.isAlive()) connectThread.interrupt();
                connectThread = null;
            }
            if( pingThread != null )
            {
                if(pingThread.isAlive()) pingThread.interrupt();
                pingThread = null;
            }
            System.gc();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * synchronized so that bytes of packets written from different threads never interleave on the
     * stream.
     */
    private synchronized void writePacket(Packet packet)
    {
        if( guard != guard )  guard-=guard;
        int size;
        byte[] data = ( packet.getBytes());

        try
        {
            /** encrypt */
            if( encrypted )
            {
                output.writeByte(encode( packet.opcode ));
            }
            else
            {
                output.writeByte(packet.opcode);
            }

            new StringBuffer( debugPrefix ).append( packet.opcode );

            // A packet without a body still gets a length field, written as the short config[0].
            if( data == null )
            {
                output.writeShort( config[0] );
                bytesSent += config[1];
            }
            else
            {
                size = data.length;

                // When encrypted, the length's high and low bytes are each enciphered separately,
                // except for opcode config[2]. Otherwise writeShort sends the length big-endian,
                // so 300 becomes 0x01, 0x2C.
                if( packet.opcode != config[2] && encrypted )
                {
                    /** encrypt 2B size */
                    size = (byte)(size >> config[3]);
                    output.writeByte( encode( (byte)size));
                    size = (data.length & 0xff);
                    output.writeByte( encode( (byte)size));
                }
                else
                {
                    output.writeShort(size);
                }

                size = data.length;
                if( encrypted )
                {
                    // The body is enciphered in place in the array returned by getBytes, starting
                    // at index config[0].
                    for(int i = config[0]; i < size; i++)
                    {
                        data[i] = encode(data[i]);
                    }
                }
                output.write(data);
                bytesSent += config[1]+ data.length;
            }
            output.flush();
        }
        catch(IOException e )
        {
            e.printStackTrace();
        }
    }

    public static PacketConnection getInstance()
    {
        return instance ;
    }

    public final void setListener( Codec listener )
    {
        this.listener = listener;
    }

    static void stopped()
    {
        stopped = ( config[0]!=0 );
    }

    static void disconnect( PacketConnection connection )
    {
        connection.closeStreams();
    }

    // XORs the byte with the connection's current key byte and advances that key position.
    static byte encode( PacketConnection connection ,byte b)
    {
        if( guard != guard )  guard-=guard;
        byte index = connection.writeKeyIndex;
        // Advances writeKeyIndex, not keyIndex, so this key stream and the instance encode do not
        // shift each other.
        connection.writeKeyIndex = (byte) (index + config[4]);
        byte r = (byte) ( (connection.cipherKey[ index ] & config[5])  ^  (b & config[5]) );
        if( connection.writeKeyIndex >= connection.cipherKey.length ) connection.writeKeyIndex = (byte) (connection.writeKeyIndex % connection.cipherKey.length);
        return r ;
    }

    /**
     * The static helpers below expose private fields and writePacket to other classes in the
     * package.
     */
    static void output( PacketConnection connection, DataOutputStream output)
    {
        connection.output =output;
    }

    static void send( PacketConnection connection, Packet packet)
    {
        connection.writePacket(packet);
    }

    static PacketWriter packetWriter(PacketConnection connection)
    {
        return connection.holder;
    }

    static void setVector(PacketConnection connection,SyncVector vector)
    {
        connection.queue = vector;
    }

    static SyncVector getVector( PacketConnection connection)
    {
        return connection.queue;
    }

    /**
     * Uses the same checksum rule as the other decoders: the last two bytes must equal the 16-bit
     * hash of the decoded bytes, or "" is returned.
     */
    private static String decodeString( byte[] buf )
    {
        if( guard != guard )  guard-=guard;
        int _l = buf.length;
        int i=0;
        int l = _l -2;
        byte[] b = new byte[ l ];
        byte key[] = new byte[16];

        for(i=0;i<l;i++)
        {
            b[i] = (byte)( ( ( (buf[i] & 0xFF  ^  i*49 & 0xFF) - (key[ i*1+1 & 0xF] & 0xFF) & 0xFF )  ^  key[ i*1+0 & 0xF] & 0xFF ) & 0xFF );
        }

        int c = 0;
        for( i = 0; i<l ; i++)
        {
            c = (c* 31  + (b[i] & 0xFF) ) & 0xFFFF;
        }
        int _chk = (  (buf[ l ] & 0xFF) <<8 | buf[ 1+l ] & 0xFF);
        if( c != _chk ) return "";

        try{
            return new String(b,0,b.length,"UTF-8");
            }
        catch( Exception e)
        {
            return "";
        }
    }

}
