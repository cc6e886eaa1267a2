/*
 * Eagerly built singleton that maps annotation classes to engine classes. TextData is registered
 * when the instance is built, and more pairs can be added with register.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.TextData;

import java.util.Hashtable;

/**
 * Knows the rendering engine of each annotation class; a class without an engine of its own
 * uses the engine of its nearest superclass.
 */
public class RenderingEngineRegistrar {
	private static final RenderingEngineRegistrar instance = new RenderingEngineRegistrar();
	/**
	 * Hashtable is synchronized, so register and lookups can run on different threads. Registering
	 * a class again replaces its engine.
	 */
	private final Hashtable<Class<?>, Class<? extends AnnotationRenderingEngine>> engines = new Hashtable<Class<?>, Class<? extends AnnotationRenderingEngine>>();

	private RenderingEngineRegistrar() {
		register(TextData.class, TextRenderingEngine.class);
	}

	public static RenderingEngineRegistrar getInstance() {
		return instance;
	}

	public void register(Class<? extends AnnotationData> dataClass, Class<? extends AnnotationRenderingEngine> engineClass) {
		engines.put(dataClass, engineClass);
	}

	/**
	 * A new engine for the annotation class (engines keep the annotation they draw), or null.
	 */
	public AnnotationRenderingEngine getRenderingEngine(Class<?> dataClass) {
		// The walk follows superclasses only, not interfaces. For example, a subclass of TextData
		// with no entry of its own gets a new TextRenderingEngine.
		for (Class<?> c = dataClass; c != null; c = c.getSuperclass()) {
			Class<? extends AnnotationRenderingEngine> engine = engines.get(c);
			if (engine != null) {
				try {
					// The engine class needs a public no-argument constructor; any reflection
					// failure becomes an IllegalStateException.
					return engine.getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}
}
