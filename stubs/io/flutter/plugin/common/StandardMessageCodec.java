// Stand-in for Flutter's embedding: the standard binary encoding of Flutter's message channels
// (type byte, little-endian numbers, sizes of 1, 3 or 5 bytes, 4- and 8-byte alignment of arrays).
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
  /**
   * Flutter's codec also has type 5 for BigInteger, written as hex text, and type 14 for float
   * arrays; this stub lacks both, so writeValue throws on them and reading them fails with Message
   * corrupted.
   */
  private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7,
      BYTE_ARRAY = 8, INT_ARRAY = 9, LONG_ARRAY = 10, DOUBLE_ARRAY = 11, LIST = 12, MAP = 13;

  @Override
  public ByteBuffer encodeMessage(Object message) {
    if (message == null) return null;
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    writeValue(stream, message);
    ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.toByteArray());
    return buffer;
  }

  @Override
  public Object decodeMessage(ByteBuffer message) {
    if (message == null) return null;
    message.order(ByteOrder.LITTLE_ENDIAN);
    Object value = readValue(message);
    if (message.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    return value;
  }

  /**
   * Flutter's codec also gives subclasses writeChar, writeInt, writeLong, writeFloat and
   * writeDouble; this stub has only writeSize, writeBytes and writeAlignment.
   */
  protected static final void writeSize(ByteArrayOutputStream stream, int value) {
    if (value < 254) {
      stream.write(value);
    } else if (value <= 0xffff) {
      stream.write(254);
      writeBytes(stream, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array());
    } else {
      stream.write(255);
      writeBytes(stream, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }
  }

  protected static final void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
    stream.write(bytes, 0, bytes.length);
  }

  protected static final void writeAlignment(ByteArrayOutputStream stream, int alignment) {
    int mod = stream.size() % alignment;
    for (int i = 0; mod != 0 && i < alignment - mod; i++) stream.write(0);
  }

  private static ByteBuffer le(int size) {
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    // Only a real null writes NULL here; Flutter's codec also writes NULL for any value that
    // equals null, such as JSONObject.NULL, which this stub rejects.
    if (value == null) {
      stream.write(NULL);
    } else if (value instanceof Boolean) {
      stream.write((Boolean) value ? TRUE : FALSE);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      stream.write(INT);
      writeBytes(stream, le(4).putInt(((Number) value).intValue()).array());
    } else if (value instanceof Long) {
      stream.write(LONG);
      writeBytes(stream, le(8).putLong((Long) value).array());
    } else if (value instanceof Float || value instanceof Double) {
      stream.write(DOUBLE);
      writeAlignment(stream, 8);
      writeBytes(stream, le(8).putDouble(((Number) value).doubleValue()).array());
    } else if (value instanceof CharSequence) {
      stream.write(STRING);
      byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
      writeSize(stream, bytes.length);
      writeBytes(stream, bytes);
    } else if (value instanceof byte[]) {
      stream.write(BYTE_ARRAY);
      writeSize(stream, ((byte[]) value).length);
      writeBytes(stream, (byte[]) value);
    } else if (value instanceof int[]) {
      int[] array = (int[]) value;
      stream.write(INT_ARRAY);
      writeSize(stream, array.length);
      writeAlignment(stream, 4);
      for (int n : array) writeBytes(stream, le(4).putInt(n).array());
    } else if (value instanceof long[]) {
      long[] array = (long[]) value;
      stream.write(LONG_ARRAY);
      writeSize(stream, array.length);
      writeAlignment(stream, 8);
      for (long n : array) writeBytes(stream, le(8).putLong(n).array());
    } else if (value instanceof double[]) {
      double[] array = (double[]) value;
      stream.write(DOUBLE_ARRAY);
      writeSize(stream, array.length);
      writeAlignment(stream, 8);
      for (double n : array) writeBytes(stream, le(8).putDouble(n).array());
    } else if (value instanceof List) {
      stream.write(LIST);
      writeSize(stream, ((List<?>) value).size());
      for (Object item : (List<?>) value) writeValue(stream, item);
    } else if (value instanceof Map) {
      stream.write(MAP);
      writeSize(stream, ((Map<?, ?>) value).size());
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        writeValue(stream, entry.getKey());
        writeValue(stream, entry.getValue());
      }
    } else {
      throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
  }

  protected static final int readSize(ByteBuffer buffer) {
    if (!buffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    int value = buffer.get() & 0xff;
    if (value < 254) return value;
    return value == 254 ? buffer.getChar() : buffer.getInt();
  }

  protected static final byte[] readBytes(ByteBuffer buffer) {
    byte[] bytes = new byte[readSize(buffer)];
    buffer.get(bytes);
    return bytes;
  }

  protected static final void readAlignment(ByteBuffer buffer, int alignment) {
    int mod = buffer.position() % alignment;
    if (mod != 0) buffer.position(buffer.position() + alignment - mod);
  }

  protected final Object readValue(ByteBuffer buffer) {
    if (!buffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    return readValueOfType(buffer.get(), buffer);
  }

  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case NULL: return null;
      case TRUE: return true;
      case FALSE: return false;
      case INT: return buffer.getInt();
      case LONG: return buffer.getLong();
      case DOUBLE:
        readAlignment(buffer, 8);
        return buffer.getDouble();
      case STRING: return new String(readBytes(buffer), StandardCharsets.UTF_8);
      case BYTE_ARRAY: return readBytes(buffer);
      case INT_ARRAY: {
        int[] array = new int[readSize(buffer)];
        readAlignment(buffer, 4);
        buffer.asIntBuffer().get(array);
        buffer.position(buffer.position() + 4 * array.length);
        return array;
      }
      case LONG_ARRAY: {
        long[] array = new long[readSize(buffer)];
        readAlignment(buffer, 8);
        buffer.asLongBuffer().get(array);
        buffer.position(buffer.position() + 8 * array.length);
        return array;
      }
      case DOUBLE_ARRAY: {
        double[] array = new double[readSize(buffer)];
        readAlignment(buffer, 8);
        buffer.asDoubleBuffer().get(array);
        buffer.position(buffer.position() + 8 * array.length);
        return array;
      }
      case LIST: {
        int size = readSize(buffer);
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(readValue(buffer));
        return list;
      }
      case MAP: {
        int size = readSize(buffer);
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < size; i++) map.put(readValue(buffer), readValue(buffer));
        return map;
      }
      default: throw new IllegalArgumentException("Message corrupted");
    }
  }
}
