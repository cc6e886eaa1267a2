package com.ixleza.pdfdoc;

/** A page of a document: one loaded from a file or one being generated. */
public abstract class BasePage {
}
