/*
 * Names the compression kinds a WavReader reports through getCompression.
 */
package com.ixleza.pdfdoc.generating.multimedia;

public enum WavCompression
{
    UNKNOWN,
    PCM,
    ADPCM,
    ALAW,
    MULAW,
    IMAADPCM,
    GSM610,
    ITUG721,
    ITUG723,
    MPEG,
    EXPERIMENTAL
}
