/*
 * Runs the title flow as one scene: a logo splash, a sound on/off prompt, then the main menu and
 * its pages. update() reads soft and arrow keys and moves between pages, while render() draws the
 * matching page. state picks the phase (0 splash, 2 sound prompt, 3 menu), and subState picks the
 * menu page, whose number equals the id of the entry chosen. loadResources() must run before
 * update() or render(), since both read the sprites, hotspots and tile it creates; release() drops
 * them again before a new game starts or a save loads. Splash timing, the intro animation and text
 * scrolling advance inside render(), so render() also changes state and sets ready.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Scene
{
    private MainGame mainGame;
    /**
     * Phase: 0 shows the logos, 2 the sound prompt and 3 the menu; nothing here sets 1, and
     * loadResources jumps straight to 2 when the first logo is missing.
     */
    public int state;
    /**
     * Menu page while state is 3: 0 is the menu list, and other values match the entry id chosen
     * there, so update and render switch on the same numbers.
     */
    public int subState;
    /**
     * Menu animation: sequence 0 is the intro, sequence id+1 highlights menu entry id, and frame
     * 10 is the press-any-key screen; sequences 9, 10 and 11 are set when the sound, help/about
     * and load pages open.
     */
    private Animation sprite;
    private Animation dialogSprite;
    private Hotspot[] dialogRects;
    /**
     * Vertical offset in pixels of the restart warning text, advanced once per frame in render.
     */
    private int dialogScroll;
    /**
     * Hotspots of info frame 0: [0] places the page title and [1] is the clipped text area, whose
     * width also sets help and about line wrapping.
     */
    private Hotspot[] menuRects;
    /**
     * Hotspots of list frame 4, one per save slot; only their y is used, to place the slot names.
     */
    private Hotspot[] listRects;
    // [0] selected menu entry, [2] position of that entry in order
    private int[] cursors = new int[3];
    private Animation infoSprite;
    private Animation listSprite;
    private Image[] splashImages;
    /**
     * True while the overwrite warning is shown; update then handles only its two soft keys.
     */
    private boolean restartConfirm = false;
    /**
     * Menu entry ids reachable with up and down, in screen order; cursors[2] indexes this array
     * and cursors[0] holds the id found there.
     */
    private int[] order = {0, 1, 5, 6, 7, 8};
    /**
     * Static and reassigned in loadResources to the number of logos kept, so a later call tries no
     * more logos than an earlier one kept.
     */
    private static int splashCount = 2;
    /**
     * Set when the intro ends; the menu then waits for any key before it accepts input.
     */
    private boolean waitingKey;
    /**
     * Static, so it keeps its value across instances; set once the intro animation has finished.
     */
    public static boolean introDone;
    /**
     * Area of frame 10 whose center positions the press-any-key text.
     */
    private Hotspot pressHotspot;
    /**
     * Render frames the current logo has been shown; compared against splashDelay.
     */
    private int splashTimer;
    private int splashIndex;
    private static int splashDelay = 20;
    /**
     * False until intro sequence 0 finishes; update ignores menu keys until then.
     */
    public boolean ready;
    private Image backgroundTile;
    /**
     * Save slot highlighted on the load page, from 0 to Game.saveSlotCount - 1.
     */
    private int selectedIndex;
    /**
     * Wrapped help lines, rebuilt each time the help page opens.
     */
    private String[] helpTextLines;
    // shared by the help and the about page
    private int scrollOffset;
    /**
     * Wrapped about lines, rebuilt each time the about page opens.
     */
    private String[] textBlocks;
    private Animation spareSprite;
    private Hotspot[] hotspotArray;

    public MainMenuScreen(MainGame mainGame)
    {
        this.mainGame = mainGame;
    }

    /**
     * Splits the help text at each '|' into paragraphs, wraps each to the width of menuRects[1]
     * with the game font, and flattens the pieces into one array of display lines in order. It
     * reads menuRects, so it only works after loadResources.
     */
    private String[] buildHelpText()
    {
        String text = "游戏介绍：|在游戏中，您将化身为无双战神吕布驰骋于沙场之上，完成你一统江山的宏伟霸业，江山，美人，一个不能少。||操作方法：|左软键：确认和查看菜单界面|右软键：返回和查看商城界面|2，4，6，8键和导航键：控制主角移动|5键：确定，对话和释放普通攻击|1，3，7，9，0键：释放特殊技能|";
        String[] paragraphs = Utils.split(text, "|");
        Vector lines = new Vector();
        for (int i = 0; i < paragraphs.length; i++)
        {
            String[] wrapped = Utils.wrapText(GameConfig.font, paragraphs[i],
                    menuRects[1].width);
            int lineCount = wrapped.length;

            for (int j = 0; j < lineCount; j++)
            {
                lines.addElement(wrapped[j]);
            }
        }
        int size = lines.size();
        String[] result = new String[size];
        lines.copyInto(result);
        return result;
    }

    /**
     * Same split, wrap and flatten as buildHelpText, applied to the about text.
     */
    private String[] buildAboutText()
    {
        String text = "游戏版本：|V1.0|服务提供商：|某某网络工作室|客服电话：|000-00000000|客服EMAIL：|support@studio.example|本工作室是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。";
        String[] paragraphs = Utils.split(text, "|");
        Vector lines = new Vector();
        for (int i = 0; i < paragraphs.length; i++)
        {
            String[] wrapped = Utils.wrapText(GameConfig.font, paragraphs[i],
                    menuRects[1].width);
            int lineCount = wrapped.length;

            for (int j = 0; j < lineCount; j++)
            {
                lines.addElement(wrapped[j]);
            }
        }
        int size = lines.size();
        String[] result = new String[size];
        lines.copyInto(result);
        return result;
    }

    /**
     * Loads /logo0.png, /logo1.png and so on up to splashCount, stopping at the first missing logo
     * after logo0. It then creates the menu, dialog, info and list animations and caches their
     * hotspots. ready is cleared, so the intro animation plays again after every call.
     */
    public final void loadResources()
    {
        Vector images = new Vector();
        for (int i = 0; i < splashCount; i++)
        {
            String path = new StringBuffer().append("/logo").append(i)
                    .append(".png").toString();
            Image image = Utils.loadImage(path);
            if (image == null)
            {
                // without a first logo the splash is skipped
                if (i == 0)
                {
                    state = 2;
                    continue;
                }
                break;
            }
            images.addElement(image);
        }
        // Shrinks splashCount to the logos kept, so render never indexes past splashImages.
        splashCount = images.size();
        splashImages = new Image[splashCount];
        images.copyInto(splashImages);
        images.removeAllElements();
        sprite = new Animation("/UI_08", false);
        dialogSprite = new Animation("/UI_09");
        mainGame.resetTransitions();
        Game.clearKeys();
        Preloader.load();
        ready = false;
        infoSprite = new Animation("/UI_10");
        // The help and about pages draw into these hotspots from frame 0 of /UI_10.
        menuRects = infoSprite.getFrame(0).hotspots;
        listSprite = new Animation("/UI_09");
        listRects = listSprite.getFrame(4).hotspots;
        // The tile survives between calls unless release() has cleared it.
        if (backgroundTile == null)
        {
            backgroundTile = Utils.loadImage("/UI_28.png");
        }
    }

    /**
     * Handles one frame of key input for the current phase. Keys are cleared at the end, but the
     * paths that return early skip that clear.
     */
    public final void update()
    {
        switch (state)
        {
        case 0:
            break;
        // Either soft key leaves the sound prompt: left turns sound on, right turns it off. Both
        // open the menu with the current entry highlighted and cache the press-any-key area from
        // frame 10.
        case 2:
            if (Game.leftSoftPressed())
            {
                Game.soundOn = true;
                Game.applySound();
                state = 3;
                subState = 0;
                // Starts sequence cursors[0]+1 in frameTable slot 0, so entry 0 uses sequence 1
                // and entry 5 uses sequence 6.
                sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                        sprite, 0);
                AnimFrame pressFrame = sprite.getFrame(10);
                pressHotspot = pressFrame.hotspots[0];
                Game.applySound();
            }
            else if (Game.rightSoftPressed())
            {
                Game.soundOn = false;
                Game.applySound();
                state = 3;
                subState = 0;
                sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, sprite, 0);
                AnimFrame pressFrame = sprite.getFrame(10);
                pressHotspot = pressFrame.hotspots[0];
                Game.applySound();
            }
            break;
        case 3:
            // render sets ready once the intro finishes; returning here also skips the key clear
            // at the end.
            if (!ready)
            {
                return;
            }

            // The first key after the intro only dismisses the press-any-key screen, and it is
            // cleared so it does not also act on the menu.
            if (waitingKey)
            {
                if (Game.isAnyKeyPressed())
                {
                    waitingKey = false;
                    Game.clearKeys();
                }
                return;
            }
            // While the overwrite warning is up, left soft starts a new game and right soft closes
            // the warning; other keys are ignored and not cleared.
            if (restartConfirm)
            {
                if (Game.leftSoftPressed())
                {
                    startNewGame();
                    restartConfirm = false;
                    dialogRects = null;
                    Game.clearKeys();
                }
                else
                {
                    if (Game.rightSoftPressed())
                    {
                        restartConfirm = false;
                        dialogRects = null;
                        Game.clearKeys();
                        return;
                    }

                }
                return;
            }
            switch (subState)
            {
            case 0:
                // Up and down wrap around order: up from index 0 goes to index 5 (entry 8), and
                // down from index 5 goes back to index 0 (entry 0).
                if (Game.upPressed())
                {
                    cursors[2]--;
                    if (cursors[2] < 0)
                    {
                        cursors[2] = order.length - 1;
                    }
                    cursors[0] = order[cursors[2]];
                    sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                            sprite, 0);
                }
                else if (Game.downPressed())
                {
                    cursors[2]++;
                    if (cursors[2] > order.length - 1)
                    {
                        cursors[2] = 0;
                    }
                    cursors[0] = order[cursors[2]];
                    sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                            sprite, 0);
                }
                else if (Game.leftSoftPressed())
                {
                    switch (cursors[0])
                    {
                    case 0:
                        // ask first when a saved game would be overwritten
                        for (int i = 0; i < Game.slotUsed.length; i++)
                        {
                            if (Game.slotUsed[i])
                            {
                                restartConfirm = true;
                                dialogRects = null;
                                dialogRects = dialogSprite
                                        .getFrame(0).hotspots;
                                dialogScroll = 0;
                                Game.clearKeys();
                                return;
                            }
                        }
                        // Reached only when every slot is empty, so no save can be overwritten.
                        startNewGame();
                        break;
                    case 1:
                        // Opens the load page; selectedIndex is 0 here, because it starts at 0 and
                        // is reset whenever the load page closes.
                        subState = 1;
                        sprite.setSequence(11);
                        sprite.setRepeats(-1);
                        break;
                    case 2:
                        subState = 2;
                        break;
                    case 4:
                        subState = 4;
                        // Writes MainGame.loadText to standard output; render draws the page
                        // itself.
                        System.out.println(new StringBuffer()
                                .append("获取的信息 === ").append(MainGame.loadText).toString());
                        break;
                    case 5:
                        subState = 5;
                        sprite.setSequence(9);
                        sprite.setRepeats(-1);
                        break;
                    case 6:
                        subState = 6;
                        sprite.setSequence(10);
                        sprite.setRepeats(-1);
                        helpTextLines = buildHelpText();
                        break;
                    case 7:
                        subState = 7;
                        sprite.setSequence(10);
                        sprite.setRepeats(-1);
                        textBlocks = buildAboutText();
                        break;
                    case 8:
                        subState = 8;
                        break;
                    case 3:
                        // Entry 3 calls mainGame.onHide() without changing subState.
                        mainGame.onHide();
                        break;
                    default:
                        break;
                    }
                }
                break;
            case 1:
                // Up and down wrap over the slot count: with 3 slots, up from 0 gives 2 and down
                // from 2 gives 0.
                if (Game.upPressed())
                {
                    selectedIndex--;
                    if (selectedIndex < 0)
                    {
                        // Assumes Game.saveSlotCount is at least 1 and no larger than the slotUsed,
                        // slot name and listRects arrays.
                        selectedIndex = Game.saveSlotCount - 1;
                    }
                }
                else
                {
                    if (Game.downPressed())
                    {
                        selectedIndex++;
                        if (selectedIndex > Game.saveSlotCount - 1)
                        {
                            selectedIndex = 0;
                        }
                    }
                    else if (Game.leftSoftPressed())
                    {
                        // A used slot frees this screen, stops and releases the menu track, then
                        // loads that slot. sprite is null afterwards until loadResources runs
                        // again.
                        if (Game.slotUsed[selectedIndex])
                        {
                            release();
                            if (Game.isPlaying(MusicPlayer.currentTrack))
                            {
                                Game.stopTrack();
                            }
                            Game.releaseTrack();
                            GameCommands.loadSaveData(mainGame, selectedIndex);
                            Game.loadedGame = true;
                        }
                        else
                        {
                            // An empty slot shows a message and restarts the highlight of the load
                            // entry.
                            GameCommands.addMessage("无记录", true);
                            sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                                    sprite, 0);
                        }
                        // Both outcomes return to the menu list, with the first slot highlighted
                        // next time the load page opens.
                        selectedIndex = 0;
                        subState = 0;
                    }
                    else
                    {
                        if (Game.rightSoftPressed())
                        {
                            selectedIndex = 0;
                            subState = 0;
                            sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                                    sprite, 0);
                        }
                    }
                }
                break;
            case 2:
                if (Game.leftSoftPressed())
                {
                    // Left soft opens the URL from the app property GameCenterUrl through the
                    // platform and then stops the game loop. If the platform raises
                    // ConnectionNotFoundException, the trace is printed and the page stays open.
                    try
                    {
                        mainGame.stopMusic();
                        MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
                        MainGame.instance.stopGameLoop();
                        break;
                    }
                    catch (ConnectionNotFoundException e)
                    {

                        e.printStackTrace();
                    }

                }
                else
                {
                    if (Game.rightSoftPressed())
                    {
                        subState = 0;
                        sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                                sprite, 0);
                    }
                }
                break;
            case 4:
                // Left soft calls mainGame.onHide(); right soft returns to the menu.
                if (Game.leftSoftPressed())
                {
                    mainGame.onHide();
                    break;
                }
                else
                {
                    if (Game.rightSoftPressed())
                    {
                        subState = 0;
                        sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                                sprite, 0);
                    }
                }
                break;
            case 5:
                // Fire or left soft turns sound on and right soft turns it off; both return to the
                // menu.
                if (Game.firePressed() || Game.leftSoftPressed())
                {
                    Game.soundOn = true;
                    Game.applySound();
                    subState = 0;
                    sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                            sprite, 0);
                }
                else
                {
                    if (Game.rightSoftPressed())
                    {
                        Game.soundOn = false;
                        Game.applySound();
                        subState = 0;
                        sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                                sprite, 0);
                    }
                }
                break;

            case 6:
                // Either soft key closes help; scrollOffset is reset so the next help or about
                // page starts from its first position.
                if (!Game.leftSoftPressed())
                {
                    if (Game.rightSoftPressed())
                    {


                        // 帮助
                        scrollOffset = 0;
                        subState = 0;
                        sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                                sprite, 0);
                    }
                }
                else
                {
                    // 帮助
                    scrollOffset = 0;
                    subState = 0;
                    sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                            sprite, 0);
                }
                break;
            case 7:
                // As with help, either soft key closes about and resets the shared scrollOffset.
                if (!Game.leftSoftPressed())
                {
                    if (Game.rightSoftPressed())
                    {
                        // 关于
                        scrollOffset = 0;
                        subState = 0;
                        sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                                sprite, 0);
                    }
                }
                else
                {
                    // 关于
                    scrollOffset = 0;
                    subState = 0;
                    sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                            sprite, 0);
                }
                break;
            case 8:
                // Left soft confirms exit by stopping the main game loop; right soft returns to
                // the menu.
                if (Game.leftSoftPressed())
                {
                    MainGame.instance.stopGameLoop();
                    break;
                }
                else
                {
                    if (Game.rightSoftPressed())
                    {
                        subState = 0;
                        sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                                sprite, 0);
                    }
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // Consumes this frame's keys so one press acts only once.
        Game.clearKeys();
    }

    /**
     * release() runs first, so this screen holds none of its images when the battle state builds
     * the default start. Any playing menu track is stopped, the track is released, and then the
     * start map is entered.
     */
    private void startNewGame()
    {
        release();
        mainGame.battleState.initDefaultStart();
        if (Game.isPlaying(MusicPlayer.currentTrack))
        {
            Game.stopTrack();
        }
        Game.releaseTrack();
        mainGame.battleState.enterStartMap();
    }

    /**
     * Draws the current phase and also advances time-driven state: splash timing, the intro
     * animation and the text scroll offsets change here, not in update.
     */
    public final void render(Graphics graphics)
    {
        switch (state)
        {
        case 0:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            // Anchor 3 centers the logo both ways on offsetX and offsetY.
            graphics.drawImage(splashImages[splashIndex], Game.offsetX, Game.offsetY, 3);
            // Each logo stays for splashDelay + 1 frames: the timer counts up to 20, and the frame
            // that sees 20 resets it and switches images. After the last logo the array is dropped
            // and the sound prompt follows.
            if (splashTimer < splashDelay)
            {
                splashTimer++;
            }
            else
            {
                splashTimer = 0;
                if (splashIndex < splashCount - 1)
                {
                    // The logo just shown is released as soon as the next one takes over.
                    splashImages[splashIndex] = null;
                    splashIndex++;
                }
                else
                {
                    splashImages = null;
                    state = 2;
                }
            }
            break;
        case 2:
            drawSoundMenu(graphics);
            break;
        case 3:
            switch (subState)
            {
            case 0:
                // Tiles are anchored bottom-right (40), so tile t covers t*w-w up to t*w, and the
                // loop runs to width/w+1 to reach the edge. With width 240 and a 32 px tile,
                // 240/32+1 = 8, so indices 0 to 8 cover -32 to 256.
                for (int tileX = 0; tileX <= Game.screenWidth / backgroundTile
                        .getWidth() + 1; tileX++)
                {
                    for (int tileY = 0; tileY <= Game.screenHeight / backgroundTile
                            .getHeight() + 1; tileY++)
                    {
                        graphics.drawImage(backgroundTile, tileX * backgroundTile
                                .getWidth(), tileY * backgroundTile.getHeight(), 40);
                    }
                }
                if (ready)
                {
                    if (waitingKey)
                    {
                        // Frame 10 with its advancing effect, and the prompt anchored top-center
                        // (17) at the middle of pressHotspot.
                        sprite.drawAt(graphics, 10, Game.offsetX, Game.offsetY);
                        sprite.advanceEffect(10, -1);
                        graphics.drawString("按任意键继续", pressHotspot.x + Game.offsetX + pressHotspot.width / 2, pressHotspot.y + Game.offsetY + pressHotspot.height / 2, 17);
                    }
                    else
                    {
                        Animation.drawEntry(sprite.frameTable[0], Game.offsetX, Game.offsetY, graphics, sprite);
                    }
                }
                else
                {
                    // Plays intro sequence 0 one step per frame; when it finishes, the menu
                    // becomes ready and waits for a key.
                    sprite.drawAt(graphics, 0, Game.offsetX, Game.offsetY);
                    sprite.advance(0, 1);
                    if (sprite.isFinished())
                    {
                        ready = true;
                        waitingKey = true;
                        introDone = true;
                    }
                    // Preselects the load entry when any slot holds a save. The first used slot
                    // moves cursors[2] to 1, and later iterations are skipped because cursors[2]
                    // is no longer 0. With slots {empty, used}, i=0 keeps 0 and i=1 sets 1 (entry
                    // 1).
                    for (int i = 0; i < Game.slotUsed.length; i++)
                    {
                        if (cursors[2] == 0)
                        {
                            if (Game.slotUsed[i])
                            {
                                cursors[2] = 1;
                                cursors[0] = order[cursors[2]];
                            }
                            else
                            {
                                cursors[2] = 0;
                                cursors[0] = order[cursors[2]];
                            }
                        }
                    }
                    // Restarts the highlight on every intro frame, so frameTable slot 0 matches
                    // cursors[0] when ready becomes true.
                    sprite.setupEntry(sprite.frameTable, 0, cursors[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1,
                            sprite, 0);
                }
                if (restartConfirm)
                {
                    // Draws the warning box, then clips to its text area dialogRects[0], so the
                    // scrolling lines are cut at the box edges.
                    dialogSprite.getFrame(0).draw(graphics, Game.offsetX, Game.offsetY);
                    graphics.setClip(dialogRects[0].x + Game.offsetX, dialogRects[0].y + Game.offsetY, dialogRects[0].width,
                            dialogRects[0].height);
                    graphics.setColor(16777215);
                    String[] lines = Utils.wrapText(GameConfig.font,
                            "重新开始游戏可能会覆盖原有存档,是否继续！", dialogRects[0].width);
                    // Scroll runs from -80 to 50 at one pixel per frame and then wraps, so a cycle
                    // is 131 frames and moves the text from 80 px below its rest position to 50 px
                    // above it.
                    dialogScroll++;
                    if (dialogScroll > 50)
                    {
                        dialogScroll = -80;
                    }
                    for (int i = 0; i < lines.length; i++)
                    {
                        graphics.drawString(lines[i], dialogRects[0].x + Game.offsetX, dialogRects[0].y + Game.offsetY + i * GameConfig.fontHeight - dialogScroll, 0);
                    }
                    // The full-screen clip comes back before the button labels, which lie outside
                    // the text area.
                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    TextDrawer.draw(graphics, "确定", dialogRects[1].x + Game.offsetX, dialogRects[1].y + Game.offsetY, 14, 14, 10, 0, 0, dialogRects[1].width);
                    TextDrawer.draw(graphics, "返回", dialogRects[2].x + Game.offsetX, dialogRects[2].y + Game.offsetY, 14, 14, 10, 0, 0, dialogRects[2].width);
                }
                break;
            case 1:
                // Frame selectedIndex+4 shows the list with that row highlighted; listRects comes
                // from frame 4 and supplies each row's y.
                listSprite.getFrame(selectedIndex + 4).draw(graphics, Game.offsetX, Game.offsetY);
                graphics.setFont(GameConfig.font);
                graphics.setColor(0);
                for (int i = 0; i < Game.saveSlotCount; i++)
                {
                    // Empty slots show their placeholder name and used ones their saved name,
                    // centered horizontally on offsetX.
                    if (!Game.slotUsed[i])
                    {
                        graphics.drawString(Game.emptySlotNames[i],
                                Game.offsetX,
                                listRects[i].y + Game.offsetY,
                                17);
                    }
                    else
                    {
                        graphics.drawString(Game.slotNames[i],
                                Game.offsetX,
                                listRects[i].y + Game.offsetY,
                                17);
                    }
                }
                break;
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                graphics.setFont(GameConfig.font);
                graphics.setColor(16777215);
                // The prompt wraps to the screen width less 20 px and is centered vertically.
                // Subtraction binds before >>, so with height 320, 2 lines and a 16 px font, textY
                // = (320-32)>>1 = 144.
                int wrapWidth = Game.screenWidth - 20;
                String[] prompt = Utils.wrapText(GameConfig.font, "进行联网操作将自动关闭游戏程序，是否继续?", wrapWidth);
                int textX = Game.offsetX;
                int textY = Game.screenHeight - prompt.length * GameConfig.fontHeight >> 1;
                for (int i = 0; i < prompt.length; i++)
                {
                    graphics.drawString(prompt[i], textX, textY + i * GameConfig.fontHeight, 17);
                }
                // Soft key labels sit 5 px in from the bottom corners, anchored bottom-left (36)
                // and bottom-right (40).
                graphics.drawString("是", 5, Game.screenHeight - 5, 36);
                graphics.drawString("否", Game.screenWidth - 5, Game.screenHeight - 5, 40);
                break;
            case 5:
                drawSoundMenu(graphics);
                break;
            case 6:
                infoSprite.getFrame(0).draw(graphics, Game.offsetX, Game.offsetY);
                graphics.setFont(GameConfig.font);
                graphics.setColor(16777215);
                TextDrawer.draw(graphics, "帮助", menuRects[0].x + Game.offsetX, menuRects[0].y + Game.offsetY, 14, 14, 10, 0, 0, menuRects[1].width);
                graphics.setClip(menuRects[1].x + Game.offsetX, menuRects[1].y + Game.offsetY, menuRects[1].width, menuRects[1].height);
                // Help text scrolls 2 px per frame from -280 to 200 and then wraps, which takes
                // 241 frames per cycle. Line i is drawn at menuRects[1].y + i*fontHeight -
                // scrollOffset inside the clip.
                scrollOffset += 2;
                if (scrollOffset > 200)
                {
                    scrollOffset = -280;
                }
                for (int i = 0; i < helpTextLines.length; i++)
                {
                    graphics.drawString(helpTextLines[i],
                            menuRects[1].x + Game.offsetX,
                            menuRects[1].y + Game.offsetY + i * GameConfig.fontHeight - scrollOffset, 0);
                }
                graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                break;
            case 7:
                // 关于
                infoSprite.getFrame(0).draw(graphics, Game.offsetX, Game.offsetY);
                graphics.setFont(GameConfig.font);
                graphics.setColor(16777215);
                TextDrawer.draw(graphics, "关于", menuRects[0].x + Game.offsetX, menuRects[0].y + Game.offsetY, 14, 14, 10, 0, 0, menuRects[1].width);
                graphics.setClip(menuRects[1].x + Game.offsetX, menuRects[1].y + Game.offsetY, menuRects[1].width, menuRects[1].height);
                // Same scroll as help, on the shared offset.
                scrollOffset += 2;
                if (scrollOffset > 200)
                {
                    scrollOffset = -280;
                }
                for (int i = 0; i < textBlocks.length; i++)
                {
                    graphics.drawString(textBlocks[i],
                            menuRects[1].x + Game.offsetX,
                            menuRects[1].y + Game.offsetY + i * GameConfig.fontHeight - scrollOffset, 0);
                }
                graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                break;
            case 8:
                graphics.setColor(16777215);
                // Exit question centered one font height above offsetY, with the answer labels in
                // the bottom screen corners.
                graphics.drawString("是否退出游戏？", Game.offsetX, Game.offsetY - GameConfig.fontHeight, 17);
                graphics.drawString("是", 0, Game.screenHeight, 36);
                graphics.drawString("否", Game.screenWidth, Game.screenHeight, 40);
                break;
            case 3:
                break;
            case 4:
                // Two nested fills leave a 2 px border; a title at the top center and two soft key
                // labels follow.
                graphics.setColor(15196705);
                graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                graphics.setColor(8189927);
                graphics.fillRect(2,2, Game.screenWidth-4, Game.screenHeight-4);
                graphics.setColor(0);
                graphics.drawString("QQ游戏榜单", Game.screenWidth/2, 20, 17);
                graphics.drawString("QQ社区", 5, Game.screenHeight-5, 36);
                graphics.drawString("返回", Game.screenWidth-5, Game.screenHeight-5, 40);
                break;
            default:
                break;
            }
            break;
        }
    }

    /**
     * Shared by the first sound prompt (state 2) and the sound page (subState 5); it reads only
     * Game and GameConfig, so it can be static. Anchor 65 is horizontal center on the baseline, so
     * the three lines sit two font heights apart around the vertical middle.
     */
    private static void drawSoundMenu(Graphics graphics)
    {
        // setColor ignores the top byte, so -16777216 draws black and -1 draws white; the two
        // advice lines use 0xFF0000, red.
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        graphics.setColor(-1);
        graphics.drawString("开启或关闭声音", Game.screenWidth >> 1,
                (Game.screenHeight >> 1) - (GameConfig.fontHeight << 1), 65);
        graphics.setColor(16711680);
        graphics.drawString("建议关闭音乐", Game.screenWidth >> 1,
                Game.screenHeight >> 1, 65);
        graphics.drawString("游戏更流畅", Game.screenWidth >> 1, (Game.screenHeight >> 1) + (GameConfig.fontHeight << 1),
                65);
        graphics.setColor(-1);
        graphics.drawString("开启", 0, Game.screenHeight, 36);
        graphics.drawString("关闭", Game.screenWidth, Game.screenHeight, 40);
    }

    /**
     * Frees everything load() created, including backgroundTile. The screen cannot be drawn again
     * until load() runs.
     */
    public final void release()
    {
        dialogScroll = 0;
        splashImages = null;
        if (sprite != null)
        {
            // The null checks let release() run before loadResources or a second time without
            // failing.
            sprite.release();
        }
        sprite = null;
        if (dialogSprite != null)
        {
            dialogSprite.release();
        }
        dialogSprite = null;
        if (dialogRects != null)
        {
            for (int i = 0; i < dialogRects.length; i++)
            {
                dialogRects[i] = null;
            }
        }
        dialogRects = null;
        if (menuRects != null)
        {
            for (int i = 0; i < menuRects.length; i++)
            {
                menuRects[i] = null;
            }
        }
        menuRects = null;
        if (listRects != null)
        {
            for (int i = 0; i < listRects.length; i++)
            {
                listRects[i] = null;
            }
        }
        listRects = null;
        if (infoSprite != null)
        {
            infoSprite.release();
        }
        infoSprite = null;
        if (listSprite != null)
        {
            listSprite.release();
        }
        listSprite = null;
        spareSprite = null;
        hotspotArray = null;
        helpTextLines = null;
        textBlocks = null;
        // With backgroundTile null, the null check in loadResources loads the tile again.
        backgroundTile = null;
    }

    /**
     * This screen keeps nothing in saved data: load reads nothing from the stream.
     */
    public final void load(DataInputStream stream)
    {
    }

    /**
     * save writes nothing to eventMap.
     */
    @Override
    public final void save(RecordFile eventMap)
    {
    }
}
