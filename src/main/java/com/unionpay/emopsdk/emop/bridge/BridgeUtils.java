/*
 * Converts values between the web page's JSON and Java method parameters through one shared
 * JsonMapper. convertArg picks a strategy from the target type: primitives and Number subclasses
 * are parsed from their string form, values already of that type pass through, strings are parsed
 * as JSON and maps are mapped onto the type. buildArgs applies this to each parameter in turn. The
 * JSON helpers print parsing failures and return null instead of throwing.
 */
package com.unionpay.emopsdk.emop.bridge;

import android.text.TextUtils;

import com.unionpay.emopsdk.emop.json.JsonMapper;
import com.unionpay.emopsdk.emop.webmodel.WebEventBase;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * json 相关
 */
public class BridgeUtils {

    private BridgeUtils() {
    }

    private static final JsonMapper codec = new JsonMapper();

    /**
     * A value that is already a Number is returned as is even when its boxed class differs from
     * clazz, so a Double stays a Double for an Integer type; other values, such as the string
     * "42", go to parsePrimitive.
     */
    private static Object convertNumber(Class<?> clazz, Object value) {
        if (value instanceof Number) {
            return value;
        } else if (value == null) {
            return null;
        }
        return parsePrimitive(clazz, value);
    }

    /**
     * Order matters: primitive and Number targets are checked before the null and type checks, so
     * int with "7" becomes Integer 7. A value of any other shape, such as a List for a custom
     * class, ends in IllegalArgumentException.
     */
    public static Object convertArg(Object value, Class<?> clazz) {
        if (clazz.isPrimitive()) {
            return parsePrimitive(clazz,value);
        } else if (Number.class.isAssignableFrom(clazz)) {
            return convertNumber(clazz,value);
        } else if (value == null) {
            return null;
        } else if (clazz.isAssignableFrom(value.getClass())) {
            return value;
        } else if (value instanceof String) {
            return BridgeUtils.fromJson(value.toString(), clazz);
        } else if (value instanceof Map) {
            return BridgeUtils.fromMap((Map) value, clazz);
        }
        throw new IllegalArgumentException();
    }


    public static <T> T fromJson(String json, Class<T> type) {
        try {

        return codec.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromMap(Map map, Class<T> map2ObjectClazz) {
        try {

        return codec.fromMap(map, map2ObjectClazz);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null input yields null without calling the mapper.
     */
    public static String toJson(Object object) {
        if(object==null){
            return null;
        }
        return codec.toJson(object);
    }

    public static String urlDecode(String input) {
        if(TextUtils.isEmpty(input)){
            return input;
        }
        return URLDecoder.decode(input);
    }

    /**
     * Empty or null input yields defaultValue. URLEncoder turns spaces into plus signs, and these
     * are replaced so a space comes out as %20; for example, "a b" becomes "a%20b".
     */
    public static String urlEncode(String input, String defaultValue) {
        if(TextUtils.isEmpty(input)){
            return  defaultValue;
        }
        return URLEncoder.encode(input).replaceAll("\\+", "%20");
    }

    public static String toJsonMap(HashMap<String, Object> objectHashMap) {

        return codec.toJson(objectHashMap);
    }



    //按方法的参数类型依次转换调用中的参数
    public static Object[] buildArgs(WebEventBase.JsCallRequest call, Method method) throws Exception{

        Class[] paramTypes = method.getParameterTypes();
        int paramCount = paramTypes.length;
        Object [] resultArgs = new Object[paramCount];
        Object [] argsInRequest = call.args;
        for(int i=0;i<paramCount;i++){
            // Parameters beyond the supplied args are converted from null; for example, two args
            // for a three-parameter method leave the third converted from null.
            Object arg = argsInRequest!=null&&i<argsInRequest.length ? argsInRequest[i]:null;
            resultArgs[i]= convertArg(arg,paramTypes[i]);
        }
        return resultArgs;
    }

    /**
     * Parses the value's string form into the boxed type that matches clsType, for both primitive
     * and wrapper classes except Boolean, which matches only as primitive boolean; Long with "12"
     * gives 12L. Unparseable text throws NumberFormatException from the parse call.
     */
    private static Object parsePrimitive(Class<?> clsType,Object value){

        if(value==null) return new IllegalArgumentException();

        String  value2Str = value.toString();


        if(int.class ==clsType || Integer.class ==clsType){
            return Integer.parseInt(value2Str);
        }
        if(float.class ==clsType || Float.class ==clsType){
            return Float.parseFloat(value2Str);
        }
        if(long.class ==clsType || Long.class ==clsType){
            return Long.parseLong(value2Str);
        }
        if(double.class ==clsType || Double.class ==clsType){
            return Double.parseDouble(value2Str);
        }
        if(byte.class ==clsType || Byte.class ==clsType){
            return Byte.parseByte(value2Str);
        }
        if(short.class ==clsType || Short.class ==clsType){
            return Short.parseShort(value2Str);
        }
        if(boolean.class ==clsType){
            return Boolean.parseBoolean(value2Str);
        }

        if(void.class ==clsType){
            return null;
        }

        throw new IllegalArgumentException("unsupport argument primitive type:"+clsType.getCanonicalName());


    }


}
