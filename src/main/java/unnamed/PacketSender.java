/*
 * Builds outgoing game messages and hands them to the shared PacketConnection. A static
 * initializer first turns embedded byte arrays into strings, then unpacks one of them into the
 * opcodes table. Every message code, loop start and constant below is read from that table by
 * index. Each send method creates a Packet whose code comes from the table, either directly or
 * through one of three factories that write a leading subcode byte under a shared outer code. It
 * then writes its fields in a fixed order, which the receiver must read back in the same order,
 * passes the packet to the connection and closes it.
 */
package unnamed;

import java.io.IOException;

import nso.GameMidlet;

public final class PacketSender {
   /**
    * Filled once by parseOpcodes and only read afterwards; an index past its length throws
    * ArrayIndexOutOfBoundsException in whichever sender uses it.
    */
   private static int[] opcodes;
   /**
    * Shared sender, created on the first getInstance call and returned by every later one.
    */
   private static PacketSender instance;
   /**
    * Warning text that sendPointChecked shows when the current map id fails both TileMap checks.
    */
   private static String errorMessage;
   /**
    * Every send in this class goes through this one connection, taken from PacketConnection's own
    * getInstance when the sender is constructed.
    */
   private PacketConnection connection = PacketConnection.getInstance();
   /**
    * Key passed to System.getProperty in sendLoginInfo; the returned value is sent as a UTF
    * string.
    */
   private static String osPropertyName;
   /**
    * Placed in front of the short value in the debug line that sendShortCommand logs when
    * LogWriter is enabled.
    */
   private static String logPrefixShort;
   private static String logPrefixByte;
   /**
    * Placed in front of the value in the debug line that sendIntLogged logs when LogWriter is
    * enabled.
    */
   private static String logPrefixInt;
   /**
    * Decoded text whose chars parseOpcodes packs four at a time into opcodes; it is read only
    * during class initialization.
    */
   private static String opcodeTable;
   private static String logPrefixA;
   private static String logPrefixC;
   /**
    * Key handed to Bootstrap.readString in sendThreeStrings; the value read back is included in
    * the credentials packet.
    */
   private static String secretKey;

   static {
      // Must run before parseOpcodes, because parseOpcodes reads opcodeTable, which stays null
      // until initStrings assigns it; reversing the two calls would throw a NullPointerException
      // during class initialization.
      initStrings();
      // From here on every static helper and every instance can index opcodes, because a class's
      // static initializer completes before its members are used.
      parseOpcodes();
   }

   /**
    * Sends one UTF string directly under code opcodes[89], with no subcode byte before it.
    */
   public final void sendName(String name) {
      // Declared outside the try so that the finally block can reach it after a successful send
      // and after a write that threw.
      Packet packet = null;

      try {
         // writeUTF writes a two-byte length prefix and then modified UTF-8 bytes, so the receiver
         // can tell where the string ends.
         packet = new Packet((byte)opcodes[89]);
         packet.getDataOut().writeUTF(name);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         // Runs whether the writes and the send succeeded or an exception was printed, so the
         // packet is closed on both paths and is not reused.
         packet.close();
      }

   }

   /**
    * Through newPacket the body starts with subcode opcodes[104]; World.selectedIndex follows as
    * one byte, and the name comes last.
    */
   public final void sendFlaggedName(String name) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[104]);
         // writeByte keeps only the low 8 bits of its int argument, so 256 would arrive as 0 and
         // 257 as 1.
         packet.getDataOut().writeByte(World.selectedIndex);
         packet.getDataOut().writeUTF(name);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Three single-byte fields in argument order after newPacket subcode opcodes[79]. sendRequestU
    * uses the same index under newPacketC, and the two messages differ in their outer codes.
    */
   public final void sendThreeBytes(int unitId, int discipline, int location) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[79]);
         packet.getDataOut().writeByte(unitId);
         packet.getDataOut().writeByte(discipline);
         packet.getDataOut().writeByte(location);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Body is one four-byte big-endian int under code opcodes[41].
    */
   public final void sendIntValue(int value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[41]);
         packet.getDataOut().writeInt(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * writeShort sends only the low 16 bits of value, high byte first; for example 70000 arrives as
    * 70000 - 65536 = 4464.
    */
   public final void sendShortValue(int value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[28]);
         packet.getDataOut().writeShort(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message: newPacket writes the outer code and subcode opcodes[65], and no further
    * field follows.
    */
   public final void sendRequestRefresh() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[65]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   // Each opcode is packed into four consecutive chars of the decoded table.
   private static void parseOpcodes() {
      String data = opcodeTable;
      // Integer division drops up to three trailing chars, so a table whose length is not a
      // multiple of four loses its last partial entry rather than failing.
      int count = data.length() / 4;
      opcodes = new int[count];

      for(int index = 0; index < count; ++index) {
         // Big-endian assembly: the first char lands in the top byte. For chars 0, 0, 1, 2 the
         // entry is 1 << 8 | 2 = 258. The shifted chars are combined with OR, so a char above 255
         // would mix its high bits into the neighbouring byte.
         opcodes[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
      }

   }

   /**
    * Code-only packet built directly from opcodes[46], with an empty body.
    */
   public final void sendRequestInit() {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[46]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * First login packet, built through newPacketA, so subcode opcodes[3] follows outer code
    * opcodes[0]. The fields are: start flag, scale, music setting, screen width and height as
    * ints, two input flags, an OS property, table constants, the language id and a fixed string.
    * They are read back by position, so a field cannot be inserted or moved here alone.
    */
   public final void sendLoginInfo() {
      try {
         Packet packet = newPacketA((byte)opcodes[3]);
         packet.getDataOut().writeByte(GameMidlet.startFlag);
         packet.getDataOut().writeByte(ScaledGraphics.scale);
         // writeBoolean writes one byte, 1 for true and 0 for false.
         packet.getDataOut().writeBoolean(Engine.musicEnabled);
         packet.getDataOut().writeInt(Engine.screenWidth);
         packet.getDataOut().writeInt(Engine.screenHeight);
         packet.getDataOut().writeBoolean(CanvasScreen.enabled);
         packet.getDataOut().writeBoolean(Engine.pointerEvents);
         packet.getDataOut().writeUTF(System.getProperty(osPropertyName));
         // The same table entry opcodes[4] is written three times in different widths: as one byte
         // here, then twice as a four-byte int, taking 1, 4 and 4 bytes.
         packet.getDataOut().writeByte(opcodes[4]);
         packet.getDataOut().writeInt(opcodes[4]);
         packet.getDataOut().writeByte(StringTable.languageId);
         packet.getDataOut().writeInt(opcodes[4]);
         // A literal one-character string, encoded as a two-byte length of 1 followed by one byte.
         packet.getDataOut().writeUTF("0");
         this.connection.send(packet);
         // Close sits inside the try, so it runs only when every write and the send completed; on
         // an IOException the stack trace is printed instead.
         packet.close();
      } catch (IOException exception) {
         exception.printStackTrace();
      }

   }

   /**
    * Subcode-only message under newPacket with index opcodes[7]; sendUtfX uses the same index
    * under newPacketA, which has a different outer code.
    */
   public final void sendRequestLogout() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[7]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Writes a count byte and then one int per element. Every element must be a Unit, or the cast
    * throws ClassCastException; that exception is printed and the packet is closed without being
    * sent.
    */
   public final void sendItemIndexes(SyncVector items) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[84]);
         // The size is read again on each loop test below, so the count and the list agree only
         // while no other thread changes the vector.
         packet.getDataOut().writeByte(items.size());

         // The loop starts at the table entry opcodes[4]; later loops and counters in this class
         // start from the same entry.
         for(int index = opcodes[4]; index < items.size(); ++index) {
            Unit unit = (Unit)items.elementAt(index);
            packet.getDataOut().writeInt(unit.bossId);
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Shares outer code opcodes[137] with sendIntLogged. The first body byte tells them apart:
    * opcodes[10] here and opcodes[51] there. Both then carry one short.
    */
   public final void sendShortCommand(short data) {
      Packet packet = null;
      // The debug string is built only when LogWriter.enabled is set, so the concatenation costs
      // nothing otherwise.
      if(LogWriter.enabled) {
         LogWriter.logDebug(logPrefixShort + data);
      }

      try {
         packet = new Packet((byte)opcodes[137]);
         packet.getDataOut().writeByte(opcodes[10]);
         packet.getDataOut().writeShort(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC framing with subcode opcodes[103], followed by one int.
    */
   public final void sendIntCommand(int data) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[103]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   public final void sendRequestQuit() {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[48]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[35] and a four-byte id; sendIntL uses index 35 under newPacketC.
    */
   public final void sendIntTarget(int targetBossId) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[35]);
         packet.getDataOut().writeInt(targetBossId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacketC with opcodes[25].
    */
   public final void sendRequestSave() {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[25]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One byte under code opcodes[44]; only the low 8 bits of phase are kept.
    */
   public final void sendByteValue(int phase) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[44]);
         packet.getDataOut().writeByte(phase);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[62] followed by one UTF string.
    */
   public final void sendUtfTarget(String target) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[62]);
         packet.getDataOut().writeUTF(target);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Same layout as sendFlaggedName without the name, under subcode opcodes[106]; sendIntAk uses
    * index 106 under newPacketC.
    */
   public final void sendFlaggedEmpty() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[106]);
         packet.getDataOut().writeByte(World.selectedIndex);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The packet is created before the try, and any failure is swallowed without a trace. Close is
    * reached only when both writes and the send complete.
    */
   public final void sendTwoBytesQuiet(int objId, int posId) {
      Packet packet = new Packet((byte)opcodes[9]);

      try {
         packet.getDataOut().writeByte(objId);
         packet.getDataOut().writeByte(posId);
         this.connection.send(packet);
         packet.close();
      } catch (Exception exception) {
         ;
      }

   }

   /**
    * Builds by hand the framing that newPacket produces, outer code opcodes[1] followed by a
    * subcode byte, here opcodes[11]; the message follows.
    */
   public final void sendNotice(String message) {
      Packet packet = new Packet((byte)opcodes[1]);

      try {
         packet.getDataOut().writeByte(opcodes[11]);
         packet.getDataOut().writeUTF(message);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      // The send sits outside the try, so the packet goes to the connection even when a write
      // threw, carrying whatever bytes were written before it; this method has no close call.
      this.connection.send(packet);
   }

   /**
    * Two single bytes under code opcodes[13], in argument order.
    */
   public final void sendBytePair(int objId, int posId) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[13]);
         packet.getDataOut().writeByte(objId);
         packet.getDataOut().writeByte(posId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[95] and one UTF string.
    */
   public final void sendUtfCommand(String command) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[95]);
         packet.getDataOut().writeUTF(command);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[110] and one int; sendIntRequestB has the same shape under
    * opcodes[111].
    */
   public final void sendIntRequest(int data) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[110]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One byte under code opcodes[83].
    */
   public final void sendByteCommand(int value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[83]);
         packet.getDataOut().writeByte(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One UTF string directly under code opcodes[68].
    */
   public final void sendUtfMessage(String message) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[68]);
         packet.getDataOut().writeUTF(message);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One byte under code opcodes[57].
    */
   public final void sendByteSetting(int objId) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[57]);
         packet.getDataOut().writeByte(objId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[32] with a four-byte id; sendIntCommandC uses index 32 under
    * newPacketC and sends only one byte.
    */
   public final void sendIntCommandB(int targetBossId) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[32]);
         packet.getDataOut().writeInt(targetBossId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Code-only packet under opcodes[47].
    */
   public final void sendRequestReset() {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[47]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Factory for the most used framing: every packet it returns has outer code opcodes[1] and the
    * given subcode as its first body byte, so callers write only their own fields. sendNotice and
    * sendUtfByteByte build the same framing by hand.
    */
   private static Packet newPacket(byte objId) {
      Packet packet = new Packet((byte)opcodes[1]);
      logPrefixByte.concat(String.valueOf(objId));

      try {
         // A failed subcode write is printed, and the packet is still returned to the caller.
         packet.getDataOut().writeByte(objId);
      } catch (IOException exception) {
         exception.printStackTrace();
      }

      return packet;
   }

   /**
    * newPacket subcode opcodes[111] and one int.
    */
   public final void sendIntRequestB(int target) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[111]);
         packet.getDataOut().writeInt(target);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[93] followed by two UTF strings in argument order.
    */
   public final void sendTwoStrings(String first, String second) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[93]);
         packet.getDataOut().writeUTF(first);
         packet.getDataOut().writeUTF(second);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Code-only packet under opcodes[59].
    */
   public final void sendRequestPing() {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[59]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Seven UTF strings in parameter order under code opcodes[133]; close is reached only after a
    * successful send.
    */
   public final void sendRegistration(String field1, String field2, String field3, String field4, String field5, String field6, String field7) {
      try {
         Packet packet = new Packet((byte)opcodes[133]);
         packet.getDataOut().writeUTF(field1);
         packet.getDataOut().writeUTF(field2);
         packet.getDataOut().writeUTF(field3);
         packet.getDataOut().writeUTF(field4);
         packet.getDataOut().writeUTF(field5);
         packet.getDataOut().writeUTF(field6);
         packet.getDataOut().writeUTF(field7);
         this.connection.send(packet);
         packet.close();
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   /**
    * The loading message is shown before anything is written, so it appears even when building or
    * sending fails. The item's health field is the single byte sent.
    */
   public final void sendUnitAction(InventoryItem unit) {
      Engine.showLoadingMessage();
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[40]);
         packet.getDataOut().writeByte(unit.health);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Sends a position with no map check and no loading message, unlike sendPointChecked.
    */
   public final void sendPoint(int x, int y) {
      this.sendPositionPacket(x, y);
   }

   /**
    * Same index opcodes[32] as sendIntCommandB, but under newPacketC, and writeByte cuts the value
    * to its low 8 bits instead of sending an int.
    */
   public final void sendIntCommandC(int targetBossId) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[32]);
         packet.getDataOut().writeByte(targetBossId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Same pattern as newPacket with outer code opcodes[2]. A subcode index used under both
    * factories still gives two different messages, because the outer code differs.
    */
   private static Packet newPacketC(byte subtype) {
      Packet packet = new Packet((byte)opcodes[2]);
      logPrefixC.concat(String.valueOf(subtype));

      try {
         packet.getDataOut().writeByte(subtype);
      } catch (IOException exception) {
         exception.printStackTrace();
      }

      return packet;
   }

   /**
    * Writes the target's health byte, then one health byte for each non-null unit whose template
    * category equals opcodes[123], opcodes[124] or opcodes[126]. No count precedes the list, so
    * its length is implied only by the packet size.
    */
   public final void sendUnitTargets(InventoryItem target, InventoryItem[] units) {
      System.out.println("1");
      Engine.showLoadingMessage();
      Packet packet = null;
      // The size of World.units is printed before and after the send; this goes to the console
      // only and does not touch the packet.
      System.out.println(String.valueOf(World.units.size()));

      try {
         packet = new Packet((byte)opcodes[125]);
         // A null target throws here, before any unit is written; the exception is printed, and
         // the packet is closed without being sent.
         packet.getDataOut().writeByte(target.health);

         for(int index = opcodes[4]; index < units.length; ++index) {
            if(units[index] != null && (units[index].template.category == opcodes[123] || units[index].template.category == opcodes[124] || units[index].template.category == opcodes[126])) {
               packet.getDataOut().writeByte(units[index].health);
            }
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

      System.out.println(String.valueOf(World.units.size()));
   }

   /**
    * Subcode-only message under newPacket with opcodes[100].
    */
   public final void sendRequestStatus() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[100]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Both parameters go out as single bytes under code opcodes[27].
    */
   public final void sendByteShortPair(int param1, int param2) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[27]);
         packet.getDataOut().writeByte(param1);
         packet.getDataOut().writeByte(param2);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[75] and one byte; sendUtfAl uses index 75 under newPacket with a
    * string.
    */
   public final void sendByteCommandC(int subtype) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[75]);
         packet.getDataOut().writeByte(subtype);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * After newPacketC subcode opcodes[15] come one byte and then a short; sendByteA uses the same
    * index under newPacket with only a byte.
    */
   public final void sendCommandWithShort(int subtype, int data) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[15]);
         packet.getDataOut().writeByte(subtype);
         packet.getDataOut().writeShort(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[77] and one byte.
    */
   public final void sendByteCommandD(int objId) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[77]);
         packet.getDataOut().writeByte(objId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One int directly under code opcodes[67].
    */
   public final void sendIntPacketU(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[67]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[86] and one UTF string.
    */
   public final void sendUtfCommandD(String message) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[86]);
         packet.getDataOut().writeUTF(message);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * posId is a short but is written with writeByte, so only its low 8 bits are sent; 300 arrives
    * as 300 - 256 = 44. Shares newPacket subcode opcodes[132] with sendByteWithB.
    */
   public final void sendByteShort(byte objId, short posId) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[132]);
         packet.getDataOut().writeByte(objId);
         packet.getDataOut().writeByte(posId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[12] and a short; sendShortByte uses index 12 under newPacketC with
    * a short and a byte.
    */
   public final void sendShortRequest(int data) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[12]);
         packet.getDataOut().writeShort(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Writes the constant byte opcodes[4] before data, under code opcodes[138]. There is no finally
    * block here, and no close call.
    */
   public final void sendByteRequest(int data) {
      try {
         Packet packet = new Packet((byte)opcodes[138]);
         packet.getDataOut().writeByte(opcodes[4]);
         packet.getDataOut().writeByte(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   /**
    * One int directly under code opcodes[70].
    */
   public final void sendIntPacketW(int value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[70]);
         packet.getDataOut().writeInt(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[80]; the flag becomes one byte, 1 or 0.
    */
   public final void sendBooleanFlag(boolean flag) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[80]);
         packet.getDataOut().writeBoolean(flag);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   // Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
   private static String decodeBytes(byte[] v) {
      // Only the bytes before the two trailing checksum bytes are decoded into out.
      int length = v.length - 2;
      byte[] out = new byte[length];
      // Sixteen-entry key, always indexed with & 15, so every computed index wraps into 0..15.
      byte[] key = new byte[]{-96, 63, -117, -99, -119, 70, 127, -97, 8, 53, -53, 110, 35, -71, 37, -16};

      for(int index = 0; index < length; ++index) {
         // For each byte: XOR the input with the low byte of index * 117 and with key[(index * 3 +
         // 11) & 15], then subtract key[index & 15] and keep the low 8 bits. For index 1 the two
         // key slots used are 14 and 1.
         out[index] = (byte)(((v[index] & 255 ^ index * 117 & 255 ^ key[index * 3 + 11 & 15] & 255) & 255) - (key[(index * 1 + 0) & 15] & 255) & 255);
      }

      int calc = 0;

      for(int index = 0; index < length; ++index) {
         // Rolling hash over the decoded bytes: multiply by 31, add the byte, keep 16 bits. For
         // decoded bytes 1 then 2 the value is 1, then 31 * 1 + 2 = 33.
         calc = calc * 31 + (out[index] & 255) & '\uffff';
      }

      // The stored checksum is big-endian, high byte first. On any mismatch the decoded bytes are
      // discarded and an empty string is returned.
      if(calc != ((v[length] & 255) << 8 | v[length + 1] & 255)) {
         return "";
      } else {
         try {
            // An encoding failure also yields an empty string, so callers always get a non-null
            // result.
            return new String(out, 0, length, "UTF-8");
         } catch (Exception exception) {
            return "";
         }
      }
   }

   /**
    * Does nothing while Unit.isBusy() returns true. Otherwise it sends two shorts under code
    * opcodes[10], and close is reached only after a successful send.
    */
   public final void sendShortPair(int param1, int param2) {
      if(!Unit.isBusy()) {
         try {
            Packet packet = new Packet((byte)opcodes[10]);
            packet.getDataOut().writeShort(param1);
            packet.getDataOut().writeShort(param2);
            this.connection.send(packet);
            packet.close();
         } catch (Exception exception) {
            exception.printStackTrace();
         }

      }
   }

   /**
    * One UTF string directly under code opcodes[21].
    */
   public final void sendUtfCommandF(String message) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[21]);
         packet.getDataOut().writeUTF(message);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[73] and an int; sendRequestEi uses index 73 under newPacket with
    * no body.
    */
   public final void sendIntCommandZ(int slotId) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[73]);
         packet.getDataOut().writeInt(slotId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[99].
    */
   public final void sendRequestDataY() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[99]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[101].
    */
   public final void sendRequestEa() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[101]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[64].
    */
   public final void sendRequestDQ() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[64]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Skipped while World.locked is set. The short is written with writeByte, so only its low 8
    * bits reach the packet.
    */
   public final void sendShortFlagged(short value) {
      if(!World.locked) {
         Packet packet = null;

         try {
            packet = new Packet((byte)opcodes[130]);
            packet.getDataOut().writeByte(value);
            this.connection.send(packet);
         } catch (Exception exception) {
            exception.printStackTrace();
         } finally {
            packet.close();
         }

      }
   }

   /**
    * newPacketC subcode opcodes[12], then a short and a byte.
    */
   public final void sendShortByte(int param1, int param2) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[12]);
         packet.getDataOut().writeShort(param1);
         packet.getDataOut().writeByte(param2);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Sends the given monsters and units in one of three layouts, chosen by which vectors are
    * non-empty; a mode of 0 sends nothing at all.
    */
   public final void sendItemExchange(SyncVector monsters, SyncVector units, int mode) {
      Packet packet = null;
      // Starts from whether opcodes[4] is non-zero; the branches that pick opcodes[50],
      // opcodes[54] or opcodes[55] reset it from opcodes[10]. It decides below whether the current
      // unit's animator amount is pushed.
      boolean updateAnimation = opcodes[4] != 0;
      if(mode != 0) {
         try {
            if(monsters.size() > 0 && units.size() > 0) {
               // With both lists non-empty, mode picks the code: opcodes[10] gives opcodes[50] and
               // resets updateAnimation, while opcodes[51] gives opcodes[52] and keeps its
               // starting value.
               if(mode == opcodes[10]) {
                  packet = new Packet((byte)opcodes[50]);
                  updateAnimation = opcodes[10] != 0;
               } else if(mode == opcodes[51]) {
                  packet = new Packet((byte)opcodes[52]);
               }

               // Only this combined layout carries a count byte, and it counts monsters only; the
               // unit ids after the hp bytes have no count of their own.
               packet.getDataOut().writeByte(monsters.size());

               int index;
               Monster item;
               Unit unit;
               for(index = opcodes[4]; index < monsters.size(); ++index) {
                  item = (Monster)monsters.elementAt(index);
                  // Each monster contributes its hp as a single byte, so only the low 8 bits of hp
                  // are sent.
                  packet.getDataOut().writeByte(item.hp);
               }

               for(index = opcodes[4]; index < units.size(); ++index) {
                  unit = (Unit)units.elementAt(index);
                  if(unit != null) {
                     packet.getDataOut().writeInt(unit.bossId);
                  } else {
                     // A null unit is sent as the int opcodes[53], so every position in the units
                     // vector still yields one int.
                     packet.getDataOut().writeInt(opcodes[53]);
                  }
               }
            } else if(monsters.size() > 0) {
               // The monster-only and unit-only layouts use their own codes, opcodes[54] and
               // opcodes[55], and use mode only through the earlier non-zero check.
               packet = new Packet((byte)opcodes[54]);
               updateAnimation = opcodes[10] != 0;

               int index;
               Monster item;
               for(index = opcodes[4]; index < monsters.size(); ++index) {
                  item = (Monster)monsters.elementAt(index);
                  packet.getDataOut().writeByte(item.hp);
               }
            } else if(units.size() > 0) {
               packet = new Packet((byte)opcodes[55]);
               updateAnimation = opcodes[10] != 0;

               int index;
               Unit unit;
               for(index = opcodes[4]; index < units.size(); ++index) {
                  unit = (Unit)units.elementAt(index);
                  packet.getDataOut().writeInt(unit.bossId);
               }
            }

            // packet stays null when both vectors are empty, and then nothing is sent.
            if(packet != null) {
               Unit unit = Unit.getCurrent();
               // The push happens before the send, and only when the current unit and its
               // animator2 both exist.
               if(updateAnimation && unit != null && unit.animator2 != null) {
                  PointQueue.push(unit.animator2.amount);
               }

               this.connection.send(packet);
            }
         } catch (Exception exception) {
            // Any exception here is dropped silently, and nothing after the failing step runs.
            ;
         }

      }
   }

   /**
    * data is written with writeShort, so only its low 16 bits are sent; 65537 arrives as 1. The
    * subcode byte opcodes[51] separates this from sendShortCommand.
    */
   public final void sendIntLogged(int data) {
      Packet packet = null;
      if(LogWriter.enabled) {
         LogWriter.logDebug(logPrefixInt + data);
      }

      try {
         packet = new Packet((byte)opcodes[137]);
         packet.getDataOut().writeByte(opcodes[51]);
         packet.getDataOut().writeShort(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[105] and an int; sendRequestEg uses index 105 under newPacket with
    * no body.
    */
   public final void sendIntCommandJ(int targetBossId) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[105]);
         packet.getDataOut().writeInt(targetBossId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * An int followed by one byte, under code opcodes[14].
    */
   public final void sendIntByte(int param1, int param2) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[14]);
         packet.getDataOut().writeInt(param1);
         packet.getDataOut().writeByte(param2);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One int directly under code opcodes[69].
    */
   public final void sendIntV(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[69]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The text is written first and the short after it, the reverse of the parameter order.
    * sendThreeUtfC sends a different body under the same code, opcodes[6].
    */
   public final void sendShortString(short value, String text) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[6]);
         packet.getDataOut().writeUTF(text);
         packet.getDataOut().writeShort(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One byte then one UTF string, under code opcodes[131].
    */
   public final void sendByteString(byte value, String text) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[131]);
         packet.getDataOut().writeByte(value);
         packet.getDataOut().writeUTF(text);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One byte under code opcodes[16].
    */
   public final void sendByteD(int value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[16]);
         packet.getDataOut().writeByte(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[63].
    */
   public final void sendRequestP() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[63]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The int length comes before the raw bytes so that exactly data.length bytes can be read back,
    * and write(type) adds one final byte. A null data array throws at data.length; that is
    * printed, and the packet is closed unsent.
    */
   public final void sendDataBlob(String caption, byte[] data, byte type) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[94]);
         packet.getDataOut().writeUTF(caption);
         packet.getDataOut().writeInt(data.length);
         packet.getDataOut().write(data);
         packet.getDataOut().write(type);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Code-only packet under opcodes[81].
    */
   public final void sendRequestV() {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[81]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One int directly under code opcodes[45].
    */
   public final void sendIntR(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[45]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[116].
    */
   public final void sendRequestH() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[116]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[102].
    */
   public final void sendRequestB() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[102]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacketC with opcodes[82]; sendByteInt uses index 82 under
    * newPacket with a byte and an int.
    */
   public final void sendRequestW() {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[82]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[15] and a single byte.
    */
   public final void sendByteA(int param1) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[15]);
         packet.getDataOut().writeByte(param1);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[76] and a byte; sendUtfAm uses index 76 under newPacket with a
    * string.
    */
   public final void sendByteC(int param1) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[76]);
         packet.getDataOut().writeByte(param1);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[82], then a byte and an int.
    */
   public final void sendByteInt(int param1, int param2) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[82]);
         packet.getDataOut().writeByte(param1);
         packet.getDataOut().writeInt(param2);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   public final void sendStringPairByte(String first, String second, byte value) {
      Packet packet = null;
      // The two strings are joined with one space and sent as a single UTF string; for "a" and "b"
      // the string sent is "a b". sendUtfAh uses the same code, opcodes[90], without the trailing
      // byte.
      String joined = first + " " + second;

      try {
         packet = new Packet((byte)opcodes[90]);
         packet.getDataOut().writeUTF(joined);
         packet.getDataOut().writeByte(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         // Failures are dropped without printing, and the finally block still closes the packet.
         ;
      } finally {
         packet.close();
      }

   }

   /**
    * One int directly under code opcodes[118].
    */
   public final void sendIntQ(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[118]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One int directly under code opcodes[43].
    */
   public final void sendIntP(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[43]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[36] and an int; sendIntPairZ uses index 36 under newPacket with
    * two ints.
    */
   public final void sendIntM(int targetBossId) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[36]);
         packet.getDataOut().writeInt(targetBossId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One short directly under code opcodes[24].
    */
   public final void sendShortI(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[24]);
         packet.getDataOut().writeShort(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One UTF string directly under code opcodes[61].
    */
   public final void sendUtfZ(String value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[61]);
         packet.getDataOut().writeUTF(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketA subcode opcodes[7] and a string. Only IOException is caught, and close runs only
    * when the write and the send complete.
    */
   public final void sendUtfX(String text) {
      try {
         Packet packet = newPacketA((byte)opcodes[7]);
         packet.getDataOut().writeUTF(text);
         this.connection.send(packet);
         packet.close();
      } catch (IOException exception) {
         exception.printStackTrace();
      }

   }

   /**
    * One byte under code opcodes[18].
    */
   public final void sendByteF(int param1) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[18]);
         packet.getDataOut().writeByte(param1);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The name goes out alone under opcodes[90], the code that sendStringPairByte also uses with an
    * extra byte.
    */
   public final void sendUtfAh(String name) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[90]);
         packet.getDataOut().writeUTF(name);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[114].
    */
   public final void sendRequestEf() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[114]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One int directly under code opcodes[71].
    */
   public final void sendIntX(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[71]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Three single bytes in argument order, under code opcodes[60].
    */
   public final void sendByteTriple(int param1, int param2, int param3) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[60]);
         packet.getDataOut().writeByte(param1);
         packet.getDataOut().writeByte(param2);
         packet.getDataOut().writeByte(param3);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One int directly under code opcodes[119].
    */
   public final void sendIntAr(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[119]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[96] and a string; sendByteAf uses index 96 under newPacketC with a
    * byte.
    */
   public final void sendUtfAn(String message) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[96]);
         packet.getDataOut().writeUTF(message);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Unit.getCurrent() must not return null; if it does, the NullPointerException is printed and
    * the packet is closed unsent. The unit's facing is cut to one byte.
    */
   public final void sendPlayerDH() {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[78]);
         packet.getDataOut().writeByte(Unit.getCurrent().facing);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Code-only packet under opcodes[58].
    */
   public final void sendRequestM() {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[58]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The loading message is shown first. The body is the flag byte, the first item's health, then
    * the health of each non-null entry in others, with no count field.
    */
   public final void sendUnitGroupFlag(InventoryItem first, InventoryItem[] others, boolean flag) {
      Engine.showLoadingMessage();
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[38]);
         packet.getDataOut().writeBoolean(flag);
         packet.getDataOut().writeByte(first.health);

         for(int index = opcodes[4]; index < others.length; ++index) {
            if(others[index] != null) {
               packet.getDataOut().writeByte(others[index].health);
            }
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[107] and one UTF string.
    */
   public final void sendUtfAk(String message) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[107]);
         packet.getDataOut().writeUTF(message);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * A short then a UTF string under code opcodes[31]; sendShortStringByte uses the same code and
    * adds a byte.
    */
   public final void sendShortUtf(short value, String text) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[31]);
         packet.getDataOut().writeShort(value);
         packet.getDataOut().writeUTF(text);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Null slots are skipped, so the health bytes are packed without gaps and the positions of the
    * empty slots are not sent. sendUnitListA and sendUnitListD have the same shape under
    * opcodes[37] and opcodes[136].
    */
   public final void sendUnitList(InventoryItem[] units) {
      Engine.showLoadingMessage();
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[39]);

         for(int index = opcodes[4]; index < units.length; ++index) {
            if(units[index] != null) {
               packet.getDataOut().writeByte(units[index].health);
            }
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[96] and one byte.
    */
   public final void sendByteAf(int subtype) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[96]);
         packet.getDataOut().writeByte(subtype);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Same layout as sendUnitList, under code opcodes[136].
    */
   public final void sendUnitListD(InventoryItem[] units) {
      Engine.showLoadingMessage();
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[136]);

         for(int index = opcodes[4]; index < units.length; ++index) {
            if(units[index] != null) {
               packet.getDataOut().writeByte(units[index].health);
            }
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Creates the sender on first use; the class's static initializer has already run by then, so
    * the new instance sees a filled opcodes table.
    */
   public static PacketSender getInstance() {
      if(instance == null) {
         instance = new PacketSender();
      }

      return instance;
   }

   // Waits until the writer thread has sent every queued packet.
   public final void flushCommands() {
      try {
         // Stops as soon as the connection is no longer connected or encrypted, or the queue
         // returned by PacketConnection.getVector is empty, so it returns at once on a closed
         // connection. Each pass sleeps 10 ms.
         while(this.connection.connected && this.connection.encrypted && PacketConnection.getVector(this.connection).size() > 0) {
            Thread.sleep(10L);
         }
      } catch (InterruptedException exception) {
      }
   }

   /**
    * Two UTF strings in argument order, under code opcodes[91].
    */
   public final void sendTwoUtf(String name, String password) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[91]);
         packet.getDataOut().writeUTF(name);
         packet.getDataOut().writeUTF(password);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Counts the non-null entries first, so the count byte agrees with the number of health bytes
    * after it. For units [a, null, b] the body is the int, then 2, then the health of a and of b.
    */
   public final void sendIntUnits(int artifactType, InventoryItem[] units) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[49]);
         packet.getDataOut().writeInt(artifactType);
         // The counter starts from opcodes[4], the same entry the loops start from.
         int unitCount = opcodes[4];

         int index;
         for(index = opcodes[4]; index < units.length; ++index) {
            if(units[index] != null) {
               ++unitCount;
            }
         }

         packet.getDataOut().writeByte(unitCount);

         for(index = opcodes[4]; index < units.length; ++index) {
            if(units[index] != null) {
               packet.getDataOut().writeByte(units[index].health);
            }
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[75] and one UTF string.
    */
   public final void sendUtfAl(String artifactType) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[75]);
         packet.getDataOut().writeUTF(artifactType);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The loading message is shown first. Mode 0 sends the health of unit1, of unit2 and of each
    * non-null entry in others; mode opcodes[10] drops unit1; modes opcodes[51] and opcodes[135]
    * send only unit2. Any other mode sends only the mode byte.
    */
   public final void sendUnitOrders(byte mode, InventoryItem unit1, InventoryItem unit2, InventoryItem[] others) {
      Engine.showLoadingMessage();
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[134]);
         packet.getDataOut().writeByte(mode);
         if(mode == 0) {
            packet.getDataOut().writeByte(unit1.health);
            packet.getDataOut().writeByte(unit2.health);

            // Steps by opcodes[10], and the index is narrowed to a byte on each pass.
            for(int index = opcodes[4]; index < others.length; index = (byte)(index + opcodes[10])) {
               if(others[index] != null) {
                  packet.getDataOut().writeByte(others[index].health);
               }
            }
         } else if(mode == opcodes[10]) {
            packet.getDataOut().writeByte(unit2.health);

            for(int index = opcodes[4]; index < others.length; index = (byte)(index + opcodes[10])) {
               if(others[index] != null) {
                  packet.getDataOut().writeByte(others[index].health);
               }
            }
         } else if(mode == opcodes[51] || mode == opcodes[135]) {
            packet.getDataOut().writeByte(unit2.health);
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The UTF value is followed by the constant byte opcodes[4], under code opcodes[88].
    */
   public final void sendUtfInt(String value, int textureId) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[88]);
         packet.getDataOut().writeUTF(value);
         packet.getDataOut().writeByte(opcodes[4]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One UTF string directly under code opcodes[74].
    */
   public final void sendUtfAc(String message) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[74]);
         packet.getDataOut().writeUTF(message);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacketC with opcodes[34].
    */
   public final void sendRequestDI() {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[34]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[36], then two ints in argument order.
    */
   public final void sendIntPairZ(int param1, int param2) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[36]);
         packet.getDataOut().writeInt(param1);
         packet.getDataOut().writeInt(param2);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Assigns every string field before parseOpcodes runs. Each value passes through decodeBytes,
    * which expects the encoded bytes followed by a two-byte checksum.
    */
   private static void initStrings() {
      logPrefixA = decodeBytes(new byte[0]);
      logPrefixByte = decodeBytes(new byte[0]);
      logPrefixC = decodeBytes(new byte[0]);
      osPropertyName = decodeBytes(new byte[0]);
      secretKey = decodeBytes(new byte[0]);
      errorMessage = decodeBytes(new byte[0]);
      logPrefixShort = decodeBytes(new byte[0]);
      logPrefixInt = decodeBytes(new byte[0]);
      // The result is the text that parseOpcodes unpacks; after decoding, its length must be a
      // multiple of four for all of its entries to be kept.
      opcodeTable = decodeBytes(new byte[]{
         -121, -105, 103, 89, 95, -74, 4, 97, -76, 72,
         77, -107, 45, 79, -28, -69, -41, 39, -73, -87,
         -81, 102, -76, -46, -28, 56, 61, -59, -99, -1,
         53, 42, 100, 54, 66, -66, -1, 22, -28, -91,
         84, -24, -18, 11, -112, -20, 71, 73, 119, -121,
         87, 73, 79, -58, 19, -98, -124, 88, 93, 101,
         61, 95, -44, -66, -124, -106, -30, 58, 82, 55,
         1, 67, -12, 8, 13, -43, -19, -113, 37, 29,
         23, -25, -9, -23, -17, 38, -13, -128, -23, -71,
         -96, -112, -128, -4, -73, -79, 103, -73, 71, 57,
         63, -42, 35, 81, 89, -23, -16, -59, -48, -84,
         7, -109, -12, -122, -46, 62, 66, -57, 17, -93,
         9, 89, 64, 17, 32, 92, -41, -105, 68, -42,
         -94, 104, 18, 119, -63, 119, -7, -119, -112, -125,
         -83, -49, 100, 30, 87, -89, 52, 61, -30, -89,
         113, -48, -87, -7, -32, -10, -64, -68, 119, 71,
         -28, -74, -62, -37, -78, -41, 33, -126, 25, 41,
         48, 86, -51, -81, 4, -66, -9, 7, -44, -9,
         -49, 70, -108, -43, 4, -40, -34, -49, -67, -33,
         84, 14, 71, -41, 36, 32, 31, -10, -60, -123,
         116, -120, -114, 125, 109, 15, -92, -34, -105, 103,
         116, 86, -94, -25, 49, -127, 105, 57, 32, 47,
         0, 124, 55, 123, -92, -10, -126, 0, 114, 23,
         -31, 72, -39, 105, 112, 41, 80, 44, -121, 21,
         116, 6, 82, -27, -62, 71, -111, 18, -119, -39,
         -64, -94, -96, -36, 87, 116, -60, 86, 34, -56,
         -110, -9, 65, -41, 121, 9, 16, 46, -16, -116,
         39, 93, -108, -26, -14, 39, -81, 102, -76, -11,
         -28, 56, 61, -59, 64, 60, -9, -45, 100, 54,
         66, 123, -1, 22, -28, -91, 84, -24, -19, 56,
         77, 47, -124, 62, 119, -121, 87, 82, 79, -58,
         20, 85, -124, 88, 93, 109, 61, 95, -44, -114,
         -57, 87, -89, -128, 82, 55, 1, -107, -12, 8,
         13, -43, -19, -113, 36, 116, 23, -25, -9, -23,
         -17, 38, -13, -94, 36, -8, -3, 5, 93, 63,
         117, 102, 103, -73, 71, 57, 63, -42, 35, -84,
         -108, -88, -83, 117, 13, 111, -59, -76, -73, 71,
         -105, -119, -113, -122, 83, 41, 9, 89, 64, 49,
         32, 92, -41, -14, 68, -42, -94, 46, 18, 119,
         -63, 51, -7, -119, -112, -21, 112, 12, -89, -101,
         87, -89, 55, 41, 47, -26, 51, 99, -87, -7,
         -32, -75, 29, 127, -76, -18, -89, 119, -124, 93,
         127, -106, 100, 37, -44, 104, 110, -93, -51, -81,
         4, -66, -9, 7, -44, -28, 2, 7, -47, 90,
         4, -40, -35, -27, -67, -33, 85, 39, 71, -41,
         39, 25, 31, -10, -61, -112, -71, -55, -48, -71,
         109, 15, -92, -34, -105, 103, 116, 69, -94, -25,
         49, -48, 105, 57, 32, 35, -35, -65, -12, -82,
         -25, 55, -60, -86, -65, 86, -92, -27, 20, 40,
         46, -25, 80, 44, -121, -90, 116, 6, 82, -21,
         15, 6, -44, -107, 68, -104, -99, 54, 125, 31,
         -108, -50, -121, -105, 103, 117, 95, -74, 4, 69,
         -76, 72, 77, -128, 45, 79, -28, -98, -41, 39,
         -73, -69, -81, 102, -76, -11, -28, 56, 62, -25,
         -99, -1, 52, 110, 39, -9, 4, -5, -1, 22,
         -28, -91, 84, -24, -18, 53, 77, 47, -124, 62,
         119, -121, 84, 84, 79, -58, 20, 85, -124, 88,
         94, 69, 61, 95, -44, -114, -57, 87, -92, -85,
         -97, 118, 68, 5, -12, 8, 14, -27, -19, -113,
         36, 94, 23, -25, -12, -34, -17, 38, -12, -75,
         36, -8, -2, 43, 93, 63, 116, 46, 103, -73,
         68, 8, 63, -42, 36, 101, -108, -88, -83, 75,
         13, 111, -60, -2, -73, 71, -105, 77, -113, -122,
         84, 21, -60, 24, 29, -104, -3, -97, 20, 78,
         7, 23, -25, 18, -33, 54, -124, -59, 52, -56,
         -50, 11, -83, -49, 100, 30, 87, -89, 52, 12,
         47, -26, 52, 117, 100, -72, -66, 94, 29, 127,
         -76, -18, -89, 119, -124, 80, 127, -106, 100, 37,
         -44, 104, 110, -83, -51, -81, 4, -66, -9, 7,
         -44, -29, -49, 70, -108, -43, 4, -40, -34, -26,
         -67, -33, 84, 14, 71, -41, 36, 5, 31, -10,
         -60, -123, 116, -120, -114, 112, 109, 15, -92, -34,
         -105, 103, 116, 120, -94, -25, 49, -34, 105, 57,
         32, 82, 0, 124, 55, -60, -25, 55, -57, -71,
         -65, 86, -93, -4, -39, 105, 112, 36, 80, 44,
         -121, -75, 116, 6, 85, 13, 75, 71, -111, -45,
         68, 65, -64, -102, -96, 111, 87, 15, -59, -109,
         -99, 30, -110, -9, -47, 4, 121, 10, 77, -84,
         -16, -116, 39, -20, -108, -26, -14, 113, 98, 39,
         -15, 43, 41, 121, 96, 0, 64, 60, -9, 18,
         100, 54, 66, 58, 50, 87, -95, -31, -103, -87,
         -80, -12, -112, -20, 71, 64, 52, 70, 18, -109,
         100, -61
      });
   }

   /**
    * One int directly under code opcodes[42].
    */
   public final void sendIntO(int targetBossId) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[42]);
         packet.getDataOut().writeInt(targetBossId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacketC with opcodes[33].
    */
   public final void sendRequestDH() {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[33]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[108], then a UTF string and a byte.
    */
   public final void sendUtfByte(String message, int subtype) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[108]);
         packet.getDataOut().writeUTF(message);
         packet.getDataOut().writeByte(subtype);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[112].
    */
   public final void sendRequestEd() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[112]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[106] and an int.
    */
   public final void sendIntAk(int subtype) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[106]);
         packet.getDataOut().writeInt(subtype);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[98] and the slot id as a four-byte int.
    */
   public final void requestImage(int slotId) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[98]);
         packet.getDataOut().writeInt(slotId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One short directly under code opcodes[129].
    */
   public final void sendShortAs(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[129]);
         packet.getDataOut().writeShort(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One UTF string directly under code opcodes[92].
    */
   public final void sendUtfAi(String value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[92]);
         packet.getDataOut().writeUTF(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Shares newPacket subcode opcodes[132] with sendByteShort; here the first field is the
    * constant byte opcodes[50], and param1 follows.
    */
   public final void sendByteWithB(byte param1) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[132]);
         packet.getDataOut().writeByte(opcodes[50]);
         packet.getDataOut().writeByte(param1);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Third framing, with outer code opcodes[0]; sendLoginInfo, sendThreeStrings and sendUtfX are
    * its only callers.
    */
   private static Packet newPacketA(byte objId) {
      Packet packet = new Packet((byte)opcodes[0]);
      logPrefixA.concat(String.valueOf(objId));

      try {
         packet.getDataOut().writeByte(objId);
      } catch (IOException exception) {
         exception.printStackTrace();
      }

      return packet;
   }

   /**
    * The int is written before the string, the reverse of the parameter order.
    */
   public final void sendIntUtf(String username, int pin) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[97]);
         packet.getDataOut().writeInt(pin);
         packet.getDataOut().writeUTF(username);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacketC with opcodes[79].
    */
   public final void sendRequestU() {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[79]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Same code opcodes[31] as sendShortUtf, with one extra byte after the string.
    */
   public final void sendShortStringByte(short param1, String param2, byte param3) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[31]);
         packet.getDataOut().writeShort(param1);
         packet.getDataOut().writeUTF(param2);
         packet.getDataOut().writeByte(param3);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[35] and an int.
    */
   public final void sendIntL(int slotCount) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[35]);
         packet.getDataOut().writeInt(slotCount);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The loading message is shown in every case. Only units whose category equals opcodes[128] are
    * written and counted. The packet is sent only if at least opcodes[39] of them were found;
    * otherwise StringTable.cannotMove is shown as a warning, and the packet is closed unsent.
    */
   public final void sendUnitBuffs(InventoryItem target, InventoryItem[] units) {
      Engine.showLoadingMessage();
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[127]);
         // The target's health byte is written before the filter runs, so it is in the body
         // whether or not the packet is sent.
         packet.getDataOut().writeByte(target.health);
         int count = opcodes[4];

         for(int index = opcodes[4]; index < units.length; ++index) {
            if(units[index] != null && units[index].template.category == opcodes[128]) {
               packet.getDataOut().writeByte(units[index].health);
               ++count;
            }
         }

         if(count >= opcodes[39]) {
            this.connection.send(packet);
         } else {
            Engine.showWarning(StringTable.cannotMove);
         }
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One int directly under code opcodes[72].
    */
   public final void sendIntY(int data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[72]);
         packet.getDataOut().writeInt(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[76] and one UTF string.
    */
   public final void sendUtfAm(String value) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[76]);
         packet.getDataOut().writeUTF(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The first loop writes the health of only the first unit whose category is opcodes[122] or
    * opcodes[20], then breaks. The second loop writes every unit of category opcodes[123] or
    * opcodes[124]. If nothing matches the first test, the body starts directly with the second
    * list.
    */
   public final void sendUnitSelect(InventoryItem[] units) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[121]);

         int index;
         for(index = opcodes[4]; index < units.length; ++index) {
            if(units[index] != null && (units[index].template.category == opcodes[122] || units[index].template.category == opcodes[20])) {
               packet.getDataOut().writeByte(units[index].health);
               break;
            }
         }

         for(index = opcodes[4]; index < units.length; ++index) {
            if(units[index] != null && (units[index].template.category == opcodes[123] || units[index].template.category == opcodes[124])) {
               packet.getDataOut().writeByte(units[index].health);
            }
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One byte under code opcodes[17].
    */
   public final void sendByteE(int param1) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[17]);
         packet.getDataOut().writeByte(param1);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacketC with opcodes[85].
    */
   public final void sendRequestX() {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[85]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One short directly under code opcodes[30].
    */
   public final void sendShortOnly(short data) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[30]);
         packet.getDataOut().writeShort(data);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Code-only packet under opcodes[26].
    */
   public final void sendRequestG() {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[26]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   public final void sendByteH(int slotIndex) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[20]);
         packet.getDataOut().writeByte(slotIndex);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

      // Runs after the send, whether or not it succeeded. If the current unit's slot holds an item
      // of category opcodes[21], the world selection is cleared and showText is called with "".
      // slotIndex must be a valid index into slots, since this check is outside the try.
      if(Unit.getCurrent().slots[slotIndex] != null && Unit.getCurrent().slots[slotIndex].template.category == opcodes[21]) {
         World.getInstance().clearSelection();
         TipOverlay.showText("");
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[66].
    */
   public final void sendRequestS() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[66]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[73].
    */
   public final void sendRequestEi() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[73]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * The item's health byte, then an int, under code opcodes[117].
    */
   public final void sendUnitInt(InventoryItem unit, int artifactBit) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[117]);
         packet.getDataOut().writeByte(unit.health);
         packet.getDataOut().writeInt(artifactBit);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   public final void sendThreeStrings(String acc, String passwordHash, String deviceID) {
      // The sendLoginInfo packet is always sent first, so the client details reach the connection
      // before the credentials; both use newPacketA, with subcodes opcodes[3] and opcodes[5].
      getInstance().sendLoginInfo();

      try {
         Packet packet = newPacketA((byte)opcodes[5]);
         packet.getDataOut().writeUTF(acc);
         packet.getDataOut().writeUTF(passwordHash);
         packet.getDataOut().writeUTF(deviceID);
         // Each empty UTF string is encoded as just a two-byte zero length.
         packet.getDataOut().writeUTF("");
         packet.getDataOut().writeUTF("");
         String stored = Bootstrap.readString(secretKey);
         // If Bootstrap.readString returns null, an empty string is written in its place, because
         // writeUTF requires a non-null argument.
         packet.getDataOut().writeUTF((stored != null) ? stored : "");
         packet.getDataOut().writeByte(GameMidlet.zeroByte);
         this.connection.send(packet);
         packet.close();
      } catch (IOException exception) {
         exception.printStackTrace();
      }

   }

   /**
    * Four single bytes in argument order, under code opcodes[29].
    */
   public final void sendFourBytes(byte value, int param1, int param2, int param3) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[29]);
         packet.getDataOut().writeByte(value);
         packet.getDataOut().writeByte(param1);
         packet.getDataOut().writeByte(param2);
         packet.getDataOut().writeByte(param3);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[113].
    */
   public final void sendRequestEe() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[113]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   public final void sendByteShortOpt(int param1, int param2, int param3) {
      // The loading message is shown before the packet is built.
      Engine.showLoadingMessage();
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[23]);
         packet.getDataOut().writeByte(param1);
         packet.getDataOut().writeByte(param2);
         // The short is appended only when param3 is greater than opcodes[10], so the body is
         // either two or four bytes long.
         if(param3 > opcodes[10]) {
            packet.getDataOut().writeShort(param3);
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   public final void sendPointChecked(int x, int y) {
      // Sends only when the current map id passes either TileMap check, and then shows the loading
      // message first. Otherwise it shows errorMessage and sends nothing.
      if(TileMap.isValidPrimary(TileMap.mapId) || TileMap.isValidSecondary(TileMap.mapId)) {
         Engine.showLoadingMessage();
         this.sendPositionPacket(x, y);
      } else {
         Engine.showWarning(errorMessage);
      }

   }

   public final void sendRequestEg() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[105]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   private void sendPositionPacket(int action, int param) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[22]);
         packet.getDataOut().writeByte(action);
         // The second field is always a four-byte int: param if it is greater than opcodes[10],
         // otherwise opcodes[10] itself, so values at or below that entry are raised to it.
         if(param > opcodes[10]) {
            packet.getDataOut().writeInt(param);
         } else {
            packet.getDataOut().writeInt(opcodes[10]);
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacketC subcode opcodes[104] and an int; sendFlaggedName uses index 104 under newPacket.
    */
   public final void sendIntAi(int targetBossId) {
      Packet packet = null;

      try {
         packet = newPacketC((byte)opcodes[104]);
         packet.getDataOut().writeInt(targetBossId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * One UTF string directly under code opcodes[87].
    */
   public final void sendUtfAe(String value) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[87]);
         packet.getDataOut().writeUTF(value);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[120] followed by World.selectedIndex as one byte.
    */
   public final void sendRequestEj() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[120]);
         packet.getDataOut().writeByte(World.selectedIndex);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Subcode-only message under newPacket with opcodes[109].
    */
   public final void sendRequestEc() {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[109]);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * newPacket subcode opcodes[115] and the slot index as an int.
    */
   public final void sendIntCommandAo(int slotIndex) {
      Packet packet = null;

      try {
         packet = newPacket((byte)opcodes[115]);
         packet.getDataOut().writeInt(slotIndex);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Code-only packet under opcodes[8]. There is no try block, so any runtime exception from
    * construction or from send reaches the caller and skips the close.
    */
   public final void sendStartup() {
      Packet packet = new Packet((byte)opcodes[8]);
      this.connection.send(packet);
      packet.close();
   }

   public final void sendPickUpItem(int data) {
      // Nothing is sent while World.locked is set. Otherwise data goes out as a short under code
      // opcodes[56].
      if(!World.locked) {
         Packet packet = null;

         for(int index = opcodes[4]; index < World.overlay.size(); ++index) {
            World.overlay.elementAt(index);
         }

         try {
            packet = new Packet((byte)opcodes[56]);
            packet.getDataOut().writeShort(data);
            this.connection.send(packet);
         } catch (Exception exception) {
            exception.printStackTrace();
         } finally {
            packet.close();
         }

      }
   }

   /**
    * One byte under code opcodes[19].
    */
   public final void sendByteG(int objId) {
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[19]);
         packet.getDataOut().writeByte(objId);
         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   /**
    * Three UTF strings under code opcodes[6]; close runs only after a successful send.
    */
   public final void sendThreeUtfC(String first, String second, String third) {
      Packet packet;
      try {
         packet = new Packet((byte)opcodes[6]);
         packet.getDataOut().writeUTF(first);
         packet.getDataOut().writeUTF(second);
         packet.getDataOut().writeUTF(third);
         this.connection.send(packet);
         packet.close();
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   /**
    * Same layout as sendUnitList, under code opcodes[37], after the loading message.
    */
   public final void sendUnitListA(InventoryItem[] units) {
      Engine.showLoadingMessage();
      Packet packet = null;

      try {
         packet = new Packet((byte)opcodes[37]);

         for(int index = opcodes[4]; index < units.length; ++index) {
            if(units[index] != null) {
               packet.getDataOut().writeByte(units[index].health);
            }
         }

         this.connection.send(packet);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         packet.close();
      }

   }

   public final void sendUtfByteByte(String message, int objId, int posId) {
      // Hand-built newPacket framing with subcode opcodes[3]: a string and then two bytes.
      Packet packet = new Packet((byte)opcodes[1]);

      try {
         packet.getDataOut().writeByte(opcodes[3]);
         packet.getDataOut().writeUTF(message);
         packet.getDataOut().writeByte(objId);
         packet.getDataOut().writeByte(posId);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      // As in sendNotice, the send sits outside the try, so a partly written packet is still sent,
      // and this method has no close call.
      this.connection.send(packet);
   }
}
