/*
 * Shows a world map of ten locations and lets the player pick one to fight in. loadResources loads
 * the map animation and one soldier sprite per location, takes location and marker hotspots from
 * the map's first frame, and starts the selection at the first unlocked location. update moves the
 * selection with left and right once the map animation has finished. The left soft key starts the
 * selected battle through GameCommands.loadMap when the location is unlocked and not owned by 0.
 * render eases a camera toward the selected hotspot, clamps it inside the map, and then draws the
 * map, the soldiers and the button marker.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MapView implements Scene
{

    /**
     * Map size in pixels; render uses it only to clamp the camera.
     */
    private int mapWidth = 640;
    private int mapHeight = 360;
    private int selectedIndex;
    /**
     * Set once in loadResources to the first unlocked location; the arrow keys never move it, so
     * the button marker stays there.
     */
    private int markerIndex;
    /**
     * The camera is subtracted from every drawing position, so a larger value scrolls the map left
     * or up.
     */
    private int cameraX = 0;
    private int cameraY = 0;
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Still frame of the map animation shown for each selected location after the animation is
     * done; for example, selection 3 shows frame 13.
     */
    private int[] frameMap =
    {
        0, 6, 9, 13, 17, 20, 22, 23, 30, 33
    };
    private MainGame game;
    /**
     * Battle scene for each index; the order must match levelSettings, the hotspots and
     * Game.cityOwners.
     */
    private final String[] levelNames =
    {
        "shineichangjing", "chengneizhandou", "wuguozhandou", "chengneizhandou5", "caodizhandou", "shineichangjing2", "chengneizhandou10", "kaichangzhandou2", "chengqiangzhandou6", "chengneizhandou15",
    };

    /**
     * For each level: the hero's tile passed to loadMap and the direction he then faces.
     */
    private final int[][] levelSettings =
    {
        {
            21, 4, 0
        },
        {
            8, 37, 1
        },
        {
            3, 19, 1
        },
        {
            8, 37, 1
        },
        {
            2, 10, 3
        },
        {
            20, 5, 1
        },
        {
            8, 37, 1
        },
        {
            4, 25, 2
        },
        {
            37, 10, 2
        },
        {
            37, 10, 1
        }
    };
    private Animation mapSprite;
    private Animation buttonSprite;
    private Animation[] soldierSprites;
    private Hotspot[] levelPoints;
    private Hotspot[] markerPoints;
    private boolean mapAnimationDone;

    public MapView(MainGame game)
    {
        this.game = game;
    }

    public void release()
    {
        if (soldierSprites != null)
        {
            for (int i = 0; i < soldierSprites.length; i++)
            {
                if (soldierSprites[i] != null)
                {
                    soldierSprites[i].release();
                    soldierSprites[i] = null;
                }
            }
            soldierSprites = null;
        }

        if (mapSprite != null)
        {
            mapSprite.release();
            mapSprite = null;
        }

        if (buttonSprite != null)
        {
            buttonSprite.release();
            buttonSprite = null;
        }

        if (levelPoints != null)
        {
            for (int i = 0; i < levelPoints.length; i++)
                levelPoints[i] = null;
            levelPoints = null;
        }
    }

    public void loadResources()
    {
        mapSprite = new Animation("/daditu");

        soldierSprites = new Animation[10];
        for (int i = 0; i < soldierSprites.length; i++)
            soldierSprites[i] = new Animation("/xiaoqi");

        // Both hotspot arrays are indexed by location, like levelNames. render draws one soldier
        // per levelPoints entry, and there are ten soldier sprites, so there can be at most ten
        // entries.
        levelPoints = mapSprite.getFrame(0).getHotspots(10, 19);
        markerPoints = mapSprite.getFrame(0).getHotspots(20, 29);

        // When no location is unlocked, selectedIndex keeps its previous value, which is 0 on the
        // first load.
        for (int i = 0; i < Game.unlocked.length; i++)
        {
            if (Game.unlocked[i] == 1)
            {
                selectedIndex = i;
                markerIndex = i;
                break;
            }
        }

        // Camera and target start equal, so the view opens on the location without scrolling. The
        // hotspot's centre lands at screen point (Game.offsetX, Game.offsetY) unless render clamps
        // the camera.
        cameraX = (levelPoints[selectedIndex].x - Game.offsetX) + levelPoints[selectedIndex].width / 2;
        cameraY = (levelPoints[selectedIndex].y - Game.offsetY) + levelPoints[selectedIndex].height / 2;

        targetX = (levelPoints[selectedIndex].x - Game.offsetX) + levelPoints[selectedIndex].width / 2;
        targetY = (levelPoints[selectedIndex].y - Game.offsetY) + levelPoints[selectedIndex].height / 2;

        buttonSprite = new Animation("/anjian");
    }

    public void update()
    {
        if (mapSprite.isFinished())
            mapAnimationDone = true;

        // navigation keys only count once the map animation has finished
        if ((!Game.rightPressed() && !Game.leftPressed() && !Game.firePressed() && !Game.rightSoftPressed()) || !mapAnimationDone)
        {
            if (Game.leftSoftPressed())
            {
                // A location owned by 0 cannot be attacked and a locked one cannot be entered;
                // each case shows a message instead.
                if (Game.cityOwners[selectedIndex] == 0)
                {
                    GameCommands.addMessage("\u4E0D\u80FD\u653B\u6253\u81EA\u5DF1", true);
                }
                else if (Game.unlocked[selectedIndex] == 1)
                {
                    // Example: index 4 loads "caodizhandou" with the hero at (2, 10) and then
                    // turns him to direction 3.
                    GameCommands.loadMap(game, levelNames[selectedIndex], levelSettings[selectedIndex][0], levelSettings[selectedIndex][1]);
                    Game.hero.setDirection(levelSettings[selectedIndex][2]);
                }
                else
                {
                    GameCommands.addMessage("\u5730\u56FE\u672A\u5F00\u542F", true);
                }

                // Clearing the keys stops the same press from being handled again on the next
                // update.
                Game.clearKeys();
            }
            return;
        }

        // Only moving right clears mapAnimationDone; moving left keeps the flag as it is. Fire and
        // the right soft key pass the gate but only retarget the camera.
        if (Game.rightPressed())
        {
            // 9 is the last of the ten locations.
            if (selectedIndex < 9)
            {
                selectedIndex++;
                mapAnimationDone = false;
            }
            Game.clearKeys();
        }
        else
        if (Game.leftPressed())
        {
            if (selectedIndex > 0)
                selectedIndex--;
            Game.clearKeys();
        }

        targetX = (levelPoints[selectedIndex].x - Game.offsetX) + levelPoints[selectedIndex].width / 2;
        targetY = (levelPoints[selectedIndex].y - Game.offsetY) + levelPoints[selectedIndex].height / 2;
    }

    public void render(Graphics graphics)
    {
        // The camera moves at most 6 px per axis per frame and snaps to the target rather than
        // overshooting: from 100 toward 110 it goes to 106, then to 110.
        if (cameraX > targetX)
        {
            cameraX -= 6;
            if (cameraX <= targetX)
                cameraX = targetX;
        }
        else if (cameraX < targetX)
        {
            cameraX += 6;
            if (cameraX >= targetX)
                cameraX = targetX;
        }
        if (cameraY > targetY)
        {
            cameraY -= 6;
            if (cameraY <= targetY)
                cameraY = targetY;
        }
        else if (cameraY < targetY)
        {
            cameraY += 6;
            if (cameraY >= targetY)
                cameraY = targetY;
        }

        // Keeps the view inside the map; for example, with screenWidth 240 and offsetX 0, cameraX
        // stays between 0 and 400.
        if (cameraX < -Game.offsetX)
            cameraX = -Game.offsetX;
        if (cameraY < -Game.offsetY)
            cameraY = -Game.offsetY;
        if (cameraX > mapWidth - Game.screenWidth - Game.offsetX)
            cameraX = (mapWidth - Game.screenWidth) - Game.offsetX;
        if (cameraY > mapHeight - Game.screenHeight - Game.offsetY)
            cameraY = (mapHeight - Game.screenHeight) - Game.offsetY;

        int x = -cameraX;
        int y = -cameraY;

        // The selection serves as the animation sequence while the animation plays and as the
        // frameMap index after it ends.
        int frame = selectedIndex;

        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);

        if (!mapAnimationDone)
        {
            mapSprite.drawAt(graphics, frame, x, y);
            // The playing sequence is advanced once per render call.
            mapSprite.advance(frame, 1);
        }
        else
        {
            mapSprite.getFrame(frameMap[frame]).draw(graphics, x, y);
        }

        for (int j = 0; j < levelPoints.length; j++)
        {
            // Each soldier loops the sequence numbered by its location's owner and stands at the
            // bottom centre of that location's hotspot.
            soldierSprites[j].setSequence(Game.cityOwners[j]);
            soldierSprites[j].setRepeats(-1); 
            soldierSprites[j].draw(
                graphics,
                (levelPoints[j].x + levelPoints[j].width / 2) - cameraX,
                (levelPoints[j].y + levelPoints[j].height) - cameraY
            );
        }

        // The button is drawn at the bottom centre of the marker hotspot.
        buttonSprite.drawFirstFrame(
            graphics,
            0,
            (markerPoints[markerIndex].x - cameraX) + markerPoints[markerIndex].width / 2,
            (markerPoints[markerIndex].y - cameraY) + markerPoints[markerIndex].height
        );
    }

    public void load(DataInputStream dis)
    {
    }

    public void save(RecordFile out)
    {
    }
}
