/*
 * Maps Void to nothing. Serializing yields null, which ObjectAdapter treats as leaving the key
 * out. Deserializing yields null, which leaves a target field unchanged.
 */
package com.unionpay.emopsdk.emop.json.adapters;

import com.unionpay.emopsdk.emop.json.JsonContext;
import com.unionpay.emopsdk.emop.json.JsonValue;
import com.unionpay.emopsdk.emop.json.MappingException;
import com.unionpay.emopsdk.emop.json.TypeAdapter;
import com.unionpay.emopsdk.emop.json.TypeInfo;

public class VoidAdapter extends TypeAdapter {

  public VoidAdapter() {
    super(Void.class);
  }

  @Override
  public JsonValue serialize(JsonContext jsonContext, Object value) throws MappingException {
    return null;
  }

  @Override
  public Object deserialize(JsonContext jsonContext, TypeInfo typeInfo) throws MappingException {
    return null;
  }
}
