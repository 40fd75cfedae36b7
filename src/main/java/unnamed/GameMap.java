/*
 * Loads a binary tile map from a resource stream and keeps its tile layers, collision grid, three
 * sprite groups, actors, trigger events, exit zones and drifting images. It draws them each frame
 * in depth order under a clamped camera. loadMap reads the file in a fixed sequence: tiles and
 * sprites, then actors and events (or a skip over them), zones, animations and the background
 * colour, so each reader must consume its fields in exactly the file's order. clear drops the
 * images and reload rebuilds them from the stored names, taking mapData[0] entries through
 * dataIndex in the same order as the first read. render sorts actors into sortedSprites only while
 * sortDirty is set and otherwise replays the cached drawOrder, and save and load share one actor
 * record layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds one map at a time; loadMap calls release before reading, so every array below
 * is replaced on each load.
 */
public final class GameMap extends MapBase implements Persistable {
    /**
     * Map size in tiles, read from the stream; pixelWidth and pixelHeight are these values times
     * tileSize.
     */
    public int width;

    public int height;

    /**
     * Number of tile layers; render draws layer 0 first, so higher layers cover lower ones.
     */
    private int layers;

    /**
     * Screen size, copied in readMapData; every camera clamp and every hitTest cull uses these.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * Indexed [layer][row][column]; a null cell is empty and is skipped when drawing and when
     * reloading.
     */
    private ImageCell[][][] tiles;

    /**
     * Static, so each map load changes it for every reader of GameMap.tileSize; readMapData
     * assigns it from the stream.
     */
    public static int tileSize = 16;

    public int pixelWidth;

    public int pixelHeight;

    /**
     * Elements are read back as TriggerEvent; the vector is emptied at the start of each loadMap.
     */
    public Vector events = new Vector(10, 10);

    /**
     * Indexed [row][column], one byte per tile; isWalkable, canStandAt and canMoveDirection treat
     * only 0 as open, and the verbose overlay paints any non-zero tile.
     */
    public byte[][] collisionGrid;

    public String mapName;

    /**
     * The owning scene, used for the canvas, hero placement, weather and HUD painting.
     */
    public BattleScene world;

    /**
     * One marker per exit zone, centred on the zone and drawn after the floor sprites.
     */
    private Sprite[] zoneMarkers;
    /**
     * floorSprites are drawn first, sortedSprites are interleaved with actors by bottom edge, and
     * overlaySprites are drawn last; each sprite's spriteId is its index in its group at load
     * time.
     */
    public Sprite[] floorSprites;
    public Sprite[] sortedSprites;
    public Sprite[] overlaySprites;

    public ActorList actorList;

    /**
     * Filled at load with object sprites whose action has a hitbox (animatedSprites) or a hurtbox
     * (collidableSprites); loadMap empties both before reading.
     */
    private Vector animatedSprites;

    private Vector collidableSprites;

    /**
     * Exit zones read in loadMap and tested by triggerZoneAt.
     */
    private Zone[] zones;

    /**
     * Images that drift across the map; drawAnimations moves them and wraps them at the map edges
     * each frame.
     */
    private SpriteData[] animations;

    private int spriteCounter;

    /**
     * Cursor into mapData[0]; each image load takes the next entry, so readMapData and reload must
     * load images in the same order for each image to get the same entry.
     */
    private int dataIndex;

    /**
     * Set by clear and consumed by reload, which does nothing while it is false.
     */
    private boolean needsReload;

    /**
     * Read after the animations at the end of the stream; render fills the whole screen with it
     * before anything else.
     */
    private int backgroundColor;

    /**
     * Allocated in loadMap as one row of 512 entries; only row 0 is read, one entry per image
     * loaded.
     */
    private byte[][] mapData;

    /**
     * Tileset image paths, kept so that reload can load and slice the sheets again.
     */
    private String[] imageNames;

    /**
     * Pixel position of the view's top-left corner inside the map.
     */
    public int viewX;

    public int viewY;

    /**
     * First and last tile column and row touching the view, both inclusive; updateViewBounds
     * derives them.
     */
    private int tileStartX;

    private int tileStartY;

    /**
     * View size rounded up to whole tiles plus a spare tile; see computePadding.
     */
    private int paddedWidth;

    private int paddedHeight;

    private int tileEndX;

    private int tileEndY;

    /**
     * When set, render draws only the actors in view and skips tiles, sprites, animations and the
     * HUD.
     */
    public static boolean simpleDraw = false;

    /**
     * Maps on which render also draws Game.hud; they are matched against mapName, which loadMap
     * always stores with the ".map" suffix.
     */
    private final String[] mapFiles = new String[]{"Map_31.map", "Map_32.map", "Map_33.map", "Map_34.map",
            "Map_35.map", "Map_36.map", "Map_37.map", "Map_38.map", "Map_39.map"};

    private boolean loaded = false;

    /**
     * When true, the next render sorts the actors and rebuilds drawOrder; otherwise render replays
     * the cached order.
     */
    public boolean sortDirty = true;

    /**
     * Cached draw sequence of actors and sorted sprites from the last sort; only the first
     * drawCount entries are valid.
     */
    private Sprite[] drawOrder;

    private int drawCount;

    /**
     * centerOnHero moves the view only while this is set; setCamera and centerOnHero clear it, so
     * an explicit camera position holds until something sets it again.
     */
    public boolean cameraDirty = true;
    /**
     * Each flag asks render to re-sort floorSprites or overlaySprites by bottom edge; render
     * clears the flag after sorting.
     */
    public boolean floorSortDirty;
    public boolean overlaySortDirty;
    /**
     * Created lazily on the first marker draw; markerX and markerY are -1 while no marker is
     * shown.
     */
    private Animation markerSprite;
    private int markerX;
    private int markerY;

    /**
     * Only creates the containers; no map data exists until loadMap, so render and the collision
     * queries need a load first.
     */
    public GameMap(BattleScene world) {
        animatedSprites = new Vector(8, 8);
        collidableSprites = new Vector(8, 8);
        spriteCounter = 0;
        actorList = new ActorList(this);
        this.world = world;
    }

    /**
     * Drops image references so they can be collected but keeps tile indices, sprite names and the
     * actor list, which reload needs to rebuild them. The per-element work runs only after a map
     * has been read (tiles non-null), while needsReload is set in every case.
     */
    public final void clear() {
        if (GameConfig.debug) {
            System.out.println("PMap.clear()");
        }

        if (tiles != null) {
            for (int layer = 0; layer < tiles.length; ++layer) {
                for (int y = 0; y < tiles[layer].length; ++y) {
                    for (int x = 0; x < tiles[layer][y].length; ++x) {
                        if (tiles[layer][y][x] != null && tiles[layer][y][x].image != null) {
                            tiles[layer][y][x].image = null;
                        }
                    }
                }
            }

            for (int i = 0; i < floorSprites.length; ++i) {
                floorSprites[i].release();
            }

            for (int i = 0; i < sortedSprites.length; ++i) {
                sortedSprites[i].release();
            }

            for (int i = 0; i < overlaySprites.length; ++i) {
                overlaySprites[i].release();
            }

            for (int i = 0; i < animations.length; ++i) {
                animations[i].image = null;
            }

            for (Actor actor = actorList.head; actor != null; actor = actor.next) {
                actor.release();
            }
        }

        super.clear();
        System.gc();
        needsReload = true;
    }

    /**
     * Calls clear first so that sprites and actors are released, then drops the structural arrays;
     * loadMap calls this before reading a new map.
     */
    public final void release() {
        this.clear();
        if (tiles != null) {
            int idx;
            for (idx = 0; idx < tiles.length; ++idx) {
                tiles[idx] = null;
            }

            tiles = null;

            for (idx = 0; idx < collisionGrid.length; ++idx) {
                collisionGrid[idx] = null;
            }

            collisionGrid = null;
            zoneMarkers = null;
            floorSprites = null;
            sortedSprites = null;
            overlaySprites = null;
            zones = null;
            animations = null;

            for (idx = 0; idx < mapData.length; ++idx) {
                mapData[idx] = null;
            }

            mapData = null;
        }
    }

    /**
     * Restores what clear dropped. dataIndex is reset even when no reload is needed, then the
     * readMapData sequence repeats: tileset sheets first, then each ImageSprite in floor, sorted
     * and overlay order, so every image gets the same mapData[0] entry it had at load.
     */
    public final void reload() {
        dataIndex = 0;
        if (!needsReload) {
            return;
        }

        if (GameConfig.debug) {
            System.out.println("=================map reload=================");
        }

        Image[] images = new Image[imageNames.length];

        int[] frameCount = new int[imageNames.length];

        int totalFrames = 0;
        for (int i = 0; i < images.length; i++) {
            images[i] = Utils.loadImage(new StringBuffer().append("/").append(imageNames[i]).toString(),
                    mapData[0][dataIndex++]);

            // Only whole tiles count as frames: a 64x40 sheet at tileSize 16 gives 4 * 2 = 8
            // frames, and the leftover 8-pixel strip is ignored.
            int frames = images[i].getWidth() / tileSize *
                    (images[i].getHeight() / tileSize);

            // frameCount holds running totals: sheets of 8 and 4 frames give {8, 12}, so sheet 1
            // owns global indices 8 to 11.
            frameCount[i] = i == 0 ? frames : frameCount[i - 1] + frames;
            totalFrames += frames;
        }

        Image[] sliced = new Image[totalFrames];

        for (int i = 0; i < frameCount.length; i++) {
            int columns = images[i].getWidth() / tileSize;
            int base = i == 0 ? 0 : frameCount[i - 1];
            int end = frameCount[i];

            for (int k = base; k < end; k++) {
                // Global index k becomes a cell in its own sheet, read row by row. For example,
                // sheet 1 is 32 wide, so it has 2 columns; k = 10 gives k - base = 2, which is
                // column 0, row 1, cut from pixel (0, 16).
                int col = (k - base) % columns;
                int row = (k - base) / columns;
                sliced[k] = Image.createImage(images[i], col * tileSize, row * tileSize, tileSize, tileSize, 0);
            }
        }

        // Cells keep their global tileIndex, so each index maps to the same slice it had in
        // readMapData.
        for (int layer = 0; layer < tiles.length; layer++) {
            for (int y = 0; y < tiles[layer].length; y++) {
                for (int x = 0; x < tiles[layer][y].length; x++) {
                    if (tiles[layer][y][x] != null && tiles[layer][y][x].tileIndex >= 0) {
                        tiles[layer][y][x].image = sliced[tiles[layer][y][x].tileIndex];
                    }
                }
            }
        }

        computePadding();

        // Drops the slice array's references; the cells already hold the images they use.
        for (int i = 0; i < totalFrames; i++) {
            sliced[i] = null;
        }

        for (int i = 0; i < floorSprites.length; i++) {
            if (floorSprites[i] instanceof ImageSprite) {
                ImageSprite sprite = (ImageSprite) floorSprites[i];
                sprite.image = loadImage(sprite.name, mapData[0][dataIndex++]);
            } else {
                ((ObjectSprite) floorSprites[i]).reloadAnimation();
            }
        }

        for (int i = 0; i < sortedSprites.length; i++) {
            if (sortedSprites[i] instanceof ImageSprite) {
                ImageSprite sprite = (ImageSprite) sortedSprites[i];
                sprite.image = loadImage(sprite.name, mapData[0][dataIndex++]);
            } else {
                ((ObjectSprite) sortedSprites[i]).reloadAnimation();
            }
        }

        for (int i = 0; i < overlaySprites.length; i++) {
            if (overlaySprites[i] instanceof ImageSprite) {
                ImageSprite sprite = (ImageSprite) overlaySprites[i];
                sprite.image = loadImage(sprite.name, mapData[0][dataIndex++]);
            } else {
                ((ObjectSprite) overlaySprites[i]).reloadAnimation();
            }
        }

        // Actors released by clear are reinitialised here.
        for (Actor actor = actorList.head; actor != null; actor = actor.next) {
            actor.reinit();
        }

        // Recomputes the tile window with the reloaded sizes before the next render.
        updateViewBounds();
        needsReload = false;
    }

    /**
     * Replaces the current map with fileName, adding ".map" if it is missing. The heroes go to the
     * centre of the tile heroTileX, heroTileY only when the file does not position the main hero.
     * skipActors skips the actor and event records, which leaves the actor list empty and the view
     * and game state unchanged. fullLoad keeps type-1 events and fires them at the end.
     * MainGame.loadTarget rises in steps of 10, 20, 40, 80 and 100 between waitForLoad calls.
     */
    public final void loadMap(String fileName, int heroTileX, int heroTileY, boolean skipActors, boolean fullLoad) {
        Game.hero.resetAll();
        clearMarker();
        MainGame.loadPercent = 0;
        MainGame.loadTarget = 10;
        world.canvas.repaintAll();
        dataIndex = 0;
        if (!fileName.endsWith(".map")) {
            fileName = new StringBuffer().append(fileName).append(".map").toString();
        }

        mapName = fileName;
        DataInputStream stream = Utils.openStream(new StringBuffer().append("/").append(fileName).toString());
        ControlState.reset();
        Actor.moveEnabled = true;
        world.canvas.waitForLoad();
        // From here the previous map's arrays are null until readMapData refills them.
        this.release();
        BattleScene.messages.removeAllElements();
        world.clearTargets();
        animatedSprites.removeAllElements();
        collidableSprites.removeAllElements();
        events.removeAllElements();
        GameCommands.removeMarkedEntities(world.canvas);
        actorList.clear();
        // A fresh buffer; readMapData and reload take its entries one per image through dataIndex.
        mapData = new byte[1][512];
        world.canvas.waitForLoad();

        try {
            readMapData(stream);
            MainGame.loadTarget = 20;
            world.canvas.waitForLoad();
            boolean heroPlaced;
            if (skipActors) {
                heroPlaced = true;
                // The skip must consume exactly what loadActors reads: each actor record is three
                // ints and two bytes, 4+4+4+1+1 = 14 bytes, so a count of 3 skips 42 bytes.
                stream.skip(stream.readInt() * 14);
                skipEvents(stream);
            } else {
                heroPlaced = loadActors(stream);
                loadEvents(stream, fullLoad);
            }

            MainGame.loadTarget = 40;
            world.canvas.waitForLoad();
            // Each zone record holds the target map name, then width, x, height and y (each size
            // comes before its coordinate), then two ints for the target position; a size of zero
            // becomes 16.
            byte zoneCount = stream.readByte();
            zones = new Zone[zoneCount];
            zoneMarkers = new Sprite[zoneCount];

            for (int i = 0; i < zoneCount; ++i) {
                zones[i] = new Zone();
                Zone zone = zones[i];
                zone.targetMap = stream.readUTF();
                zone.width = stream.readShort();
                zone.width = zone.width == 0 ? 16 : zone.width;
                zone.x = stream.readShort();
                zone.height = stream.readShort();
                zone.height = zone.height == 0 ? 16 : zone.height;
                zone.y = stream.readShort();
                zone.targetX = stream.readInt();
                zone.targetY = stream.readInt();
                // The marker sits at the zone's centre: a zone at x 32 whose width was read as 0
                // becomes 16 wide, so posX = 32 + 8 = 40.
                ObjectSprite marker;
                (marker = new ObjectSprite()).posX = zones[i].x + zones[i].width /
                        2;
                marker.posY = zones[i].y + zones[i].height /
                        2;
                Animation animation = new Animation(new StringBuffer().append("/").append(GameConfig.mapLink).toString());
                marker.animation = animation;
                marker.sequence = animation.data.defaultSequence;
                marker.frameCounter = 0;
                zoneMarkers[i] = marker;
            }

            world.canvas.waitForLoad();
            readAnimations(stream);
            stream.close();
            MainGame.loadTarget = 80;
            world.canvas.waitForLoad();
            // Tile to pixel centre: tile 3 at tileSize 16 gives 3 * 16 + 8 = 56.
            if (!heroPlaced) {
                world.placeHeroes(heroTileX * tileSize + tileSize /
                                2,
                        heroTileY * tileSize + tileSize /
                                2);
            }

            world.canvas.waitForLoad();
            world.updateHeroes();
            world.canvas.waitForLoad();
            // Sized for every actor plus every sorted sprite, because render writes one entry per
            // item when it merges them.
            drawOrder = new Sprite[actorList.count + sortedSprites.length];
            sortDirty = true;
            world.canvas.waitForLoad();
            this.computePadding();
            world.canvas.waitForLoad();
            if (!skipActors) {
                cameraDirty = true;
                this.centerOnHero();
            }

            if (Game.rageState == 0) {
                Game.hero.sprite.frameTable[21][7] = 0;
            } else {
                Game.hero.sprite.setupEntry(Game.hero.sprite.frameTable, 21,
                        59, 13, 50, 1, 1, 1,
                        -1, 1, -1, Game.hero.sprite, 0);
            }

            world.canvas.waitForLoad();
            MainGame.loadTarget = 100;
            world.canvas.waitForLoad();
            if (!skipActors) {
                if (world.equals(world.canvas.currentState)) {
                    world.canvas.setGameState(world, -1, false, false, true);
                } else {
                    world.canvas.setGameState(world, 1, true, true, true);
                }
            }

            cameraDirty = true;
            if (fullLoad) {
                this.fireTriggers();
            }
        } catch (IOException e) {
            ExceptionLogger.logException(e);
        }

        // For this one map name only, the main hero is set to level 99, then recalculated and
        // restored after loading.
        if (fileName.equals("kaichangditu.map")) {
            Game.hero.level = 99;
            Game.hero.recalcStats();
            Game.hero.restoreStatus();
            Game.menuFlag = 0;
        }

    }

    /**
     * Runs only the type-1 events, which loadEvents keeps only on a full load.
     */
    private void fireTriggers() {
        for (int i = 0; i < events.size(); i++) {
            TriggerEvent trigger = (TriggerEvent) events.elementAt(i);
            if (trigger.type == 1) {
                trigger.checkTrigger(world);
            }
        }

    }

    /**
     * Reads the section after the zones. Each record is a name, a short x, a short y, a byte
     * x-step period, a byte y-step period and a pass flag, and the background colour int follows
     * the records. drawAnimations uses typeId as x, offsetX as y, and offsetY and width as the
     * step periods.
     */
    private void readAnimations(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        animations = new SpriteData[count];

        for (int i = 0; i < count; ++i) {
            animations[i] = new SpriteData(this);
            SpriteData data = animations[i];
            data.name = stream.readUTF();
            // The image is loaded directly from its name, without a mapData entry.
            data.image = Utils.loadImage(new StringBuffer().append("/").append(data.name).toString());
            data.typeId = stream.readShort();
            data.offsetX = stream.readShort();
            data.offsetY = stream.readByte();
            data.width = stream.readByte();
            data.visible = stream.readBoolean();
        }

        backgroundColor = stream.readInt();
    }

    /**
     * Skips the records loadEvents reads: 4 shorts and the type byte (9 bytes), the flag, the
     * script, the short parameter (2 bytes) and the repeat flag.
     */
    private static void skipEvents(DataInputStream stream) throws IOException {
        int count = stream.readInt();

        for (int i = 0; i < count; ++i) {
            stream.skip(9);
            stream.readBoolean();
            stream.readUTF();
            stream.skip(2);
            stream.readBoolean();
        }

    }

    /**
     * Uses the same record layout that skipEvents steps over; script names get a leading "/" so
     * they form resource paths.
     */
    private void loadEvents(DataInputStream stream, boolean includeAll) throws IOException {
        int count = stream.readInt();

        for (int i = 0; i < count; ++i) {
            short x = stream.readShort();
            short y = stream.readShort();
            short areaWidth = stream.readShort();
            short areaHeight = stream.readShort();
            byte type = stream.readByte();
            boolean flag = stream.readBoolean();
            String script = new StringBuffer().append("/").append(stream.readUTF()).toString();
            short param = stream.readShort();
            boolean repeat = stream.readBoolean();
            // type 1 entries are only created on a full load
            if (includeAll || type != 1) {
                GameCommands.addRoleTrigger(this, x, y, areaWidth, areaHeight, type, flag, script, param, repeat);
            }
        }

    }

    /**
     * Heroes are added to the list before the records are read, so they take part in sorting and
     * saving. A record carrying the main hero's spriteId calls placeHeroes with its position and
     * makes this method return true, which makes loadMap skip its fallback placement. Each record
     * with another ID creates a new Actor.
     */
    private boolean loadActors(DataInputStream stream) throws IOException {
        boolean heroPlaced = false;
        world.addHeroesTo(actorList);
        world.getMainHero().offsetX = 0;
        world.getMainHero().offsetY = 0;
        world.getMainHero().attachTo(this);
        int count = stream.readInt();

        for (int i = 0; i < count; ++i) {
            int posX = stream.readInt();
            int posY = stream.readInt();
            int id = stream.readInt();
            byte facing = stream.readByte();
            byte moveState = stream.readByte();
            Actor actor;
            if (id == world.getMainHero().spriteId) {
                actor = world.getMainHero();
                world.placeHeroes(posX, posY);
                heroPlaced = true;
                if (GameConfig.debug) {
                    System.out.println(new StringBuffer().append("hero load at ")
                            .append(posX).append(" ").append(posY).toString());
                }
            } else {
                actor = new Actor(id, world.getMainHero(), world.heroController, this);
                actorList.add(actor);
            }

            // Sprite IDs 45 to 48 are hidden once the divine-weapon flags 3 to 0 are set, respectively.
            if (actor.spriteId == 48) {
                if (Game.flags[0]) {
                    actor.visible = false;
                } else {
                    actor.visible = true;
                }
            } else if (actor.spriteId == 47) {
                if (Game.flags[1]) {
                    actor.visible = false;
                    System.out.println("!1111111111111111");
                } else {
                    actor.visible = true;
                    System.out.println("!2222222222222222");
                }
            } else if (actor.spriteId == 46) {
                if (Game.flags[2]) {
                    actor.visible = false;
                } else {
                    actor.visible = true;
                }
            } else if (actor.spriteId == 45) {
                if (Game.flags[3]) {
                    actor.visible = false;
                } else {
                    actor.visible = true;
                }
            }

            // Position, facing and behaviour are applied to every record's actor, the main hero
            // included after placeHeroes.
            actor.setPosition(posX, posY);
            actor.setDirection(facing);
            actor.setBehavior(moveState);
        }

        return heroPlaced;
    }

    /**
     * Reads the first part of the stream: tileset names, tile size, map size and layer count, tile
     * indices, per-cell transforms, the collision grid, an optional spawn list and the three
     * sprite groups. Tile, transform and collision data are stored column by column in the file (x
     * outer, y inner), yet the arrays are indexed [row][column].
     */
    private void readMapData(DataInputStream stream) throws IOException {
        imageNames = new String[stream.readByte()];

        for (int i = 0; i < imageNames.length; ++i) {
            imageNames[i] = stream.readUTF();
        }

        // This string is discarded but must still be read to keep the stream aligned.
        stream.readUTF();
        int tileWidth = stream.readInt();
        int tileHeight = stream.readInt();
        tileSize = tileWidth;
        tileSize = tileHeight;
        Image[] images = new Image[imageNames.length];
        int[] frameCount = new int[imageNames.length];
        int totalFrames = 0;

        for (int i = 0; i < images.length; ++i) {
            images[i] = Utils.loadImage(new StringBuffer().append("/").append(imageNames[i]).toString(), mapData[0][dataIndex++]);
            // Running totals again: sheets of 8 and 4 frames make frameCount {8, 12} and
            // totalFrames 12.
            totalFrames += images[i].getWidth() / tileWidth * (images[i]
                    .getHeight() / tileHeight);
            frameCount[i] = totalFrames;
        }

        width = stream.readInt();
        height = stream.readInt();
        layers = stream.readByte();
        pixelWidth = tileSize * width;
        pixelHeight = tileSize * height;
        this.viewWidth = Game.screenWidth;
        this.viewHeight = Game.screenHeight;
        // Cells start as null and only a non-negative index creates an ImageCell, so any negative
        // index marks an empty cell.
        tiles = new ImageCell[layers][height][width];
        Image[] sliced = new Image[totalFrames];

        for (int i = 0; i < frameCount.length; ++i) {
            int columns = images[i].getWidth() / tileSize;
            int base = i == 0 ? 0 : frameCount[i - 1];
            int end = frameCount[i];

            for (int k = base; k < end; ++k) {
                int col = (k - base) % columns;
                int row = (k - base) / columns;
                sliced[k] = Image.createImage(images[i], col * tileSize, row * tileSize, tileSize, tileSize, 0);
            }
        }

        for (int layer = 0; layer < layers; ++layer) {
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    int index;
                    if ((index = stream.readInt()) >= 0) {
                        tiles[layer][y][x] = new ImageCell(sliced[index], index);
                    }
                }
            }
        }

        for (int i = 0; i < totalFrames; ++i) {
            sliced[i] = null;
        }

        for (int layer = 0; layer < layers; ++layer) {
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    // A transform byte is read for every cell, empty or not, so the stream stays
                    // aligned.
                    byte transform = stream.readByte();
                    if (tiles[layer][y][x] != null) {
                        tiles[layer][y][x].setTransform(transform);
                    }
                }
            }
        }

        collisionGrid = new byte[height][width];

        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                collisionGrid[y][x] = stream.readByte();
            }
        }

        // The spawn list is optional: a flag, then a count, then an entity ID and a position per
        // entry, each passed to GameCommands.spawnEntityAtTile.
        if (stream.readBoolean()) {
            int spawnCount = stream.readInt();

            for (int i = 0; i < spawnCount; ++i) {
                int entityId = stream.readInt();
                int spawnX = stream.readInt();
                int spawnY = stream.readInt();
                GameCommands.spawnEntityAtTile(world, entityId, 0, spawnX, spawnY);
            }
        }

        // Each sprite record is a flag choosing an animated ObjectSprite (action and animation
        // name) or a still ImageSprite (transform and image name), followed by x, y, width,
        // height, a discarded short and the depth. The same layout repeats for the sorted and
        // overlay groups.
        int floorCount = stream.readInt();
        floorSprites = new Sprite[floorCount];

        for (int i = 0; i < floorCount; ++i) {
            Sprite sprite;
            if (stream.readBoolean()) {
                int action = stream.readInt();
                String animName = stream.readUTF();
                ObjectSprite objectSprite;
                (objectSprite = new ObjectSprite()).load(animName, action);
                if (objectSprite.animation.hasHitbox(action)) {
                    animatedSprites.addElement(objectSprite);
                }

                if (objectSprite.animation.hasHurtbox(action)) {
                    collidableSprites.addElement(objectSprite);
                }
                sprite = objectSprite;
            } else {
                ImageSprite imageSprite = new ImageSprite();
                imageSprite.transform = stream.readByte();
                imageSprite.name = stream.readUTF();
                // Each still image takes one mapData entry in file order; reload repeats this
                // order.
                imageSprite.image = loadImage(imageSprite.name, mapData[0][dataIndex++]);
                sprite = imageSprite;
            }

            sprite.spriteId = i;
            sprite.posX = stream.readInt();
            sprite.posY = stream.readInt();
            sprite.width = stream.readInt();
            sprite.height = stream.readInt();
            stream.readShort();
            sprite.depth = stream.readShort();
            floorSprites[i] = sprite;
        }

        int sortedCount = stream.readInt();
        sortedSprites = new Sprite[sortedCount];

        for (int i = 0; i < sortedCount; ++i) {
            Sprite sprite;
            if (stream.readBoolean()) {
                int action = stream.readInt();
                String animName = stream.readUTF();
                ObjectSprite objectSprite;
                (objectSprite = new ObjectSprite()).load(animName, action);
                if (objectSprite.animation.hasHitbox(action)) {
                    animatedSprites.addElement(objectSprite);
                }

                if (objectSprite.animation.hasHurtbox(action)) {
                    collidableSprites.addElement(objectSprite);
                }
                sprite = objectSprite;
            } else {
                ImageSprite imageSprite = new ImageSprite();
                imageSprite.transform = stream.readByte();
                imageSprite.name = stream.readUTF();
                imageSprite.image = loadImage(imageSprite.name, mapData[0][dataIndex++]);
                sprite = imageSprite;
            }

            sprite.spriteId = i;
            sprite.posX = stream.readInt();
            sprite.posY = stream.readInt();
            sprite.width = stream.readInt();
            sprite.height = stream.readInt();
            stream.readShort();
            sprite.depth = stream.readShort();
            sortedSprites[i] = sprite;
        }

        int overlayCount = stream.readInt();
        overlaySprites = new Sprite[overlayCount];

        for (int i = 0; i < overlayCount; ++i) {
            Sprite sprite;
            if (stream.readBoolean()) {
                int action = stream.readInt();
                String animName = stream.readUTF();
                ObjectSprite objectSprite;
                (objectSprite = new ObjectSprite()).load(animName, action);
                if (objectSprite.animation.hasHitbox(action)) {
                    animatedSprites.addElement(objectSprite);
                }

                if (objectSprite.animation.hasHurtbox(action)) {
                    collidableSprites.addElement(objectSprite);
                }
                sprite = objectSprite;
            } else {
                ImageSprite imageSprite = new ImageSprite();
                imageSprite.transform = stream.readByte();
                imageSprite.name = stream.readUTF();
                imageSprite.image = loadImage(imageSprite.name, mapData[0][dataIndex++]);
                sprite = imageSprite;
            }

            sprite.spriteId = i;
            sprite.posX = stream.readInt();
            sprite.posY = stream.readInt();
            sprite.width = stream.readInt();
            sprite.height = stream.readInt();
            stream.readShort();
            sprite.depth = stream.readShort();
            overlaySprites[i] = sprite;
        }
    }

    /**
     * Exchange sort by ascending bottom edge, O(n squared) and not stable: bottoms [a 5, b 5, c 3]
     * end as [c, b, a].
     */
    private static void sortByY(Sprite[] sprites) {
        for (int i = 0; i < sprites.length; ++i) {
            for (int j = i + 1; j < sprites.length; ++j) {
                Sprite first = sprites[i];
                Sprite second = sprites[j];
                if (first.getBottom() > second.getBottom()) {
                    sprites[i] = second;
                    sprites[j] = first;
                }
            }
        }
    }

    /**
     * Appends to group 0 (floor), 1 (sorted) or 2 (overlay) and re-sorts that group by bottom
     * edge. Any other group leaves current null, and reading its length throws
     * NullPointerException. Group 1 also resizes drawOrder and sets sortDirty so the next render
     * merges the new sprites.
     */
    public final void addSprites(Sprite[] added, int group) {
        Sprite[] current = null;
        switch (group) {
            case 0:
                current = floorSprites;
                break;
            case 1:
                current = sortedSprites;
                break;
            case 2:
                current = overlaySprites;
        }

        Vector merged = new Vector(current.length + added.length);

        int i;
        for (i = 0; i < current.length; ++i) {
            merged.addElement(current[i]);
        }

        for (i = 0; i < added.length; ++i) {
            merged.addElement(added[i]);
        }

        current = new Sprite[merged.size()];
        merged.copyInto(current);
        switch (group) {
            case 0:
                floorSprites = current;
                break;
            case 1:
                sortedSprites = current;
                drawOrder = new Sprite[actorList.count + sortedSprites.length];
                sortDirty = true;
                break;
            case 2:
                overlaySprites = current;
        }

        // Sorts the array already stored in the field, so the field itself ends up sorted.
        sortByY(current);
    }

    /**
     * Single-sprite form of addSprites, with the same group numbers, null case and drawOrder
     * handling.
     */
    public final void addSprite(Sprite added, int group) {
        Sprite[] current = null;
        switch (group) {
            case 0:
                current = floorSprites;
                break;
            case 1:
                current = sortedSprites;
                break;
            case 2:
                current = overlaySprites;
        }

        Vector merged = new Vector(current.length + 1);

        for (int i = 0; i < current.length; ++i) {
            merged.addElement(current[i]);
        }

        merged.addElement(added);
        current = new Sprite[merged.size()];
        merged.copyInto(current);
        switch (group) {
            case 0:
                floorSprites = current;
                break;
            case 1:
                sortedSprites = current;
                drawOrder = new Sprite[actorList.count + sortedSprites.length];
                sortDirty = true;
                break;
            case 2:
                overlaySprites = current;
        }

        sortByY(current);
    }

    public final void removeSprites(Sprite[] removed, int group) {
        Sprite[] current = null;
        switch (group) {
            case 0:
                current = floorSprites;
                break;
            case 1:
                current = sortedSprites;
                break;
            case 2:
                current = overlaySprites;
        }

        // Matched sprites are removed with equals and get release() called. The initial capacity of
        // length-1 assumes the group is not empty.
        Vector kept = new Vector(current.length - 1);

        for (int i = 0; i < current.length; ++i) {
            Sprite sprite = current[i];
            boolean found = false;

            for (int j = 0; j < removed.length; ++j) {
                if (sprite.equals(removed[j])) {
                    found = true;
                    break;
                }
            }

            if (found) {
                sprite.release();
            } else {
                kept.addElement(sprite);
            }
        }

        current = new Sprite[kept.size()];
        kept.copyInto(current);
        switch (group) {
            case 0:
                floorSprites = current;
                break;
            case 1:
                // Setting sortDirty makes the next render rebuild drawOrder without the released
                // sprites.
                sortedSprites = current;
                drawOrder = new Sprite[actorList.count + sortedSprites.length];
                sortDirty = true;
                break;
            case 2:
                overlaySprites = current;
        }

        sortByY(current);
    }

    private void setView(int x, int y) {
        viewX = x;
        viewY = y;
    }

    /**
     * Rounds the view up to whole tiles and adds a spare tile: a width of 240 at tileSize 16
     * divides evenly and gives 256, while 220 gives 13 * 16 + 32 = 240.
     */
    final void computePadding() {
        this.paddedWidth = this.viewWidth;
        this.paddedHeight = this.viewHeight;
        if (this.viewWidth % tileSize != 0) {
            this.paddedWidth = this.viewWidth / tileSize * tileSize + (tileSize << 1);
        } else {
            this.paddedWidth += tileSize;
        }

        if (this.viewHeight % tileSize != 0) {
            this.paddedHeight = this.viewHeight / tileSize * tileSize + (tileSize << 1);
        } else {
            this.paddedHeight += tileSize;
        }

    }

    /**
     * This clamps the view into the map and derives the visible tile range. A map smaller than the
     * screen pins the view to 0, as setCamera does.
     */
    public final void updateViewBounds() {
        if (viewX < 0) {
            viewX = 0;
        }

        if (viewY < 0) {
            viewY = 0;
        }

        if (viewX > pixelWidth - viewWidth) {
            viewX = pixelWidth - viewWidth > 0 ? pixelWidth - viewWidth : 0;
        }

        if (viewY > pixelHeight - viewHeight) {
            viewY = pixelHeight - viewHeight > 0 ? pixelHeight - viewHeight : 0;
        }

        // For example, viewX 20, viewWidth 240 and tileSize 16 give tileStartX 1 and tileEndX 260
        // / 16 = 16; the end tile is partly visible, and render also stops at width - 1.
        tileStartX = viewX / tileSize;
        tileStartY = viewY / tileSize;
        tileEndX = (viewX + viewWidth) / tileSize;
        tileEndY = (viewY + viewHeight) / tileSize;
    }

    /**
     * Draws in this order: background colour, first-pass animations, tile layers, floor sprites,
     * zone markers, the marker, actors merged with sorted sprites, overlay sprites, second-pass
     * animations, then HUD, weather and button hints.
     */
    public final void render(Graphics g, int x, int y, boolean drawActors) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        g.translate(0, 0);
        if (Game.shakeTime > 0) {
            MainGame.beginCameraShake(g);
        }

        Game.hero.resetClip(g);
        // This path returns before updateViewBounds and drawAnimations, so animations do not move
        // and the view is not clamped in this frame.
        if (simpleDraw) {
            for (Actor actor = actorList.head; actor != null; actor = actor.next) {
                if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                    actor.draw(g, viewX, viewY);
                }
            }

            g.translate(0, 0);
            MainGame.endCameraShake(g);
            return;
        }

        this.drawAnimations(g, true);

        updateViewBounds();
        // Sub-tile scroll: viewX 20 gives offsetX 4, so column 1 draws at x -4 and column 2 at x
        // 12.
        int offsetX = viewX % tileSize;
        int offsetY = viewY % tileSize;
        for (int layer = 0; layer < layers; layer++) {
            for (int row = tileStartY; row <= tileEndY && row < height; row++) {
                for (int col = tileStartX; col <= tileEndX && col < width; col++) {
                    if (tiles[layer][row][col] != null) {
                        int drawX = -offsetX + (col - tileStartX) * tileSize;
                        int drawY = -offsetY + (row - tileStartY) * tileSize;
                        tiles[layer][row][col].draw(g, drawX, drawY);
                        // debug overlay: blocked tiles in red, trigger areas in blue
                        if (GameConfig.verbose) {
                            if (collisionGrid[row][col] != 0) {
                                g.setColor(-65536);
                                g.fillRect(drawX, drawY, tileSize, tileSize);
                            } else {
                                for (int i = 0; i < events.size(); i++) {
                                    TriggerEvent trigger = (TriggerEvent) events.elementAt(i);
                                    g.setColor(-16776961);
                                    g.fillRect(trigger.area.x - viewX, trigger.area.y - viewY, trigger.area.width, trigger.area.height);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (floorSortDirty) {
            sortByBottom(floorSprites);
            floorSortDirty = false;
        }

        if (overlaySortDirty) {
            sortByBottom(overlaySprites);
            overlaySortDirty = false;
        }

        drawSprites(floorSprites, g, viewX, viewY, false);
        drawSprites(zoneMarkers, g, viewX, viewY, false);
        // Setting either coordinate to -1 hides the marker; clearMarker sets both.
        if (markerX != -1 && markerY != -1) {
            if (markerSprite == null) {
                markerSprite = new Animation("/GY");
            }

            markerSprite.getFrame(145).draw(g, markerX - viewX, markerY - viewY);
        }

        Sprite[] sprites = sortedSprites;
        if (sortDirty) {
            // drawOrder is resized when the actor count has changed since it was last sized.
            if (drawOrder.length != actorList.count + sprites.length) {
                drawOrder = new Sprite[actorList.count + sprites.length];
            }

            // selection sort of the actor list by bottom edge
            if (actorList.head != null) {
                Actor prevSorted = null;
                Actor beforeMin = null;
                Actor min;
                // Each pass finds the actor with the lowest bottom from current onward and relinks
                // it into current's place, while prevSorted is the last settled node. Sorting
                // stops at the first pass whose current actor has spriteId 49 to 52 (min still
                // equals current when tested), which leaves that actor and all after it in their
                // existing order.
                for (Actor current = actorList.head; current.next != null; current = min.next) {
                    min = current;
                    if (current.spriteId >= 49 && min.spriteId <= 52) {
                        break;
                    }

                    // beforeMin is the node before min and is needed to relink it; it is read only
                    // in the non-adjacent case, where this scan has just set it.
                    for (Actor scan = current; scan.next != null; scan = scan.next) {
                        if (min.getBottom() > scan.next.getBottom()) {
                            beforeMin = scan;
                            min = scan.next;
                        }
                    }

                    if (current != min) {
                        if (current == actorList.head) {
                            actorList.head = min;
                        } else {
                            prevSorted.next = min;
                        }

                        Actor afterMin = min.next;
                        // Adjacent case: current -> min -> afterMin becomes min -> current ->
                        // afterMin. Otherwise the two trade places: min takes current's successor,
                        // beforeMin now points to current, and current points to afterMin.
                        if (current.next == min) {
                            min.next = current;
                            current.next = afterMin;
                        } else {
                            min.next = current.next;
                            beforeMin.next = current;
                            current.next = afterMin;
                        }
                    }

                    prevSorted = min;
                }

                // Only next links were moved, so the prev links are rebuilt in one walk; the
                // head's prev is not touched.
                for (Actor actor = actorList.head; actor != null && actor.next != null; actor = actor.next) {
                    actor.next.prev = actor;
                }
            }

            // drawOrder is built while this frame draws, and later frames replay it until
            // sortDirty is set again. If drawActors is false here, the cached order holds no
            // actors until the next sort.
            sortDirty = false;
            drawCount = 0;
            Actor actor = actorList.head;
            if (sprites != null && sprites.length != 0) {
                // merge the sorted actors with the sorted sprites while drawing
                for (int i = 0; i < sprites.length; ++i) {
                    Sprite sprite = sprites[i];
                    if (drawActors) {
                        if (actor != null) {
                            int actorBottom = actor.getBottom();
                            // An actor whose bottom is above the sprite's is drawn first, and --i
                            // retries the same sprite against the next actor; on equal bottoms the
                            // sprite goes first. Sprite bottoms 50, 90 and actor bottoms 60, 100
                            // give the order sprite 50, actor 60, sprite 90, actor 100.
                            if (sprite.getBottom() > actorBottom) {
                                drawOrder[drawCount++] = actor;
                                if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                                    actor.draw(g, viewX, viewY);
                                }

                                actor = actor.next;
                                --i;
                            } else {
                                drawOrder[drawCount++] = sprite;
                                if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                                    sprite.draw(g, viewX, viewY);
                                }
                            }
                        } else {
                            drawOrder[drawCount++] = sprite;
                            if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                                sprite.draw(g, viewX, viewY);
                            }
                        }
                    } else {
                        drawOrder[drawCount++] = sprite;
                        if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                            sprite.draw(g, viewX, viewY);
                        }
                    }
                }

                // Actors lower than every sprite are appended after the loop.
                if (drawActors && actor != null) {
                    drawOrder[drawCount++] = actor;
                    if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                        actor.draw(g, viewX, viewY);
                    }

                    while (actor.next != null) {
                        actor = actor.next;
                        drawOrder[drawCount++] = actor;
                        if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                            actor.draw(g, viewX, viewY);
                        }
                    }
                }
            } else if (drawActors) {
                // With no sorted sprites the actor list is drawn in list order; actor is used here
                // without a null check, so this path needs at least one actor.
                drawOrder[drawCount++] = actor;
                if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                    actor.draw(g, viewX, viewY);
                }

                while (actor.next != null) {
                    actor = actor.next;
                    drawOrder[drawCount++] = actor;
                    if (actor.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                        actor.draw(g, viewX, viewY);
                    }
                }
            }
        } else {
            // The replay still culls each entry against the current view, so scrolling alone needs
            // no re-sort, but actors that moved keep their old order until sortDirty is set.
            for (int i = 0; i < drawCount; ++i) {
                Sprite sprite = drawOrder[i];
                if (sprite.hitTest(viewX, viewY, viewWidth, viewHeight)) {
                    sprite.draw(g, viewX, viewY);
                }
            }
        }

        this.drawSprites(overlaySprites, g, viewX, viewY, true);
        this.drawAnimations(g, false);
        g.translate(0, 0);

        // The HUD is drawn only on maps listed in mapFiles, matched by exact file name.
        boolean hudMap = false;
        for (int i = 0; i < mapFiles.length; ++i) {
            if (mapFiles[i].equals(mapName)) {
                hudMap = true;
                break;
            }
        }

        if (hudMap) {
            Game.hud.draw(g, Game.offsetX, Game.offsetY);
            Game.hud.advance(14, -1);
        }

        if (world.effectCount > 0) {
            world.paintWeather(g);
        }

        world.paintHud(g);

        // Button hints go only to visible actors with state 2 and spriteId 13, 21 to 23 or 45 to
        // 50 that pass the main hero's isTargetInRange; they are drawn after every map layer, so
        // they sit on top.
        for (Actor actor = actorList.head; actor != null; actor = actor.next) {
            if (actor.state == 2 && (actor.spriteId == 13 || actor.spriteId >= 21 &&
                    actor.spriteId <= 23 || actor.spriteId >= 45 &&
                    actor.spriteId <= 50)) {
                if (actor.visible && world.getMainHero().isTargetInRange(actor)) {
                    actor.drawButtonHint(g, world);
                }
            }
        }

        MainGame.endCameraShake(g);
    }

    /**
     * Same exchange sort as sortByY, used for the floor and overlay re-sorts that their dirty
     * flags request.
     */
    private static void sortByBottom(Sprite[] sprites) {
        for (int i = 0; i < sprites.length; ++i) {
            for (int j = i + 1; j < sprites.length; ++j) {
                if (sprites[i].getBottom() > sprites[j].getBottom()) {
                    Sprite swap = sprites[i];
                    sprites[i] = sprites[j];
                    sprites[j] = swap;
                }
            }
        }
    }

    /**
     * Draws and advances the entries whose flag equals visible: true is the pass before the tiles
     * and false is the pass after the overlay sprites. Each call advances the counters once, so an
     * entry moves at most one step per frame.
     */
    private void drawAnimations(Graphics g, boolean visible) {
        for (int i = 0; i < animations.length; ++i) {
            if (animations[i].visible == visible) {
                SpriteData data = animations[i];
                int drawX = data.typeId - data.owner.viewX;
                int drawY = data.offsetX - data.owner.viewY;
                // Skipped while fully off screen; anchor 20 is Graphics.TOP | Graphics.LEFT (16 +
                // 4).
                if (drawX + data.image.getWidth() >= 0 && drawX <= Game.screenWidth &&
                        drawY + data.image.getHeight() >= 0 && drawY <= Game.screenHeight) {
                    g.drawImage(data.image, drawX, drawY, 20);
                }

                data.height++;
                data.frame++;
                // offsetY is the number of frames per one-pixel x step, and its sign gives the
                // direction: offsetY -3 moves x left by 1 every 3 frames, and 0 stops x motion.
                // width does the same for y, using the frame counter.
                if (data.offsetY != 0 && data.height == Math.abs(data.offsetY)) {
                    data.height = 0;
                    if (data.offsetY > 0) {
                        data.typeId++;
                    } else {
                        data.typeId--;
                    }
                }

                if (data.width != 0 && data.frame == Math.abs(data.width)) {
                    data.frame = 0;
                    if (data.width > 0) {
                        data.offsetX++;
                    } else {
                        data.offsetX--;
                    }
                }

                // wrap around the map edges
                if (data.typeId + data.image.getWidth() < 0) {
                    data.typeId = data.owner.pixelWidth;
                } else if (data.typeId > data.owner.pixelWidth) {
                    data.typeId = 0;
                }

                if (data.offsetX + data.image.getHeight() < 0) {
                    data.offsetX = data.owner.pixelHeight;
                } else if (data.offsetX > data.owner.pixelHeight) {
                    data.offsetX = 0;
                }
            }
        }

    }

    /**
     * Culls with viewX and viewY but draws at x and y, so callers pass the view position for both.
     */
    private void drawSprites(Sprite[] sprites, Graphics g, int x, int y, boolean overlay) {
        for (int i = 0; i < sprites.length; ++i) {
            Sprite sprite;
            if ((sprite = sprites[i]).hitTest(viewX, viewY, viewWidth, viewHeight)) {
                if (overlay) {
                    sprite.draw(g, x, y);
                } else {
                    sprite.draw(g, x, y);
                }
            }
        }

    }

    /**
     * Takes tile coordinates; the width comes from collisionGrid[0].length, so the grid needs at
     * least one row. The actor's own tile is always accepted (actor may be null), and any other
     * in-bounds tile is accepted only when its value is 0.
     */
    public final boolean canStandAt(Actor actor, int tileX, int tileY) {
        if (tileX >= 0 && tileY >= 0 && tileX < collisionGrid[0].length && tileY <
                collisionGrid.length) {
            if (actor != null && actor.gridX == tileX && actor.gridY == tileY) {
                return true;
            } else {
                if (actor != null && !actor.isStationary()) {
                    for (Actor other = actorList.head; other != null; other = other.next) {
                        other.equals(actor);
                    }
                }

                if (collisionGrid[tileY][tileX] == 0) {
                    return true;
                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * actor must be non-null and a Board when the target tile is not 1. Value 2 sets hidden and
     * any other value clears it. The move succeeds only when the tile equals value.
     */
    public final boolean canMoveTo(Actor actor, int tileX, int tileY, int value) {
        if (tileX >= 0 && tileY >= 0 && tileX < collisionGrid[0].length && tileY <
                collisionGrid.length) {
            if (actor != null && actor.gridX == tileX && actor.gridY == tileY) {
                return true;
            } else {
                if (!actor.isStationary()) {
                    for (Actor other = actorList.head; other != null; other = other.next) {
                        other.equals(actor);
                    }
                }

                // For example, value 0 on a tile holding 2 sets hidden and returns false, while
                // value 1 on a tile holding 1 returns true without touching hidden.
                if (collisionGrid[tileY][tileX] == 1) {
                    if (collisionGrid[tileY][tileX] == value) {
                        return true;
                    }

                    return false;
                } else {
                    if (collisionGrid[tileY][tileX] == 2) {
                        actor.hidden = true;
                    } else {
                        actor.hidden = false;
                    }

                    ((Board) actor).refreshAppearance();
                    if (collisionGrid[tileY][tileX] == value) {
                        return true;
                    }

                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Tests the tile two steps away: direction 1 is up (y - 2), 0 is down, 2 is left and 3 is
     * right, and any other direction tests the tile itself. From (5, 5), direction 3 checks (7,
     * 5); the tile in between is not checked.
     */
    public final boolean canMoveDirection(int tileX, int tileY, int direction) {
        int targetX = tileX;
        int targetY = tileY;
        if (direction == 1) {
            targetY -= 2;
        } else if (direction == 0) {
            targetY += 2;
        } else if (direction == 2) {
            targetX -= 2;
        } else if (direction == 3) {
            targetX += 2;
        }

        if (targetX >= 0 && targetY >= 0 && targetX < collisionGrid[0].length && targetY <
                collisionGrid.length) {
            if (collisionGrid[targetY][targetX] == 0) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * True only for an in-bounds tile whose collision value is 0.
     */
    public final boolean isWalkable(int x, int y) {
        if (x >= 0 && y >= 0 && x < collisionGrid[0].length && y < collisionGrid.length) {
            if (collisionGrid[y][x] == 0) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * True only for an in-bounds tile whose collision value equals value.
     */
    public final boolean hasCollisionValue(int tileX, int tileY, int value) {
        if (tileX >= 0 && tileY >= 0 && tileX < collisionGrid[0].length && tileY < collisionGrid.length) {
            if (collisionGrid[tileY][tileX] == value) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Both getters return the same static tileSize.
     */
    public static int getTileSize() {
        return tileSize;
    }

    public static int getTileSizeValue() {
        return tileSize;
    }

    public final int getHeightInTiles() {
        return height;
    }

    public final int getWidthInTiles() {
        return width;
    }

    /**
     * Acts only while cameraDirty is set. It uses the actor with Game.mainHeroId, falling back to
     * the scene's main hero and storing its ID. With viewWidth 240 on a 640-pixel map, posX 100
     * gives 0, posX 300 gives 180, and posX 600 gives 480, clamped to 400; a map narrower than the
     * view gives 0.
     */
    public final void centerOnHero() {
        if (cameraDirty) {
            Actor hero = actorList.findById(Game.mainHeroId);
            if (hero == null) {
                hero = world.getMainHero();
                Game.mainHeroId = hero.spriteId;
            }

            int cx = hero.posX - (viewWidth >> 1) > 0 ?
                    hero.posX - (viewWidth >> 1) : 0;
            int cy = hero.posY - (viewHeight >> 1) > 0 ?
                    hero.posY - (viewHeight >> 1) : 0;
            cx = cx < pixelWidth - viewWidth ? cx : pixelWidth - viewWidth;
            cy = cy < pixelHeight - viewHeight ? cy : pixelHeight - viewHeight;
            setView(cx > 0 ? cx : 0, cy > 0 ? cy : 0);
            cameraDirty = false;
        }

    }

    /**
     * Clamps the top-left corner to the map and clears cameraDirty, so centerOnHero stops
     * following until something sets the flag again.
     */
    public final void setCamera(int x, int y) {
        x = x > 0 ? x : 0;
        y = y > 0 ? y : 0;
        x = x < pixelWidth - viewWidth ? x : pixelWidth - viewWidth;
        y = y < pixelHeight - viewHeight ? y : pixelHeight - viewHeight;
        setView(x > 0 ? x : 0, y > 0 ? y : 0);
        cameraDirty = false;
    }

    /**
     * Centres the view on a pixel point, clamped to the map as setCamera does.
     */
    public final void centerOn(int x, int y) {
        setCamera(x - (viewWidth >> 1), y - (viewHeight >> 1));
    }

    /**
     * The map's step for a frame, run while no scripted camera move is going on. A main hero that
     * has stepped into a new cell since the view last followed it is tested against the exit zones,
     * then the view follows the hero (centerOnHero acts only while cameraDirty is set).
     */
    public final void update() {
        Actor hero = world.getMainHero();
        if (cameraDirty && hero.gridChanged) {
            triggerZoneAt(hero.posX, hero.posY);
        }
        centerOnHero();
    }

    /**
     * The layout must match save(): map name, hero tile x and y, the actor count, then per-actor
     * records. Each saved ID must exist after loadMap or the lookup is null.
     */
    public final void load(DataInputStream stream) throws IOException {
        // Passes skipActors false and fullLoad true, so the map's own actors and type-1 triggers
        // are set up before the saved records overwrite position, behaviour, facing and
        // visibility. Each record is a short ID, short x, short y, a behaviour byte, a direction
        // byte and a visibility boolean.
        this.loadMap(stream.readUTF(), stream.readShort(), stream.readShort(), false, true);
        short count = stream.readShort();
        if (GameConfig.debug) {
            System.out.println(new StringBuffer().append("load npc ").append(actorList.count - count).toString());
        }

        for (int i = 0; i < count; i++) {
            short id = stream.readShort();
            short posX = stream.readShort();
            short posY = stream.readShort();
            byte moveState = stream.readByte();
            byte direction = stream.readByte();
            boolean visible = stream.readBoolean();
            Actor actor;
            (actor = actorList.findById(id)).posX = posX;
            actor.posY = posY;
            actor.setBehavior(moveState);
            actor.setDirection(direction);
            actor.visible = visible;
            if (GameConfig.debug) {
                System.out.println(new StringBuffer().append("load npc ").append(id).toString());
            }
        }

    }

    /**
     * Writes the map name and the main hero's tile (pixel / tileSize, so 56 / 16 = 3, which
     * loadMap turns back into 56), then one record per actor with spriteId 0 or above. The count
     * written excludes negative IDs, so load reads exactly that many records.
     */
    public final void save(RecordFile out) {
        out.writeUTF(world.map.mapName);
        out.writeShort(world.getMainHero().posX / tileSize);
        out.writeShort(world.getMainHero().posY / tileSize);

        int skipped = 0;
        for (Actor actor = actorList.head; actor != null; actor = actor.next) {
            if (actor.spriteId < 0) {
                ++skipped;
            }
        }

        out.writeShort(actorList.count - skipped);
        if (GameConfig.debug) {
            System.out.println(new StringBuffer().append("saved npc ").append(actorList.count - skipped)
                    .toString());
        }

        for (Actor actor = actorList.head; actor != null; actor = actor.next) {
            if (actor.spriteId > -1) {
                out.writeShort(actor.spriteId);
                out.writeShort(actor.posX);
                out.writeShort(actor.posY);
                out.writeByte(actor.behaviorMode);
                out.writeByte(actor.getDirection());
                out.writeBoolean(actor.visible);
                if (GameConfig.debug) {
                    System.out.println(new StringBuffer().append("save npc ").append(actor
                            .spriteId).toString());
                }
            }
        }

    }

    /**
     * Tests a pixel point with inclusive edges on every side: a zone at x 32 with width 16 matches
     * x from 32 to 48. Only the first matching zone in file order starts a map load, and the loop
     * returns straight after it.
     */
    public final void triggerZoneAt(int x, int y) {
        for (int i = 0; i < zones.length; i++) {
            Zone zone = zones[i];
            if (zone.x <= x && zone.x + zone.width >= x && zone.y <= y &&
                    zone.y + zone.height >= y) {
                GameCommands.loadMap(world.canvas, zone.targetMap, zone.targetX, zone.targetY);
                return;
            }
        }

    }

    /**
     * Both methods only set sortDirty, which the next render acts on.
     */
    public final void markSortDirty() {
        sortDirty = true;
    }

    public final void requestSort() {
        sortDirty = true;
    }

    /**
     * Takes map pixel coordinates; render subtracts the view position, and -1 in either coordinate
     * hides the marker.
     */
    public final void setMarker(int posX, int posY) {
        this.markerX = posX;
        this.markerY = posY;
    }

    /**
     * Releases the animation so render creates it again when a marker is next shown.
     */
    public final void clearMarker() {
        if (markerSprite != null) {
            markerSprite.release();
            markerSprite = null;
        }

        markerX = -1;
        markerY = -1;
    }

}
