/*
 * Builds Gson type adapters for classes that carry a JsonAdapter annotation. create reads the
 * annotation from the raw type and returns null when it is absent, so Gson falls through to the
 * next factory. Otherwise getTypeAdapter instantiates the annotation's class through the
 * ConstructorConstructor and turns that instance into an adapter. The result is wrapped with
 * nullSafe.
 */
package com.briraren.google.gson.internal.bind;

import com.briraren.google.gson.Gson;
import com.briraren.google.gson.JsonDeserializer;
import com.briraren.google.gson.JsonSerializer;
import com.briraren.google.gson.TypeAdapter;
import com.briraren.google.gson.TypeAdapterFactory;
import com.briraren.google.gson.annotations.JsonAdapter;
import com.briraren.google.gson.internal.ConstructorConstructor;
import com.briraren.google.gson.reflect.TypeToken;

public final class JsonAdapterAnnotationTypeAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    public JsonAdapterAnnotationTypeAdapterFactory(ConstructorConstructor constructorConstructor2) {
        this.constructorConstructor = constructorConstructor2;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> targetType) {
        JsonAdapter annotation = targetType.getRawType().getAnnotation(JsonAdapter.class);
        if (annotation == null) {
            return null;
        }
        // The cast is unchecked, because getTypeAdapter builds the adapter for the same type token
        // it was given.
        return (TypeAdapter<T>) getTypeAdapter(this.constructorConstructor, gson, targetType, annotation);
    }

    TypeAdapter<?> getTypeAdapter(ConstructorConstructor constructorConstructor2, Gson gson, TypeToken<?> type, JsonAdapter annotation) {
        TypeAdapter<?> typeAdapter;
        // The class named by the annotation's value() is built through the supplied
        // ConstructorConstructor rather than by direct reflection.
        Object instance = constructorConstructor2.get(TypeToken.get(annotation.value())).construct();
        if (instance instanceof TypeAdapter) {
            typeAdapter = (TypeAdapter) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            // A factory is asked for the exact requested type and may return null for a type it
            // does not handle.
            typeAdapter = ((TypeAdapterFactory) instance).create(gson, type);
        } else {
            boolean isSerializer = instance instanceof JsonSerializer;
            // An instance that is none of the four accepted kinds is rejected here, before any
            // adapter is built.
            if (!isSerializer && !(instance instanceof JsonDeserializer)) {
                throw new IllegalArgumentException("@JsonAdapter value must be TypeAdapter, TypeAdapterFactory, JsonSerializer or JsonDeserializer reference.");
            }
            JsonSerializer jsonSerializer = isSerializer ? (JsonSerializer) instance : null;
            // Each side is tested on its own, so an instance implementing both interfaces fills
            // both slots and the other kinds leave one slot null.
            JsonDeserializer jsonDeserializer = instance instanceof JsonDeserializer ? (JsonDeserializer) instance : null;
            typeAdapter = new TreeTypeAdapter<>(jsonSerializer, jsonDeserializer, gson, type, null);
        }
        // A null from a factory is passed through unchanged. Any other adapter gets nullSafe, so
        // JSON null is read and written as null without reaching the adapter.
        return typeAdapter != null ? typeAdapter.nullSafe() : typeAdapter;
    }
}
