package unnamed;

/**
 * One entry of Game.actorDefs, the map actors by spriteId: the name and the animation
 * ("/" + spriteFile + ".bin") that Actor.init loads. The original table is lost; table() is a plain
 * stand-in that gives every id the code or a map may name an entry.
 */
public final class ActorDef {
    /**
     * Ids 0 to COUNT - 1 have an entry.
     */
    public static final int COUNT = 100;

    public String name;
    public String spriteFile;

    public ActorDef(String name, String spriteFile) {
        this.name = name;
        this.spriteFile = spriteFile;
    }

    /**
     * Ids 0 to 3 are the heroes (0 is Lü Bu), 40 to 43 the special weapons lying on maps, 49 to 52
     * objects that keep their facing when spoken to; every other id is a townsperson.
     */
    public static ActorDef[] table() {
        // Every slot from 0 to COUNT - 1 is filled, so a lookup by an id in that range never sees
        // null.
        ActorDef[] defs = new ActorDef[COUNT];
        for (int id = 0; id < COUNT; id++) {
            if (id == 0) {
                defs[id] = new ActorDef("吕布", "lvbu");
            } else if (id <= 3) {
                defs[id] = new ActorDef("武将", "lvbu");
            } else if (id >= 40 && id <= 43) {
                defs[id] = new ActorDef("特殊武器", "weapon");
            } else if (id >= 49 && id <= 52) {
                defs[id] = new ActorDef("物件", "object");
            } else {
                defs[id] = new ActorDef("百姓", "npc");
            }
        }
        return defs;
    }
}
