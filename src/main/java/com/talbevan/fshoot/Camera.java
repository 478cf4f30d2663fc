/*
 * Shows a live camera preview on a full-screen canvas and captures one still image for the game.
 * startCapture makes the canvas current, creates a player for the video capture locator, places
 * the preview in a 4:3 box centred vertically, and starts it. Key presses only set two flags. A
 * thread started by the constructor polls those flags every 65 ms and calls update, which captures
 * the image or shuts the camera down, then returns the display to the game canvas and picks the
 * next screen through main.
 */
package com.talbevan.fshoot;

import com.talbevan.gamecore.GameCanvas;
import com.talbevan.gamecore.GameMidlet;
import com.talbevan.gamecore.GameState;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class Camera extends Canvas implements GameState, Runnable {

    private Main main;
    private GameCanvas gameCanvas;
    private Player player = null;
    private VideoControl videoControl = null;
    private byte[] snapshot = null;
    private boolean shootRequested = false;
    private boolean exitRequested = false;
    private int width;
    private int height;

    //конструктор
    public Camera(GameCanvas gameCanvas, Main main) {
        this.gameCanvas = gameCanvas;
        // Leaves a 3-pixel margin on each side, matching the x = 3 used in startCapture. For
        // example, a 240-wide canvas gives width 234 and height 234*3/4 = 175 after integer
        // division.
        this.width = this.gameCanvas.getCanvasWidth() - 3 * 2;
        this.height = (this.width * 3) / 4;
        this.main = main;
        this.setFullScreenMode(true);
        // The polling thread loops without end and only reads the flags that keyPressed sets, so
        // the blocking camera calls run off the event thread.
        new Thread(this).start();  //старт потока обработки нажатий
    }

    public final void onVisibilityChanged(boolean isVisible) {
    }

    // 9 - выход, 12 и 34 - снимок
    public final int update(int operation) {
        // Operation 9 releases the camera and returns to the game canvas with screen 0. Operations
        // 12 and 34 take a snapshot and return 0 on success or 1 on any exception. Any other value
        // returns -1 and does nothing.
        switch (operation) {
            case 9:

                // setVisible and stop may throw, and those failures are ignored so that close and
                // the screen switch still run.
                try {
                    videoControl.setVisible(false);
                    player.stop();
                } catch (Exception e) {
                }
                player.close();
                GameMidlet.display.setCurrent((Displayable) gameCanvas);
                gameCanvas.setKeyState(0);
                main.setScreen(0);

                break;
            case 34:
            case 12:
                try {
                    // A null encoding asks for the platform's default image format. The bytes stay
                    // in snapshot, where the run loop and getSnapshot read them.
                    snapshot = videoControl.getSnapshot(null);
                    videoControl.setVisible(false);
                    player.stop();
                    return 0;

                } catch (Exception e) {
                    // On failure the preview is still hidden and stopped, so the player is quiet
                    // before run closes it.
                    try {
                        videoControl.setVisible(false);
                        player.stop();
                    } catch (Exception ee) {
                    }
                    return 1;
                }
        }
        return -1;
    }

    public final void paint(Graphics graphics) {
    }

    public final byte[] getSnapshot() {
        return snapshot;
    }

    //запуск камеры
    public final void startCapture() {

        try {
            GameMidlet.display.setCurrent(this);
            // захват камеры
            player = Manager.createPlayer("capture://video");
            player.realize();
            videoControl = (VideoControl) player.getControl("VideoControl");

            // When the player has no VideoControl the setup is skipped, but setVisible below then
            // throws and the catch block reports the error.
            if (videoControl != null) {
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                videoControl.setDisplayLocation(3, (gameCanvas.getCanvasHeight() - height) / 2);
                videoControl.setDisplaySize(width, height);
            }
            player.start();
            videoControl.setVisible(true);

        } catch (Exception e) {
            // A player that was realized or started is closed, so the camera is not kept held.
            if (player != null) {
                player.close();
            }
            // The alert stays up until dismissed, after which the display falls back to the game
            // canvas.
            Alert a = new Alert("Error", "startCapture: " + e, null, AlertType.ERROR);
            a.setTimeout(Alert.FOREVER);
            GameMidlet.display.setCurrent(a, (Displayable) gameCanvas);
        }
    }

    //закрыть плеер
    public final void closePlayer() {
        player.close();
    }

    public final void keyPressed(int keyCode) {
        // These two raw key codes are checked before getGameAction, so they act whatever game
        // action the device maps them to. The FIRE game action also requests a shot.
        if (keyCode == -6) {
            exitRequested = true;
            return;
        }
        if (keyCode == -7) {
            shootRequested = true;
            return;
        }
        int act = getGameAction(keyCode);
        if (act == FIRE) {
            shootRequested = true;
        }
    }

    //цикл обработки запросов снимка и выхода
    public final void run() {
        while (true) {
            // When both flags are set in the same poll, exit is handled first. The shot flag stays
            // set and is handled on the next pass.
            if (exitRequested) {
                update(9);
                player.close();
                exitRequested = false;
            } else if (shootRequested) {

                // A successful capture hands the bytes to main.saveRecord with 1 and selects
                // screen -1. A failed capture selects screen 8. Each flag is cleared only after
                // its work is done, so a key pressed meanwhile is absorbed.
                if (update(12) == 0) {
                    GameMidlet.display.setCurrent((Displayable) gameCanvas);
                    main.saveRecord(snapshot, 1);
                    main.setScreen(-1);
                    gameCanvas.setKeyState(0);
                } else {
                    GameMidlet.display.setCurrent((Displayable) gameCanvas);
                    main.setScreen(8);
                    gameCanvas.setKeyState(0);
                }
                player.close();
                shootRequested = false;
            }
            try {
                // The 65 ms sleep bounds how long a key press waits before it is acted on.
                Thread.sleep(65);
            } catch (InterruptedException ex) {
            }
        }

    }
}
