package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class NetworkSessionTest {

    // PacketSender writes a request, queues it and closes it at once; the writer thread later
    // drains the queue oldest first and sends each packet's bytes, which the other end reads back
    // through the Packet that PacketReader builds; closing the connection empties the queue.
    @Test
    public void queuedRequestsKeepOrderAndBytesAfterClose() throws Exception {
        SyncVector queue = new SyncVector();
        Packet first = new Packet((byte) 12);
        first.getDataOut().writeByte(3);
        first.getDataOut().writeUTF("name");
        queue.addElement(first);
        // Closing right after queueing must keep the written bytes, since getBytes reads them
        // later.
        first.close();
        Packet second = new Packet((byte) 40);
        queue.addElement(second);
        second.close();

        // Taking element 0 and then removing it is the writer's oldest-first drain.
        Packet drained = (Packet) queue.elementAt(0);
        queue.removeElementAt(0);
        assertSame(first, drained);
        assertSame(second, queue.elementAt(0));
        // Nothing may be left after the written byte and the length-prefixed string.
        DataInputStream in = new Packet(drained.opcode, drained.getBytes()).getDataIn();
        assertEquals(3, in.readByte());
        assertEquals("name", in.readUTF());
        assertEquals(0, in.available());

        queue.addElement(new Packet((byte) 1));
        // This stands for closing the connection, which must leave nothing to send.
        queue.removeAllElements();
        assertTrue(queue.isEmpty());
    }
}
