/*
 * Runs the overlay screens drawn on top of the battle view, chosen by Game.screenMode. Mode 0 is a
 * six-row pause menu with hero stats, an equipment, supply and shop grid, meridian upgrades,
 * mission text, an achievement board and settings. Mode 2 is a five-entry extras menu with a lucky
 * wheel, and mode 3 is a bare save-slot screen. Item, supply, mission and meridian tables are read
 * once from binary resources into static arrays that every instance shares. Each update reads the
 * key flags, moves cursor and flag fields, changes shared game state (gold, counts, equipped, hero
 * stats) and clears the keys; render draws the battle scene and then the overlay from the same
 * fields. loadResources must run before the first update or render for a mode, because the sprites
 * and hotspot arrays it sets are read without null checks.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The counts and equipped arrays used without a qualifier are inherited members. counts is
 * Inventory.counts, indexed by item id: ids 0..5 are supplies and ids from equipIdOffset upward
 * are equipment. equipped holds one equipment index per slot, or -1 when the slot is empty.
 */
public final class MainMenuScreen2 implements Scene, Inventory
{

    /**
     * The owning game canvas. It is used to switch game states, start and pause music, call
     * startAction, and reach battleState for its map, icon sheet and potion slots.
     */
    private MainGame  canvas;
    private static int[]   equipmentData;
    /**
     * Equipment records indexed by equipment index, which is the counts id minus equipIdOffset.
     * For example, counts id 16 maps to equipmentItems[10]. The array is static, so every instance
     * shares it once loaded.
     */
    public static EquipmentItem[] equipmentItems;
    private static int[]   guildData;
    /**
     * Mission texts. Only the entry at missionIndex is ever drawn, by renderMission.
     */
    private static Info[]  missions;
    /**
     * Unlock level for each meridian. loadMeridianData indexes this array by node type to derive
     * each node's required level and cost, and the upgrade confirm increments it by cursor
     * position. It is public and static, so it outlives any one screen instance.
     */
    public static int[] meridianLevels = new int[]{
        0, 0, 0, 0, 0, 0, 0, 0
    };
    private static int[]    meridianData;
    /**
     * Meridian nodes in file order. They are rebuilt on every loadMeridianData call, so values
     * derived from meridianLevels stay current.
     */
    private static MeridianNode[]   meridianNodes;
    /**
     * Spend level at which the next claimSpendReward tier pays out. It starts at 4 and rises by 2
     * after each successful claim.
     */
    public static int nextRewardThreshold = 4;
    /**
     * Reward descriptions for the four spend tiers. Index 0 is threshold 4, 1 is threshold 6, 2 is
     * threshold 8, and 3 is every higher threshold.
     */
    private String[] rewardMessages;
    /**
     * Sprite from /UI_01. Frames 2..7 are the pause-menu rows, frames 0 and 4 supply hotspot
     * layouts, and frameTable[0] is the hero entry prepared by setupEntry.
     */
    private Animation   uiSprite;
    private Animation   helpSprite;
    private Animation   saveSprite;
    /**
     * Action popup sprite. Frame actionIndex + 1 is drawn, so frames 1..3 highlight the equip,
     * repair and sell buttons.
     */
    private Animation   actionSprite;
    /**
     * Achievement tables. A new instance is created on each loadResources. selectCategory switches
     * the current arrays, and a currentCounts entry of 0 means the achievement is not reached yet.
     */
    private RewardTables  missionBoard;
    private static int[]       supplyData;
    public static SupplyItem[]    supplyItems;
    /**
     * Hotspots of whichever detail or UI frame is current. The fixed indices used below (3, 8..11,
     * 18..22, 35, 36, 39, 40) depend on that frame's layout.
     */
    private Hotspot[] regions;
    /**
     * Lucky-wheel hotspots from /J_01 frame 4. Entries 0..7 are wheel cells, 8 is the hero anchor,
     * and 9 and 10 are the button labels.
     */
    private Hotspot[] fortuneRegions;
    /**
     * Maps menuRow 0..5 to the uiSprite frame that shows that row highlighted.
     */
    private int[]    menuFrameIds;
    /**
     * Highlighted pause-menu row, 0..5. It wraps at both ends.
     */
    private int    menuRow;
    /**
     * Full-screen sprite for the open pause submenu. It is loaded on OK from a path chosen by
     * menuRow and released when the submenu closes.
     */
    private Animation   detailSprite;
    /**
     * Sub-state whose meaning depends on the screen. In settings, 0 is the button strip and 1 the
     * chosen page; in mode 2, 0 is the menu and 1 the lottery.
     */
    private byte    phase     = 0;
    private Animation   menuSprite;
    private Animation   lotterySprite;
    private Animation   lotteryFrame;
    private boolean   inSubMenu;
    private boolean   inItemSelect;
    /**
     * True while a confirm box for the equipment, supply or shop action is waiting for OK or back.
     */
    private boolean   confirmPending;
    private boolean   actionMenuOpen;
    private Animation   commonSprite;
    /**
     * Message-box layout from commonSprite frame 0. Entry 0 holds the wrapped text, and entries 1
     * and 2 hold the two button labels. renderMessageBox reads it unconditionally.
     */
    private Hotspot[]    headerRegions;
    private Hotspot[]    actionRegions;
    /**
     * Shop quantity dialog layout. Entry 0 is quantity, 1 is unit price, and 2 and 3 are the
     * buttons.
     */
    private Hotspot[]    confirmRegions;
    private Hotspot[]    helpRegions;
    /**
     * One hotspot per save slot. renderStorage uses only each entry's y to place the slot name.
     */
    private Hotspot[]    storageRegions;
    private String    attributeLabels[];
    private int    attributeValues[];
    private int    attributeMax[];
    private String   statNames[];
    private int    statValues[];
    private String   actionLabels[];
    private int missionIndex;
    /**
     * Grid columns in the paged equipment and shop views. It is also the jump size for left and
     * right there.
     */
    private byte    pageSize;
    private byte    selectedItem;
    /**
     * Number of supply ids at the start of counts. Shop positions below this value are supplies.
     */
    private byte    supplyCount;
    /**
     * Total ids shown in the shop grid. Positions 0..43 are drawn using the position itself as the
     * icon id.
     */
    private byte    itemCount;
    /**
     * First grid row drawn in paged views. clampItemScroll derives it from selectedItem.
     */
    private byte    pageOffset;
    /**
     * Rows kept above the cursor before the grid scrolls. pageWindow + 1 rows are drawn per page.
     */
    private int  pageWindow;
    /**
     * Unit price of the selected shop item. renderShopDetail writes it every frame and the
     * purchase code in update reads it, so a render must happen between moving the cursor and
     * buying.
     */
    private int  priceCache;
    private int  pageCount;
    private int  quantity;
    /**
     * Upper bound for the purchase quantity. renderShopDetail sets it to 99 minus the count at the
     * selected position.
     */
    private int  maxQuantity;
    /**
     * Text colours indexed by an item's colorIndex. Entry 8 is the default shop text colour.
     */
    private int   colorPalette[];
    private String itemNameCache;
    private int  colorCache;
    /**
     * Counts ids offered in the shop after the supplies: supplyCount up to, but not including,
     * itemCount.
     */
    private Integer shopItems[];
    /**
     * Mode 2 entry confirmed with OK. Phase 1 dispatches on it.
     */
    private int    menuChoice;
    private String    rewardTypeNames[];
    /**
     * Lottery prize rows. Row 0 is gold as {-1, amount}, row 1 is a supply as {id, quantity}, and
     * row 2 is equipment as {counts id, quantity}. A -1 in column 0 is what applyRewards treats as
     * gold.
     */
    private int  rewardTable[][];
    private Integer    rewardIndices[];
    /**
     * Lucky-wheel state. 0 idle, 1 accelerating, 2 spinning, 3 decelerating, 4 stopped with a
     * prize, 6 confirming the cost, 7 short of gold.
     */
    private int     lotteryState;
    /**
     * Accumulated wheel distance. render maps it to a cell with lotteryProgress % 79 / 10.
     */
    private int     lotteryProgress;
    private String    helpLines[];
    private int    helpScroll;
    private int   lotterySpeed;
    private Integer    pendingRewards[];
    /**
     * Prize types waiting for applyRewards, as Integer elements.
     */
    private Vector rewardQueue;
    private boolean   rewardsPending;
    private int    storageSlot;
    /**
     * Shared confirm flag. It serves the save-overwrite box, the meridian upgrade box, the
     * achievement claim box and the lottery cost box.
     */
    private boolean   confirmStorage;
    /**
     * Map base names where saving is refused. isSpecialMap appends ".map" before comparing.
     */
    private final String    specialMaps[] = {
        "bingyingzhandou3", "bingyingzhandou4", "bingyingzhandou7", "chengneizhandou13", "chengneizhandou14", "chengneizhandou18", "chengneizhandou4", "chengneizhandou9", "chengqiangzhandou2", "chengqiangzhandou5", "chengqiangzhandou6", "kaichangditu", "shanlingzhandou3", "xuanyazhandou"
    };
    /**
     * Highlighted mode 2 entry, 0..4. It wraps at both ends and also selects the menuSprite frame.
     */
    private byte cursorRow;
    /**
     * Multipurpose cursor. It is the meridian node, the settings button 0..4, or the achievement
     * frame base in steps of 4, depending on the open submenu.
     */
    private int cursorPos;
    /**
     * Inventory tab: 0 equipment, 1 supplies, 2 shop. Tabs 0 and 1 also select the itemRanges row.
     */
    private int subMenuIndex;
    private int itemsPerRow;
    /**
     * First counts id that is equipment. Subtracting it from a counts id gives the equipmentItems
     * and equipped index.
     */
    private int equipIdOffset;
    private int scrollOffset;
    private Integer[] visibleItems;
    /**
     * Counts id ranges per tab, as {from inclusive, to exclusive}. Row 0 covers equipment from
     * equipIdOffset to the end, and row 1 covers supplies 0..5.
     */
    private int[][] itemRanges;
    /**
     * Selected achievement category. It is clamped to categoryLabels and passed to selectCategory.
     */
    private int guildRow;
    /**
     * First category label drawn in the four-label strip.
     */
    private int guildRowOffset;
    /**
     * Index into currentNames and currentValues of the highlighted achievement, clamped to the
     * list length.
     */
    private int guildColOffset;
    /**
     * Highlighted column 0..3 in the achievement grid. It is added to cursorPos to choose the
     * frame.
     */
    private int guildSubCol;
    /**
     * First achievement row drawn, so four entries starting here are visible.
     */
    private int guildSubRow;
    /**
     * True when focus is on the achievement list rather than the category strip.
     */
    private boolean guildInGrid;
    /**
     * Per-frame scroll of wrapped description text. Render code advances it, and input code resets
     * it to 0 so a new selection starts at the top.
     */
    private int scrollTick;
    /**
     * Highlighted equipment action, 0 equip, 1 repair, 2 sell. It is clamped, not wrapped.
     */
    private int actionIndex;
    
    /**
     * Sets the UI defaults and then loads the four static tables, each only if it is still null. A
     * second instance reuses tables loaded by the first.
     */
    public MainMenuScreen2(MainGame canvas)
    {
        menuFrameIds = (new int[]{2, 3, 4, 5, 6, 7});
        phase = 0;
        cursorRow = 0;
        subMenuIndex = 0;
        itemsPerRow = 8;
        equipIdOffset = 6;
        scrollOffset = 0;
        // With the shown offset of 6 this gives equipment ids 6..counts.length-1 for tab 0 and
        // supply ids 0..5 for tab 1. counts must already exist when the constructor runs.
        itemRanges = (new int[][]{
            {
                equipIdOffset, Inventory.counts.length
            }, {
                0, equipIdOffset
            }
        });
        attributeLabels = (new String[]{
            "\u751f\u547d\u503c", "\u9b54\u6cd5\u503c", "\u6012\u6c14\u503c"
        });
        statNames = (new String[]{
            "\u7b49\u7ea7", "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b", "\u66b4\u51fb\u7387"
        });
        scrollTick = 0;
        actionLabels = (new String[]{
            "\u88C5\u5907 ", "\u4FEE\u7406", "\u51FA\u552E"
        });
        missionIndex = 0;
        pageSize = 8;
        supplyCount = 6;
        itemCount = 44;
        pageOffset = 0;
        pageWindow = 3;
        pageCount = 0;
        quantity = 1;
        // Indexed by EquipmentItem.colorIndex, so item data should keep colorIndex within 0..8.
        colorPalette = (new int[]{
            16777215, 393024, 215046, 450553, 2702312, 16711896, 8061585, 5837587, 16777215
        });
        rewardTypeNames = (new String[]{
            "\u91D1\u5E01 ", "\u836F\u54C1", "\u88C5\u5907"
        });
        // Column 0 of row 0 stays -1 so applyRewards pays that row out as gold. Rows 1 and 2 are
        // filled by rollRewardOptions, and row 2 keeps a quantity of 1.
        rewardTable = (new int[][]{
            {
                -1, 0
            }, {
                0, 0
            }, {
                0, 1
            }
        });
        lotteryState = 0;
        lotterySpeed = 0;
        rewardQueue = new Vector();
        rewardsPending = false;
        storageSlot = 0;
        confirmStorage = false;
        helpScroll = 0;
        rewardMessages = (new String[]{
            "\u91D1\u5E01\u4E24\u4E07\uFF0C\u884C\u519B\u4E39\u3001\u6E05\u795E\u6DB2\u5404\u4E94\u74F6\u3002", "\u91D1\u5E01\u4E94\u4E07\uFF0C\u5F53\u524D\u7B49\u7EA7\u6B66\u5668\u3001\u94E0\u7532\u5404\u4E00\u4EF6\u3002", "\u91D1\u5E01\u516B\u4E07\uFF0C\u8D8A\u7EA7\u88C5\u5907\u4E00\u5957\u3002", "\u91D1\u5E01\u5341\u4E07\uFF0C\u8D8A\u7EA7\u88C5\u5907\u4E00\u5957\uFF0C\u9020\u5316\u4E39\u3001\u9F99\u6D8E\u6DB2\u5404\u4E94\u74F6\u3002"
        });
        this.canvas = canvas;
        // The null checks make each resource read once per process, not once per screen. The
        // meridian table is the exception, since other code reloads it.
        if(supplyItems == null) {
            loadSupplyData();
        }
        if (equipmentItems == null) {
            loadEquipmentData();
        }
        if (missions == null) {
            loadMissionData();
        }
        if (meridianNodes  == null) {
            loadMeridianData();
        }
	}

    /**
     * Frees every sprite this screen may hold, including the shared commonSprite, and nulls the
     * fields so loadResources or show can recreate them. Only phase and cursorRow are reset here;
     * the submenu and selection flags keep their values.
     */
    public final void release()
    {
        phase = 0;
        cursorRow = 0;
        if (lotterySprite != null)
        {
            lotterySprite.release();
            lotterySprite = null;
        }
        if (lotteryFrame != null)
        {
            lotteryFrame.release();
            lotteryFrame = null;
        }
        if (helpSprite != null)
        {
            helpSprite.release();
            helpSprite = null;
        }
        if (actionSprite != null)
        {
            actionSprite.release();
            actionSprite = null;
        }
        if (saveSprite != null)
        {
            saveSprite.release();
            saveSprite = null;
        }
        if (uiSprite != null)
        {
            uiSprite.release();
            uiSprite = null;
        }
        if (commonSprite != null)
        {
            commonSprite.release();
            commonSprite = null;
        }
        if (detailSprite != null)
        {
            detailSprite.release();
            detailSprite = null;
        }
        if (menuSprite != null)
        {
            menuSprite.release();
            menuSprite = null;
        }
    }

    /**
     * Prepares sprites and hotspots for the current screen mode. The lazy checks keep existing
     * sprites, so calling this again does not reload them.
     */
    public final void loadResources()
    {
        if (uiSprite == null)
        {
            uiSprite = new Animation("/UI_01");
        }
        // commonSprite may already exist from show, in which case headerRegions and confirmRegions
        // set earlier stay in place.
        if (commonSprite == null)
        {
            commonSprite = new Animation("/UI_09");
            headerRegions = commonSprite.getFrame(0).hotspots;
            // Frame 7 holds the shop quantity dialog used by renderShopDetail.
            confirmRegions = commonSprite.getFrame(7).hotspots;
        }
        if (actionSprite == null)
        {
            actionSprite = new Animation("/UI_09");
            // The action hotspots are read from commonSprite frame 1, the same /UI_09 resource
            // actionSprite is built from.
            actionRegions = commonSprite.getFrame(1).hotspots;
        }
        // Mode 0 uses the pause-menu layout. Mode 1 uses the frame 4 layout and fills shopItems.
        // Mode 2 loads the extras menu sprite. Mode 3 loads the save-slot sprite and its slot
        // hotspots.
        if (Game.screenMode == 0)
            regions = uiSprite.getFrame(0).hotspots;
        else
        if (Game.screenMode == 1)
        {
            regions = uiSprite.getFrame(4).hotspots;
            rebuildShopItems();
        } else
        if (Game.screenMode == 2)
        {
            phase = 0;
            menuSprite = new Animation("/UI_03");
            regions = uiSprite.getFrame(0).hotspots;
        } else
        if (Game.screenMode == 3)
        {
            saveSprite = new Animation("/UI_09");
            storageRegions = saveSprite.getFrame(4).hotspots;
            scrollTick = 0;
            phase = 1;
            storageSlot = 0;
        }
        // These resets run after the mode branches, so phase ends as 0 and storage confirmation is
        // off for every mode.
        cursorRow = 0;
        menuRow = 0;
        cursorPos = 0;
        phase = 0;
        confirmStorage = false;
        inSubMenu = false;
        // A fresh RewardTables instance means the achievement view starts at whatever state its
        // constructor sets.
        missionBoard = new RewardTables();
    }

    /**
     * Handles one frame of input for the active mode and always finishes with Game.clearKeys, so
     * each press is acted on in a single frame. Only one key branch runs per frame because of the
     * else-if chains.
     */
    public final void update()
    {
        // Mode 0 is the pause menu. Its top level moves menuRow, and its submenus are dispatched
        // on menuRow when inSubMenu is set.
        if(Game.screenMode == 0)
        {
            if(!inSubMenu)
            {
                if(Game.upPressed())
                {
                    // Wraps at both ends. Up from row 0 lands on row 5, and down from row 5
                    // returns to row 0.
                    menuRow--;
                    if(menuRow < 0)
                        menuRow = 5;
                } else
                if (Game.downPressed())
                {
                    menuRow++;
                    if(menuRow > 5)
                        menuRow = 0;
                } else
                if (Game.okPressed()) {
                    // Until the tutorial is done, rows 1 and 4 only post a notice and do not open.
                    if (!Game.tutorialDone && (menuRow == 1 || menuRow == 4)) {
                        GameCommands.addMessage("\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd", true);
                        Game.clearKeys();
                    } else {
                        // Every row that passes the gate opens a submenu. The switch only picks
                        // the sprite path and prepares that submenu's data.
                        inSubMenu = true;
                        String s = "";
                        switch(menuRow)
                        {
                        case 0: // '\0'
                            s = "UI_07";
                            // Prepares frameTable[0] with the hero sprite so the stats page can
                            // draw the hero figure.
                            uiSprite.setupEntry(uiSprite.frameTable, 0,0, 0,0, 0,0, 1,-1, 1,-1, Game.hero.sprite, 0);
                            // Current and maximum values are copied now, so the stats page shows a
                            // snapshot taken when it opened. The third attribute's maximum is
                            // fixed at 100.
                            attributeValues = (new int[] {
                                Game.hero.health[0], Game.hero.mp[0], Game.hero.rage[0]
                            });
                            attributeMax = (new int[] {
                                Game.hero.health[1], Game.hero.mp[1], 100
                            });
                            statValues = (new int[] {
                                Game.hero.level, Game.hero.attackPower, Game.hero.defensePower, Game.hero.critRate
                            });
                            break;

                        case 1: // '\001'
                            s = "UI_06";
                            // Lists the current tab's owned items before the grid is first drawn.
                            rebuildVisibleItems(subMenuIndex);
                            break;

                        case 2: // '\002'
                            s = "UI_02";
                            // Reloads the nodes so required levels and costs reflect the current
                            // meridianLevels.
                            loadMeridianData();
                            break;

                        case 3: // '\003'
                            s = "UI_05";
                            break;

                        case 4: // '\004'
                            s = "UI_16";
                            // Mark every achievement whose condition is now met and award points for it
                            for (int i = 0; i <= 5; i++) {
                                // After selectCategory(i), currentCounts holds that category's
                                // flags. Only entries still at 0 are tested, so each achievement
                                // awards its 10 points once.
                                missionBoard.selectCategory(i);
                                for (int j = 0; j < missionBoard.currentCounts.length; j++) {
                                    if (missionBoard.currentCounts[j] == 0) {
                                        switch (i) {
                                            case 0:
                                                if (Game.hero.level >= (j + 1) * 10) {
                                                    missionBoard.currentCounts[j] = 1;
                                                    Game.achievementPoints += 10;
                                                }
                                                break;
                                            case 1:
                                                if (Game.killCount >= (j + 1) * 100) {
                                                    missionBoard.currentCounts[j] = 1;
                                                    Game.achievementPoints += 10;
                                                }
                                                break;
                                            case 2:
                                                if (Game.cityOwners[j] == 0) {
                                                    missionBoard.currentCounts[j] = 1;
                                                    Game.achievementPoints += 10;
                                                }
                                                break;
                                            case 3:
                                                int count = 0;
                                                for (int k =0;k<Game.flags.length;++k) {
                                                    if(Game.flags[k]) {
                                                        ++count;
                                                    }
                                                }
                                                if (count >= j + 1) {
                                                    missionBoard.currentCounts[j] = 1;
                                                    Game.achievementPoints += 10;
                                                }
                                                break;
                                            case 4:
                                                if (Game.gold >= (j + 1) * 10000) {
                                                    missionBoard.currentCounts[j] = 1;
                                                    Game.achievementPoints += 10;
                                                }
                                                break;
                                            case 5:
                                                // The threshold is 2(j+1)+2, so entry 0 needs 4
                                                // points, entry 1 needs 6 and entry 2 needs 8. These
                                                // match the claimSpendReward tiers.
                                                if (Game.points >= ((j + 1) << 1) + 2) {
                                                    missionBoard.currentCounts[j] = 1;
                                                    Game.achievementPoints += 10;
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                            // Leaves the board showing the first category, which matches guildRow
                            // being 0 on entry.
                            missionBoard.selectCategory(0);
                            break;

                        case 5: // '\005'
                            s = "UI_04";
                            break;
                        }
                        // For example, row 2 builds the path "/UI_02".
                        detailSprite = new Animation((new StringBuffer()).append("/").append(s).toString());
                        // From here on, regions refers to the submenu layout, not the pause-menu
                        // layout.
                        regions = detailSprite.getFrame(0).hotspots;
                        cursorPos = 0;
                    }
                } else
                if (Game.rightSoftPressed())
                    canvas.setGameState(canvas.battleState, -1, true, false, true);
            } else
            {
                // Submenu input, dispatched on the row that opened it.
                switch(menuRow)
                {
                case 0: // '\0'
                    // Both soft keys close the stats page. Only the right one also releases
                    // detailSprite; after the left one, the sprite stays loaded until replaced.
                    if (Game.leftSoftPressed()) {
                        inSubMenu = false;
                        attributeValues = null;
                    } else if (Game.rightSoftPressed()) {
                        inSubMenu = false;
                        attributeValues = null;
                        if(detailSprite != null)
                        {
                            detailSprite.release();
                            detailSprite = null;
                        }
                    }
                    break;

                case 1: // '\001'
                // Outside item selection, up and down change the tab and OK enters the grid.
                if(!inItemSelect)
                {
                    if(Game.upPressed())
                    {
                        // Wraps over tabs 0..2. Tabs 0 and 1 rebuild the owned-item list, and tab
                        // 2 rebuilds the shop list.
                        subMenuIndex--;
                        if(subMenuIndex < 0)
                            subMenuIndex = 2;
                        if(subMenuIndex < 2)
                            rebuildVisibleItems(subMenuIndex);
                        else
                            rebuildShopItems();
                        scrollTick = 0;
                    } else
                    if (Game.downPressed())
                    {
                        subMenuIndex++;
                        if(subMenuIndex > 2)
                            subMenuIndex = 0;
                        if(subMenuIndex < 2)
                            rebuildVisibleItems(subMenuIndex);
                        else
                            rebuildShopItems();
                        scrollTick = 0;
                    } else
                    if (Game.okPressed())
                    {
                        scrollTick = 0;
                        inItemSelect = true;
                        // The shop sets phase 1 while its grid is active; leaving the grid sets it
                        // back to 0.
                        if (subMenuIndex == 2)
							phase = 1;
                    } else
                    if (Game.rightSoftPressed())
                    {
                        // Leaving the inventory always returns to the equipment tab the next time
                        // it opens.
                        inSubMenu = false;
                        subMenuIndex = 0;
                        if(detailSprite != null)
                        {
                            detailSprite.release();
                            detailSprite = null;
                        }
                    }
                } else
                {
                    switch(subMenuIndex)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        if (!confirmPending)
                        {
                            // While the equip, repair and sell popup is open, left and right move
                            // within it and OK opens the matching confirm box.
                            if (actionMenuOpen)
                            {
                                if (Game.leftPressed())
                                {
                                    // Clamped to 0..2. Pressing left on equip or right on sell
                                    // does nothing.
                                    actionIndex--;
                                    if (actionIndex < 0)
                                        actionIndex = 0;
                                } else
                                if (Game.rightPressed())
                                {
                                    actionIndex++;
                                    if (actionIndex > 2)
                                        actionIndex = 2;
                                } else
                                if (Game.okPressed())
                                {
                                    // All three choices only raise confirmPending. The chosen
                                    // action is kept in actionIndex and carried out in the confirm
                                    // branch below.
                                    switch (actionIndex)
                                    {
                                    default:
                                        break;

                                    case 0: // '\0'
                                    	this.confirmPending = true;
                                    	
                                        break;

                                    case 1: // '\001'
                                    	this.confirmPending = true;
                                        break;

                                    case 2: // '\002'
                                    	this.confirmPending = true;
                                        break;
                                    }
                                } else
                                if (Game.rightSoftPressed())
                                {
                                    actionMenuOpen = false;
                                    actionIndex = 0;
                                }
                            } else
                            if (Game.upPressed())
                            {
                                // Steps back one position and never goes below 0.
                                selectedItem--;
                                if (selectedItem <= 0)
                                    selectedItem = 0;
                                clampItemScroll();
                                scrollTick = 0;
                            } else
                            if (Game.downPressed())
                            {
                                selectedItem++;
                                // Stops at the last item. For an empty list the cursor stays at 0.
                                if (selectedItem >= visibleItems.length)
                                    selectedItem = (byte)(visibleItems.length - 1 < 0 ? 0 : visibleItems.length - 1);
                                clampItemScroll();
                                scrollTick = 0;
                            } else
                            if (Game.leftPressed())
                            {
                                // Left and right jump one full row of pageSize, but only when the
                                // target position exists.
                                if (selectedItem >= pageSize)
                                    selectedItem -= pageSize;
                                clampItemScroll();
                                scrollTick = 0;
                            } else
                            if (Game.rightPressed())
                            {
                                // With 20 items and the cursor on 5, 19 - 5 = 14 is at least 8, so
                                // the cursor moves to 13. From 15, 4 is less than 8 and the cursor
                                // stays.
                                if (visibleItems.length - 1 - selectedItem >= pageSize)
                                    selectedItem += pageSize;
                                clampItemScroll();
                                scrollTick = 0;
                            } else
                            if (Game.okPressed())
                            {
                                // An empty list cannot open the action popup; a notice is posted
                                // instead.
                                if (visibleItems != null && visibleItems.length > 0) {
                                    actionMenuOpen = true;
                                }
                                else {
                                    GameCommands.addMessage("无道具", true);
                                    Game.clearKeys();
                                }
                            } else
                            if (Game.rightSoftPressed())
                            {
                                // Resetting the cursor and scroll means the grid reopens at the
                                // top.
                                selectedItem = 0;
                                pageOffset = 0;
                                phase = 0;
                                scrollTick = 0;
                                inItemSelect = false;
                            }
                        } else
                        if (Game.okPressed())
                        {
                            // Carries out the action confirmed for the item under the cursor. Its
                            // equipment index is visibleItems[selectedItem] - equipIdOffset.
                            switch (actionIndex)
                            {
                            default:
                                break;

                            case 0: // '\0'
                                // Too low a hero level cancels the whole action flow and posts a
                                // notice. The item stays in the bag.
                                if (Game.hero.level < equipmentItems[visibleItems[selectedItem] - equipIdOffset].requiredLevel)
                                {
                                    phase = 1;
                                    scrollTick = 0;
                                    confirmPending = false;
                                    actionMenuOpen = false;
                                    actionIndex = 0;
                                    GameCommands.addMessage("等级不够", true);
                                    break;
                                }
                                // Equipment indices 40 and above have a durability entry at index
                                // minus 40. At durability 0 they cannot be equipped until
                                // repaired.
                                if (visibleItems[selectedItem] - equipIdOffset >= 40 && Game.weaponDurability[visibleItems[selectedItem] - equipIdOffset - 40] == 0)
                                {
                                    rebuildVisibleItems(0);
                                    phase = 1;
                                    scrollTick = 0;
                                    GameCommands.addMessage("此武器耐久为0,请修理后再装备.", true);
                                    confirmPending = false;
                                    break;
                                }
                                // One unit leaves the bag before it is equipped.
                                if (counts[visibleItems[selectedItem]] > 0)
                                    counts[visibleItems[selectedItem]]--;
                                int equipIndex;
                                // Slot is the equipment index divided by 10, with 40..49 sharing
                                // slot 0. For example, counts id 31 gives index 25 and slot 2,
                                // while id 47 gives index 41 and slot 0.
                                if ((equipIndex = (visibleItems[selectedItem] - equipIdOffset) / 10) == 4)
                                    equipIndex = 0;
                                // A previously equipped item goes back into the bag and its
                                // bonuses are removed before the new one is applied, so the stats
                                // are never counted twice.
                                if (equipped[equipIndex] != -1)
                                {
                                    counts[equipped[equipIndex] + equipIdOffset]++;
                                    removeEquipStats(equipped[equipIndex]);
                                }
                                
                                // Board is told about the old and new indices before equipped
                                // changes, so it still receives the previous value.
                                Board.swapEquipment(equipIndex, equipped[equipIndex], visibleItems[selectedItem] - equipIdOffset);
                                equipped[equipIndex] = (visibleItems[selectedItem] - equipIdOffset);
                                applyEquipStats(equipped[equipIndex]);
                                // When the last unit is used the cursor goes back to 0, because
                                // the rebuilt list will no longer contain that id.
                                if (counts[visibleItems[selectedItem]] <= 0)
                                    selectedItem = 0;
                                // A slot 0 item of index 40+ with durability exactly -101 gets
                                // durability 300 and a message the first time it is equipped.
                                if (equipped[0] >= 40 && Game.weaponDurability[equipped[0] - 40] == -101) {
                                    Game.weaponDurability[equipped[0] - 40] = 300;
                                    GameCommands.addMessage("装备特殊武器成功,攻击力大幅度增强。", true);
                                }
                                // The list is rebuilt because the equipped item and any returned
                                // item change which ids have counts above 0.
                                rebuildVisibleItems(0);
                                phase = 1;
                                scrollTick = 0;
                                confirmPending = false;
                                actionMenuOpen = false;
                                actionIndex = 0;
                                GameCommands.addMessage("装备成功", true);
                                break;

                            case 1: // '\001'
                                // Only indices 40 and above can be repaired, and only at
                                // durability 0. A repair costs 20000 gold and restores durability
                                // to 300.
                                if (visibleItems[selectedItem] - equipIdOffset >= 40) {

                                    if (Game.weaponDurability[visibleItems[selectedItem] - equipIdOffset - 40] == 0) {
                                        if(Game.gold >= 20000) {
                                            Game.gold -= 20000;
                                            Game.weaponDurability[visibleItems[selectedItem] - equipIdOffset - 40] = 300;
                                            rebuildVisibleItems(0);
                                            phase = 1;
                                            scrollTick = 0;
                                            GameCommands.addMessage("修理成功", true);
                                            confirmPending = false;
                                        }
                                        else if (Game.purchaseEnabled) {
                                            canvas.startAction(2);
                                        }
                                        else {
                                            GameCommands.addMessage("金币不足", true);
                                        }
                                    }
                                    else {
                                        GameCommands.addMessage("武器耐久不为0", true);
                                    }
                                }
                                else {
                                    GameCommands.addMessage("普通装备无法修理", true);
                                }
                                break;

                            case 2: // '\002'
                                // Indices 40 and above are refused. Other equipment loses one unit
                                // and adds its sellPrice to gold.
                                if(visibleItems[selectedItem] - equipIdOffset >= 40) {
                                    GameCommands.addMessage("特殊装备无法贩卖", true);
                                } else {
                                    if (counts[visibleItems[selectedItem]] > 0)
                                        counts[visibleItems[selectedItem]]--;
                                    Game.gold += equipmentItems[visibleItems[selectedItem] - equipIdOffset].sellPrice;
                                    if (counts[visibleItems[selectedItem]] <= 0)
                                        selectedItem = 0;
                                    rebuildVisibleItems(0);
                                    phase = 1;
                                    scrollTick = 0;
                                    GameCommands.addMessage("贩卖成功", true);
                                    confirmPending = false;
                                }
                                break;
                            }
                        } else
                        if (Game.rightSoftPressed())
                        {
                            scrollTick = 0;
                            confirmPending = false;
                        }
                        break;

                    case 1: // '\001'
                        if (!confirmPending)
                        {
                            if (Game.leftPressed())
                            {
                                // The supplies grid uses itemsPerRow for its row jumps instead of
                                // pageSize; both are 8 here.
                                if (selectedItem >= itemsPerRow)
                                    selectedItem -= itemsPerRow;
                                scrollTick = 0;
                            } else
                            if (Game.rightPressed())
                            {
                                if (visibleItems.length - 1 - selectedItem >= itemsPerRow)
                                    selectedItem += itemsPerRow;
                                scrollTick = 0;
                            } else
                            if (Game.upPressed())
                            {
                                selectedItem--;
                                if (selectedItem <= 0)
                                    selectedItem = 0;
                                scrollTick = 0;
                            } else
                            if (Game.downPressed())
                            {
                                selectedItem++;
                                if (selectedItem >= visibleItems.length)
                                    selectedItem = (byte)(visibleItems.length - 1 < 0 ? 0 : visibleItems.length - 1);
                                scrollTick = 0;
                            } else
                            if (Game.okPressed())
                            {
                                // OK opens the confirm box for the highlighted supply, or posts a
                                // notice when the list is empty.
                                if (visibleItems != null && visibleItems.length > 0) {
                                    confirmPending = true;
                                    scrollTick = 0;
                                }
                                else {
                                    GameCommands.addMessage("\u65e0\u9053\u5177", true);
                                    Game.clearKeys();
                                }
                            } else
                            if (Game.rightSoftPressed())
                            {
                                inItemSelect = false;
                                selectedItem = 0;
                                scrollTick = 0;
                            }
                        } else
                        if (Game.okPressed())
                        {
                            // Ids below 3 are health potions, below 6 mana potions
                            int itemId = visibleItems[selectedItem];
                            if (itemId < 3)
                            {
                                // The chosen id becomes the battle state's potion slot and
                                // automatic potion use is switched on. Ids 6 and above never reach
                                // here, because the supplies tab lists only ids 0..5.
                                canvas.battleState.hpPotionSlot = itemId;
                                Game.autoPotion = true;
                                confirmPending = false;
                                selectedItem = 0;
                                scrollTick = 0;
                                GameCommands.addMessage("\u81ea\u52a8\u5403\u8840\u8bbe\u7f6e\u6210\u529f", true);
                            } else
                            if (itemId < 6)
                            {
                                canvas.battleState.mpPotionSlot = itemId;
                                Game.autoPotion = true;
                                confirmPending = false;
                                selectedItem = 0;
                                scrollTick = 0;
                                GameCommands.addMessage("\u81ea\u52a8\u5403\u84dd\u8bbe\u7f6e\u6210\u529f", true);
                            }
                        } else
                        if (Game.rightSoftPressed())
                        {
                            confirmPending = false;
                            selectedItem = 0;
                            scrollTick = 0;
                        }
                        break;

                    case 2: // '\002'
                        // The shop grid covers supplyCount + shopItems.length positions, 6 + 38 =
                        // 44 with the shown values. Each position equals its counts id.
                        if(!confirmPending)
                        {
                            if (Game.upPressed())
                            {
                                selectedItem--;
                                if(selectedItem <= 0)
                                    selectedItem = 0;
                                clampItemScroll();
                                scrollTick = 0;
                            } else
                            if(Game.downPressed())
                            {
                                selectedItem++;
                                if(selectedItem >= supplyCount + shopItems.length)
                                    selectedItem = (byte)(supplyCount + shopItems.length - 1 < 0 ? 0 : supplyCount + shopItems.length - 1);
                                clampItemScroll();
                                scrollTick = 0;
                            } else
                            if (Game.leftPressed())
                            {
                                if(selectedItem >= pageSize)
                                    selectedItem -= pageSize;
                                clampItemScroll();
                                scrollTick = 0;
                            } else
                            if (Game.rightPressed())
                            {
                                if(supplyCount + shopItems.length - 1 - selectedItem >= pageSize)
                                    selectedItem += pageSize;
                                clampItemScroll();
                                scrollTick = 0;
                            } else
                            if (Game.rightSoftPressed())
                            {
                                selectedItem = 0;
                                pageOffset = 0;
                                phase = 0;
                                scrollTick = 0;
                                inItemSelect = false;
                            } else
                            if (Game.okPressed() && maxQuantity > 0)
                            {
                                // maxQuantity comes from the previous render of the details panel.
                                // When the stack is already at 99 it is 0, and OK is ignored.
                                confirmPending = true;
                                quantity = 1;
                            }
                        } else
                        if (Game.leftPressed())
                        {
                            // The quantity stays within 1..maxQuantity.
                            quantity--;
                            if(quantity < 1)
                                quantity = 1;
                        } else
                        if (Game.rightPressed())
                        {
                            quantity++;
                            if(quantity > maxQuantity)
                                quantity = maxQuantity;
                        } else
                        {
                            if (Game.rightSoftPressed())
                            {
                                quantity = 1;
                            } else
                            {
                                // Any key other than OK or back leaves the quantity dialog open.
                                if (!Game.okPressed())
                                    break;
                                // The total is quantity times priceCache. For example, 4 items at
                                // 300 cost 1200 gold, and the purchase goes ahead only if gold is
                                // at least that.
                                if(Game.gold >= quantity * priceCache)
                                {
                                    // Indices below supplyCount refer to supplies, which are
                                    // stored directly at that counts index. Higher indices are
                                    // looked up through shopItems.
                                    if(selectedItem < supplyCount)
                                    {
                                        counts[selectedItem] += quantity;
                                    } else
                                    {
                                        counts[shopItems[selectedItem - supplyCount]] += quantity;
                                        // Rebuilding also recomputes pageCount.
                                        rebuildShopItems();
                                    }
                                    Game.gold -= quantity * priceCache;
                                    clampItemScroll();
                                    String message = "\u8D2D\u4E70\u6210\u529F";
                                    GameCommands.addMessage(message, true);
                                } else
                                {
                                    scrollTick = 0;
                                    if(!Game.purchaseEnabled) {
                                        GameCommands.addMessage("金币不足", true);
                                    }
                                    else {
                                        canvas.startAction(2);
                                    }
                                }
                            }
                            // After either soft key the dialog closes and quantity becomes 0. The
                            // next OK that opens the dialog sets it back to 1.
                            confirmPending = false;
                            quantity = 0;
                        }
                        break;
                    }
                }
                break;

                case 2: // '\002'
                    // Left and right wrap over the meridian nodes, OK asks for confirmation unless
                    // the node is maxed, and right soft closes the page.
                    if(!confirmStorage)
                    {
                        if (Game.okPressed())
                        {
                            // A required level above 99 is how a fully upgraded node shows, since
                            // requiredLevel grows by 10 per unlock.
                            if (meridianNodes[cursorPos].requiredLevel > 99) {
                                GameCommands.addMessage("已满级", true);
                            }
                            else {
                                confirmStorage = true;
                            }
                        } else
                        if (Game.rightSoftPressed())
                        {
                            inSubMenu = false;
                            if(detailSprite != null)
                            {
                                detailSprite.release();
                                detailSprite = null;
                            }
                        } else
                        if (Game.leftPressed()) {
                            // Wraps, so left on node 0 goes to the last node.
                            cursorPos--;
                            if(cursorPos < 0)
                                cursorPos = meridianNodes.length - 1;
                        }
                        else if (Game.rightPressed()) {
                            cursorPos++;
                            if(cursorPos > meridianNodes.length - 1)
                                cursorPos = 0;
                        }
                    } else
                    if (Game.okPressed())
                    {
                        // A node may only be raised while it is below the node before it. With
                        // levels {2, 1}, node 1 may go to 2; after that it needs node 0 at level
                        // 3.
                        if(cursorPos > 0 && meridianLevels[cursorPos] >= meridianLevels[cursorPos - 1]) {
                            GameCommands.addMessage("请先打通" + (meridianLevels[cursorPos - 1] + 1) + "级" + meridianNodes[cursorPos - 1].name + ".", true);
                            break;
                        }
                        // The checks run in order: prerequisite, hero level, then gold. Each
                        // failure posts a message and leaves the confirm box open.
                        if (Game.hero.level < meridianNodes[cursorPos].requiredLevel) {
                            GameCommands.addMessage("等级不够,需要" + meridianNodes[cursorPos].requiredLevel + "级.", true);
                            break;
                        }
                        // When short of gold, the message shows the shortfall unless purchasing is
                        // enabled, in which case startAction(2) is called instead.
                        if (Game.gold < meridianNodes[cursorPos].cost) {
                            if(!Game.purchaseEnabled) {
                                GameCommands.addMessage("金币不足,还需要" + (meridianNodes[cursorPos].cost - Game.gold) + "金币.", true);
                            }
                            else canvas.startAction(2);
                            break;
                        }
                        Game.gold -= meridianNodes[cursorPos].cost;
                        GameCommands.addMessage("打通" + meridianNodes[cursorPos].name + (meridianLevels[cursorPos] + 1) + "级.", true);
                        // The level is incremented before applyMeridianStats, which reloads the
                        // table, so the next tier's cost and level are derived from the new value.
                        meridianLevels[cursorPos]++;
                        applyMeridianStats(cursorPos);
                        confirmStorage = false;
                    } else
                    if (Game.rightSoftPressed())
                        confirmStorage = false;
                    break;

                case 3: // '\003'
                    // The mission page is read-only, and OK and back both close it.
                    if (Game.okPressed() || Game.rightSoftPressed())
                    {
                        inSubMenu = false;
                        if(detailSprite != null)
                        {
                            detailSprite.release();
                            detailSprite = null;
                        }
                    }
                    break;

                case 4: // '\004'
                    // On the achievement board OK does nothing, and every other key only moves the
                    // view.
                    if (!Game.okPressed()) {
                        if (Game.rightSoftPressed()) {
                            // Closing resets every board cursor so the next visit starts at the
                            // first category.
                            inSubMenu = false;
                            guildInGrid = false;
                            guildRow = 0;
                            guildColOffset = 0;

                            cursorPos = 0;

                            guildSubCol = 0;
                            guildRowOffset = 0;
                            guildSubRow = 0;
                            if (detailSprite != null) {
                                detailSprite.release();
                                detailSprite = null;
                            }
                        } else if (Game.leftPressed()) {
                            // In the list, left steps the highlight column back and scrolls a row
                            // once column 0 is passed. The absolute index guildColOffset moves
                            // with it, clamped at 0.
                            if (guildInGrid) {

                                guildSubCol--;
                                if (guildSubCol < 0) {
                                    guildSubCol = 0;
                                    guildSubRow--;
                                    if (guildSubRow < 0) {
                                        guildSubRow = 0;
                                    }
                                }

                                guildColOffset--;
                                if (guildColOffset < 0) {
                                    guildColOffset = 0;
                                }
                            } else {
                                // On the category strip, cursorPos moves in steps of 4 between 0
                                // and 12. It acts as the frame base and, once clamped, scrolls the
                                // strip.
                                cursorPos -= 4;

                                if (cursorPos < 0) {
                                    cursorPos = 0;
                                    guildRowOffset--;
                                    if (guildRowOffset < 0) {
                                        guildRowOffset = 0;
                                    }
                                }

                                guildRow--;
                                if (guildRow < 0) {
                                    guildRow = 0;
                                }
                                missionBoard.selectCategory(guildRow);
                            }
                        } else if (Game.rightPressed()) {
                            if (guildInGrid) {

                                guildSubCol++;
                                if (guildSubCol > 3) {
                                    guildSubCol = 3;
                                    guildSubRow++;
                                    if (guildSubRow > missionBoard.currentNames.length - 4) {
                                        guildSubRow = missionBoard.currentNames.length - 4;
                                    }
                                }

                                // The absolute index stops at the last achievement in the current
                                // category.
                                guildColOffset++;
                                if (guildColOffset > missionBoard.currentNames.length - 1) {
                                    guildColOffset = missionBoard.currentNames.length - 1;
                                }
                            } else {
                                // Going right from cursorPos 12 keeps it at 12 and scrolls the
                                // strip instead, up to categoryLabels.length - 4, so four labels
                                // always fill the strip.
                                cursorPos += 4;

                                if (cursorPos > 12) {
                                    cursorPos = 12;
                                    guildRowOffset++;
                                    if (guildRowOffset > missionBoard.categoryLabels.length - 4) {
                                        guildRowOffset = missionBoard.categoryLabels.length - 4;
                                    }
                                }
                                guildRow++;
                                if (guildRow > missionBoard.categoryLabels.length - 1) {
                                    guildRow = missionBoard.categoryLabels.length - 1;
                                }
                                // Switching category loads that category's names, flags and values
                                // for the list.
                                missionBoard.selectCategory(guildRow);
                            }
                        } else if (Game.upPressed()) {
                            // Up returns focus to the categories and resets the list position;
                            // down moves focus into the list.
                            guildInGrid = false;
                            guildColOffset = 0;
                            guildSubCol = 0;
                            guildSubRow = 0;
                            guildColOffset = 0;
                        } else if (Game.downPressed()) {
                            guildInGrid = true;
                        }
                    }
                    break;

                case 5: // '\005'
                    // Settings: phase 0 picks one of five buttons, and phase 1 runs the chosen
                    // page. The overwrite confirm takes over while confirmStorage is set.
                    if(!confirmStorage)
                    {
                        if(phase == 0)
                        {
                            if(!Game.rightSoftPressed())
                            {
                                // Wraps over buttons 0..4.
                                if (Game.leftPressed()) {
                                    cursorPos--;
                                    if(cursorPos < 0) {
                                        cursorPos = 4;
                                    }
                                } else
                                if (Game.rightPressed()) {
                                    cursorPos++;
                                    if(cursorPos > 4) {
                                        cursorPos = 0;
                                    }
                                } else
                                if (Game.okPressed())
                                {
                                    // Button 0 returns to battle, 1 opens save slots, 2 opens the
                                    // sound page, 3 opens help, and 4 asks about returning to the
                                    // main menu.
                                    switch (cursorPos)
                                    {
                                        case 0: // '\0'
                                            canvas.setGameState(canvas.battleState, -1, true, false, true);
                                            break;
    
                                        case 1: // '\001'
                                            // The save sprite is created on demand, because
                                            // loadResources makes it only in mode 3.
                                            if (saveSprite == null)
                                                saveSprite = new Animation("/UI_09");
                                            storageRegions = saveSprite.getFrame(4).hotspots;
                                            scrollTick = 0;
                                            phase = 1;
                                            storageSlot = 0;
                                            break;
    
                                        case 2: // '\002'
                                        	scrollTick = 0;
                                            phase = 1;
                                            break;
    
                                        case 3: // '\003'
                                            if (helpSprite == null)
                                                helpSprite = new Animation("/UI_10");
                                            helpRegions = helpSprite.getFrame(0).hotspots;
                                            // Help text is wrapped once, on entry, to the width of
                                            // the help area. The help hotspots must be set first,
                                            // because buildHelpLines reads them.
                                            helpLines = buildHelpLines();
                                            phase = 1;
                                            break;
    
                                        case 4: // '\004'
                                            phase = 1;
                                            break;
                                    }
                                }
                            } else {
                                inSubMenu = false;
                                if(detailSprite != null){
                                    detailSprite.release();
                                    detailSprite = null;
                                }
                            }
                        } else if (phase == 1)
                        {
                            // Save slots: left and right wrap over Game.saveSlotCount slots and OK
                            // saves to the chosen slot.
                            if (cursorPos == 1)
                            {
                                if (Game.leftPressed()) {
                                    storageSlot--;
                                    if(storageSlot < 0)
                                        storageSlot = Game.saveSlotCount - 1;
                                } else
                                if (Game.rightPressed()) {
                                    storageSlot++;
                                    if(storageSlot > Game.saveSlotCount - 1)
                                        storageSlot = 0;
                                } else
                                if (Game.okPressed()) {
                                    // An occupied slot asks before being overwritten. An empty one
                                    // is saved at once unless the current map is special or the
                                    // tutorial is not done.
                                    if (Game.slotUsed[storageSlot]) {
                                        confirmStorage = true;
                                    } else if (isSpecialMap()) {
                                        GameCommands.addMessage("特殊场景不能保存", true);
                                        Game.clearKeys();
                                    } else if (!Game.tutorialDone) {
                                        GameCommands.addMessage("教学关卡不能保存", true);
                                        Game.clearKeys();
                                    } else {
                                        // Saving is done by passing the canvas and slot index to
                                        // GameCommands.releaseLocks, followed by a success
                                        // message.
                                        GameCommands.releaseLocks(canvas, storageSlot);
                                        GameCommands.addMessage("存档成功", true);
                                    }
                                } else if (Game.rightSoftPressed()) {
                                    phase = 0;
                                }
                            } else
                            if (cursorPos == 2)
                            {
                                // On the sound page OK turns sound on and restarts the music, and
                                // right soft turns it off and pauses it. Both return to the
                                // buttons.
                                if (Game.okPressed()) {
                                    Game.soundOn = true;
                                    canvas.restartMusic();
                                    phase = 0;
                                } else if (Game.rightSoftPressed()) {
                                    Game.soundOn = false;
                                    canvas.pauseMusic();
                                    phase = 0;
                                }
                            } else
                            if (cursorPos == 3)
                            {
                                // Dropping helpLines and the scroll means the help text is rebuilt
                                // and starts at the top next time.
                                if(Game.okPressed() || Game.rightSoftPressed())
                                {
                                    helpLines = null;
                                    helpScroll = 0;
                                    phase = 0;
                                }
                            } else
                            if (cursorPos == 4)
                            {
                                // Switching to the main menu state and then setting its fields
                                // prepares that state to show its state 3 from sub-state 0.
                                if(Game.okPressed()) {
                                    regions = null;
                                    cursorRow = 0;
                                    phase = 0;
                                    canvas.setGameState(canvas.mainMenuState, -1, true, true, true);
                                    canvas.mainMenuState.ready = false;
                                    canvas.mainMenuState.state = 3;
                                    canvas.mainMenuState.subState = 0;
                                } else if(Game.rightSoftPressed())
                                    phase = 0;
                            }
                        }
                    } else
                    if(cursorPos == 1)
                    {
                        // The overwrite confirm repeats the special-map and tutorial checks before
                        // saving.
                        if (Game.okPressed()) {
                            if (isSpecialMap()) {
                                GameCommands.addMessage("\u7279\u6B8A\u573A\u666F\u4E0D\u80FD\u4FDD\u5B58", true);
                                Game.clearKeys();
                            } else if (!Game.tutorialDone) {
                                GameCommands.addMessage("\u6559\u5B66\u5173\u5361\u4E0D\u80FD\u4FDD\u5B58", true);
                                Game.clearKeys();
                            } else {
                                GameCommands.releaseLocks(canvas, storageSlot);
                                confirmStorage = false;
                                GameCommands.addMessage("\u5B58\u6863\u6210\u529F", true);
                            }
                        } else if (Game.rightSoftPressed()) {
                            confirmStorage = false;
                        }
                    }
                    break;
                }
            }
        } else if(Game.screenMode != 1)
            if(Game.screenMode == 2)
            {
                // Mode 2 phase 0: left and right wrap over five entries and OK acts on the chosen
                // one. Entries 0 to 3 are refused unless Game.purchaseEnabled is set.
                if(phase == 0)
                {
                    if (Game.leftPressed()) {
                        cursorRow--;
                        if(cursorRow < 0) {
                            cursorRow = 4;
                        }
                    } else
                    if (Game.rightPressed()) {
                        cursorRow++;
                        if(cursorRow > 4) {
                            cursorRow = 0;
                        }
                    } else
                    if (Game.okPressed()) {
                        menuChoice = cursorRow;
                        switch(menuChoice)
                        {
                        case 0: // '\0'
                            // The lucky wheel opens its sprites, rolls a first prize set and
                            // prepares the hero entry for drawing.
                            if(!Game.purchaseEnabled) {
                                GameCommands.addMessage("功能未激活", true);
                                Game.clearKeys();
                                break;
                            }
                            cursorRow = 3;
                            phase = 1;
                            lotteryFrame = new Animation("/J_01");
                            fortuneRegions = lotteryFrame.getFrame(4).hotspots;
                            lotterySprite = new Animation("/J_01");
                            rollRewardOptions();
                            uiSprite.setupEntry(uiSprite.frameTable,0,0, 0,0, 0,0, 1,-1, 1,-1,Game.hero.sprite,0);
                            break;

                        case 1: // '\001'
                            if (!Game.purchaseEnabled) {
                                GameCommands.addMessage("功能未激活", true);
                                Game.clearKeys();
                            } else {
                                // The gold and level entries are refused at their caps (9999999
                                // gold and level 99). Otherwise startAction(2) or startAction(1)
                                // is called.
                                if (Game.gold >= 9999999) {
                                    GameCommands.addMessage("金币已满", true);
                                    Game.clearKeys();
                                } else canvas.startAction(2);
                            }
                            break;

                        case 2: // '\002'
                            if (!Game.purchaseEnabled) {
                                GameCommands.addMessage("功能未激活", true);
                                Game.clearKeys();
                            } else {
                                if (Game.hero.level >= 99) {
                                    GameCommands.addMessage("已满级", true);
                                    Game.clearKeys();
                                } else {
                                    canvas.startAction(1);
                                }
                            }
                            break;

                        case 3: // '\003'
                            if ( !Game.purchaseEnabled) {
                                GameCommands.addMessage("功能未激活", true);
                                Game.clearKeys();
                            } else {
                                // Already enabled permanently means the notice is shown instead of
                                // startAction(4).
                                if (Game.permanentAwaken) {
                                    GameCommands.addMessage("已开启", true);
                                    Game.clearKeys();
                                } else {
                                    canvas.startAction(4);
                                }
                            }
                            break;

                        case 4: // '\004'
                            // The spend reward needs no purchaseEnabled check, since
                            // claimSpendReward checks Game.points itself.
                            claimSpendReward();
                            Game.clearKeys();
                            break;
                        }
                    } else
                    if (Game.rightSoftPressed()) {
                        // Right soft leaves mode 2 for the battle state, with cursor and choice
                        // reset.
                        cursorRow = 0;
                        menuChoice = 0;
                        canvas.setGameState(canvas.battleState, -1, true, false, true);
                    }
                } else
                if(phase == 1) {
                    // Phase 1 is the lucky wheel. Key handling comes first and the wheel motion
                    // runs after it on the same frame.
                    switch(menuChoice)
                    {
                    default:
                        break;

                    case 0: // '\0'

                    if(!confirmStorage) {
                        if(lotteryState == 0) {
                            if(Game.okPressed()) {
                                // From idle or from a shown prize, OK starts the acceleration.
                                lotteryState = 1;
                                Game.clearKeys();
                            } else if(Game.rightSoftPressed()) {
                                canvas.setGameState(canvas.battleState, -1, true, false, true);
                                phase = 0;
                                Game.clearKeys();
                            }
                        } else if(lotteryState == 2) {
                            if(Game.okPressed()) {
                                // Pressing OK while the wheel spins opens the cost confirm for
                                // 50000 gold. The wheel stops moving while the confirm is shown,
                                // because only states 1..3 move it.
                                lotteryState = 6;
                                confirmStorage = true;
                                scrollTick = 0;
                                Game.clearKeys();
                            } else if(Game.rightSoftPressed()) {
                                // Back stops the wheel and returns to idle with speed 0, so the
                                // next start accelerates from zero.
                                lotteryState = 0;
                                lotterySpeed = 0;
                                Game.clearKeys();
                            }
                        } else if(lotteryState == 4) {
                            if(Game.okPressed()) {
                                lotteryState = 1;
                                Game.clearKeys();
                            } else if(Game.rightSoftPressed()) {
                                lotteryState = 0;
                                lotterySpeed = 0;
                                Game.clearKeys();
                            }
                        }
                    } else if(lotteryState == 6) {
                        if(Game.okPressed()) {
                            // With enough gold the cost is taken, a fresh prize set is rolled and
                            // the wheel starts slowing. Otherwise state 7 offers buying gold.
                            if(Game.gold >= 50000) {
                                Game.gold -= 50000;
                                lotteryState = 3;
                                rollRewardOptions();
                                confirmStorage = false;
                            } else {
                                lotteryState = 7;
                                scrollTick = 0;
                            }
                            Game.clearKeys();
                        } else if(Game.rightSoftPressed()) {
                            lotteryState = 2;
                            confirmStorage = false;
                            Game.clearKeys();
                        }
                    } else if(lotteryState == 7) {
                        if(Game.okPressed()) {
                            // Accepting starts the gold purchase action and returns to the free
                            // spin either way.
                            canvas.startAction(2);
                            confirmStorage = false;
                            lotteryState = 2;
                            Game.clearKeys();
                        } else if(Game.rightSoftPressed()) {
                            lotteryState = 2;
                            confirmStorage = false;
                            Game.clearKeys();
                        }
                    }
                    // States 1-3 spin the wheel: speed up, hold, then slow down and pay out
                    if(lotteryState == 1) {
                        // Speed goes 0, 1, ..., 9 while adding to progress, 45 in total. At speed
                        // 10 the state becomes 2, which then adds 10 per frame.
                        if(lotterySpeed < 10) {
                            lotteryProgress += lotterySpeed;
                            lotterySpeed++;
                        } else {
                            lotteryState = 2;
                            lotteryProgress += lotterySpeed;
                        }
                    } else if(lotteryState == 2) {
                        lotteryProgress += lotterySpeed;
                    } else if(lotteryState == 3) {
                        // Speed drops by 1 per frame from 10, adding 10, 9, ..., 2. When it
                        // reaches 1 the wheel stops and a prize type is drawn.
                        if(lotterySpeed > 1) {
                            lotteryProgress += lotterySpeed;
                            lotterySpeed--;
                            break;
                        }
                        lotteryState = 4;
                        // The reward type indexes rewardTable, rewardTypeNames and the switch below,
                        // so it must stay within 0..2.
                        int rewardType = Utils.randomInt(0, 2);
                        // Queued as an Integer for applyRewards, which drains the whole queue at
                        // once.
                        rewardQueue.addElement(new Integer(rewardType));
                        // The message names the prize. Gold shows the amount, a supply shows its
                        // name and count, and equipment shows the name looked up with
                        // equipIdOffset removed from the stored id.
                        switch(rewardType) {
                        case 0:
                            GameCommands.addMessage((new StringBuffer()).append(rewardTypeNames[rewardType]).append(":").append(rewardTable[rewardType][1]).toString(), true);
                            break;
                        case 1: // '\001'
                            GameCommands.addMessage((new StringBuffer()).append(rewardTypeNames[rewardType]).append(":").append(supplyItems[rewardTable[rewardType][0]].name).append(",").append(rewardTable[rewardType][1]).append("个").toString(), true);
                            break;
                        case 2: // '\002'
                            GameCommands.addMessage((new StringBuffer()).append(rewardTypeNames[rewardType]).append(":").append(equipmentItems[rewardTable[rewardType][0] - equipIdOffset].name).toString(), true);
                            break;
                        }
                        // rewardsPending guards against re-entering the payout; applyRewards
                        // clears it when done.
                        if(!rewardsPending) {
                            rewardsPending = true;
                            applyRewards();
                        }
                    }
                    break;
                    }
                }
            } else
            if (Game.screenMode == 3) {
                // Mode 3 is the stand-alone save screen, with the same slot rules as the settings
                // save page.
                if(confirmStorage) {
                    if(Game.okPressed()) {
                        if(isSpecialMap()) {
                            GameCommands.addMessage("特殊场景不能保存", true);
                            Game.clearKeys();
                        } else if(!Game.tutorialDone) {
                            GameCommands.addMessage("教学关卡不能保存", true);
                            Game.clearKeys();
                        } else {
                            GameCommands.releaseLocks(canvas, storageSlot);
                            // headerRegions is cleared once the overwrite confirm ends and set
                            // again from commonSprite frame 0 before the next confirm opens.
                            headerRegions = null;
                            confirmStorage = false;
                            GameCommands.addMessage("存档成功", true);
                        }
                    } else if(Game.rightSoftPressed()) {
                        headerRegions = null;
                        confirmStorage = false;
                        storageSlot = 0;
                    }
                } else
                if (Game.leftPressed()) {
                    storageSlot--;
                    if(storageSlot < 0)
                        storageSlot = Game.saveSlotCount - 1;
                } else
                if (Game.rightPressed()) {
                    storageSlot++;
                    if(storageSlot > Game.saveSlotCount - 1)
                        storageSlot = 0;
                } else
                if (Game.okPressed()) {
                    if (Game.slotUsed[storageSlot]) {
                        headerRegions = commonSprite.getFrame(0).hotspots;
                        confirmStorage = true;
                    } else if (isSpecialMap()) {
                        GameCommands.addMessage("特殊场景不能保存", true);
                        Game.clearKeys();
                    } else if (!Game.tutorialDone) {
                        GameCommands.addMessage("教学关卡不能保存", true);
                        Game.clearKeys();
                    } else {
                        GameCommands.releaseLocks(canvas, storageSlot);
                        GameCommands.addMessage("存档成功", true);
                    }
                } else if (Game.rightSoftPressed()) {
                    // Back leaves the save screen for the battle state.
                    canvas.setGameState(canvas.battleState, -1, true, false, true);
                }
            }
        // Runs after every mode, including mode 1, which reads no keys here.
        Game.clearKeys();
    }
    
    /**
     * Draws the battle scene as the background and then the overlay for the current mode from the
     * fields update maintains. Several detail renderers also advance scroll counters and set
     * priceCache and maxQuantity, which update depends on.
     */
    public final void render(Graphics g) {
        canvas.battleState.render(g);
        g.setFont(GameConfig.font);
        if(Game.screenMode == 0)
            if(!inSubMenu) {
                // The pause menu is one whole frame per highlighted row, so no text is drawn here.
                uiSprite.getFrame(menuFrameIds[menuRow]).draw(g, Game.offsetX, Game.offsetY);
            } else
            switch(menuRow)
            {
            case 0: // '\0'
                detailSprite.getFrame(0).draw(g, Game.offsetX, Game.offsetY);
                // The hero figure is anchored at the horizontal centre and bottom edge of region
                // 8.
                Animation.drawEntry(uiSprite.frameTable[0], Game.offsetX + regions[8].x + regions[8].width / 2, Game.offsetY + regions[8].y + regions[8].height, g, Game.hero.sprite);
                // Regions 0 onward are the slot boxes. Each filled slot shows the icon of its
                // counts id, which is the equipment index plus equipIdOffset.
                for (int i = 0; i < equipped.length; ++i) {
                    if (equipped[i] != -1) {
                        drawSpriteFrame(g, regions[i].x + Game.offsetX, regions[i].y + Game.offsetY, equipped[i] + equipIdOffset, canvas.battleState.iconSheet);
                    }
                }

                for(int i = 0; i < attributeLabels.length; i++) {
                    // Rows are spaced by twice the region height, since (height * i) << 1 is 2 *
                    // height * i. With a height of 12, row 2 starts 48 pixels down.
                    TextDrawer.draw(g, attributeLabels[i], regions[9].x + Game.offsetX, regions[9].y + Game.offsetY + (regions[9].height * i << 1), 14, 14, 10, 0, 0, regions[9].width);
                    // Each attribute is shown as current value, a dash, then maximum, using the
                    // snapshot taken when the page opened.
                    TextDrawer.draw(g, (new StringBuffer()).append("").append(attributeValues[i]).append("-").append(attributeMax[i]).toString(), regions[10].x + Game.offsetX, regions[10].y + Game.offsetY + (regions[10].height * i << 1), 9, 13, 12, 2, 0, regions[10].width);
                }

                TextDrawer.draw(g, "经验值", regions[18].x + Game.offsetX, regions[18].y + Game.offsetY, 14, 14, 10, 0, 0, regions[18].width);
                // Current experience and the amount needed for the next level go into two separate
                // regions, 19 and 20.
                TextDrawer.draw(g, (new StringBuffer()).append("").append(Game.exp).append("-").toString(), regions[19].x + Game.offsetX, regions[19].y + Game.offsetY, 9, 13, 12, 2, 0, regions[19].width);
                TextDrawer.draw(g, (new StringBuffer()).append("").append(Game.hero.getNeededExperience()).toString(), regions[20].x + Game.offsetX, regions[20].y + Game.offsetY + 2, 9, 13, 12, 2, 0, regions[20].width);
                for (int i = 0; i < statNames.length; i++) {
                    // Stat rows use a spacing of region height plus 2.
                    TextDrawer.draw(g, statNames[i], regions[21].x + Game.offsetX, regions[21].y + Game.offsetY + (regions[21].height + 2) * i, 14, 14, 10, 0, 0, regions[21].width);
                    TextDrawer.draw(g, (new StringBuffer()).append("").append(statValues[i]).toString(), regions[22].x + Game.offsetX, regions[22].y + Game.offsetY + (regions[22].height + 2) * i + 4, 9, 13, 12, 2, 0, regions[22].width);
                }
                break;

            case 1: // '\001'
                renderItemList(g);
                break;

            case 2: // '\002'
                // The meridian page frame is chosen by cursorPos, so the sprite needs one frame
                // per node.
                detailSprite.getFrame(cursorPos).draw(g, Game.offsetX, Game.offsetY);
                if(meridianNodes[cursorPos].requiredLevel > 99) {
                    TextDrawer.draw(g, "已满级", this.regions[8].x + Game.offsetX, this.regions[8].y + Game.offsetY, 14, 14, 6, 0, 0, this.regions[8].width);
                }
                else
                TextDrawer.draw(g, (new StringBuffer()).append(meridianNodes[cursorPos].description).append("，需要").append(meridianNodes[cursorPos].requiredLevel).append("级,花费").append(meridianNodes[cursorPos].cost).append("金币。").toString(), this.regions[8].x + Game.offsetX, this.regions[8].y + Game.offsetY, 14, 14, 6, 0, 0, this.regions[8].width);
                TextDrawer.draw(g, (new StringBuffer()).append("").append(Game.gold).toString(), this.regions[11].x + Game.offsetX, this.regions[11].y + Game.offsetY, 9, 13, 12, 2, 0, this.regions[11].width);
                // The confirm box shows the node name, the level it will reach and the cost.
                if(confirmStorage)
                    renderMessageBox(g, (new StringBuffer()).append("是否打通").append(meridianNodes[cursorPos].name).append(meridianLevels[cursorPos] + 1).append("级,花费:").append(meridianNodes[cursorPos].cost).append("金币.").toString());
                break;

            case 3: // '\003'
                renderMission(g);
                break;

            case 4: // '\004'
                renderMissionBoard(g);
                break;

            case 5: // '\005'
                // Settings phase 0 shows the button strip frame for the highlighted button. Phase
                // 1 draws the chosen page, and button 0 draws nothing because it leaves the menu.
                if(phase == 0)
                {
                    detailSprite.getFrame(cursorPos).draw(g, Game.offsetX, Game.offsetY);
                } else if(phase == 1)
                {
                    switch(cursorPos)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        break;

                    case 1: // '\001'
                        renderStorage(g);
                        break;

                    case 2: // '\002'
                        // The sound page clears the screen to black and centres three lines around
                        // the middle, spaced two font heights apart, with labels in the bottom
                        // corners.
                        g.setColor(0);
                        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                        g.setColor(0xffffff);
                        g.drawString("开启或关闭声音", Game.screenWidth >> 1, (Game.screenHeight >> 1) - (GameConfig.fontHeight << 1), Graphics.HCENTER|Graphics.BASELINE);
                        g.setColor(0xff0000);
                        g.drawString("建议关闭音乐", Game.screenWidth >> 1, Game.screenHeight >> 1, Graphics.HCENTER|Graphics.BASELINE);
                        g.drawString("游戏更流畅", Game.screenWidth >> 1, (Game.screenHeight >> 1) + (GameConfig.fontHeight << 1), Graphics.HCENTER|Graphics.BASELINE);
                        g.setColor(0xffffff);
                        g.drawString("开启", 0, Game.screenHeight, Graphics.LEFT|Graphics.BOTTOM);
                        g.drawString("关闭", Game.screenWidth, Game.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
                        break;

                    case 3: // '\003'
                        renderHelp(g);
                        break;

                    case 4: // '\004'
                        renderMessageBox(g, "是否返回主菜单");
                        break;
                    }
                }
                break;
            }
        else
            if(Game.screenMode == 2)
            {
                if(phase != 0)
                {
                    if(phase == 1)
                    {
                        switch(menuChoice)
                        {
                        case 0: // '\0'
                            // The wheel background is lotteryFrame frame 4, the same frame whose
                            // hotspots are used for the cells.
                            drawSpriteFrame(g, Game.offsetX, Game.offsetY, 4, lotteryFrame);
                            Animation.drawEntry(uiSprite.frameTable[0], Game.offsetX + fortuneRegions[8].x + fortuneRegions[8].width / 2, Game.offsetY + fortuneRegions[8].y + fortuneRegions[8].height, g, Game.hero.sprite);
                            // progress % 79 / 10 picks one of the 8 cells 0..7. For example, 150 %
                            // 79 = 71 gives cell 7, and 165 % 79 = 7 gives cell 0.
                            lotterySprite.getFrame(5).draw(g, fortuneRegions[lotteryProgress % 79 / 10].x + Game.offsetX, fortuneRegions[lotteryProgress % 79 / 10].y + Game.offsetY);
                            // The button labels follow the lottery state. The idle and stopped
                            // states show the start label, while spinning and both confirm states
                            // show the stop label.
                            if(lotteryState == 0)
                            {
                                TextDrawer.draw(g, "开启", fortuneRegions[9].x + Game.offsetX, fortuneRegions[9].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[9].width);
                                TextDrawer.draw(g, "返回", fortuneRegions[10].x + Game.offsetX, fortuneRegions[10].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[10].width);
                            } else if(lotteryState == 2)
                            {
                                TextDrawer.draw(g, "停止", fortuneRegions[9].x + Game.offsetX, fortuneRegions[9].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[9].width);
                                TextDrawer.draw(g, "返回", fortuneRegions[10].x + Game.offsetX, fortuneRegions[10].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[10].width);
                            } else if(lotteryState == 4)
                            {
                                TextDrawer.draw(g, "开启", fortuneRegions[9].x + Game.offsetX, fortuneRegions[9].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[9].width);
                                TextDrawer.draw(g, "返回", fortuneRegions[10].x + Game.offsetX, fortuneRegions[10].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[10].width);
                            } else if(lotteryState == 6)
                            {
                                renderMessageBox(g, "是否花费5万金币,开启幸运宝箱！");
                                TextDrawer.draw(g, "停止", fortuneRegions[9].x + Game.offsetX, fortuneRegions[9].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[9].width);
                                TextDrawer.draw(g, "返回", fortuneRegions[10].x + Game.offsetX, fortuneRegions[10].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[10].width);
                            } else if(lotteryState == 7)
                            {
                                renderMessageBox(g, "金币不足,是否购买金币?");
                                TextDrawer.draw(g, "停止", fortuneRegions[9].x + Game.offsetX, fortuneRegions[9].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[9].width);
                                TextDrawer.draw(g, "返回", fortuneRegions[10].x + Game.offsetX, fortuneRegions[10].y + Game.offsetY, 14, 14, 10, 0, 0, fortuneRegions[10].width);
                            }
                            break;

                        default:
                            break;
                        }
                    }
                } else
                {
                    // In phase 0 menuSprite has one frame per highlighted entry.
                    menuSprite.getFrame(cursorRow).draw(g, Game.offsetX, Game.offsetY);
                }
            } else
            if (Game.screenMode == 3) {
                // Mode 3 draws only the save slots above the battle scene.
                renderStorage(g);
            }
    }
    
    /**
     * This scene reads nothing from a save stream.
     */
    public final void load(DataInputStream dataInputStream) {}
    
    /**
     * This scene writes nothing to a save stream.
     */
    public final void save(RecordFile stream) {}

    /**
     * Resets the clip to the full screen before drawing, so clipping left by text scrolling cannot
     * hide the frame.
     */
    private static void drawSpriteFrame(Graphics g, int x, int y, int id, Animation spr) {
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        spr.getFrame(id).draw(g, x, y);
    }

    /**
     * Each resource file starts with an int count and that many bytes, stored sign-extended in
     * supplyData. It then has an int record count and the records. Ints read without being stored
     * are fields this scene does not keep.
     */
    private static void loadSupplyData() {
        final String SUPPLY_DATA_PATH = "/Supply.bin";
        try {
            DataInputStream in = Utils.openStream(SUPPLY_DATA_PATH);

            int count;
            supplyData = new int[count = in.readInt()];

            int i;
            for (i = 0; i < supplyData.length; ++i) {
                // readByte is signed, so stored values fall within -128..127.
                supplyData[i] = in.readByte();
            }
            supplyItems = new SupplyItem[count = in.readInt()];

            for (i = 0; i < count; ++i) {
                SupplyItem supply = new SupplyItem();
                in.readInt();
                supply.name = in.readUTF();
                supply.description = in.readUTF();
                in.readInt();
                supply.hpRestore = in.readInt();
                supply.mpRestore = in.readInt();
                supply.buyPrice = in.readInt();
                in.readInt();
                supplyItems[i] = supply;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Equipment records are read in the same layout, with more fields per record than supplies.
     */
    private static void loadEquipmentData() {
        final String EQUIPMENT_DATA_PATH = "/Equipment.bin";
        try {
            DataInputStream in = Utils.openStream(EQUIPMENT_DATA_PATH);

            int count;
            equipmentData = new int[count = in.readInt()];

            int i;
            for (i = 0; i < equipmentData.length; ++i) {
                equipmentData[i] = in.readByte();
            }

            equipmentItems = new EquipmentItem[count = in.readInt()];

            for (i = 0; i < count; ++i) {
                EquipmentItem equipment = new EquipmentItem();
                in.readInt();
                equipment.name = in.readUTF();
                equipment.description = in.readUTF();
                in.readInt();
                // colorIndex selects the name colour from colorPalette, so it should stay within
                // 0..8.
                equipment.colorIndex = in.readInt();
                equipment.buyPrice = in.readInt();
                equipment.sellPrice = in.readInt();
                equipment.requiredLevel = in.readInt();
                equipment.attackBonus = in.readInt();
                equipment.defenseBonus = in.readInt();
                equipment.speedBonus = in.readInt();
                equipmentItems[i] = equipment;
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mission records keep only a title and a description.
     */
    private static void loadMissionData() {
        final String MISSION_GUILD_DATA_PATH = "/MissionGuild.bin";
        try {
            DataInputStream in = Utils.openStream(MISSION_GUILD_DATA_PATH);

            int count;
            guildData = new int[count = in.readInt()];

            int i;
            for (i = 0; i < guildData.length; ++i) {
                guildData[i] = in.readByte();
            }

            missions = new Info[count = in.readInt()];

            for (i = 0; i < count; ++i) {
                Info mission = new Info();
                in.readInt();
                mission.title = in.readUTF();
                mission.description = in.readUTF();
                missions[i] = mission;
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Node values depend on meridianLevels at the time of reading, which is why the table is
     * reloaded after each unlock.
     */
    private static void loadMeridianData() {
        final String MERIDIAN_DATA_PATH = "/Meridian.bin";
        try {
            DataInputStream in = Utils.openStream(MERIDIAN_DATA_PATH);

            int count;
            meridianData = new int[count = in.readInt()];

            int i;
            for (i = 0; i < meridianData.length; ++i) {
                meridianData[i] = in.readByte();
            }

            meridianNodes = new MeridianNode[count = in.readInt()];

            for (i = 0; i < count; ++i) {
                MeridianNode node = new MeridianNode();
                node.type = in.readInt();
                node.name = in.readUTF();
                node.description = in.readUTF();
                // Each unlock adds 10 to the file's base level. For example, a base of 5 with
                // meridian level 2 gives 25.
                node.requiredLevel = meridianLevels[node.type] * 10 + in.readInt();
                if (meridianLevels[node.type] == 0) {
                    node.cost = in.readInt();
                } else {
                    // Multiplication binds before the shift. With a base of 1000 and level 2, 1000
                    // * 3 = 3000, shifted left once gives 6000; level 0 uses the base as it is.
                    node.cost = in.readInt() * (meridianLevels[node.type] + 1) << 1;
                }

                if (node.type == 2) {
                    // Type 2 scales its defence bonus by level. For example, 30 at level 1 gives
                    // 30 * 2 - 50 = 10.
                    node.defenseBonus = in.readInt() * (meridianLevels[2] + 1) - 50;
                } else {
                    node.defenseBonus = in.readInt();
                }

                node.attackBonus = in.readInt();
                in.readInt();
                in.readInt();
                node.hpBonus = in.readInt();
                if (node.type == 4) {
                    // Type 4 scales its speed bonus the same way, and every other type keeps the
                    // file value.
                    node.speedBonus = in.readInt() * (meridianLevels[4] + 1) - 50;
                } else {
                    node.speedBonus = in.readInt();
                }

                node.critBonus = in.readInt();
                node.mpBonus = in.readInt();
                meridianNodes[i] = node;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds an equipment item's bonuses to the hero and then has the hero recompute and clamp its
     * derived stats. idx is an equipment index, not a counts id.
     */
    public static void applyEquipStats(int idx)
    {
        Game.hero.bonusAttack += equipmentItems[idx].attackBonus;
        Game.hero.bonusDefense += equipmentItems[idx].defenseBonus;
        Game.hero.speed += equipmentItems[idx].speedBonus;
        Game.hero.recalcStats();
        Game.hero.clampStatus();
    }

    /**
     * Adds every bonus of the just-unlocked node to the hero and recomputes the stats.
     */
    private static void applyMeridianStats(int idx)
    {
        Game.hero.bonusAttack += meridianNodes[idx].attackBonus;
        Game.hero.bonusDefense += meridianNodes[idx].defenseBonus;
        Game.hero.speed += meridianNodes[idx].speedBonus;
        Game.hero.bonusHp += meridianNodes[idx].hpBonus;
        Game.hero.bonusMp += meridianNodes[idx].mpBonus;
        Game.hero.bonusCrit += meridianNodes[idx].critBonus;
        Game.hero.recalcStats();
        // The node table is reloaded after every unlock because requiredLevel and cost are derived
        // from meridianLevels when it is read. Without the reload, the next unlock would show and
        // charge the old tier.
        loadMeridianData();
    }

    /**
     * Subtracts the bonuses without recomputing. The equip flow follows it with applyEquipStats,
     * whose recalcStats covers both changes.
     */
    public static void removeEquipStats(int idx)
    {
        Game.hero.bonusAttack -= equipmentItems[idx].attackBonus;
        Game.hero.bonusDefense -= equipmentItems[idx].defenseBonus;
        Game.hero.speed -= equipmentItems[idx].speedBonus;
    }

    /**
     * Collects the ids in the chosen itemRanges row whose count is above 0, in ascending order.
     * With no owned items the result is an empty array, not null.
     */
    private void rebuildVisibleItems(int category)
    {
        visibleItems = null;
        Vector vector = new Vector();
        for(int i = itemRanges[category][0]; i < itemRanges[category][1]; i++)
            if(Inventory.counts[i] > 0)
                vector.addElement(new Integer(i));

        visibleItems = new Integer[vector.size()];
        vector.copyInto(visibleItems);
    }

    /**
     * Draws the current mission. The description goes at region 2, and the title is wrapped,
     * centred on its first line and scrolled upward inside region 0.
     */
    private void renderMission(Graphics g)
    {
        detailSprite.getFrame(cursorPos).draw(g, Game.offsetX, Game.offsetY);
        g.drawString(missions[missionIndex].description, regions[2].x + Game.offsetX, regions[2].y + Game.offsetY, 0);
        g.setClip(regions[0].x + Game.offsetX, regions[0].y + Game.offsetY, regions[0].width, regions[0].height);
        String lines[] = Utils.wrapText(GameConfig.font, missions[missionIndex].title, regions[0].width);
        // All lines share the first line's offset. For example, a region 100 wide and a 60-pixel
        // first line gives an indent of 20.
        int startX = (regions[0].width - GameConfig.font.stringWidth(lines[0])) >> 1;
        for(int i = 0; i < lines.length; i++)
            g.drawString(lines[i], regions[0].x + Game.offsetX + startX, regions[0].y + Game.offsetY + i * GameConfig.fontHeight - scrollTick, 0);

        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        scrollTick++;
        // After the text has scrolled fully out, the tick restarts at minus the region height, so
        // the text re-enters from below. With 3 lines of 16 pixels the reset happens at 48.
        if(scrollTick >= lines.length * GameConfig.fontHeight)
            scrollTick = -regions[0].height;
    }

    /**
     * Draws the board. The frame is cursorPos plus guildSubCol, four category labels start at
     * guildRowOffset, and four achievements start at guildSubRow with a done marker from
     * currentCounts.
     */
    private void renderMissionBoard(Graphics g)
    {
        detailSprite.getFrame(cursorPos + guildSubCol).draw(g, Game.offsetX, Game.offsetY);
        for(int i = 0; i < 4; i++)
        {
            g.drawString(missionBoard.categoryLabels[guildRowOffset + i], regions[i].x + Game.offsetX, regions[i].y + Game.offsetY, 0);
        }
        for(int i = 0; i < 4; i++)
        {
            // The list assumes the category has at least four entries from guildSubRow on, and the
            // category strip likewise assumes four labels.
            g.drawString(missionBoard.currentNames[guildSubRow + i][0], regions[i + 4].x + Game.offsetX, regions[i + 4].y + Game.offsetY, 0);
            String s;
            if(missionBoard.currentCounts[guildSubRow + i] == 0) {
                s = "否";
            }
            else {
                s = "是";
            }
            g.drawString(s, regions[i + 9].x + Game.offsetX, regions[i + 9].y + Game.offsetY, 0);
        }
        // The claim text lists gold and equipment parts only when their value is not -1. Equipment
        // is looked up directly by the stored index.
        if(confirmStorage)
            renderMessageBox(g, (new StringBuffer()).append("是否领取").append(missionBoard.currentValues[guildColOffset][0] != -1 ? (new StringBuffer()).append("金币").append(missionBoard.currentValues[guildColOffset][0]).toString() : "").append(missionBoard.currentValues[guildColOffset][1] != -1 ? (new StringBuffer()).append("装备").append(equipmentItems[missionBoard.currentValues[guildColOffset][1]].name).toString() : "").append("?").toString());
    }

    /**
     * Draws the inventory or shop grid, gold in region 36, and, while selecting, the cursor and
     * the panel for the active tab.
     */
    private void renderItemList(Graphics g)
    {
        detailSprite.getFrame(subMenuIndex).draw(g, Game.offsetX, Game.offsetY);
        int maxItems = 0;
        // For supplies the paged limit is supplyCount - 1. It is only used when the list holds
        // more than 32 items.
        if(subMenuIndex == 0)
            maxItems = visibleItems.length;
        else
        if(subMenuIndex == 1)
            maxItems = supplyCount - 1;
        if(subMenuIndex < 2) {
            if(visibleItems.length > 32) {
                // Paged drawing shows pageWindow + 1 rows from pageOffset. For example, pageOffset
                // 1 draws indices 8..39, capped at maxItems, shifted up by one row height.
                for (int i = pageOffset * pageSize; i < (pageOffset * pageSize + (pageWindow + 1) * pageSize > maxItems ? maxItems : pageOffset * pageSize + (pageWindow + 1) * pageSize); i++) {
                    drawSpriteFrame(g, regions[3].x + i % pageSize * regions[3].width + Game.offsetX, regions[3].y + i / pageSize * regions[3].height + Game.offsetY - pageOffset * regions[3].height, visibleItems[i].intValue(), canvas.battleState.iconSheet);
                    TextDrawer.draw(g, (new StringBuffer()).append("").append(counts[visibleItems[i].intValue()]).toString(), regions[35].x + i % pageSize * regions[35].width + Game.offsetX, regions[35].y + i / pageSize * regions[35].height + Game.offsetY - pageOffset * regions[35].height, 6, 7, 11, 3, 1, regions[35].width);
                }
            } else
            {
                for (int i = 0; i < visibleItems.length; i++)
                {
                    // Up to 32 items fit without paging, as four rows of itemsPerRow 8.
                    drawSpriteFrame(g, regions[3].x + Game.offsetX + i % itemsPerRow * regions[3].width, regions[3].y + (i / itemsPerRow) * regions[3].height + Game.offsetY, visibleItems[i].intValue(), canvas.battleState.iconSheet);
                    TextDrawer.draw(g, (new StringBuffer()).append("").append(counts[visibleItems[i].intValue()]).toString(), regions[35].x + Game.offsetX + i % itemsPerRow * regions[35].width, regions[35].y + Game.offsetY + (i / itemsPerRow) * regions[35].height, 6, 7, 11, 3, 1, regions[35].width);
                }

            }
        } else
        {
            // The shop draws each position with its own index as the icon id, up to itemCount, so
            // the icon and counts id always match.
            for(int i = pageOffset * pageSize; i < (pageOffset * pageSize + (pageWindow + 1) * pageSize > itemCount ? itemCount : pageOffset * pageSize + (pageWindow + 1) * pageSize); i++)
                drawSpriteFrame(g, regions[3].x + i % pageSize * regions[3].width + Game.offsetX, regions[3].y + i / pageSize * regions[3].height + Game.offsetY - pageOffset * regions[3].height, i, canvas.battleState.iconSheet);

        }
        TextDrawer.draw(g, (new StringBuffer()).append("").append(Game.gold).toString(), regions[36].x + Game.offsetX, regions[36].y + Game.offsetY, 9, 13, 12, 2, 0, regions[36].width);
        if(inItemSelect)
        {
            // The cursor frame is drawn 5 pixels up and left of the cell and follows the same page
            // shift as the icons.
            detailSprite.getFrame(3).draw(g, regions[3].x + selectedItem % itemsPerRow * regions[3].width + Game.offsetX - 5, regions[3].y + selectedItem / itemsPerRow * regions[3].height + Game.offsetY - pageOffset * regions[3].height - 5);
            switch(subMenuIndex)
            {
            case 0: // '\0'
                renderEquipDetail(g);
                break;

            case 1: // '\001'
                renderItemDetail(g);
                break;

            case 2: // '\002'
                renderShopDetail(g);
                break;
            }
        }
    }

    /**
     * Shows the selected supply's name and scrolling description. When confirmPending is set it
     * also shows the use-confirm box.
     */
    private void renderItemDetail(Graphics g)
    {
        if (visibleItems.length > 0) {
                g.setColor(0xffffff);
                // visibleItems holds counts ids 0..5 here, which index supplyItems directly.
                g.drawString(supplyItems[visibleItems[selectedItem]].name, regions[40].x + Game.offsetX, regions[40].y + Game.offsetY, 0);
                g.setClip(regions[39].x + Game.offsetX, regions[39].y + Game.offsetY, regions[39].width, regions[39].height);
                g.setColor(0xffffff);
                String lines[] = Utils.wrapText(GameConfig.font, supplyItems[visibleItems[selectedItem]].description, regions[39].width);
                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], regions[39].x + Game.offsetX, regions[39].y + Game.offsetY + i * GameConfig.fontHeight - scrollTick, 0);
                }
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                scrollTick++;
                if (scrollTick >= lines.length * GameConfig.fontHeight) {
                    scrollTick = 0 - regions[39].height;
                }
            }
            if(confirmPending)
                renderMessageBox(g, (new StringBuffer()).append("是否使用").append(supplyItems[visibleItems[selectedItem]].name).toString());
    }

    /**
     * Fills the details panel for the selected shop position and refreshes priceCache and
     * maxQuantity, which the purchase code reads. It draws the quantity dialog when confirmPending
     * is set.
     */
    private void renderShopDetail(Graphics g)
    {
        colorCache = colorPalette[8];
        g.setColor(colorCache);
        // Positions below supplyCount are supplies, shown in the default colour.
        if(selectedItem < supplyCount)
        {
            itemNameCache = supplyItems[selectedItem].name;
            g.drawString(itemNameCache, regions[40].x + Game.offsetX, regions[40].y + Game.offsetY, 0);
            priceCache = supplyItems[selectedItem].buyPrice;
            g.setClip(regions[39].x + Game.offsetX, regions[39].y + Game.offsetY, regions[39].width, regions[39].height);
            String lines[] = Utils.wrapText(GameConfig.font, (new StringBuffer()).append("价格：").append(priceCache).append("，").append(supplyItems[selectedItem].description).toString(), regions[39].width);
            for(int i = 0; i < lines.length; i++)
                g.drawString(lines[i], regions[39].x + Game.offsetX, regions[39].y + i * GameConfig.fontHeight + Game.offsetY - scrollTick, 0);

            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            scrollTick++;
            if(scrollTick >= lines.length * GameConfig.fontHeight)
                scrollTick = 0 - regions[39].height;
            // The cap keeps a stack at no more than 99. For example, owning 95 allows buying 4.
            maxQuantity = 99 - counts[selectedItem];
        } else
        {
            // Shop entries are numbered from supplyCount, so subtracting it gives the
            // equipmentItems index.
            colorCache = colorPalette[equipmentItems[shopItems[selectedItem - supplyCount] - supplyCount].colorIndex];
            // Equipment names use their palette colour, and the description switches back to the
            // default colour.
            g.setColor(colorCache);
            itemNameCache = equipmentItems[shopItems[selectedItem - supplyCount] - supplyCount].name;
            g.drawString(itemNameCache, regions[40].x + Game.offsetX, regions[40].y + Game.offsetY, 0);
            priceCache = equipmentItems[shopItems[selectedItem - supplyCount] - supplyCount].buyPrice;
            g.setColor(colorPalette[8]);
            g.setClip(regions[39].x + Game.offsetX, regions[39].y + Game.offsetY, regions[39].width, regions[39].height);
            String lines[] = Utils.wrapText(GameConfig.font, (new StringBuffer()).append("价格：").append(priceCache).append("，").append(equipmentItems[shopItems[selectedItem - supplyCount] - supplyCount].description).toString(), regions[39].width);
            for(int i = 0; i < lines.length; i++)
                g.drawString(lines[i], regions[39].x + Game.offsetX, regions[39].y + i * GameConfig.fontHeight + Game.offsetY - scrollTick, 0);

            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            scrollTick++;
            if(scrollTick >= lines.length * GameConfig.fontHeight)
                scrollTick = 0 - regions[39].height;
            maxQuantity = 99 - counts[selectedItem];
        }
        // The quantity dialog shows the quantity and the unit price, not the total.
        if(confirmPending)
        {
            commonSprite.getFrame(7).draw(g, Game.offsetX, Game.offsetY);
            TextDrawer.draw(g, (new StringBuffer()).append("").append(quantity).toString(), confirmRegions[0].x + Game.offsetX, confirmRegions[0].y + Game.offsetY, 9, 13, 12, 2, 0, confirmRegions[0].width);
            TextDrawer.draw(g, (new StringBuffer()).append("").append(priceCache).toString(), confirmRegions[1].x + Game.offsetX, confirmRegions[1].y + Game.offsetY, 9, 13, 12, 2, 0, confirmRegions[1].width);
            TextDrawer.draw(g, "确定", confirmRegions[2].x + Game.offsetX, confirmRegions[2].y + Game.offsetY, 14, 14, 10, 0, 0, confirmRegions[2].width);
            TextDrawer.draw(g, "返回", confirmRegions[3].x + Game.offsetX, confirmRegions[3].y + Game.offsetY, 14, 14, 10, 0, 0, confirmRegions[3].width);
        }
    }

    /**
     * Shows the selected equipment's coloured name and scrolling description, then the action
     * popup and confirm box when they are open.
     */
    private void renderEquipDetail(Graphics g) {
        if (visibleItems.length > 0) {
            colorCache = colorPalette[equipmentItems[visibleItems[selectedItem] - equipIdOffset].colorIndex];
            g.setColor(colorCache);
            g.drawString(equipmentItems[visibleItems[selectedItem] - equipIdOffset].name, regions[40].x + Game.offsetX, regions[40].y + Game.offsetY, 0);
            g.setClip(regions[39].x + Game.offsetX, regions[39].y + Game.offsetY, regions[39].width, regions[39].height);
            g.setColor(0xffffff);
            String lines[] = Utils.wrapText(GameConfig.font, equipmentItems[visibleItems[selectedItem] - equipIdOffset].description, regions[39].width);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], regions[39].x + Game.offsetX, regions[39].y + Game.offsetY + i * GameConfig.fontHeight - scrollTick, 0);
            }
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            scrollTick++;
            if (scrollTick >= lines.length * GameConfig.fontHeight) {
                scrollTick = 0 - regions[39].height;
            }
        }
        if (actionMenuOpen) {
            actionSprite.getFrame(actionIndex + 1).draw(g, Game.offsetX, Game.offsetY);
            for (int i = 0; i < actionLabels.length; i++) {
                // Labels are centred by offsetting from the button midpoint by one Chinese
                // character width, which suits two-character labels.
                g.drawString(actionLabels[i], actionRegions[i].x + Game.offsetX + actionRegions[i].width / 2 - GameConfig.chineseCharWidth, actionRegions[i].y + Game.offsetY, 0);
            }
        }
        if (confirmPending) {
            String string = "";
            switch (actionIndex) {
                case 0:
                    string = "是否装备";
                    break;
                case 1:
                    string = "是否花费两万金币修理";
                    break;
                case 2:
                    string = "是否贩卖";
                    break;
            }
            // The sell confirm also shows the sellPrice, while equip and repair show only the
            // name.
            if(actionIndex == 2) {
                renderMessageBox(g, (new StringBuffer()).append(string).append(equipmentItems[visibleItems[selectedItem] - equipIdOffset].name).append(",").append((equipmentItems[visibleItems[selectedItem] - equipIdOffset]).sellPrice).append("金币").toString());
            }
            else {
                renderMessageBox(g, (new StringBuffer()).append(string).append(equipmentItems[visibleItems[selectedItem] - equipIdOffset].name).toString());
            }
        }
    }

    /**
     * Chooses which missions entry renderMission shows. The caller must keep the index within the
     * loaded array.
     */
    public final void setMissionIndex(int index)
    {
        missionIndex = index;
    }

    public final int getMissionIndex()
    {
        return missionIndex;
    }

    /**
     * Lists shop ids supplyCount..itemCount-1, 38 entries with the shown values, and recomputes
     * pageCount by ceiling division. With 6 supply records, 44 / 8 gives 5 remainder 4, so 6
     * pages.
     */
    private void rebuildShopItems()
    {
        Vector vector = new Vector();
        for(int i = supplyCount; i < itemCount; i++)
            vector.addElement(new Integer(i));

        shopItems = new Integer[vector.size()];
        vector.copyInto(shopItems);
        pageCount = (supplyItems.length + shopItems.length) / pageSize + ((supplyItems.length + shopItems.length) % pageSize != 0 ? 1 : 0);
        if(pageCount < 1)
            pageCount = 1;
    }

    /**
     * Keeps the cursor row at most pageWindow rows below the top. With selectedItem 35, 35 / 8 - 3
     * = 1, so row 1 is the first drawn; results at or below 0 become 0.
     */
    private void clampItemScroll()
    {
        pageOffset = (byte)(selectedItem / pageSize - pageWindow);
        if(pageOffset <= 0)
            pageOffset = 0;
    }

    /**
     * Draws a fresh prize for each row. Gold is between 5000 and 100000, a supply id 0..5 with
     * quantity 1..10, and an equipment counts id based on hero level.
     */
    private void rollRewardOptions()
    {
        Vector vector = new Vector();
        int goldReward = Utils.randomInt(5000, 100000);
        int supplyId = Utils.randomInt(0, 5);
        int supplyQuantity = Utils.randomInt(1, 10);
        // Level / 10 + 6 picks the id for the hero's tier, and a random multiple of 10 picks the
        // slot group. For example, level 35 gives 9 plus 0, 10, 20 or 30.
        int typeId = Game.hero.level / 10 + 6 + Utils.randomInt(0, 3) * 10;
        rewardTable[0][1] = goldReward;
        rewardTable[1][0] = supplyId;
        rewardTable[1][1] = supplyQuantity;
        rewardTable[2][0] = typeId;
        // Collects the column indices of row 0 whose value exceeds -2, which with -1 and a
        // positive amount means both columns.
        for(int i = 0; i < rewardTable[0].length; i++)
            if(rewardTable[0][i] > -2)
                vector.addElement(new Integer(i));

        rewardIndices = new Integer[vector.size()];
        vector.copyInto(rewardIndices);
    }

    /**
     * Ensures the message-box sprite and its layout exist for renderMessageBox.
     */
    public final void show()
    {
        if(commonSprite == null)
        {
            commonSprite = new Animation("/UI_09");
            headerRegions = commonSprite.getFrame(0).hotspots;
        }
    }

    /**
     * Frees only the shared message-box sprite. Any later message box needs show or loadResources
     * first.
     */
    public final void hide()
    {
        if(commonSprite != null)
        {
            commonSprite.release();
            commonSprite = null;
        }
    }

    /**
     * Draws the message box from commonSprite frame 0. The message is wrapped into
     * headerRegions[0] and the two button labels into entries 1 and 2, so commonSprite and
     * headerRegions must both be set.
     */
    public final void renderMessageBox(Graphics g, String message)
    {
        commonSprite.getFrame(0).draw(g, Game.offsetX, Game.offsetY);
        g.setClip(headerRegions[0].x + Game.offsetX, headerRegions[0].y + Game.offsetY, headerRegions[0].width, headerRegions[0].height);
        String lines[] = Utils.wrapText(GameConfig.font, message, headerRegions[0].width);
        for(int i = 0; i < lines.length; i++)
            g.drawString(lines[i], headerRegions[0].x + Game.offsetX, headerRegions[0].y + Game.offsetY + i * GameConfig.fontHeight, 0);

        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        TextDrawer.draw(g, "确定", headerRegions[1].x + Game.offsetX, headerRegions[1].y + Game.offsetY, 14, 14, 10, 0, 0, headerRegions[1].width);
        TextDrawer.draw(g, "返回", headerRegions[2].x + Game.offsetX, headerRegions[2].y + Game.offsetY, 14, 14, 10, 0, 0, headerRegions[2].width);
    }

    /**
     * Draws the help panel with helpLines scrolling upward by 2 pixels per frame inside
     * helpRegions[1].
     */
    private void renderHelp(Graphics g)
    {
        helpSprite.getFrame(0).draw(g, Game.offsetX, Game.offsetY);
        g.setFont(GameConfig.font);
        g.setColor(0xffffff);
        TextDrawer.draw(g, "帮助", helpRegions[0].x + Game.offsetX, helpRegions[0].y + Game.offsetY, 14, 14, 10, 0, 0, helpRegions[1].width);
        g.setClip(helpRegions[1].x + Game.offsetX, helpRegions[1].y + Game.offsetY, helpRegions[1].width, helpRegions[1].height);
        // When the scroll passes 200 it jumps to -280, so the text restarts from below the area.
        helpScroll += 2;
        if(helpScroll > 200)
            helpScroll = -280;
        for(int i = 0; i < helpLines.length; i++)
            g.drawString(helpLines[i], helpRegions[1].x + Game.offsetX, helpRegions[1].y + Game.offsetY + i * GameConfig.fontHeight - helpScroll, 0);

        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Copies the queue, empties it and pays out each queued prize type from rewardTable. Item
     * counts are capped at 99 and gold at 9999999.
     */
    private void applyRewards()
    {
        pendingRewards = null;
        pendingRewards = new Integer[rewardQueue.size()];
        rewardQueue.copyInto(pendingRewards);
        rewardQueue.removeAllElements();
        for(int i = 0; i < pendingRewards.length; i++)
        {
            // The Integer is turned back into an int by formatting it and parsing the text.
            int reward = Integer.parseInt((new StringBuffer()).append("").append(pendingRewards[i]).toString());
            // Rows with an item id add their quantity to that counts entry. For example, supply 3
            // with quantity 7 raises counts[3] by 7.
            if(rewardTable[reward][0] != -1)
            {
                counts[rewardTable[reward][0]] += rewardTable[reward][1];
                if (counts[rewardTable[reward][0]] >= 99) {
                    counts[rewardTable[reward][0]] = 99;
                }
            } else {
                // Gold is added first and then capped, so 9990000 plus 20000 ends at 9999999.
                if ((Game.gold += rewardTable[reward][1]) >= 9999999) {
                    Game.gold = 9999999;
                }
            }
        }
        rewardsPending = false;
    }

    /**
     * Splits the fixed help text on "|" and wraps each piece to the help area width. An empty
     * piece becomes a blank line if wrapText returns one for it.
     */
    private String[] buildHelpLines()
    {
        String helpDescription = "\u6e38\u620f\u4ecb\u7ecd\uff1a|\u5728\u6e38\u620f\u4e2d\uff0c\u60a8\u5c06\u5316\u8eab\u4e3a\u65e0\u53cc\u6218\u795e\u5415\u5e03\u9a70\u9a8b\u4e8e\u6c99\u573a\u4e4b\u4e0a\uff0c\u5b8c\u6210\u4f60\u4e00\u7edf\u6c5f\u5c71\u7684\u5b8f\u4f1f\u9738\u4e1a\uff0c\u6c5f\u5c71\uff0c\u7f8e\u4eba\uff0c\u4e00\u4e2a\u4e0d\u80fd\u5c11\u3002||\u64cd\u4f5c\u65b9\u6cd5\uff1a|\u5de6\u8f6f\u952e\uff1a\u786e\u8ba4\u548c\u67e5\u770b\u83dc\u5355\u754c\u9762|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\u548c\u67e5\u770b\u5546\u57ce\u754c\u9762|2\uff0c4\uff0c6\uff0c8\u952e\u548c\u5bfc\u822a\u952e\uff1a\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8|5\u952e\uff1a\u786e\u5b9a\uff0c\u5bf9\u8bdd\u548c\u91ca\u653e\u666e\u901a\u653b\u51fb|1\uff0c3\uff0c7\uff0c9\uff0c0\u952e\uff1a\u91ca\u653e\u7279\u6b8a\u6280\u80fd|";
        String lines[] = Utils.split(helpDescription, "|");
        Vector vector = new Vector();
        for(int i = 0; i < lines.length; i++)
        {
            String wrapped[] = Utils.wrapText(GameConfig.font, lines[i], helpRegions[1].width);
            for(int j = 0; j < wrapped.length; j++)
                vector.addElement(wrapped[j]);

        }

        String result[] = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    /**
     * Draws the save screen. The frame is chosen by storageSlot + 4, and each slot shows its saved
     * name or its empty-slot text; the overwrite confirm is drawn on top when it is pending.
     */
    private void renderStorage(Graphics g)
    {
        saveSprite.getFrame(storageSlot + 4).draw(g, Game.offsetX, Game.offsetY);
        g.setFont(GameConfig.font);
        g.setColor(0);
        for(int i = 0; i < Game.saveSlotCount; i++)
            if(!Game.slotUsed[i]) {
                // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so each name is centred on
                // Game.offsetX.
                g.drawString(Game.emptySlotNames[i], Game.offsetX, storageRegions[i].y + Game.offsetY, 17);
            } else {
                g.drawString(Game.slotNames[i], Game.offsetX, storageRegions[i].y + Game.offsetY, 17);
            }
        if(confirmStorage)
            renderMessageBox(g, "是否覆盖存档");
    }

    /**
     * Returns true when the battle map's name equals one of the listed base names plus ".map". For
     * example, "kaichangditu" matches "kaichangditu.map".
     */
    public final boolean isSpecialMap()
    {
        for(int i = 0; i < specialMaps.length; i++)
        {
            String mapName = (new StringBuffer()).append(specialMaps[i]).append(".map").toString();
            if(mapName.equals(canvas.battleState.map.mapName))
                return true;
        }

        return false;
    }

    // Grants the next spending-tier reward once the total spent reaches the current threshold
    private void claimSpendReward()
    {
        // A claim succeeds only when Game.points has reached the threshold. Each successful claim
        // raises the threshold by 2, so with 7 points three presses pay tier 4, then tier 6, then
        // report that 8 is needed.
        if (Game.points >= nextRewardThreshold) {
            switch (nextRewardThreshold) {
                case 4:
                    // Every tier adds gold first and caps it at 9999999. Each counts entry it
                    // raises is capped at 99.
                    if ((Game.gold += 20000) >= 9999999) {
                        Game.gold = 9999999;
                    }
                    counts[0] += 5;
                    if (counts[0] >= 99) {
                        counts[0] = 99;
                    }
                    counts[1] += 5;
                    if (counts[1] >= 99) {
                        counts[1] = 99;
                    }
                    GameCommands.addMessage((new StringBuffer()).append(rewardMessages[0]).append("\u5c0a\u656c\u7684\u73a9\u5bb6\uff0c\u5f53\u60a8\u4e3a\u672c\u6e38\u620f\u6d88\u8d39\u6bcf\u591a\u589e\u52a02\u5143\u65f6\uff0c\u53ef\u6765\u6b64\u518d\u6b21\u9886\u53d6\u5c5e\u4e8e\u60a8\u7684\u5956\u52b1\uff01").toString(), true);
                    break;
                case 6:
                    {
                        if ((Game.gold += 50000) >= 9999999) {
                            Game.gold = 9999999;
                        }
                        // The tier 6 weapon id is level / 10 + 6 and the armour id is 10 higher.
                        // For example, level 35 gives ids 9 and 19.
                        int weaponId = Game.hero.level / 10 + 6;
                        counts[weaponId]++;
                        if (counts[weaponId] >= 99) {
                            counts[weaponId] = 99;
                        }
                        int armorId = Game.hero.level / 10 + 6 + 10;
                        counts[armorId]++;
                        if (counts[armorId] >= 99) {
                            counts[armorId] = 99;
                        }
                        GameCommands.addMessage((new StringBuffer()).append(rewardMessages[1]).append("\u5c0a\u656c\u7684\u73a9\u5bb6\uff0c\u5f53\u60a8\u4e3a\u672c\u6e38\u620f\u6d88\u8d39\u6bcf\u591a\u589e\u52a02\u5143\u65f6\uff0c\u53ef\u6765\u6b64\u518d\u6b21\u9886\u53d6\u5c5e\u4e8e\u60a8\u7684\u5956\u52b1\uff01").toString(), true);
                        break;
                    }
                case 8:
                    {
                        if ((Game.gold += 80000) >= 9999999) {
                            Game.gold = 9999999;
                        }
                        for (int slot = 0; slot < 4; slot++) {
                            int itemId;
                            // Below level 90 the set is one tier above the hero's level. For
                            // example, level 35 gives ids 10, 20, 30 and 40, while level 95 gives
                            // 15, 25, 35 and 45.
                            if (Game.hero.level >= 90) {
                                itemId = Game.hero.level / 10 + 6 + slot * 10;
                            } else {
                                itemId = Game.hero.level / 10 + 7 + slot * 10;
                            }
                            counts[itemId]++;
                            if (counts[itemId] >= 99) {
                                counts[itemId] = 99;
                            }
                        }
                        GameCommands.addMessage((new StringBuffer()).append(rewardMessages[2]).append("\u5c0a\u656c\u7684\u73a9\u5bb6\uff0c\u5f53\u60a8\u4e3a\u672c\u6e38\u620f\u6d88\u8d39\u6bcf\u591a\u589e\u52a02\u5143\u65f6\uff0c\u53ef\u6765\u6b64\u518d\u6b21\u9886\u53d6\u5c5e\u4e8e\u60a8\u7684\u5956\u52b1\uff01").toString(), true);
                        break;
                    }
                // Thresholds of 10 and above all pay the largest tier: gold, five each of counts
                // ids 2 and 5, and the four-piece set.
                default:
                    {
                        if ((Game.gold += 100000) >= 9999999) {
                            Game.gold = 9999999;
                        }
                        counts[2] += 5;
                        if (counts[2] >= 99) {
                            counts[2] = 99;
                        }
                        counts[5] += 5;
                        if (counts[5] >= 99) {
                            counts[5] = 99;
                        }
                        for (int slot = 0; slot < 4; slot++) {
                            int itemId;
                            if (Game.hero.level >= 90) {
                                itemId = Game.hero.level / 10 + 6 + slot * 10;
                            } else {
                                itemId = Game.hero.level / 10 + 7 + slot * 10;
                            }
                            counts[itemId]++;
                            if (counts[itemId] >= 99) {
                                counts[itemId] = 99;
                            }
                        }
                        GameCommands.addMessage((new StringBuffer()).append(rewardMessages[3]).append("\u5c0a\u656c\u7684\u73a9\u5bb6\uff0c\u5f53\u60a8\u4e3a\u672c\u6e38\u620f\u6d88\u8d39\u6bcf\u591a\u589e\u52a02\u5143\u65f6\uff0c\u53ef\u6765\u6b64\u518d\u6b21\u9886\u53d6\u5c5e\u4e8e\u60a8\u7684\u5956\u52b1\uff01").toString(), true);
                        break;
                    }
            }
            // The threshold only rises after a successful claim, so a failed attempt keeps the
            // current target.
            nextRewardThreshold += 2;
            return;
        }
        // The failure message reports the current points and the next threshold.
        GameCommands.addMessage((new StringBuffer()).append("\u672a\u8fbe\u5230\uff0c\u76ee\u524d\u6d88\u8d39").append(Game.points).append("\u5143\uff0c\u4e0b\u7ea7\u6d88\u8d39\u6ee1").append(nextRewardThreshold).append("\u5143\u3002").toString(), true);
    }

}
