/*
 * ButtonHelper casts a clicked button to this type to read the command ID it should run.
 */
package org.jpedal.examples.viewer.gui.generic;

import java.net.URL;

/**
 * A toolbar button with its command ID.
 */
public interface GuiButton {

    void init(URL icon, int ID, String toolTip);

    int getID();

    void setEnabled(boolean status);

    void setName(String name);
}
