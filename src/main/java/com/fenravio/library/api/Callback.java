package com.fenravio.library.api;

/**
 * Result callback of the library calls. Retrofit errors reach failure wrapped in a
 * RuntimeException.
 */
public interface Callback<T> {

    void success(T result);

    void failure(RuntimeException error);
}
