/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry serves. It
 * holds only what this game uses: a Canvas that takes the whole screen, so that the soft keys
 * reach keyPressed and keyReleased as key codes -6 (left) and -7 (right). On a Nokia phone the
 * phone's own class is used instead.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
