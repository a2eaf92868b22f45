/*
 * Serializes a Retrofit request body to JSON bytes with fastjson and wraps them as an
 * application/json UTF-8 RequestBody. The optional config and feature list choose which
 * toJSONBytes overload runs.
 */
package com.dorvafen.mfsdk.client.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");


    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    FastJsonRequestBodyConverter(SerializeConfig config, SerializerFeature... serializerFeatures) {
        this.serializeConfig = config;
        this.serializerFeatures = serializerFeatures;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] content = null;
        // There are four branches because each combination of a null config and null features maps
        // to a different fastjson overload. With both non-null, for example, both are passed in.
        if (serializeConfig != null) {
            if (serializerFeatures != null) {
                content = JSON.toJSONBytes(value, serializeConfig, serializerFeatures);
            } else {
                content = JSON.toJSONBytes(value, serializeConfig);
            }
        }else{
            if (serializerFeatures != null) {
                content = JSON.toJSONBytes(value, serializerFeatures);
            } else {
                content = JSON.toJSONBytes(value);
            }
        }

        // The whole object is serialized into memory before the body is created.
        return RequestBody.create(MEDIA_TYPE, content);
    }
}
