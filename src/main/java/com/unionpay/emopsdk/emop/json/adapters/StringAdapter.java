/*
 * Writes any non-null value as a JSON string, using toString for objects that are not Strings.
 * Reads a JSON value back in string form. Null passes through as null in both directions.
 */
package com.unionpay.emopsdk.emop.json.adapters;

import com.unionpay.emopsdk.emop.json.JsonContext;
import com.unionpay.emopsdk.emop.json.JsonValue;
import com.unionpay.emopsdk.emop.json.MappingException;
import com.unionpay.emopsdk.emop.json.TypeAdapter;
import com.unionpay.emopsdk.emop.json.TypeInfo;

public class StringAdapter extends TypeAdapter {

  public StringAdapter() {
    super(String.class);
  }

  @Override
  public JsonValue serialize(JsonContext jsonContext, Object value) throws MappingException {
    if (value == null) {
      return null;
    }
    if (value instanceof String) {
      return JsonValue.of((String) value);
    } else {
      // Example: an Integer 42 given to this adapter is written as the string "42".
      return JsonValue.of(value.toString());
    }
  }

  @Override
  public Object deserialize(JsonContext jsonContext, TypeInfo typeInfo) throws MappingException {
    if (typeInfo == null) {
      return null;
    }
    JsonValue jsonValue = typeInfo.getJsonValue();
    if (jsonValue == null) {
      return null;
    }

    return jsonValue.toString();
  }
}
