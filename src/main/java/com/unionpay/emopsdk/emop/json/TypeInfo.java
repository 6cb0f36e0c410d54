/*
 * Carries a target class and the JsonValue to convert into it, plus the declaring Field when the
 * value came from one, so an adapter can read that field's generic type.
 */
package com.unionpay.emopsdk.emop.json;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeInfo {
	
	private Class type;
	private JsonValue value;
	private Field field;

	public TypeInfo(Class type, JsonValue value) {
		this.type = type;
		this.value = value;
	}
	
	/**
	 * Keeps the field so CollectionAdapter can read its generic item type; the class-based
	 * constructor leaves the field null.
	 */
	public TypeInfo(Field field, JsonValue value) {
		this.type = field.getType();
		this.field = field;
		this.value = value;
	}

	public static TypeInfo of(Class type, JsonValue value) {
		return new TypeInfo(type, value);
	}

	public static TypeInfo of(Field field, JsonValue value) {
		return new TypeInfo(field, value);
	}

	public Field getField() {
		return this.field;
	}
	
	/**
	 * Reads the superclass of the target class itself, not the generic type of a field; for an
	 * interface, Object or a primitive it returns null.
	 */
	public Type getGenericSuperclass() {
		return this.type.getGenericSuperclass();
		
	}

	public Class getType() {
		return this.type;
	}

	public JsonValue getJsonValue() {
		return this.value;
	}

	public JSONArray getJSONArray() {
		return (null != this.value) ? this.value.asJSONArray() : null;
	}

	public JSONObject getJSONObject() {
		return (null != this.value) ? this.value.asJSONObject() : null;
	}

	/**
	 * Gives the text form of the value, so the number 1 reads as "1" and a JSON null reads as
	 * null.
	 */
	public String getString() {
		return (null != this.value) ? this.value.toString() : null;
	}

}
