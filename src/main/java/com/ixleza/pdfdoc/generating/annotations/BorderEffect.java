/*
 * Immutable border effect that converts to and from the mid-level BorderEffect written into the
 * PDF.
 */
package com.ixleza.pdfdoc.generating.annotations;

/**
 * The effect on an annotation's border: cloudy or none, and the intensity of the clouds.
 */
public class BorderEffect {
    private final boolean cloudy;
    private final double intensity;

    public BorderEffect(boolean cloudy, double intensity) {
        this.cloudy = cloudy;
        this.intensity = intensity;
    }

    public final boolean isCloudy() {
        return cloudy;
    }

    public final double getIntensity() {
        return intensity;
    }

    public com.ixleza.pdfdoc.midlevel.BorderEffect toMLBorderEffect() {
        com.ixleza.pdfdoc.midlevel.BorderEffect effect = new com.ixleza.pdfdoc.midlevel.BorderEffect();
        // A cloudy effect is written as "C" and any other as "S"; the intensity is copied either
        // way.
        effect.setS(cloudy ? "C" : "S");
        effect.setI(intensity);
        return effect;
    }

    public static BorderEffect fromMLBorderEffect(com.ixleza.pdfdoc.midlevel.BorderEffect effect) {
        // A null mid-level effect gives null, not a default; only an S of exactly "C" reads as
        // cloudy, so a missing S reads as not cloudy.
        return effect == null ? null : new BorderEffect("C".equals(effect.getS()), effect.getI());
    }
}
