/*
 * Builds Retrofit converters on LoganSquare. Answers typed String are read as text, and any type
 * LoganSquare can map, plain or generic, is parsed from the body stream with its mapper; request
 * bodies typed String go as plain text, any Map as a flat JSON object from writeMap, and a mapped
 * model as its serialized JSON. mapperFor decides whether a type is handled, and a generic type
 * reaches LoganSquare through toParameterizedType.
 */
package com.bralerix.request;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converters for the app's LoganSquare models: bodies are parsed with the models'
 * mappers, a String answer is taken as text, and a Map or model body is written as JSON.
 */
public final class LoganSquareConverterFactory extends Converter.Factory {

    /**
     * TEXT labels String bodies and JSON labels map and model bodies; both name UTF-8, which
     * RequestBody.create uses to encode a String.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

    public static LoganSquareConverterFactory create() {
        return new LoganSquareConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // String is checked first because it has no LoganSquare mapper; a generic type is never
        // equal to String.class.
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    try {
                        // string() reads the whole body into memory, decoding it by the charset in
                        // Content-Type.
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
        // A null converter tells Retrofit to try the next factory for this type.
        final JsonMapper<?> mapper = mapperFor(type);
        if (mapper == null) {
            return null;
        }
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                InputStream in = value.byteStream();
                try {
                    return mapper.parse(in);
                } finally {
                    // Closed in finally so the connection is released even when parse throws on
                    // malformed JSON.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == String.class) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) {
                    return RequestBody.create(TEXT, value);
                }
            };
        }
        // Any parameterized Map, such as Map<String, String> in shortenUrl, takes this branch
        // whatever its value type; a raw Map is a Class and goes on to mapperFor.
        if (type instanceof java.lang.reflect.ParameterizedType
                && ((java.lang.reflect.ParameterizedType) type).getRawType() == Map.class) {
            return new Converter<Map<String, ?>, RequestBody>() {
                @Override
                public RequestBody convert(Map<String, ?> value) throws IOException {
                    return RequestBody.create(JSON, writeMap(value));
                }
            };
        }
        // The cast lets serialize take the Object that Retrofit passes, which is of the declared
        // type.
        final JsonMapper<Object> mapper = (JsonMapper<Object>) mapperFor(type);
        if (mapper == null) {
            return null;
        }
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                return RequestBody.create(JSON, mapper.serialize(value));
            }
        };
    }

    /**
     * Writes a flat map as a JSON object; values are written as strings.
     */
    static byte[] writeMap(Map<String, ?> map) throws IOException {
        // Example: a map of "a" to 3 and "b" to null gives {"a":"3","b":null}; entries follow the
        // map's iteration order and every non-null value is written through String.valueOf.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator generator = LoganSquare.JSON_FACTORY.createGenerator(out);
        generator.writeStartObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                generator.writeNullField(entry.getKey());
            } else {
                generator.writeStringField(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        generator.writeEndObject();
        // Closing flushes the generator's buffer into out; without it toByteArray may miss the end
        // of the object.
        generator.close();
        return out.toByteArray();
    }

    /**
     * The mapper of a model class, or of a generic model such as ResultData of a payload. Null when
     * the type has no mapper.
     */
    private static JsonMapper<?> mapperFor(Type type) {
        // Any RuntimeException, including the IllegalStateException of toParameterizedType, is
        // caught and gives null; a Type that is neither a Class nor a ParameterizedType, such as a
        // generic array, also gives null.
        try {
            if (type instanceof Class) {
                return LoganSquare.mapperFor((Class<?>) type);
            }
            if (type instanceof java.lang.reflect.ParameterizedType) {
                return LoganSquare.mapperFor(toParameterizedType(type));
            }
        } catch (RuntimeException e) {
            // No mapper for this type: another converter may take it.
        }
        return null;
    }

    /**
     * LoganSquare only builds its ParameterizedType from a reflection Type through a
     * package-private class; it is reached here by reflection.
     */
    private static ParameterizedType<?> toParameterizedType(Type type) {
        try {
            // The nested class and its Type constructor are not public, so setAccessible is
            // needed; any reflective failure becomes an IllegalStateException that mapperFor turns
            // into null.
            Class<?> concrete = Class.forName("com.bluelinelabs.logansquare.ParameterizedType$ConcreteParameterizedType");
            Constructor<?> constructor = concrete.getDeclaredConstructor(Type.class);
            constructor.setAccessible(true);
            return (ParameterizedType<?>) constructor.newInstance(type);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot build the JSON type of " + type, e);
        }
    }
}
