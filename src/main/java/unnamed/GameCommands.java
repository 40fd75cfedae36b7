/*
 * Static command layer that scripts call to act on the game. It looks up items, menu entries and
 * variables, lays out dialog, option, choice and credit text, spawns and removes actors, loads
 * saves and scene files, and drives the camera, shake and flash. Most methods write straight into
 * static fields of Game and MainGame, which other code then reads. Every text-showing entry point
 * except showOptionBox sends its text through layoutDialogText, which strips Colors markers into
 * parallel colour and threshold arrays before wrapping. Panels built on an animation share the
 * single MainGame.bglittlehero slot, so each method that creates one first releases the previous
 * animation.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameCommands {

    /**
     * Set by showSpeakerDialog: 5 when the text has no '[', otherwise the digit at index 3 of the
     * text.
     */
    public static int pageKey = -1;

    /**
     * Linear scan of Game.items with exact name comparison; null slots are skipped, the first
     * match wins, and null is returned when nothing matches.
     */
    public static Item findItemByName(String s) {
        for (int i = 0; i < Game.items.length; i++) {
            if (Game.items[i] != null && Game.items[i].name.equals(s)) {
                return Game.items[i];
            }
        }

        return null;
    }

    /**
     * Same scan over Game.menuItems by label, but with no null check, so every slot must hold an
     * entry.
     */
    public static MenuItem findEntryByName(String s) {
        for (int i = 0; i < Game.menuItems.length; i++) {
            if (Game.menuItems[i].label.equals(s)) {
                return Game.menuItems[i];
            }
        }

        return null;
    }

    /**
     * Only the upper bound is checked: an index at or past the end gives null, and callers must
     * pass a non-negative index.
     */
    public static MenuItem getEntryAt(int i) {
        if (i < Game.menuItems.length) {
            return Game.menuItems[i];
        } else {
            return null;
        }
    }

    /**
     * Globals live in the Game.variables table keyed by name; a name that is not present gives
     * null.
     */
    public static Variable getVariable(String s) {
        return (Variable) Game.variables.get(s);
    }

    /**
     * Lookup order is Game.variables first, then the scope's local variables, then the scope's
     * globals, so a name in Game.variables hides any scope variable of the same name; null when
     * none match.
     */
    protected static Variable findVariableInScope(ScriptScope scope, String s) {
        Variable variable;
        if ((variable = getVariable(s)) == null) {
            for (int i = 0; i < scope.localVars.size(); i++) {
                if (((Variable) scope.localVars.elementAt(i)).name.equals(s)) {
                    variable = (Variable) scope.localVars.elementAt(i);

                    return variable;
                }
            }

            for (int j = 0; j < scope.globalVars.size(); j++) {
                if (((Variable) scope.globalVars.elementAt(j)).name.equals(s)) {
                    variable = (Variable) scope.globalVars.elementAt(j);

                    return variable;
                }
            }

            variable = null;
        }
        return variable;
    }

    /**
     * Falls back to the item table when no variable matches, so a name that is both a variable and
     * an item resolves to the variable.
     */
    public static ResolvedVariable resolveVariable(ScriptScope scope, String s) {
        ResolvedVariable variable;
        if ((variable = findVariableInScope(scope, s)) == null) {
            variable = findItemByName(s);
        }
        return variable;
    }

    /**
     * Queues a fixed text label with its flag set to true on the shared message queue.
     */
    public static void addShopEnterMessage() {
        Game.messageQueue.addElement(new TextLabel("进入商店！", true));
    }

    /**
     * Turns raw dialog text into Game.charColors, Game.charThresholds and wrapped
     * Game.creditLines; i is the wrap width and is passed straight to Utils.wrapText.
     */
    private static void layoutDialogText(ScriptScope scope, String s, int i) {
        // Speaker indices 34 through 39 keep their brackets as literal text; every other speaker
        // gets [name] substitution.
        if (Game.speakerIndex < 34 || Game.speakerIndex > 39) {
            s = expandVariables(scope, s);
        }

        int k = i;
        String s1 = s;
        // First pass only counts marker characters so both marker arrays can be sized exactly.
        int k1 = 0;
        for (int j = 0; j < s1.length(); j++) {
            char c;
            if (Colors.indexOf(c = s1.charAt(j)) != -1) {
                k1++;
            }
        }

        // Both arrays are replaced on every layout, so markers from the previous text are
        // discarded.
        Game.charColors = new int[k1];
        Game.charThresholds = new int[k1];
        int l1 = 0;
        // glyph markers are pulled out of the text and remembered with their offsets
        StringBuffer stringbuffer = new StringBuffer();
        for (int j = 0; j < s1.length(); j++) {
            char c;
            int l;
            if ((l = Colors.indexOf(c = s1.charAt(j))) != -1) {
                Game.charColors[l1] = Colors.values[l];
                // Subtracting l1, the number of markers already removed, turns the raw index into
                // the count of plain characters before the marker. With markers at raw positions 2
                // and 5 of "abXcdXe", the thresholds are 2 and 4. The array index is read before
                // the post-increment takes effect.
                Game.charThresholds[l1] = j - l1++;
            } else {
                stringbuffer.append(c);
            }
        }

        // Only the marker-free text is wrapped, so the thresholds line up with character positions
        // in the joined wrapped text.
        Game.creditLines = Utils.wrapText(GameConfig.font, stringbuffer.toString(), k);
        for (int line = 0; line < Game.creditLines.length; line++) {
            if (GameConfig.debug)
                System.out.println(Game.creditLines[line]);
        }
    }

    /**
     * Replaces each [name] with the value of the variable returned by findVariableInScope. Text
     * before the first '[' and after the last ']' is copied unchanged, and text between a ']' and
     * the next '[' is copied when that '[' is reached. For "HP [hp]/[max]" with hp 7 and max 9,
     * the result is "HP 7/9".
     */
    public static String expandVariables(ScriptScope scope, String s) {
        if (s.indexOf('[') == -1)
            return s;
        StringBuffer stringbuffer = new StringBuffer();
        int k1 = s.indexOf('[');
        int j = 0;
        stringbuffer.append(s.substring(0, k1));
        for (int k = k1 + 1; k < s.length(); k++) {
            if (s.charAt(k) == ']') {
                j = k;
                stringbuffer.append(findVariableInScope(scope, s.substring(k1 + 1, j)).getValue());
            }
            if (s.charAt(k) == '[') {
                k1 = k;
                stringbuffer.append(s.substring(j + 1, k1));
            }
        }

        stringbuffer.append(s.substring(s.lastIndexOf(']') + 1));
        return stringbuffer.toString();
    }

    public static void addMessage(String s, boolean flag) {
        Game.messageQueue.addElement(new TextLabel(s, flag));
    }

    public static void setWeather(BattleScene scene, int type, int count, int arg) {
        scene.setWeather(type, count, arg);
    }

    /**
     * Sets up the speaker dialog: i selects the Game.infos record, j the animation frame and s the
     * text.
     */
    public static void showSpeakerDialog(ScriptScope scope, int i, int j, String s) {
        String s2;
        if (s.indexOf("[") == -1) {
            s2 = s;
            pageKey = 5;
        } else {
            s2 = s;
            // Integer.valueOf throws NumberFormatException when that character is not a digit, and
            // substring throws on bracketed text shorter than four characters.
            pageKey = Integer.valueOf(s.substring(3, 4)).intValue();
        }
        Game.speakerIndex = i;
        // With a negative speaker index no background or text is set up, yet showDialogBox is still
        // set and the reveal counter reset.
        if (i > -1) {
            // A speaker record: its title names the portrait animation, its description is the
            // speaker label.
            String s4 = Game.infos[i].title;
            MainGame.labelText = Game.infos[i].description;
            // An empty title uses the D_09 portrait at frame 0 and ignores j; otherwise j selects
            // both the advanced frame and the frame whose hotspots become labelRegions.
            if (s4.equals("")) {
                if (MainGame.bglittlehero != null) {
                    // The old animation is released before the new one is built, so only one panel
                    // animation is held at a time.
                    MainGame.bglittlehero.release();
                    MainGame.bglittlehero = null;
                }
                (MainGame.bglittlehero = new Animation("/D_09")).advance(0, 1);
                Utils.setupAnim(MainGame.bglittlehero, 0);
                MainGame.labelRegions = MainGame.bglittlehero.getFrame(0).hotspots;
                // The width keeps a margin of textLeft on each side, so width minus twice that
                // value is left for text.
                layoutDialogText(scope, s2, Game.screenWidth - (MainGame.textLeft << 1));
            } else {
                if (MainGame.bglittlehero != null) {
                    MainGame.bglittlehero.release();
                    MainGame.bglittlehero = null;
                }
                (MainGame.bglittlehero = new Animation((new StringBuffer()).append("/").append(s4).toString())).advance(j, 1);
                Utils.setupAnim(MainGame.bglittlehero, j);
                MainGame.labelRegions = MainGame.bglittlehero.getFrame(j).hotspots;
                layoutDialogText(scope, s2, Game.screenWidth - (MainGame.textLeft << 1));
            }
        }
        // These run for every call, including a negative speaker index, and refreshDialog comes
        // last so it sees the new flags.
        Game.showDialogBox = true;
        MainGame.textIndex = 0;
        Game.refreshDialog();
    }

    /**
     * Shows text in the D_16 panel with a leading 'D' added to the text, and takes that panel's
     * frame 0 hotspots as the button regions.
     */
    public static void showDialogScene(ScriptScope scope, String s) {
        if (MainGame.bglittlehero != null) {
            MainGame.bglittlehero.release();
            MainGame.bglittlehero = null;
        }
        MainGame.buttonRegions = (MainGame.bglittlehero = new Animation("/D_16")).getFrame(0).hotspots;
        MainGame.bglittlehero.advance(0, 1);
        layoutDialogText(scope, (new StringBuffer()).append("D").append(s).toString(), Game.screenWidth - (MainGame.textLeft << 1));
        MainGame.textIndex = 0;
        Game.refreshDialog();
    }

    /**
     * Stores three option labels and the event number in Game for the option box; no text is laid
     * out, only the D_16 panel and its button regions are set up.
     */
    public static void showOptionBox(String s, String s1, String s2, int i) {
        if (MainGame.bglittlehero != null) {
            MainGame.bglittlehero.release();
            MainGame.bglittlehero = null;
        }
        MainGame.buttonRegions = (MainGame.bglittlehero = new Animation("/D_16")).getFrame(0).hotspots;
        Game.optionA = s;
        Game.optionB = s1;
        Game.optionC = s2;
        Game.dialogEvent = i;
        Game.showOptions = true;
        MainGame.textIndex = 0;
        Game.refreshDialog();
    }

    /**
     * Lays out a prompt three quarters of the screen wide, minus both margins, and stores the
     * answer strings. With a 240-pixel screen and textLeft 10, the width is 180 - 20 = 160.
     */
    public static void showChoice(ScriptScope scope, String s, String as[]) {
        // flag stays true only when the first character matches none of Colors.markers; s must be
        // non-empty because charAt(0) is read.
        boolean flag = true;
        for (int i = 0; i < Colors.markers.length; i++)
            if (s.charAt(0) == Colors.markers[i]) {
                flag = false;
                break;
            }

        // Unmarked text gets a leading 'D', so every laid-out prompt starts with either a marker
        // character or 'D'.
        if (flag)
            s = (new StringBuffer()).append('D').append(s).toString();
        layoutDialogText(scope, s, (Game.screenWidth >> 2) * 3 - (MainGame.textLeft << 1));
        Game.choiceAnswers = as;
        Game.showChoices = true;
    }

    /**
     * Script string 0 names an optional credits animation, and an empty string keeps the current
     * one; string 1 is the credit text, wrapped to MainGame.creditsX.
     */
    public static void startCredits(MainGame game, ScriptScope scope) {
        String s;
        if (!(s = scope.readString(0)).equals(""))
            game.credits = new Animation((new StringBuffer()).append("/").append(s).toString());
        layoutDialogText(scope, scope.readString(1), MainGame.creditsX);
        Game.showCredits = true;
        Game.dialogDelay = 20;
        // The scroll starts at the bottom edge of the screen, with a dialog delay of 20.
        Game.creditsY = Game.screenHeight;
    }

    /**
     * Loads /s as a script bound to the hero, marks it to start automatically and runs it at once
     * through ControlState.
     */
    public static void callScript(String s) {
        ScriptScope scope;
        (scope = ControlState.loadScript((new StringBuffer()).append("/").append(s).toString(), Game.hero, false)).autoStart = true;
        ControlState.run(scope);
    }

    /**
     * Builds a trigger over the rectangle x, y, width, height for the actor at actorIndex. The
     * script is loaded here with that actor, then only the script name is kept on the trigger,
     * which is appended to map.events.
     */
    public static void addRoleTrigger(GameMap map, int x, int y, int width, int height, int type,
                                      boolean enabled, String script, int actorIndex, boolean scriptFlag) {
        Actor actor = map.actorList.get(actorIndex);
        ControlState.loadScript(script, actor, scriptFlag);
        if (GameConfig.debug) {
            System.out.println((new StringBuffer()).append("find role ").append(actor.spriteId).toString());
        }
        TriggerEvent trigger;
        (trigger = new TriggerEvent(enabled, actor)).script = script;
        trigger.area = new Rect(x, y, width, height);
        trigger.persistent = scriptFlag;
        trigger.type = type;
        map.events.addElement(trigger);
    }

    /**
     * Spawns a Boss from template i at the centre of tile (k, l); with tileSize 16, tile (3, 2)
     * becomes pixel (56, 40).
     */
    public static void spawnEntityInMap(HeroController hero, BattleScene scene, int i, int j, int k, int l,
                                        GameMap map) {
        ActorTemplate template = Game.getTemplate(i);
        Boss boss;
        (boss = new Boss(scene, i, hero, scene.getMainHero(), map, template)).setPosition(k * GameMap.tileSize + (GameMap.tileSize >> 1), l
                * GameMap.tileSize + (GameMap.tileSize >> 1));
        scene.map.actorList.add(boss);
        // Marks the actor order as stale after the append.
        scene.map.sortDirty = true;
    }

    /**
     * Same as spawnEntityInMap, except that k and l are pixel coordinates used as given.
     */
    public static void spawnEntityAtPixel(HeroController hero, BattleScene scene, int i, int j, int k, int l,
                                          GameMap map) {
        ActorTemplate template = Game.getTemplate(i);
        Boss boss;
        (boss = new Boss(scene, i, hero, scene.getMainHero(), map, template)).setPosition(k, l);
        scene.map.actorList.add(boss);
        scene.map.sortDirty = true;
    }

    public static void loadMap(MainGame game, String mapName, int tileX, int tileY) {
        ControlState.reset();
        game.battleState.map.loadMap(mapName, tileX, tileY, false, true);
    }

    /**
     * Reads save slot i from the record named savePrefix followed by i. Fields come in a fixed
     * order: two discarded UTF strings, then scalars, then blocks sized by the current array
     * lengths. Changing any of those array lengths changes the format that can be read. An
     * IOException is logged and reading stops, but the battle state is still entered below.
     */
    public static void loadSaveData(MainGame game, int i) {
        SaveManager saveManager = game.saveManager;
        RecordFile record = new RecordFile(
                (new StringBuffer()).append(Game.savePrefix).append(i).toString());
        DataInputStream datainputstream = new DataInputStream(
                new ByteArrayInputStream(record.readRecord()));
        try {
            // Heroes are reset before any field is read.
            saveManager.game.battleState.resetHeroes();
            datainputstream.readUTF();
            datainputstream.readUTF();
            Game.hero.level = datainputstream.readInt();
            Game.gold = datainputstream.readInt();
            Game.exp = datainputstream.readInt();
            saveManager.game.battleState.hpPotionSlot = datainputstream.readInt();
            saveManager.game.battleState.mpPotionSlot = datainputstream.readInt();
            Game.soundOn = datainputstream.readBoolean();
            saveManager.game.saveSystem.setMissionIndex(datainputstream.readInt());
            for (int j = 0; j < Inventory.counts.length; j++)
                Inventory.counts[j] = datainputstream.readInt();

            for (int k = 0; k < Inventory.equipped.length; k++)
                Inventory.equipped[k] = datainputstream.readInt();

            Game.curMapNo = datainputstream.readInt();
            for (int l = 0; l < Game.cityOwners.length; l++)
                Game.cityOwners[l] = datainputstream.readInt();

            for (int i1 = 0; i1 < Game.unlocked.length; i1++)
                Game.unlocked[i1] = datainputstream.readInt();

            for (int j1 = 0; j1 < Game.stageStars.length; j1++)
                Game.stageStars[j1] = datainputstream.readInt();

            // Index 0 of health and mp comes before the bonus fields and index 1 after them, so
            // the reads are not grouped by array.
            Game.hero.health[0] = datainputstream.readInt();
            Game.hero.mp[0] = datainputstream.readInt();
            Game.hero.bonusAttack = datainputstream.readInt();
            Game.hero.bonusDefense = datainputstream.readInt();
            Game.hero.speed = datainputstream.readInt();
            Game.hero.bonusCrit = datainputstream.readInt();
            Game.hero.bonusHp = datainputstream.readInt();
            Game.hero.bonusMp = datainputstream.readInt();
            Game.hero.rage[0] = datainputstream.readInt();
            Game.hero.rage[1] = datainputstream.readInt();
            Game.hero.health[1] = datainputstream.readInt();
            Game.hero.mp[1] = datainputstream.readInt();
            Game.hero.attackPower = datainputstream.readInt();
            Game.hero.defensePower = datainputstream.readInt();
            Game.hero.critRate = datainputstream.readInt();
            Game.hero.bonus = datainputstream.readInt();
            // Cooldowns are read column by column: the four [x][0] entries, then the four [x][1]
            // entries.
            Game.skillCooldown[0][0] = datainputstream.readInt();
            Game.skillCooldown[1][0] = datainputstream.readInt();
            Game.skillCooldown[2][0] = datainputstream.readInt();
            Game.skillCooldown[3][0] = datainputstream.readInt();
            Game.skillCooldown[0][1] = datainputstream.readInt();
            Game.skillCooldown[1][1] = datainputstream.readInt();
            Game.skillCooldown[2][1] = datainputstream.readInt();
            Game.skillCooldown[3][1] = datainputstream.readInt();
            Game.flags[0] = datainputstream.readBoolean();
            Game.flags[1] = datainputstream.readBoolean();
            Game.flags[2] = datainputstream.readBoolean();
            Game.flags[3] = datainputstream.readBoolean();
            Game.tutorialDone = datainputstream.readBoolean();
            Game.choiceCount = datainputstream.readInt();
            for (int k1 = 0; k1 < RewardTables.levelCounts.length; k1++)
                RewardTables.levelCounts[k1] = datainputstream.readInt();

            for (int l1 = 0; l1 < RewardTables.killCounts.length; l1++)
                RewardTables.killCounts[l1] = datainputstream.readInt();

            for (int i2 = 0; i2 < RewardTables.occupyCounts.length; i2++)
                RewardTables.occupyCounts[i2] = datainputstream.readInt();

            for (int j2 = 0; j2 < RewardTables.armyCounts.length; j2++)
                RewardTables.armyCounts[j2] = datainputstream.readInt();

            for (int k2 = 0; k2 < RewardTables.wealthCounts.length; k2++)
                RewardTables.wealthCounts[k2] = datainputstream.readInt();

            for (int l2 = 0; l2 < RewardTables.spendCounts.length; l2++)
                RewardTables.spendCounts[l2] = datainputstream.readInt();

            for (int i3 = 0; i3 < MainMenuScreen2.meridianLevels.length; i3++)
                MainMenuScreen2.meridianLevels[i3] = datainputstream.readInt();

            MainMenuScreen2.nextRewardThreshold = datainputstream.readInt();
            // j3 is the stored variable count; the table is cleared first, so globals that are not
            // in the save are dropped.
            int j3 = datainputstream.readInt();
            Game.variables.clear();
            for (int k3 = 0; k3 < j3; k3++) {
                String s = datainputstream.readUTF();
                int k4 = datainputstream.readInt();
                Variable variable = new Variable(s, k4);
                Game.variables.put(s, variable);
            }

            // Each registered Persistable reads its own trailing section, so saveManager.savables
            // must be in the same order as when the save was written.
            for (int l3 = 0; l3 < saveManager.savables.size(); l3++) {
                ((Persistable) saveManager.savables.elementAt(l3))
                        .load(datainputstream);
            }

            datainputstream.close();
        } catch (IOException ioexception1) {
            ExceptionLogger.logException(ioexception1);
        }
        game.battleState.equals(game.previousState);
        // Runs even after a read error, switching to the battle state with whatever fields were
        // read.
        game.setGameState(game.battleState, -1, false, false, true);
    }

    public static void releaseLocks(MainGame game, int i) {
        // -1 saves every slot whose slotUsed entry is false; any other value saves only that
        // slot.
        if (i == -1) {
            for (int j = 0; j < Game.slotUsed.length; j++)
                if (!Game.slotUsed[j])
                    game.saveManager.saveSlot(j);

            return;
        } else {
            game.saveManager.saveSlot(i);
            return;
        }
    }

    public static void setMainHero(BattleScene scene, int i) {
        scene.setMainHero(i);
    }

    /**
     * Fills the shared game.cutscene from /<s>.scene and switches to it. The stream holds a short
     * frame limit, a map name, a byte-counted sprite list, a byte-counted list of timed events and
     * then the stage objects.
     */
    public static GameScene loadSceneFile(MainGame game, String s) {
        GameScene current = game.cutscene;
        String s1 = s;
        GameScene scene = current;
        // Only these three scenes leave releaseMapAtEnd false.
        if (s1.equals("AV_02") || s1.equals("AV_03") || s1.equals("AV_06"))
            scene.releaseMapAtEnd = false;
        else
            scene.releaseMapAtEnd = true;
        // The name check above runs first, so "AV_02.scene" does not match it and sets
        // releaseMapAtEnd to true.
        if (!s1.endsWith(".scene"))
            s1 = (new StringBuffer()).append(s1).append(".scene").toString();
        try {
            DataInputStream datainputstream = Utils
                    .openStream((new StringBuffer()).append("/").append(s1).toString());
            scene.frameLimit = datainputstream.readShort();
            String s2;
            // An empty map name gives mode 0 and no map; any other name gives mode 1 and gains a
            // .map extension if it has none.
            if ((s2 = datainputstream.readUTF()).equals("")) {
                scene.mode = 0;
                scene.ownMap = false;
            } else {
                scene.mode = 1;
                if (!s2.endsWith(".map"))
                    s2 = (new StringBuffer()).append(s2).append(".map").toString();
                // A scene that names the map already loaded in the battle state borrows it with
                // ownMap false; any other map is loaded into a new GameMap that the scene owns.
                if (scene.game.battleState.map != null
                        && s2.equals(scene.game.battleState.map.mapName)) {
                    scene.mapData = scene.game.battleState.map;
                    scene.ownMap = false;
                } else {
                    scene.mapData = new GameMap(scene.game.battleState);
                    scene.mapData.loadMap(s2, 0, 0, true, false);
                    scene.ownMap = true;
                }
            }
            // The count is a signed byte, so at most 127 sprites can be listed.
            Animation2 sprites[] = new Animation2[datainputstream.readByte()];
            int l = 0;
            int j1 = 0;
            int k1 = 0;
            // First pass counts by kind: 1 is an enemy, 0 is an object and any other value is an
            // effect, so the three arrays can be sized exactly.
            for (int i1 = 0; i1 < sprites.length; i1++) {
                (sprites[i1] = new Animation2(i1, scene)).load(datainputstream);
                if (sprites[i1].kind == 0)
                    j1++;
                else if (sprites[i1].kind == 1)
                    l++;
                else
                    k1++;
            }

            scene.sprites = sprites;
            scene.enemies = new Animation2[l];
            scene.objects = new Animation2[j1];
            scene.effects = new Animation2[k1];
            l = 0;
            j1 = 0;
            k1 = 0;
            // Second pass fills the arrays in file order, reusing the counters as write positions.
            for (int j2 = 0; j2 < sprites.length; j2++)
                if (sprites[j2].kind == 1) {
                    scene.enemies[l] = sprites[j2];
                    l++;
                } else if (sprites[j2].kind == 0) {
                    scene.objects[j1] = sprites[j2];
                    j1++;
                } else {
                    scene.effects[k1] = sprites[j2];
                    k1++;
                }

            // Only a scene with a map hands the sprite groups to it, as groups 0, 1 and 2.
            if (scene.mode == 1) {
                scene.mapData.addSprites(scene.objects, 0);
                scene.mapData.addSprites(scene.enemies, 1);
                scene.mapData.addSprites(scene.effects, 2);
            }
            scene.timedEvents = new ScriptCommand[datainputstream.readByte()];
            for (int k2 = 0; k2 < scene.timedEvents.length; k2++) {
                ScriptCommand event = null;
                // Tag 0 reads a SceneCommand and tag 1 a MusicCommand; any other tag leaves a null
                // entry and reads nothing more for it.
                switch (datainputstream.readByte()) {
                    case 0:
                        (event = new SceneCommand()).readFrom(datainputstream);
                        break;

                    case 1:
                        (event = new MusicCommand()).readFrom(datainputstream);
                        break;

                }
                scene.timedEvents[k2] = event;
            }

            scene.stage = new MapObjects();
            scene.stage.load(datainputstream, scene);
        } catch (Exception exception1) {
            ExceptionLogger.logException(exception1);
        }
        (current = game.cutscene).active = true;
        current.frame = 0;
        if (current.ownMap)
            current.game.setGameState(current.game.cutscene, 0, true, true, true);
        else
            current.game.setGameState(current.game.cutscene, -1, false, true, false);
        // Sleep time stays at 50 after the switch; nothing here restores it.
        GameConfig.sleepTime = 50;
        return game.cutscene;
    }

    /**
     * Prints a fixed message in debug mode and does nothing else.
     */
    public static void logUnfinishedFeature() {
        if (GameConfig.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void logUnfinishedAction() {
        if (GameConfig.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void moveEntity(Actor actor, int i, int j) {
        actor.moveTo(i, j);
    }

    /**
     * Walks the map's actor list and, for each actor whose collisionMode is 3, hides it, releases
     * it and unlinks it. The loop then follows actor.next, which the unlinking code does not
     * change.
     */
    public static void removeMarkedEntities(MainGame game) {
        for (Actor actor = game.battleState.map.actorList.head; actor != null; actor = actor.next)
            if (actor.collisionMode == 3) {
                actor.visible = false;
                actor.ready = false;
                actor.selected = false;
                ActorList list = game.battleState.map.actorList;
                if (actor != null) {
                    actor.release();
                    // unlink the actor from the doubly linked list
                    if (list.head.equals(actor)) {
                        // Removing the head moves head forward and clears the new head's back
                        // link.
                        list.head = list.head.next;
                        if (list.head != null)
                            list.head.prev = null;
                        list.count--;
                    } else {
                        // Away from the head, the neighbours are joined, and count drops only when
                        // the actor had at least one neighbour.
                        boolean unlinked = true;
                        if (actor.prev != null) {
                            unlinked = false;
                            actor.prev.next = actor.next;
                        }
                        if (actor.next != null) {
                            unlinked = false;
                            actor.next.prev = actor.prev;
                        }
                        if (!unlinked)
                            list.count--;
                    }
                    list.owner.requestSort();
                }
            }
    }

    /**
     * Like spawnEntityInMap, but uses the scene's own hero controller and map.
     */
    public static void spawnEntityAtTile(BattleScene scene, int i, int j, int k, int l) {
        ActorTemplate template = Game.getTemplate(i);
        Boss boss;
        (boss = new Boss(scene, i, scene.heroController, scene.getMainHero(), scene.map, template)).setPosition(k * GameMap.tileSize + (GameMap.tileSize >> 1), l
                * GameMap.tileSize + (GameMap.tileSize >> 1));
        scene.map.actorList.add(boss);
        scene.map.sortDirty = true;
    }

    public static void switchToTitleScreen(MainGame game) {
        // Queues a fixed message, then returns to the main menu state.
        Game.messageQueue.addElement(new TextLabel("游戏结束！", true));
        game.setGameState(game.mainMenuState, -1, true, true, true);
    }

    public static void openEnding(MainGame game) {
        // A new LevelScene is created on each call and stored as the story screen before the
        // switch.
        game.storyScreen = new LevelScene(game);
        game.setGameState(game.storyScreen, -1, true, false, false);
    }

    public static void startShake(int frames, int type) {
        // The duration is stored doubled, so 15 frames become 30; type is cut to a byte.
        MainGame.shakeDuration = frames << 1;
        MainGame.shakeType = (byte) type;
    }

    public static void startFlash(int frames, int colorA, int colorB) {
        // The duration is doubled here as well, so 10 frames become 20.
        MainGame.flashDuration = frames << 1;
        MainGame.colorA = colorA;
        MainGame.colorB = colorB;
    }

    public static void logUnfinishedCommand() {
        if (GameConfig.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void setSimpleDraw(boolean flag) {
        GameMap.simpleDraw = flag;
    }

    public static void setStoryActive(MainGame game, boolean flag) {
        game.setStoryActive(flag);
    }

    /**
     * Arguments are percentages of the screen size: 50 on a 240-wide screen gives 120. Multiplying
     * before dividing keeps precision, and integer division truncates.
     */
    public static void setViewportRect(MainGame game, int i, int j, int k, int l) {
        game.wipeTargetX = i * Game.screenWidth / 100;
        game.wipeTargetY = j * Game.screenHeight / 100;
        game.targetX = k * Game.screenWidth / 100;
        game.targetY = l * Game.screenHeight / 100;
    }

    public static void setEntityState(MainGame game, int i, int j) {
        // A negative j leaves the actor unchanged, and an index with no actor is ignored.
        if (j > -1) {
            Actor actor;
            if ((actor = game.battleState.map.actorList.get(i)) != null)
                actor.setState(j);
        }
    }

    public static void setLayerFlag(MainGame game, int i, int j, boolean flag) {
        // i selects the floor, sorted or overlay sprite array (0, 1 or 2), and other values do
        // nothing; j must be a valid index into the chosen array.
        switch (i) {
            case 0:
                game.battleState.map.floorSprites[j].visible = flag;
                break;

            case 1:
                game.battleState.map.sortedSprites[j].visible = flag;
                break;

            case 2:
                game.battleState.map.overlaySprites[j].visible = flag;
                break;

        }
    }

    /**
     * Creates a sprite from s with i1 and i passed to its constructor, places it at (j, k), adds
     * it to the map with l, and returns it so the caller can change it later.
     */
    public static ObjectSprite addMapSprite(MainGame game, String s, int i, int j, int k, int l,
                                        int i1) {
        ObjectSprite sprite;
        (sprite = new ObjectSprite(s, i1, i)).setPosition(j, k);
        game.battleState.map.addSprite(sprite, l);
        return sprite;
    }

    public static Effect addEffect(String s, String s1, int i, int j, int k, int l) {
        // Loads /s as the animation, labels the effect s1 and appends it to Game.renderables.
        Animation animation = new Animation((new StringBuffer()).append("/").append(s).toString());
        Effect effect;
        (effect = new Effect(animation, j, k, l, i)).label = s1;
        Game.renderables.addElement(effect);
        return effect;
    }

    public static void updateScrollOffset(MainGame game, int i, int j) {
        // Shift binds more loosely than +, so screen size plus tile size is halved as a whole.
        // With screenWidth 240, tile size 16 and viewX 0, i = 200 gives 200 - 128 = 72.
        Game.cameraX = i
                - (Game.screenWidth + GameMap.getTileSize() >> 1)
                - game.battleState.map.viewX;
        Game.cameraY = j
                - (Game.screenHeight + GameMap.getTileSizeValue() >> 1)
                - game.battleState.map.viewY;
    }

    public static void placeEntity(Actor actor, int i, int j) {
        actor.setPosition(i, j);
    }

    public static void centerCameraOn(MainGame game, int i, int j) {
        // Puts (i, j) at the screen centre: on a 240x320 screen, (300, 400) gives viewX 180 and
        // viewY 240, and computePadding then runs with the new view.
        game.battleState.map.viewX = i - (Game.screenWidth >> 1);
        game.battleState.map.viewY = j - (Game.screenHeight >> 1);
        game.battleState.map.computePadding();
    }
}
