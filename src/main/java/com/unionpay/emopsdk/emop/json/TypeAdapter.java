/*
 * Base class for converters between Java objects and JsonValue; each converter lists the classes
 * it serves, and JsonMapper registers it under each one.
 */
package com.unionpay.emopsdk.emop.json;

public abstract class TypeAdapter {
	public final Class<?>[] supportedTypes;
	
	public TypeAdapter(Class<?>...types) {
		this.supportedTypes = types;
	}
	
	public abstract JsonValue serialize(JsonContext ctx, Object object)
		    throws MappingException;

	public abstract Object deserialize(JsonContext ctx, TypeInfo info)
	    throws MappingException;

	public Class[] getSupportedTypes() {
		return this.supportedTypes;
	}
}
