/*
 * Translates between wire message codes and a compact internal numbering 1 to 84, and gives each
 * internal code a readable name. Several small helpers build strings and fill an IntentFilter.
 * Decoding and naming share one numbering: toInternalCode yields 2..84 for known wire values and 1
 * for anything else, and opcodeName accepts exactly 1..84. Encoding goes through wireOf, which
 * builds a reverse table from toInternalCode on its first call and caches it in a static field.
 * toWireCode keeps a separate fixed mapping that covers only nine codes.
 */
package app.codec;

import android.content.IntentFilter;

public abstract class ProtocolCodes {
   /**
    * Each internal code from 2 to 84 is produced by exactly one wire value, so the mapping can be
    * inverted. For example, wire 1 gives 2, wire 90 gives 12 and wire 1000 gives 84. Every other
    * wire value gives 1.
    */
   public static int toInternalCode(short wireCode) {
      byte code;
      // The short is widened to int for the switch, so negative wire values match no case and
      // reach the default.
      switch(wireCode) {
         case 1:
            code = 2;
            break;
         case 2:
            code = 3;
            break;
         case 3:
            code = 4;
            break;
         case 10:
            code = 5;
            break;
         case 11:
            code = 6;
            break;
         case 12:
            code = 7;
            break;
         case 15:
            code = 8;
            break;
         case 16:
            code = 9;
            break;
         case 20:
            code = 11;
            break;
         case 90:
            code = 12;
            break;
         case 100:
            code = 13;
            break;
         case 104:
            code = 15;
            break;
         case 105:
            code = 16;
            break;
         case 120:
            code = 18;
            break;
         case 150:
            code = 25;
            break;
         case 152:
            code = 26;
            break;
         case 160:
            code = 27;
            break;
         case 170:
            code = 28;
            break;
         case 171:
            code = 29;
            break;
         case 172:
            code = 30;
            break;
         case 173:
            code = 31;
            break;
         case 180:
            code = 32;
            break;
         case 182:
            code = 33;
            break;
         case 190:
            code = 34;
            break;
         case 200:
            code = 35;
            break;
         case 210:
            code = 36;
            break;
         case 220:
            code = 37;
            break;
         case 230:
            code = 38;
            break;
         case 240:
            code = 39;
            break;
         case 241:
            code = 40;
            break;
         case 250:
            code = 41;
            break;
         case 280:
            code = 42;
            break;
         case 283:
            code = 43;
            break;
         case 300:
            code = 45;
            break;
         case 400:
            code = 46;
            break;
         case 410:
            code = 47;
            break;
         case 420:
            code = 48;
            break;
         case 430:
            code = 49;
            break;
         case 440:
            code = 50;
            break;
         case 450:
            code = 51;
            break;
         case 460:
            code = 52;
            break;
         case 470:
            code = 53;
            break;
         case 500:
            code = 54;
            break;
         case 510:
            code = 55;
            break;
         case 520:
            code = 56;
            break;
         case 530:
            code = 57;
            break;
         case 540:
            code = 58;
            break;
         case 550:
            code = 59;
            break;
         case 560:
            code = 60;
            break;
         case 570:
            code = 61;
            break;
         case 571:
            code = 62;
            break;
         case 590:
            code = 63;
            break;
         case 594:
            code = 64;
            break;
         case 625:
            code = 66;
            break;
         case 700:
            code = 67;
            break;
         case 710:
            code = 68;
            break;
         case 720:
            code = 69;
            break;
         case 730:
            code = 70;
            break;
         case 740:
            code = 71;
            break;
         case 760:
            code = 72;
            break;
         case 770:
            code = 73;
            break;
         case 800:
            code = 74;
            break;
         case 810:
            code = 75;
            break;
         case 820:
            code = 76;
            break;
         case 850:
            code = 77;
            break;
         case 870:
            code = 78;
            break;
         case 880:
            code = 79;
            break;
         case 885:
            code = 80;
            break;
         case 890:
            code = 81;
            break;
         case 900:
            code = 82;
            break;
         case 920:
            code = 83;
            break;
         // 1000 is the largest wire value listed, and it maps to 84, the highest internal code.
         // That is why wireOf's table has 85 slots.
         case 1000:
            code = 84;
            break;
         // Wire values chosen by the project for the client-only codes that had none.
         case 95:
            code = 10;
            break;
         case 103:
            code = 14;
            break;
         case 110:
            code = 17;
            break;
         case 130:
            code = 19;
            break;
         case 131:
            code = 20;
            break;
         case 132:
            code = 21;
            break;
         case 133:
            code = 22;
            break;
         case 134:
            code = 23;
            break;
         case 135:
            code = 24;
            break;
         case 290:
            code = 44;
            break;
         case 620:
            code = 65;
            break;
         // Covers 0, negative values and every gap between the listed values. All of them collapse
         // to 1, so the original wire value cannot be recovered.
         default:
            code = 1;
      }

      return code;
   }

   /**
    * Cache of the reverse mapping, indexed by internal code. It stays null until wireOf first
    * runs.
    */
   private static short[] wireTable;

   // Wire value of an internal code: the inverse of toInternalCode (code 1, UNKNOWN, is wire 0).
   public static short wireOf(int internalCode) {
      // The static field is read once into a local, so the null check and the lookup use the same
      // array even if another call replaces the field in between.
      short[] table = wireTable;
      if (table == null) {
         // 85 slots cover indexes 0..84, which is every value toInternalCode can return.
         table = new short[85];
         // Tries every positive short once, about 32767 calls, on the first use only. Because each
         // code 2..84 has a single wire value, the scan order does not change the result.
         for (int wire = Short.MAX_VALUE; wire > 0; wire--) {
            int code = toInternalCode((short) wire);
            // Code 1 is skipped because every unlisted wire value produces it. Slots 0 and 1
            // therefore keep their default 0.
            if (code != 1) {
               table[code] = (short) wire;
            }
         }
         wireTable = table;
      }
      // Codes outside 1..84 return 0 instead of throwing: wireOf(84) is 1000, while wireOf(85) and
      // wireOf(0) are both 0.
      return internalCode > 0 && internalCode < table.length ? table[internalCode] : 0;
   }

   /**
    * Uses its own fixed mapping, internal code minus one for 1..9, and never consults wireTable.
    * For example, toWireCode(5) returns 4, while wireOf(5) returns 10.
    */
   public static short toWireCode(int internalCode) {
      short code;
      switch(internalCode) {
         case 1:
            code = 0;
            break;
         case 2:
            code = 1;
            break;
         case 3:
            code = 2;
            break;
         case 4:
            code = 3;
            break;
         case 5:
            code = 4;
            break;
         case 6:
            code = 5;
            break;
         case 7:
            code = 6;
            break;
         case 8:
            code = 7;
            break;
         case 9:
            code = 8;
            break;
         default:
            // throw null raises a NullPointerException, so any code outside 1..9, including 0,
            // fails here.
            throw null;
      }

      return code;
   }

   /**
    * The prefix comes first and the int is appended in decimal: (7, "id=") gives "id=7". A null
    * prefix makes the StringBuilder constructor throw NullPointerException.
    */
   public static String concatInt(int value, String prefix) {
      StringBuilder builder = new StringBuilder(prefix);
      builder.append(value);
      return builder.toString();
   }

   /**
    * Appends to the caller's builder, which keeps the added text afterwards. The result includes
    * what the builder already held: a builder holding "x:", String.class and "!" give
    * "x:java.lang.String!".
    */
   public static String appendClassName(Class<?> type, StringBuilder builder, String suffix) {
      builder.append(type.getName());
      builder.append(suffix);
      return builder.toString();
   }

   /**
    * String concatenation turns a null operand into "null", so concat(null, "a") returns "nulla"
    * rather than throwing.
    */
   public static String concat(String first, String second) {
      first = first + second;
      return first;
   }

   /**
    * A null first argument throws NullPointerException in the constructor. Null second or third
    * arguments are appended as "null".
    */
   public static String concatThree(String first, String second, String third) {
      StringBuilder builder = new StringBuilder(first);
      builder.append(second);
      builder.append(third);
      return builder.toString();
   }

   /**
    * Null handling matches concatThree: only a null first argument throws.
    */
   public static String concatFour(String first, String second, String third, String fourth) {
      StringBuilder builder = new StringBuilder(first);
      builder.append(second);
      builder.append(third);
      builder.append(fourth);
      return builder.toString();
   }

   /**
    * Mutates the given builder and returns its whole content, not just the two appended parts.
    */
   public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
      builder.append(value);
      builder.append(suffix);
      return builder.toString();
   }

   /**
    * Like appendIntAndString, the builder keeps the appended text and the returned string includes
    * any earlier content.
    */
   public static String appendTwo(StringBuilder builder, String first, String second) {
      builder.append(first);
      builder.append(second);
      return builder.toString();
   }

   /**
    * Returns the builder itself so callers can keep appending. A null argument is appended as
    * "null".
    */
   public static StringBuilder builderOf(String first, String second) {
      StringBuilder builder = new StringBuilder();
      builder.append(first);
      builder.append(second);
      return builder;
   }

   // Finishes the current line into the buffer and starts a new builder with the given text.
   public static StringBuilder flushToBuffer(StringBuilder builder, int value, String suffix, StringBuffer buffer, String next) {
      // The value and suffix go onto the old builder before its full text is copied into the
      // buffer. The old builder keeps that text, and later appends must go to the returned
      // builder. Example: builder "a=", value 5, suffix ";", next "b=" adds "a=5;" to the buffer
      // and returns a builder holding "b=".
      builder.append(value);
      builder.append(suffix);
      buffer.append(builder.toString());
      return new StringBuilder(next);
   }

   /**
    * Adds the four actions in argument order with one addAction call each.
    */
   public static void addActions(IntentFilter filter, String first, String second, String third, String fourth) {
      filter.addAction(first);
      filter.addAction(second);
      filter.addAction(third);
      filter.addAction(fourth);
   }

   /**
    * Any non-null argument throws ClassCastException, and only null returns normally.
    */
   public static void failCastIfNotNull(Object value) {
      if (value != null) {
         throw new ClassCastException();
      }
   }

   /**
    * Gives the same result as concat for a non-null first argument, but a null first argument
    * throws NullPointerException instead of producing "null…".
    */
   public static String concatWithBuilder(String first, String second) {
      StringBuilder builder = new StringBuilder(first);
      builder.append(second);
      first = builder.toString();
      return first;
   }

   /**
    * Uses the same numbering as toInternalCode, and that method only returns 1..84, so
    * opcodeName(toInternalCode(w)) always finds a name. For example, wire 90 gives 12, which gives
    * "SERVER_CONFIG", and an unknown wire value gives "UNKNOWN".
    */
   public static String opcodeName(int opcode) {
      String name;
      switch(opcode) {
         case 1:
            name = "UNKNOWN";
            break;
         case 2:
            name = "PING";
            break;
         case 3:
            name = "PONG";
            break;
         case 4:
            name = "WARMUP";
            break;
         case 5:
            name = "CONFIG_DEVICE_RESPONSE";
            break;
         case 6:
            name = "CONFIG_SERVER_RESPONSE_ACK";
            break;
         case 7:
            name = "CONFIG_SERVER_RESPONSE_NACK";
            break;
         case 8:
            name = "LOGIN_RESPONSE";
            break;
         case 9:
            name = "DEVICE_CONTEXT";
            break;
         case 10:
            name = "CONFIG_RESPONSE_PORTS";
            break;
         case 11:
            name = "SIMPLE_MESSAGE";
            break;
         case 12:
            name = "SERVER_CONFIG";
            break;
         case 13:
            name = "DEVICE_CONFIG";
            break;
         case 14:
            name = "UPDATE";
            break;
         case 15:
            name = "UPDATE_INFO";
            break;
         case 16:
            name = "UPDATE_BLOCK";
            break;
         case 17:
            name = "LOGIN";
            break;
         case 18:
            name = "DEVICE_CONTROL";
            break;
         case 19:
            name = "TMS_DEVICE_REQUEST";
            break;
         case 20:
            name = "TMS_SERVER_REQUEST";
            break;
         case 21:
            name = "TMS_DEVICE_RESPONSE";
            break;
         case 22:
            name = "TMS_SERVER_RESPONSE";
            break;
         case 23:
            name = "TMS_COMPLETE";
            break;
         case 24:
            name = "TMS_CANCEL";
            break;
         case 25:
            name = "GPS_DEVICE_REQUEST";
            break;
         case 26:
            name = "GPS_SERVER_REQUEST";
            break;
         case 27:
            name = "GPS_RESPONSE";
            break;
         case 28:
            name = "GPS_RESULT_TO_SERVER";
            break;
         case 29:
            name = "GPS_RESULT_TO_CLIENT";
            break;
         case 30:
            name = "GPS_BATCH_REQUEST";
            break;
         case 31:
            name = "GPS_BATCH_RESPONSE";
            break;
         case 32:
            name = "GPS_DEVICE_CANCEL";
            break;
         case 33:
            name = "GPS_SERVER_CANCEL";
            break;
         case 34:
            name = "CALL_INVITE";
            break;
         case 35:
            name = "CALL_RESPONSE";
            break;
         case 36:
            name = "CALL_CONTROL";
            break;
         case 37:
            name = "PTT_REQUEST";
            break;
         case 38:
            name = "PTT_RESPONSE";
            break;
         case 39:
            name = "PTT_CONTROL";
            break;
         case 40:
            name = "PTT_SELECT_GROUP";
            break;
         case 41:
            name = "DATAEX";
            break;
         case 42:
            name = "STATUS_CHANGE";
            break;
         case 43:
            name = "STATUS_CHANGE_REQUEST_FOR_DEVICE";
            break;
         case 44:
            name = "PASSWORD_CHANGE_REQUEST";
            break;
         case 45:
            name = "PASSWORD_CHANGE_RESPONSE";
            break;
         case 46:
            name = "STORAGE_STATUS_QUERY";
            break;
         case 47:
            name = "STORAGE_STATUS_RESPONSE";
            break;
         case 48:
            name = "STORAGE_JOB_REQUEST";
            break;
         case 49:
            name = "STORAGE_JOB_CONTENT";
            break;
         case 50:
            name = "STORAGE_JOB_CONTENT_REQUEST";
            break;
         case 51:
            name = "STORAGE_JOB_STATE";
            break;
         case 52:
            name = "STORAGE_JOB_CONTROL_REQUEST";
            break;
         case 53:
            name = "STORAGE_JOB_INFO";
            break;
         case 54:
            name = "OTAP_JOB_REQUEST";
            break;
         case 55:
            name = "OTAP_JOB_RESPONSE";
            break;
         case 56:
            name = "OTAP_JOB_STATE";
            break;
         case 57:
            name = "OTAP_JOB_CONTENT";
            break;
         case 58:
            name = "OTAP_JOB_CONTENT_REQUEST";
            break;
         case 59:
            name = "OTAP_SETTINGS_REQUEST";
            break;
         case 60:
            name = "OTAP_SETTINGS_RESPONSE";
            break;
         case 61:
            name = "DICTIONARY_REQUEST";
            break;
         case 62:
            name = "DICTIONARY_DATA";
            break;
         case 63:
            name = "BEACON_REQUEST";
            break;
         case 64:
            name = "BEACON_LOCATION";
            break;
         case 65:
            name = "SIP_REQUEST";
            break;
         case 66:
            name = "SIP_RESPONSE";
            break;
         case 67:
            name = "RESOURCE_REQUEST";
            break;
         case 68:
            name = "RESOURCE_RESPONSE";
            break;
         case 69:
            name = "RESOURCE_READ";
            break;
         case 70:
            name = "RESOURCE_FETCH";
            break;
         case 71:
            name = "RESOURCE_CLOSE";
            break;
         case 72:
            name = "WELSAFEN_UPDATE";
            break;
         case 73:
            name = "WELSAFEN_POINT_UPDATE";
            break;
         case 74:
            name = "COMMAND_REQUEST";
            break;
         case 75:
            name = "COMMAND_RESPONSE";
            break;
         case 76:
            name = "COMMAND_CONFIRM";
            break;
         case 77:
            name = "DEVICE_STEALTH_CONTROL";
            break;
         case 78:
            name = "SET_EMERGENCY_PROFILE";
            break;
         case 79:
            name = "START_EMERGENCY";
            break;
         case 80:
            name = "EMERGENCY";
            break;
         case 81:
            name = "STOP_EMERGENCY";
            break;
         case 82:
            name = "EMERGENCY_ACK";
            break;
         case 83:
            name = "SCAN_LIST_ENABLE";
            break;
         case 84:
            name = "SYSTEM";
            break;
         default:
            // Codes outside 1..84 raise NullPointerException through throw null.
            throw null;
      }

      return name;
   }

   /**
    * Values other than 1..3 return the four-letter string "null", not a null reference, so the
    * result is never null.
    */
   public static String activeStateName(int state) {
      String name;
      switch(state) {
         case 1:
            name = "ACTIVE_IDLE";
            break;
         case 2:
            name = "ACTIVE_POC";
            break;
         case 3:
            name = "ACTIVE_DMR";
            break;
         default:
            name = "null";
      }

      return name;
   }

   /**
    * Matching is exact and case-sensitive: "IDLE" gives 1, "BUSY" gives 2, and "idle" throws
    * IllegalArgumentException whose message ends with the given name.
    */
   public static int intercomStatusOf(String name) {
      if (name == null) {
         throw new NullPointerException("Name is null");
      } else {
         byte status;
         if (name.equals("IDLE")) {
            status = 1;
         } else {
            if (!name.equals("BUSY")) {
               throw new IllegalArgumentException("No enum constant com.inrico.bridge.PocBridgeManager.INTERCOM_STATUS.".concat(name));
            }

            status = 2;
         }

         return status;
      }
   }
}
