/*
 * Supplies adapters for boolean and the five numeric primitives. Each entry is registered for both
 * the primitive class and its wrapper, so int and Integer fields share one adapter. A shared
 * abstract base handles null on both sides and passes non-null values to a per-type pair of hooks,
 * toJsonValue and fromJsonValue.
 */
package com.unionpay.emopsdk.emop.json.adapters;

import com.unionpay.emopsdk.emop.json.JsonContext;
import com.unionpay.emopsdk.emop.json.JsonValue;
import com.unionpay.emopsdk.emop.json.MappingException;
import com.unionpay.emopsdk.emop.json.TypeAdapter;
import com.unionpay.emopsdk.emop.json.TypeInfo;

public class PrimitiveAdapters {

  /**
   * Each element is an anonymous PrimitiveAdapter that overrides only the two conversion hooks.
   * toJsonValue casts to its own wrapper type, so it expects exactly that boxed type and throws
   * ClassCastException on any other.
   */
  public static final TypeAdapter[] ADAPTERS = {
      new PrimitiveAdapter(boolean.class, Boolean.class) {
        @Override
        public JsonValue toJsonValue(Object value) {
          return JsonValue.of((Boolean) value);
        }

        @Override
        public Object fromJsonValue(JsonValue jsonValue) {
          return jsonValue.asBoolean();
        }
      },
      new PrimitiveAdapter(short.class, Short.class) {
        @Override
        public JsonValue toJsonValue(Object value) {
          // A short is widened to int on output, so (short) 7 is written as the int 7; asShort
          // narrows it back when reading.
          return JsonValue.of(((Number) value).intValue());
        }

        @Override
        public Object fromJsonValue(JsonValue jsonValue) {
          return jsonValue.asShort();
        }
      },
      new PrimitiveAdapter(int.class, Integer.class) {
        @Override
        public JsonValue toJsonValue(Object value) {
          return JsonValue.of((Integer) value);
        }

        @Override
        public Object fromJsonValue(JsonValue jsonValue) {
          return jsonValue.asInteger();
        }
      },
      new PrimitiveAdapter(long.class, Long.class) {
        @Override
        public JsonValue toJsonValue(Object value) {
          return JsonValue.of((Long) value);
        }

        @Override
        public Object fromJsonValue(JsonValue jsonValue) {
          return jsonValue.asLong();
        }
      },
      new PrimitiveAdapter(float.class, Float.class) {
        @Override
        public JsonValue toJsonValue(Object value) {
          return JsonValue.of((Float) value);
        }

        @Override
        public Object fromJsonValue(JsonValue jsonValue) {
          return jsonValue.asFloat();
        }
      },
      new PrimitiveAdapter(double.class, Double.class) {
        @Override
        public JsonValue toJsonValue(Object value) {
          return JsonValue.of((Double) value);
        }

        @Override
        public Object fromJsonValue(JsonValue jsonValue) {
          return jsonValue.asDouble();
        }
      }
  };

  public static abstract class PrimitiveAdapter extends TypeAdapter {

    /**
     * The varargs list names every class this adapter claims, here a primitive and its wrapper.
     */
    public PrimitiveAdapter(Class<?>... supportedTypes) {
      super(supportedTypes);
    }

    @Override
    public JsonValue serialize(JsonContext jsonContext, Object value) throws MappingException {
      // Null returns before the hook is called, so toJsonValue can cast without a null check.
      // Under ObjectAdapter a null result means the key is left out.
      if (value == null) {
        return null;
      }
      return toJsonValue(value);
    }

    public abstract JsonValue toJsonValue(Object value);

    @Override
    public Object deserialize(JsonContext jsonContext, TypeInfo typeInfo) throws MappingException {
      JsonValue value = typeInfo.getJsonValue();
      // An absent value likewise gives null, which ObjectAdapter treats as leaving the target
      // field untouched.
      if (value == null) {
        return null;
      }

      return fromJsonValue(value);
    }

    public abstract Object fromJsonValue(JsonValue value);
  }
}
