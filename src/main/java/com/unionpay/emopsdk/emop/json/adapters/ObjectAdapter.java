/*
 * Maps objects to and from org.json objects by reflection over the fields a class itself declares
 * that carry a JsonKey annotation. For each such field it asks the shared JsonContext for the
 * TypeAdapter of the field's type and passes the field value to it, so nested models, lists and
 * primitives are handled by their own adapters. Serialization gathers the non-null results into a
 * JSONObject under each annotation's key. Deserialization builds the target with its no-argument
 * constructor and assigns each key that is present.
 */
package com.unionpay.emopsdk.emop.json.adapters;

import com.unionpay.emopsdk.emop.json.JsonContext;
import com.unionpay.emopsdk.emop.json.JsonKey;
import com.unionpay.emopsdk.emop.json.JsonValue;
import com.unionpay.emopsdk.emop.json.MappingException;
import com.unionpay.emopsdk.emop.json.TypeAdapter;
import com.unionpay.emopsdk.emop.json.TypeInfo;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectAdapter extends TypeAdapter {

  public ObjectAdapter() {
    super(Object.class);
  }

  @Override
  public JsonValue serialize(JsonContext jsonContext, Object value) throws MappingException {
    if (value == null) {
      return null;
    }

    Class<?> valueClass = value.getClass();
    // A bare Object has no fields to write, so it maps to null, and the field loop below treats
    // null as leaving the key out.
    if (Object.class == valueClass) {
      return null;
    }

    // getDeclaredFields returns only this class's own fields, so fields inherited from a
    // superclass are not written. A class with no declared fields yields null rather than an empty
    // object.
    Field[] fields = valueClass.getDeclaredFields();
    if (fields.length <= 0) {
      return null;
    }

    JSONObject json = new JSONObject();

    for (Field field : fields) {
      JsonKey jsonKey = field.getAnnotation(JsonKey.class);
      if (jsonKey != null) {
        field.setAccessible(true);

        // Prefer the runtime class of the value, fall back to the declared type
        Class<?> fieldType;
        try {
          Object fieldValue = field.get(value);
          if (fieldValue != null) {
            fieldType = fieldValue.getClass();
          } else {
            fieldType = null;
          }
        } catch (IllegalAccessException e) {
          fieldType = null;
        }

        // Example: a field declared as Object that holds an Integer is looked up with
        // Integer.class, so the int adapter writes it. A null value falls back to the declared
        // type.
        if (fieldType == null) {
          fieldType = field.getType();
        }

        TypeAdapter adapter = jsonContext.findAdapter(fieldType);

        // With no adapter for a field, the whole object fails rather than skipping that field.
        if (adapter == null) {
          throw new MappingException("json type not support" + fieldType.getName());
        }

        try {
          JsonValue jsonValue = adapter.serialize(jsonContext, field.get(value));
          // A null result, from a null field value or a Void field, leaves the key out; putOpt
          // also skips null values.
          if (jsonValue != null) {
            try {
              json.putOpt(jsonKey.value(), jsonValue.getValue());
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }

    return JsonValue.of(json);
  }

  @Override
  public Object deserialize(JsonContext jsonContext, TypeInfo typeInfo) throws MappingException {
    Class<?> type = typeInfo.getType();
    // A plain Object target is read as a map
    if (Object.class == type) {
      return jsonContext.deserialize(TypeInfo.of(Map.class, typeInfo.getJsonValue()));
    }

    Field[] fields = type.getDeclaredFields();
    // Checked before instantiation, so a class without fields is never constructed.
    if (fields.length <= 0) {
      return null;
    }

    Object object;
    try {
      // newInstance needs an accessible no-argument constructor, which is why the model classes
      // keep a public empty one.
      object = type.newInstance();
    } catch (IllegalAccessException | InstantiationException e) {
      throw new MappingException(e);
    }

    JSONObject json = typeInfo.getJSONObject();
    if (json == null) {
      return null;
    }

    for (Field field : fields) {
      JsonKey jsonKey = field.getAnnotation(JsonKey.class);
      if (jsonKey != null) {
        String key = jsonKey.value();
        // Missing keys and explicit JSON nulls are skipped, so the field keeps what the
        // constructor left: null for a Boolean, false for a boolean.
        if (json.has(key) && !json.isNull(key)) {
          // Unlike serialize, the adapter is chosen from the declared field type because no value
          // exists yet; the Field itself goes into the TypeInfo.
          Class<?> fieldType = field.getType();
          TypeAdapter adapter = jsonContext.findAdapter(fieldType);
          if (adapter == null) {
            throw new MappingException("json type not support" + fieldType.getName());
          }

          Object value = adapter.deserialize(jsonContext, TypeInfo.of(field,
              JsonValue.fieldOf(json, key)));

          // A null adapter result also leaves the field as it was instead of overwriting it with
          // null.
          if (value != null) {
            try {
              field.setAccessible(true);
              field.set(object, value);
            } catch (IllegalAccessException e) {
              e.printStackTrace();

              throw new MappingException(e);
            }
          }
        }
      }
    }

    return object;
  }
}
