package org.jpedal.objects.acroforms.actions;

/**
 * handles form actions (type only here)
 */
public interface ActionHandler {
}
