/*
 * Parses an HTTP response body into the target type with fastjson, using the stored type, parser
 * config and feature settings.
 */
package com.dorvafen.mfsdk.client.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private Type mType;
    private int featureValues;
    private Feature[] features;
    private ParserConfig config;

    private static final Feature[] EMPTY_PARSER_FEATURES = new Feature[0];

    FastJsonResponseBodyConverter(Type type, ParserConfig config, int featureValues, Feature ... features) {
        this.mType = type;
        this.config = config;
        this.featureValues = featureValues;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // Reads the entire body as one string in memory before parsing.
            String respString = value.string();
            // A null feature array is replaced by a shared empty one before it is passed to
            // fastjson.
            return JSON.parseObject(respString, mType, config, featureValues, features != null? features: EMPTY_PARSER_FEATURES);
        } finally {
            // Closing in finally releases the body even when reading or parsing throws.
            value.close();
        }
    }
}
