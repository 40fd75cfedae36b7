/*
 * Builds the list of six script variable names once, when the class loads, in the order of the
 * values array.
 */
package unnamed;

public final class VarNameTable
{

    public static final String varNames[] = initVarNames();

    static String[] initVarNames()
    {
        // display labels for the names below; not used
        String labels[] = {
            "\u5f53\u524d\u5730\u56fe\u7f16\u53f7", "\u91d1\u94b1", "\u7b49\u7ea7", "\u7ecf\u9a8c", "\u5168\u90e8\u6b7b\u4ea1", "\u811a\u672c\u9009\u62e9\u7684\u7f16\u53f7"
        };
        String values[] = {
            "curMapNo", "money", "lv", "exp", "isAllDead", "choicecount"
        };
        // Only values is returned, so index 0 is "curMapNo" and index 5 is "choicecount".
        return values;
    }
}
