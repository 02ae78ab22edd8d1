// Stand-in for DataFixerUpper's Codec, DataResult and DynamicOps, over maps of named fields.
package com.mojang.serialization;

import java.util.*;
import java.util.function.*;

public record Codec<A>(Function<A, Map<String, Object>> encoder, Function<Map<String, Object>, A> decoder) {
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return DataResult.of(() -> ops.createMap(encoder.apply(input))); }

    public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return DataResult.of(() -> decoder.apply(ops.getMap(input))); }

    public interface DynamicOps<T> {
        T createMap(Map<String, Object> fields);

        Map<String, Object> getMap(T input);
    }

    public record DataResult<R>(Optional<R> result, String error) {
        /**
         * Turns any RuntimeException into an error result, where in DataFixerUpper an exception
         * thrown inside a codec propagates.
         */
        static <R> DataResult<R> of(Supplier<R> work) {
            try {
                return new DataResult<>(Optional.of(work.get()), null);
            } catch (RuntimeException e) {
                return new DataResult<>(Optional.empty(), e.toString());
            }
        }

        public R getOrThrow() { return result.orElseThrow(() -> new IllegalStateException(error)); }
    }
}
