/*
 * A Canvas whose paint method draws nothing at all.
 */
package com.jalreren.s40.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class EmptyCanvasA
extends Canvas
{
    protected final void paint(Graphics g) {
    }
}
