// Stand-in for the host's API (UPM).
package com.atlassian.upm.api.util;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class Option<T> {
    private final Optional<T> value;

    public static <T> Option<T> some(T value) {
        return new Option<>(Optional.of(value));
    }

    public static <T> Option<T> none() {
        return new Option<>(Optional.empty());
    }

    public boolean isDefined() {
        return value.isPresent();
    }

    public T get() {
        return value.get();
    }
}
