/*
 * Empty type passed as an extra constructor argument by the task classes; it holds no state.
 */
package com.ixleza.pdfdoc.midlevel;

class ConstructorMarker {
}
