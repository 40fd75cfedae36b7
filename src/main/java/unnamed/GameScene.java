/*
 * Runs a timed scene over a map. While the scene is active and the game is not paused, each update
 * fires the events set for the current frame and then advances the frame until it reaches
 * frameLimit. At the end, the scene either releases its map and switches back to the battle state,
 * or, in mode 1, first removes its object, enemy and effect sprites from the map and then switches
 * back. Both paths restore the sleep time and the HUD. loadResources must run before render is
 * called with showTip set, because it creates the tip sprite.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameScene implements Scene
{
    public int mode;
    public MainGame game;
    private Animation backgroundSprite;
    public Animation2[] sprites;
    public Animation2[] enemies;
    public Animation2[] objects;
    public Animation2[] effects;
    public ScriptCommand[] timedEvents;
    public MapObjects stage;
    public GameMap mapData;
    public int frameLimit;
    public int frame;
    public boolean showTip;
    public boolean releaseMapAtEnd;
    /**
     * Scene to return to when this one ends; it is taken from game.battleState at construction.
     */
    private Scene returnScene;
    /** True when the scene loaded a map of its own; picks the transition into the scene. */
    public boolean ownMap;
    /** True from the start of the scene until it has ended. */
    public boolean active;

    public GameScene(MainGame game)
    {
        this.game = game;
        returnScene = game.battleState;
    }

    public void loadResources()
    {
        backgroundSprite = new Animation("/heiping");
        // The field's HUD stays hidden over the scene's map until the scene ends.
        Game.hudState = 1;
    }

    public void update()
    {
        // Nothing happens until active is set to true from outside this class.
        if (active && !Game.paused)
        {
            if (timedEvents != null)
            {
                for (int i = 0; i < timedEvents.length; i++)
                {
                    // Events match on exact frame equality, so an event whose frame is above
                    // frameLimit never fires. Example: starting at frame 0 with frameLimit 3,
                    // events for frames 0 to 3 fire, and the scene ends on the same update that
                    // handles frame 3.
                    if (timedEvents[i].frame == frame)
                        timedEvents[i].trigger();
                }
            }

            if (frame < frameLimit)
            {
                frame++;
            }
            else
            {
                // Cleared before the state switch so that later updates skip the scene.
                active = false;

                if (releaseMapAtEnd)
                {
                    // On this path the map is released and dropped, so the scene must not use
                    // mapData afterwards.
                    mapData.release();
                    mapData = null;
                    System.gc();
                    game.setGameState(returnScene, 0, true, true, true);
                }
                else
                {
                    if (mode == 1)
                    {
                        mapData.requestSort();
                        // Sprite groups are removed with group numbers 0, 1 and 2, matching
                        // objects, enemies and effects.
                        mapData.removeSprites(objects, 0);
                        mapData.removeSprites(enemies, 1);
                        mapData.removeSprites(effects, 2);
                        mapData = null;
                        System.gc();
                    }

                    game.setGameState(returnScene, -1, false, false, false);
                }

                // Both ending paths restore the sleep time to 100, in the config and in the game
                // loop.
                GameConfig.sleepTime = 100;
                Game.setSleepTime(100);
                Game.hudState = 0;
            }
        }
    }

    public void render(Graphics graphics)
    {
        // Clears the whole screen to black before the stage draws, so nothing from the previous
        // frame shows through.
        graphics.setColor(0xFF000000);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        if (stage != null)
            stage.render(graphics, frame);
        if (showTip)
            backgroundSprite.getFrame(0).draw(graphics, Game.offsetX, Game.offsetY);
    }

    public void load(DataInputStream dis)
    {
    }

    /**
     * Frees the events, the stage and the tip sprite; mapData is left as it is.
     */
    public void release()
    {
        if (timedEvents != null)
        {
            for (int i = 0; i < timedEvents.length; i++)
                timedEvents[i] = null;
            timedEvents = null;
        }

        if (stage != null)
            stage.release();
        stage = null;

        if (backgroundSprite != null)
        {
            backgroundSprite.release();
            backgroundSprite = null;
        }
    }

    public void save(RecordFile out)
    {
    }
}
