package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for FullCanvas of the Nokia UI API, which no registry serves: a Canvas that takes the
 * whole screen, and nothing more.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
