package com.ixleza.products;

/**
 * A token that a caller holds to read and write a product's metadata.
 */
public class ProductToken
{
}
