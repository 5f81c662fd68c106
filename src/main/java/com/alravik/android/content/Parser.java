/*
 * Builds one ObjectMapper when the class loads, through a module whose deserializer modifier wraps
 * the bean deserializer of every Transformable class in TransformingDeserializer and every
 * collection and array deserializer in NullDroppingDeserializer. Elements are read by their own
 * wrapped deserializer before the container wrapper sees the result, so an entity nulled by the
 * inner wrapper is then stripped by the outer one. The mapper and the feed version are static
 * state shared by every caller.
 */
package com.alravik.android.content;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.ArrayType;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.alravik.android.exceptions.InvalidEntityException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the one ObjectMapper that reads and writes all content. Each Transformable is transformed
 * right after it is read, children before their parents; one that transform() rejects reads as
 * null, and is dropped from the list or array that holds it. Unknown fields are ignored, a single
 * value is read as a one-element array, and setters need not be public.
 */
public class Parser {

    /**
     * Mix-ins added later through addAnnotation() change this same instance, so every reader sees
     * them.
     */
    private static final ObjectMapper objectMapper = createObjectMapper();

    /**
     * Starts at the content default and is replaced only by setFeedVersion().
     */
    private static int feedVersion = ContentRetriever.DEFAULT_FEED_VERSION;

    /**
     * Returns the shared instance itself, so a setting changed on it affects every other reader.
     */
    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * The entity classes read V4 feeds; no other version has a mapping yet, so the version is only
     * recorded.
     */
    static void setFeedVersion(int version) {
        feedVersion = version;
    }

    /**
     * Reads and writes targetClass with the Jackson annotations of annotationClass (a mix-in). It
     * must run before targetClass is first parsed.
     */
    static void addAnnotation(Class<?> targetClass, Class<?> annotationClass) {
        objectMapper.addMixIn(targetClass, annotationClass);
    }

    private static ObjectMapper createObjectMapper() {
        SimpleModule module = new SimpleModule();
        // Jackson passes each bean, collection and array deserializer through this modifier when
        // it first builds one for a type; the wrapper returned here is what the mapper keeps using
        // for that type.
        module.setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc,
                    JsonDeserializer<?> deserializer) {
                // Only beans whose class implements Transformable are wrapped; AssetImpl is, while
                // UserDataImpl is returned unchanged.
                return Transformable.class.isAssignableFrom(beanDesc.getBeanClass())
                        ? new TransformingDeserializer(deserializer) : deserializer;
            }

            @Override
            public JsonDeserializer<?> modifyCollectionDeserializer(DeserializationConfig config, CollectionType type,
                    BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                // Every collection is wrapped whatever its element type, so a null written
                // literally in a JSON list is dropped too, not only a rejected entity.
                return new NullDroppingDeserializer(deserializer);
            }

            @Override
            public JsonDeserializer<?> modifyArrayDeserializer(DeserializationConfig config, ArrayType valueType,
                    BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                // Arrays get the same wrapper; withoutNulls() rebuilds them, since an array cannot
                // shrink in place.
                return new NullDroppingDeserializer(deserializer);
            }
        });

        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(module);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // For example, a single object given where a List is expected reads as a list of one
        // element.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        // Setters of any visibility, private ones included, are used; fields and getters keep
        // Jackson's default visibility.
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.ANY);
        return mapper;
    }

    /**
     * Transforms what its delegate reads. A polymorphic read goes through deserializeWithType,
     * which reaches the concrete class's own (transforming) deserializer.
     */
    private static class TransformingDeserializer extends DelegatingDeserializer {
        private static final long serialVersionUID = 1L;

        TransformingDeserializer(JsonDeserializer<?> delegatee) {
            super(delegatee);
        }

        @Override
        protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> newDelegatee) {
            // Jackson rebuilds the delegate when it resolves or contextualizes it, for example per
            // property; returning a new wrapper around it keeps the transform step from being
            // lost.
            return new TransformingDeserializer(newDelegatee);
        }

        @Override
        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // The delegate reads nested children first, each through its own wrapper, which is why
            // children transform before the parent.
            Object value = _delegatee.deserialize(p, ctxt);
            if (value instanceof Transformable) {
                try {
                    ((Transformable) value).transform();
                } catch (InvalidEntityException e) {
                    // As the value of a plain field the rejected entity stays null; only inside a
                    // list or array is it removed.
                    value = null;
                }
            }
            return value;
        }
    }

    /**
     * Removes null elements from whatever its delegate returns, whether Jackson builds a new
     * container or fills an existing one.
     */
    private static class NullDroppingDeserializer extends DelegatingDeserializer {
        private static final long serialVersionUID = 1L;

        NullDroppingDeserializer(JsonDeserializer<?> delegatee) {
            super(delegatee);
        }

        @Override
        protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> newDelegatee) {
            // Rebuilt for the same reason as in TransformingDeserializer, so resolved delegates
            // still drop nulls.
            return new NullDroppingDeserializer(newDelegatee);
        }

        @Override
        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // Used when Jackson creates the container itself.
            return withoutNulls(_delegatee.deserialize(p, ctxt));
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object deserialize(JsonParser p, DeserializationContext ctxt, Object intoValue) throws IOException {
            // Used when Jackson reads into a container that already exists; the cast is needed
            // because the delegate is held with a wildcard type.
            return withoutNulls(((JsonDeserializer<Object>) _delegatee).deserialize(p, ctxt, intoValue));
        }

        private static Object withoutNulls(Object value) {
            if (value instanceof Collection) {
                // The collection is edited in place through its iterator; for example [a, null, b]
                // becomes [a, b] in the same list.
                for (Iterator<?> i = ((Collection<?>) value).iterator(); i.hasNext();) {
                    if (i.next() == null) {
                        i.remove();
                    }
                }
            } else if (value instanceof Object[]) {
                Object[] array = (Object[]) value;
                List<Object> kept = new ArrayList<Object>();
                for (Object element : array) {
                    if (element != null) {
                        kept.add(element);
                    }
                }
                // A new array is made only when something was dropped, so an array without nulls
                // comes back as the same instance; a String[3] holding one null becomes a
                // String[2].
                if (kept.size() < array.length) {
                    // Creating the array with the original component type keeps its runtime type,
                    // so a String[] stays a String[] and does not become an Object[].
                    value = kept.toArray((Object[]) Array.newInstance(array.getClass().getComponentType(), kept.size()));
                }
            }
            // Any other value, null included, passes through unchanged.
            return value;
        }
    }
}
