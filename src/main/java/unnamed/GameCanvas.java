/*
 * Full-screen Canvas that forwards painting, key and pointer events to the Screen given by
 * setGame, which must be set before any of them arrive. run is the game loop: each pass calls
 * update, then repaint and serviceRepaints so the frame is painted before timing, then sleeps for
 * the rest of GameConfig.fpsTarget. stopLoop ends the loop, after which the application quits.
 * hideNotify pauses the game and audio unless MainGame.lock is set.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Event, Runnable {
    private static long tick = 0L;
    private Screen game;

    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    protected final void hideNotify() {
        if (!MainGame.lock) {
            super.hideNotify();
            this.game.pauseGame();
            Game.pauseAudio();
        }
    }

    protected final void showNotify() {
        super.showNotify();
    }

    public final void paint(Graphics g) {
        this.game.renderFrame(g);
    }

    public final void setGame(Screen game) {
        this.game = game;
    }

    public final void keyPressed(int keyCode) {
        this.game.onKeyDown(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        this.game.onKeyUp(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        this.game.onPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        this.game.onPointerReleased(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        this.game.onPointerDragged(x, y);
    }

    public final void run() {
        System.currentTimeMillis();

        while (!stopped) {
            tick += 1000L;
            // Subtracting 1 makes the measured frame time at least 1. With fpsTarget 50 and 20 ms
            // of work it measures 21 and sleeps 29.
            long frameStart = System.currentTimeMillis() - 1L;
            this.game.update();
            this.repaint();
            this.serviceRepaints();
            long frameTime;
            // A frame that already used the whole target only yields, so slow frames are not
            // slowed further.
            if ((frameTime = System.currentTimeMillis() - frameStart) >= GameConfig.fpsTarget) {
                Thread.yield();
            } else {
                try {
                    Thread.sleep(GameConfig.fpsTarget - frameTime);
                } catch (InterruptedException e) {
                }
            }

            System.currentTimeMillis();
            System.currentTimeMillis();
        }

        MainLet.quitApp();
    }

    /**
     * volatile so a stopLoop call from another thread is seen by the running loop.
     */
    private static volatile boolean stopped;

    public final void stopLoop() {
        stopped = true;
    }
}
