/*
 * Runs a shooting gallery in which framed targets slide along sloped lanes while the player moves
 * a sight, fires a limited clip, reloads, and sees points fly from each hit to a score panel.
 * startLevel resets per-level state, raises the goal and draws a level banner (state 1). After 15
 * frames, update calls initLanes and play begins (state 0). In play, update is called each frame
 * with a key bitmask; it moves the sight, targets and flyers, spawns targets and advances levels.
 * clearScreen, initLanes and drawScore draw static layers into the canvas buffer, and paint draws
 * the moving parts.
 */
package com.talbevan.fshoot;

import com.talbevan.gamecore.GameCanvas;
import com.talbevan.gamecore.GameMidlet;
import com.talbevan.gamecore.GameState;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//this class creates GUI and working with it
public class Game implements GameState {

    private GameCanvas gameCanvas;
    private Main main;
    //фон
    private Image backgroundImage;
    //экран
    private int screenWidth;
    private int screenHeight;
    private Graphics graphics;
    private Random random;

    private Image markImage;
    private Image digitsImage;
    private Image sightImage;
    private Image framesImage;
    private Image bulletImage;

    //графика

    //Mark dim
    private int markWidth;
    private int markHeight;
    //sight dim
    private int sightWidth;
    private int sightHeight;
    //bullet dim
    private int bulletWidth;
    //frame dim
    private int frameWidth;
    private int frameHeight;
    //Digit dim
    private int digitWidth;
    private int digitHeight;
    // screen boundaries (except score panel)
    private int topMargin;
    private int bottomMargin;

    //игровой процесс
    private int level;
    private int score;
    private int levelGoal;
    private int previousGoal;
    /**
     * Frames between target spawns. startLevel sets it to 36 - level, so 36 on level 0 and 33 on
     * level 3. The initial 1 keeps the modulo in update valid before startLevel runs.
     */
    private int spawnInterval = 1;
    /**
     * Counts calls to update and is reset to 0 on state changes. It drives the 15-frame banner and
     * game-over delays, the 7-frame blink and the spawn timing.
     */
    private int frame = 1;
    // 0 - раунд, 1 - смена уровня, 2 - конец игры
    private int state;

    //трассы
    private int[][] lanePositions;

    private int sightX;
    private int sightY;
    
    /**
     * X of the units digit on the score panel. The panel's five digits extend leftwards from here.
     */
    private int scoreRightX;
    //movement steps
    private int stepX;
    private int stepY;

    //объекты и их координаты
    // [0] размер, [1] x, [2] y, [3] трасса, [4] сторона появления,
    // [5] число шагов, [6] текущий шаг, [7..9] и [10..12] пробоины (кадр, x, y)
    private int[][] targets = new int[0][0];

    //очки
    // [0] x, [1] y, [2] начальный x, [3] начальный y, [4] шаг, [5] очки
    private int animSteps;
    /**
     * animSteps is the number of frames a flyer takes to reach the panel. It is set to 8 in
     * loadImages.
     */
    private int[][] flyers = new int[0][0];

    /**
     * Half a frame-cell height, added to every lane Y when targets are placed.
     */
    private int frameOffset;
    //патроны
    private int bullets;
    /**
     * Toggles between 0 and 1 while no bullets remain. A value of 1 shows textLines[29] at screen
     * centre.
     */
    private int blink;
    private boolean missed;
    private Image[] targetImages;
    /**
     * Width and height for each size index. Index 0 is the largest, and each following size is
     * three quarters of the previous one.
     */
    private int[][] targetSizes;
    /**
     * Points for hitting a target of each size index, so smaller targets are worth more.
     */
    private static final int[] targetPoints = {13, 19, 31};

    public Game(GameCanvas gameCanvas, Main main) {
        this.main = main;
        this.gameCanvas = gameCanvas;
        // The screen size must be known before loadImages, which derives scoreRightX from
        // screenWidth.
        screenWidth = this.gameCanvas.getCanvasWidth();
        screenHeight = this.gameCanvas.getCanvasHeight();
        graphics = this.gameCanvas.getBufferGraphics();
        loadImages();
        // The sight moves a twentieth of the screen per frame, for example 12 px on a 240-wide
        // screen.
        stepX = screenWidth / 20;
        stepY = screenHeight / 20;
        random = new Random();
    }

    //рисовка всего вцелом

    public final void paint(Graphics g) {
        // Only play (state 0) draws moving objects. During state 1 the banner already sits in the
        // buffer that startLevel drew.
        if (state == 0) {

            // количество оставшихся патронов
            for (int i = 0; i < bullets; i++) {
                // Bullets are drawn from x = 5, each bulletWidth + 2 apart, one icon per remaining
                // round.
                g.drawImage(bulletImage, 5 + i * (bulletWidth + 2), 2, Graphics.TOP | Graphics.LEFT);
            }
            // рисовать мишени
            for (int i = 0; i < targets.length; i++) {
                // рамка над мишенью
                g.setClip(targets[i][1] + (targetSizes[targets[i][0]][0] - frameWidth) / 2, targets[i][2] - frameHeight, frameWidth, frameHeight);
                // framesImage is a strip of 9 cells. Clipping to one cell and shifting the strip
                // left by 8 cell widths shows cell 8, centred above the target.
                g.drawImage(framesImage, targets[i][1] + (targetSizes[targets[i][0]][0] - frameWidth) / 2 - 8 * frameWidth, targets[i][2] - frameHeight, Graphics.LEFT | Graphics.TOP);
                // рисовать мишень
                g.setClip(targets[i][1], targets[i][2], targetSizes[targets[i][0]][0], targetSizes[targets[i][0]][1]);
                // An anchor of 0 is treated as TOP|LEFT by MIDP Graphics.
                g.drawImage(targetImages[targets[i][0]], targets[i][1], targets[i][2], 0);

                // рисовать пробоины
                if (targets[i][7] >= 0) {
                    // clipRect intersects with the target clip set above, so a hole near the edge
                    // is cut off at the target border. Column 7 selects one of the three cells in
                    // the marks strip.
                    g.clipRect(targets[i][1] + targets[i][8], targets[i][2] + targets[i][9], markWidth, markHeight);
                    g.drawImage(markImage, targets[i][1] + targets[i][8] - markWidth * targets[i][7], targets[i][2] + targets[i][9], Graphics.LEFT | Graphics.TOP);

                }
                if (targets[i][10] >= 0) {
                    // The clip is reset to the target first, because clipRect can only narrow the
                    // clip left by the first hole.
                    g.setClip(targets[i][1], targets[i][2], targetSizes[targets[i][0]][0], targetSizes[targets[i][0]][1]);
                    g.clipRect(targets[i][1] + targets[i][11], targets[i][2] + targets[i][12], markWidth, markHeight);
                    g.drawImage(markImage, targets[i][1] + targets[i][11] - markWidth * targets[i][10], targets[i][2] + targets[i][12], Graphics.LEFT | Graphics.TOP);
                }
            }
            // рисовать всплывающие очки
            for (int i = 0; i < flyers.length; i++) {

                g.setClip(flyers[i][0], flyers[i][1], digitWidth, digitHeight);
                g.drawImage(digitsImage, flyers[i][0] - 10 * digitWidth, flyers[i][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(flyers[i][0] + digitWidth, flyers[i][1], digitWidth, digitHeight);
                // The second and third cells show the tens and units of the points. For example,
                // 62 (a double hit on the smallest target) shows cells 6 and 2.
                g.drawImage(digitsImage, flyers[i][0] + digitWidth - flyers[i][5] / 10 * digitWidth, flyers[i][1], Graphics.TOP | Graphics.LEFT);
                g.setClip(flyers[i][0] + 2 * digitWidth, flyers[i][1], digitWidth, digitHeight);
                g.drawImage(digitsImage, flyers[i][0] + 2 * digitWidth - flyers[i][5] % 10 * digitWidth, flyers[i][1], Graphics.TOP | Graphics.LEFT);
            }
            // рисовать прицел
            g.setClip(sightX, sightY, sightWidth, sightHeight);
            g.drawImage(sightImage, sightX, sightY, Graphics.LEFT | Graphics.TOP);
            if (blink == 1) {
                // The clip still frames the sight at this point, so it is reset to the whole
                // screen before the text is drawn.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString(GameMidlet.textLines[29], screenWidth / 2, screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
            }
        } else if (state == 2) {
            g.drawString(GameMidlet.textLines[30], screenWidth / 2, screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        }

    }

    public final int update(int keys) {
        if (state == 0) {
            if (keys == 12 || keys == 9) {
                // вызвать меню паузы 
                main.setScreen(10);
                gameCanvas.setKeyState(0);

            } //выстрел, если остались патроны
            else if ((keys & 0x22) == 34 && bullets > 0) {
                // координаты центра прицела
                int sightMarkX = sightX + sightWidth / 2;
                int sightMarkY = sightY + sightHeight / 2;
                // missed stays true only when no target lies under the sight centre, and then the
                // miss sound plays. The shot uses a bullet either way.
                missed = true;
                for (int i = 0; i < targets.length; i++) {
                    // Bounds are strict, so a sight centre exactly on a target edge misses.
                    // Targets are tested in spawn order, and only the oldest one under the sight
                    // is hit.
                    if ((sightMarkX > targets[i][1]) && (sightMarkX < targets[i][1] + targetSizes[targets[i][0]][0])
                            && (sightMarkY > targets[i][2]) && (sightMarkY < targets[i][2] + targetSizes[targets[i][0]][1])) {
                        if (targets[i][7] == -1) {
                            // добавить первую пробоину в заборе
                            targets[i][7] = randomInt(random, 3);
                            // The hole offset is stored relative to the target's top-left corner
                            // and centred on the sight mark, so the hole travels with the target.
                            targets[i][8] = sightMarkX - targets[i][1] - markWidth / 2;
                            targets[i][9] = sightMarkY - targets[i][2] - markHeight / 2;
                            if (Main.soundFlags[0] != 0) {
                                gameCanvas.playSound(1, 1);
                            }
                            // Points equal targetPoints[size], so smaller targets are worth more (13,
                            // 19, 31). A second hole doubles the points. Once a target has two
                            // holes, further shots count as on target but add nothing.
                            spawnFlyer(targetPoints[targets[i][0]]);
                        } else if (targets[i][10] == -1) {
                            // добавить вторую пробоину в заборе
                            targets[i][10] = randomInt(random, 3);
                            targets[i][11] = sightMarkX - targets[i][1] - markWidth / 2;
                            targets[i][12] = sightMarkY - targets[i][2] - markHeight / 2;
                            if (Main.soundFlags[0] != 0) {
                                gameCanvas.playSound(1, 1);
                            }
                            spawnFlyer(2 * targetPoints[targets[i][0]]);
                        }
                        missed = false;
                        break;
                    }
                }
                if (missed && Main.soundFlags[0] != 0) {
                    gameCanvas.playSound(3, 1);
                }
                if (Main.soundFlags[1] != 0) {
                    gameCanvas.vibrate(300);
                }

                // A bullet is spent whether or not the shot hit.
                bullets--;
                gameCanvas.setKeyState(0);
            } //перезарядка, если осталось меньше 7 патронов
            else if (keys == 386 && bullets < 7) {
                bullets = 7;
                // перезарядка

                if (score - targetPoints[(targetPoints.length / 2)] > 0) {
                    score -= targetPoints[(targetPoints.length / 2)];
                } else {
                    if (level > 0) {
                        state = 2;
                        frame = 0;
                    }
                    score = 0;
                }
                drawScore();
                if (Main.soundFlags[0] != 0) {
                    gameCanvas.playSound(4, 1);
                }
                blink = 0;
                gameCanvas.setKeyState(0);
            }// движения по осям
            else if ((keys & 0x80) != 128) {
                int horizontal = keys & 7;
                // The bounds keep the sight centre within x from 0 to screenWidth and y from
                // topMargin to screenHeight, so half of the sight can leave the screen.
                if (horizontal == 1 && sightX - stepX + sightWidth / 2 >= 0) {
                    sightX -= stepX;
                } else if (horizontal == 4 && sightX + stepX - sightWidth / 2 <= screenWidth - sightWidth) {
                    sightX += stepX;
                }
                int vertical = keys & 0xf8;
                if (vertical == 16 && sightY - stepY + sightHeight / 2 >= topMargin) {
                    sightY -= stepY;
                } else if (vertical == 64 && sightY + stepY - sightHeight / 2 <= screenHeight - sightHeight) {
                    sightY += stepY;
                }
            }
            //цикл движения мишеней и рамок
            for (int i = 0; i < targets.length; i++) {
                // движение мишени вдоль оси Х влево/вправо
                targets[i][1] = (screenWidth * (1 - targets[i][4]) - screenWidth * targets[i][4]) * targets[i][6] / targets[i][5] + screenWidth * targets[i][4] - targetSizes[targets[i][0]][0] / 2;
                // движение по Y вдоль трассы
                targets[i][2] = (lanePositions[targets[i][3]][1 - targets[i][4]] - lanePositions[targets[i][3]][targets[i][4]]) * targets[i][6] / targets[i][5] + lanePositions[targets[i][3]][targets[i][4]] + frameOffset;
                //если мишень вышла за пределы экрана
                if (targets[i][1] + targetSizes[targets[i][0]][0] <= 0 || targets[i][1] >= screenWidth) {
                    // Only targets that leave with no hole are penalised. The penalty is double
                    // the points of the size at the reverse index, so the largest target (size 0)
                    // costs 2*31 = 62 and the smallest costs 2*13 = 26. A score that cannot absorb
                    // it drops to 0 and, from level 1 on, ends the game.
                    if (targets[i][7] == -1) {
                        // забор вышел за экран без единой пробоины
                        if (score - 2 * targetPoints[targetPoints.length - 1 - (targets[i][0])] > 0) {
                            score -= 2 * targetPoints[targetPoints.length - 1 - (targets[i][0])];
                        } else {
                            if (level > 0) {
                                state = 2;
                                frame = 0;
                            }
                            score = 0;
                        }
                        drawScore();
                    }
                    // удалить вышедшую за экран мишень
                    removeTarget(i);
                    // removeTarget shifts later rows down, so the same index is checked again.
                    i--;
                } else {
                    targets[i][6]++;
                }
            }
            // цикл: всплывающие очки
            for (int i = 0; i < flyers.length; i++) {

                // Flyers move linearly from the hit point to (scoreRightX - 2*digitWidth, 2), so
                // their units cell lands on the panel's units digit.
                flyers[i][0] = (scoreRightX - 2 * digitWidth - flyers[i][2]) * flyers[i][4] / animSteps + flyers[i][2];
                flyers[i][1] = (2 - flyers[i][3]) * flyers[i][4] / animSteps + flyers[i][3];
                // Flyers are appended in spawn order, at most one per frame, and all advance one
                // step per frame. The arriving flyer is therefore always flyers[0], which
                // removeFlyer drops while crediting its points.
                if (flyers[i][4] == animSteps) {
                    // очки долетели до табло
                    removeFlyer();
                    drawScore();
                    i--;
                } else {
                    flyers[i][4]++;
                }
            }
            if (bullets == 0 && frame % 7 == 0) {
                blink = (blink + 1) % 2;
            }

            // frame restarts at 0 when play begins, so with spawnInterval 36 the first target
            // appears 36 frames in.
            if (frame % spawnInterval == 0) {
                // сгенерировать новую мишень

                spawnTarget();
            }

            // levelGoal is cumulative, so the score carries over and the check compares it against
            // the running total.
            if (score >= levelGoal) {
                // окончание уровня
                if (Main.soundFlags[0] != 0) {
                    gameCanvas.playSound(2, 1);
                }
                startLevel(level + 1);
            }
        } else if (state == 1) {
            // вывод уровня
            if (frame == 15) {
                initLanes();
                state = 0;
                frame = 0;
            }
        } else if (state == 2) {
            if (frame == 15) {
                main.setScreen(6);
            }
        }
        frame++;
        return -1;
    }

    /**
     * Any visibility change, shown or hidden, opens the pause screen and stops sound 0.
     */
    public final void onVisibilityChanged(boolean show) {
        main.setScreen(10);
        gameCanvas.stopSound(0);

    }

    public final void startLevel(int level) {
        this.level = level;
        spawnInterval = 36 - this.level;
        previousGoal = levelGoal;
        // Starting from the default 0, the goal becomes 300 after level 0, 700 after level 1 and
        // 1200 after level 2. previousGoal keeps the goal that was just reached, for use in
        // getScore.
        levelGoal += 100 * this.level + 300;

        bullets = 7;
        blink = 0;
        sightX = (screenWidth - sightWidth) / 2;
        sightY = (screenHeight - sightHeight) / 2;
        state = 1;
        frame = 0;
        //фон уровня
        try {
            // Backgrounds cycle through three images by level. If loading fails, the previous
            // background stays in place.
            backgroundImage = Image.createImage("/img/back_" + (this.level % 3) + ".png");
        } catch (IOException ex) {
            System.out.println("startLevel: " + ex);
        }
        clearScreen();
        graphics.setColor(0x000000);
        // The banner is drawn into the buffer and numbers levels from 1.
        graphics.drawString(GameMidlet.textLines[33] + (this.level + 1), screenWidth / 2, screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        targets = new int[0][0];
        // Target images are built only once. With no base image they are white rectangles with a
        // framed border, sized from the screen.
        if (targetImages == null) {
            buildTargetImages(null);
        }
    }

    public final void initLanes() {
        // Lanes grow from 2 by one per level and are capped at 8 from level 6 on.
        int laneNumber = 2 + level;
        if (level > 6) {
            laneNumber = 8;
        }
        // Each lane gets its own horizontal band, with its left and right Y picked independently
        // inside that band, so lanes slope but do not cross. For example, a 320-high screen with
        // 20-pixel margins at level 0 gives two bands of 140 pixels.
        int laneHeight = (screenHeight - topMargin - bottomMargin) / laneNumber;
        //Y трасс у левого и правого края
        lanePositions = new int[laneNumber][2];
        for (int i = 0; i < laneNumber; i++) {
            lanePositions[i][0] = topMargin + i * laneHeight + randomInt(random, laneHeight);
            lanePositions[i][1] = topMargin + i * laneHeight + randomInt(random, laneHeight);
        }
        // clearScreen wipes the buffer, so the lanes and the score panel must be drawn after it.
        clearScreen();
        for (int i = 0; i < lanePositions.length; i++) {
            graphics.setColor(0xFF8822);
            graphics.drawLine(0, lanePositions[i][0], screenWidth, lanePositions[i][1]);
        }

        drawScore();
    }

    protected final void clearScreen() {
        graphics.setColor(0x000000);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    //0..limit-1
    public final int randomInt(Random random, int limit) {
        // The remainder of nextInt lies strictly between -limit and limit, and abs maps it to 0
        // through limit-1. For example, -7 % 3 = -1 gives 1. A limit of 0 throws
        // ArithmeticException.
        return Math.abs(random.nextInt() % limit);
    }

    public final void buildTargetImages(Image baseTargetImage) {
        targetSizes = new int[targetPoints.length][2];
        // основной размер мишени
        targetSizes[0][0] = screenWidth / 2;
        for (int i = 1; i < targetSizes.length; i++) {
            // Each size is three quarters of the previous one, so a 240-wide screen gives widths
            // 120, 90 and 67.
            targetSizes[i][0] = 6 * targetSizes[i - 1][0] / 8;
        }
        targetImages = new Image[targetSizes.length];
        // если задано изображение мишени
        if (baseTargetImage != null) {
            // найти высоту базовой мишени для сохранения
            // пропорции
            for (int i = 0; i < targetSizes.length; i++) {
                // With a base image, heights keep its aspect ratio. Without one, heights start at
                // half the screen height and shrink by the same 6/8 factor.
                targetSizes[i][1] = targetSizes[i][0] * baseTargetImage.getHeight()
                        / baseTargetImage.getWidth();
            }
        } else {
            targetSizes[0][1] = screenHeight / 2;
            for (int i = 1; i < targetSizes.length; i++) {
                targetSizes[i][1] = 6 * targetSizes[i - 1][1] / 8;
            }
        }
        Image resizedBase = null;
        // создать все необходимые мишени
        for (int i = 0; i < targetImages.length; i++) {
            // заполнить мишени с изображениями
            targetImages[i] = Image.createImage(targetSizes[i][0], targetSizes[i][1]);
            Graphics g_t = targetImages[i].getGraphics();
            if (baseTargetImage != null) {
                resizedBase = scaleImage(baseTargetImage, targetSizes[i][0], targetSizes[i][1]);
                g_t.drawImage(resizedBase, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // рамка мишени: углы и стороны из кадров framesImage
            g_t.setClip(0, 0, frameWidth, frameHeight);
            g_t.drawImage(framesImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g_t.setClip(0, targetSizes[i][1] - frameHeight, frameWidth, frameHeight);
            g_t.drawImage(framesImage, -frameWidth, targetSizes[i][1] - frameHeight, Graphics.TOP | Graphics.LEFT);
            g_t.setClip(targetSizes[i][0] - frameWidth, targetSizes[i][1] - frameHeight, frameWidth, frameHeight);
            g_t.drawImage(framesImage, targetSizes[i][0] - 3 * frameWidth, targetSizes[i][1] - frameHeight, Graphics.TOP | Graphics.LEFT);
            g_t.setClip(targetSizes[i][0] - frameWidth, 0, frameWidth, frameHeight);
            g_t.drawImage(framesImage, targetSizes[i][0] - 4 * frameWidth, 0, Graphics.LEFT | Graphics.TOP);

            // The edge cells fill the span between the corners, one cell width per step.
            for (int j = 0; j <= targetSizes[i][0] / frameWidth - 2; j++) {
                g_t.setClip((j + 1) * frameWidth, 0, frameWidth, frameHeight);
                g_t.drawImage(framesImage, (-3 + j) * frameWidth, 0, Graphics.LEFT | Graphics.TOP);
                g_t.setClip((j + 1) * frameWidth, targetSizes[i][1] - frameHeight, frameWidth, frameHeight);
                g_t.drawImage(framesImage, (-4 + j) * frameWidth, targetSizes[i][1] - frameHeight, Graphics.TOP | Graphics.LEFT);

            }

            for (int j = 0; j <= targetSizes[i][1] / frameHeight - 2; j++) {
                g_t.setClip(0, (j + 1) * frameHeight, frameWidth, frameHeight);
                g_t.drawImage(framesImage, -7 * frameWidth, (j + 1) * frameHeight, Graphics.LEFT | Graphics.TOP);
                g_t.setClip(targetSizes[i][0] - frameHeight, (j + 1) * frameHeight, frameWidth, frameHeight);

                g_t.drawImage(framesImage, (targetSizes[i][0] - frameHeight - 6 * frameWidth), (j + 1) * frameHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
    
    /**
     * Scales by nearest neighbour. For each destination pixel it clips to 1×1 and offsets the
     * source so that source pixel (x*orgWidth/width, y*orgHeight/height) lands there. For example,
     * halving a 100-wide image maps x = 10 to source 20, drawn at 10 - 20 = -10. The cost is one
     * drawImage call per destination pixel.
     */
    public final Image scaleImage(Image org, int width, int height) {
        Image scaledImage = Image.createImage(width, height);
        Graphics g_s = scaledImage.getGraphics();
        int orgWidth = org.getWidth();
        int orgHeight = org.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                g_s.setClip(x, y, 1, 1);
                // сдвинуть исходник так, чтобы нужный пиксель попал в клип
                g_s.drawImage(org, x - (x * orgWidth / width), y - (y * orgHeight / height), Graphics.TOP | Graphics.LEFT);
            }
        }
        return scaledImage;
    }

    protected final void spawnTarget() {
        // The array is rebuilt one row longer. Existing rows are shared and not copied, and the
        // new row follows the column layout described at the targets field.
        int[][] newTargets = new int[targets.length + 1][13];
        for (int i = 0; i < targets.length; i++) {
            newTargets[i] = targets[i];
        }
        // случайная трасса

        newTargets[targets.length][3] = randomInt(random,
                lanePositions.length);
        // сторона появления: 0 - слева, 1 - справа
        newTargets[targets.length][4] = randomInt(random, 2);
        // случайный размер мишени
        newTargets[targets.length][0] = randomInt(random,
                targetSizes.length);
        // начальная координата X
        newTargets[targets.length][1] = newTargets[targets.length][4]
                * screenWidth - targetSizes[newTargets[targets.length][0]][0] / 2;
        // и Y в начале трассы
        newTargets[targets.length][2] = lanePositions[newTargets[targets.length][3]][newTargets[targets.length][4]] + frameOffset;
        // число шагов пролета (16..25) и текущий шаг
        newTargets[targets.length][5] = 16 + randomInt(random, 10);
        newTargets[targets.length][6] = 0;
        // первая пробоина
        newTargets[targets.length][7] = -1;
        // ее координаты и изображение
        newTargets[targets.length][8] = 0;
        newTargets[targets.length][9] = 0;
        // вторая дырка
        newTargets[targets.length][10] = -1;
        newTargets[targets.length][11] = 0;
        newTargets[targets.length][12] = 0;
        targets = newTargets;
    }

    /**
     * Drops one row and shifts the later rows down by one. An empty array is left unchanged.
     */
    protected final void removeTarget(int targetIndex) {
        if (targets.length > 0) {
            int[][] newTargets = new int[targets.length - 1][13];
            for (int i = 0; i < targetIndex; i++) {
                newTargets[i] = targets[i];
            }
            for (int i = targetIndex; i < targets.length - 1; i++) {
                newTargets[i] = targets[i + 1];
            }
            targets = newTargets;
        }
    }

    /**
     * Sheet cell sizes come from dividing each strip by its cell count: 9 frames, 3 marks and 10
     * digits. An IOException stops loading at that image, and later fields keep their defaults.
     */
    protected final void loadImages() {
        try {
            framesImage = Image.createImage("/img/frames.png");
            frameWidth = framesImage.getWidth() / 9;
            frameHeight = framesImage.getHeight();
            sightImage = Image.createImage("/img/sight.png");
            sightWidth = sightImage.getWidth();
            sightHeight = sightImage.getHeight();
            markImage = Image.createImage("/img/marks.png");
            markWidth = markImage.getWidth() / 3;
            markHeight = markImage.getHeight();
            digitsImage = Image.createImage("/img/digits.png");
            digitWidth = digitsImage.getWidth() / 10;
            digitHeight = digitsImage.getHeight();
            bulletImage = Image.createImage("/img/bullet.png");
            bulletWidth = bulletImage.getWidth();
            // The top and bottom margins reserve a strip one digit high plus 4 pixels, keeping the
            // score panel clear of lanes.
            topMargin = digitHeight + 4;
            bottomMargin = topMargin;
            scoreRightX = screenWidth - 5 - digitWidth;
            frameOffset = frameHeight / 2;
            animSteps = 8;
        } catch (IOException ex) {
            System.out.println("loadGraphics " + ex);
        }
    }

    public final void drawScore() {
        int digit;
        int scoreValue = score;
        graphics.setColor(0x000000);
        // The clip limits the full-screen fill and the background redraw to the five-digit panel,
        // which erases the old score without touching the rest of the buffer.
        graphics.setClip(scoreRightX - 4 * digitWidth, 2, 5 * digitWidth,
                digitHeight);
        // очистить табло с очками
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        // давайте начнем с единиц
        //цифра на табло
        for (int i = 0; i < 5; i++) {
            digit = scoreValue % 10;
            //вычесть цифру
            scoreValue = scoreValue / 10;
            graphics.setClip(scoreRightX - i * digitWidth, 2, digitWidth, digitHeight);
            // Shifting the strip by digit cells puts the cell for digit under the clip at position
            // i.
            graphics.drawImage(digitsImage, scoreRightX - (i + digit) * digitWidth, 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void spawnFlyer(int flyingScore) {
        int[][] newFlyers = new int[flyers.length + 1][6];
        for (int i = 0; i < flyers.length; i++) {
            newFlyers[i] = flyers[i];

        }
        // The flyer starts with its first cell centred on the sight.
        newFlyers[flyers.length][2] = sightX + (sightWidth - digitWidth) / 2;
        newFlyers[flyers.length][3] = sightY + (sightHeight - digitHeight) / 2;
        newFlyers[flyers.length][0] = newFlyers[flyers.length][2];
        newFlyers[flyers.length][1] = newFlyers[flyers.length][3];

        newFlyers[flyers.length][4] = 0;
        newFlyers[flyers.length][5] = flyingScore;
        flyers = newFlyers;
    }

    protected final void removeFlyer() {
        if (flyers.length > 0) {
            // Points reach the score only when a flyer arrives, so the level-goal check lags a hit
            // by animSteps frames.
            score += flyers[0][5];
            int[][] newFlyers = new int[flyers.length - 1][5];
            for (int i = 1; i < flyers.length; i++) {
                newFlyers[i - 1] = flyers[i];
            }
            flyers = newFlyers;
            //удаляем летящие очки
        }
    }
//счет игры

    public final int getScore() {

        // When the score has fallen to 0 after level 0, it is replaced with previousGoal, the
        // total at which the current level was reached, and that value is returned.
        if (score == 0 && level > 0) {

            score = previousGoal;
        }


        return score;
    }
}
