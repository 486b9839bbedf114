/*
 * A Canvas that draws nothing; each paint asks the installer to resume whenever
 * NotificationInstaller.isResumed reports it has not resumed.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CanvasView extends Canvas {
    private final NotificationInstaller engine;

    public CanvasView(NotificationInstaller engine) {
        this.engine = engine;
    }

    protected final void paint(Graphics gc) {
        if (!NotificationInstaller.isResumed(this.engine)) {
            NotificationInstaller.resume(this.engine);
        }
    }
}
