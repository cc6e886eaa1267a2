package com.ixleza.pdfdoc.generating.resourcehandling;

/** Makes the local resources of one kind for a page or form; the local managers are handed one. */
public interface ResourceFactory<T> {
}
