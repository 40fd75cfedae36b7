/*
 * Holds six reward categories, and each category has three parallel tables: text pairs for
 * display, numeric value pairs, and a static progress-count array. selectCategory points the
 * public current arrays at one category's tables, so callers can read or update that category
 * through a single set of fields. Java array assignment shares the array rather than copying it,
 * so writes through currentCounts land in the static count arrays that every instance shares.
 */
package unnamed;

public final class RewardTables {

	/**
	 * Each row pairs a goal text with its reward text, and row i lines up with row i of
	 * levelUpgradeValues and levelCounts.
	 */
	private String[][] levelUpgradeNames = {
			{"达到10级", "金币1000"},
			{"达到20级", "金币2000"},
			{"达到30级", "金币3000"},
			{"达到40级", "金币4000"},
			{"达到50级", "金币5000"},
			{"达到60级", "金币6000"},
			{"达到70级", "金币7000"},
			{"达到80级", "金币8000"},
			{"达到90级", "金币9000"}};
	
	/**
	 * Each row holds a reward amount followed by -1; every row of every value table has -1 in its
	 * second column.
	 */
	private int[][] levelUpgradeValues = {
			{1000,-1},
			{2000,-1},
			{3000,-1},
			{4000,-1},
			{5000,-1},
			{6000,-1},
			{7000,-1},
			{8000,-1},
			{9000,-1}};
	
	/**
	 * This is static, so the progress counts are shared by all instances; every entry starts at 0.
	 */
	public static int[] levelCounts = {0,0,0,0,0,0,0,0,0};
	
	private String[][] killNames = {
			{"杀死一百小兵", "金币1000"},
			{"杀死二百小兵", "金币2000"},
			{"杀死三百小兵", "金币3000"},
			{"杀死四百小兵", "金币4000"},
			{"杀死五百小兵", "金币5000"},
			{"杀死六百小兵", "金币6000"},
			{"杀死七百小兵", "金币7000"},
			{"杀死八百小兵", "金币8000"},
			{"杀死九百小兵", "金币9000"},
			{"杀死一千小兵", "金币10000"}};
	
	private int[][] killValues = {
			{1000,-1},
			{2000,-1},
			{3000,-1},
			{4000,-1},
			{5000,-1},
			{6000,-1},
			{7000,-1},
			{8000,-1},
			{9000,-1},
			{10000,-1}};
	
	public static int[] killCounts = {0,0,0,0,0,0,0,0,0,0};
	
	private String[][] occupyNames = {
			{"攻占下邳", "金币1000"},
			{"攻占小沛", "金币1000"},
			{"攻占赤壁", "金币1000"},
			{"攻占建业", "金币1000"},
			{"攻占长坂坡", "金币1000"},
			{"攻占汉中", "金币1000"},
			{"攻占成都", "金币1000"},
			{"攻占官渡", "金币1000"},
			{"攻占虎牢", "金币1000"},
			{"攻占长安", "金币1000"}};
	
	private int[][] occupyValues = {
			{1000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1}};
	
	public static int[] occupyCounts = {0,0,0,0,0,0,0,0,0,0};
	
	private String[][] armyNames = {
			{"拥有1件神兵", "金币1000"},
			{"拥有2件神兵", "金币1000"},
			{"拥有3件神兵", "金币1000"},
			{"拥有4件神兵", "金币1000"}};
	
	private int[][] armyValues = {
			{1000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},};
	
	public static int[] armyCounts = {0,0,0,0};
	
	private String[][] wealthNames = {
			{"拥有一万金币", "金币1000"},
			{"拥有两万金币", "金币1000"},
			{"拥有三万金币", "金币1000"},
			{"拥有四万金币", "金币1000"},
			{"拥有五万金币", "金币1000"},
			{"拥有六万金币", "金币1000"},
			{"拥有七万金币", "金币1000"},
			{"拥有八万金币", "金币1000"},
			{"拥有九万金币", "金币1000"}};
	
	private int[][] wealthValues = {
			{1000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1}};
	
	public static int[] wealthCounts = {0,0,0,0,0,0,0,0,0,0};
	
	private String[][] spendNames = {
			{"消费累计4元", "金币1000"},
			{"消费累计6元", "金币1000"},
			{"消费累计8元", "金币1000"},
			{"消费累计10元", "金币1000"},
			{"消费累计12元", "金币1000"},
			{"消费累计14元", "金币1000"},
			{"消费累计16元", "金币1000"},
			{"消费累计18元", "金币1000"},
			{"消费累计20元", "金币1000"}
	};
	
	private int[][] spendValues = {
			{1000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1},
			{2000,-1}
	};
	
	public static int[] spendCounts = {0,0,0,0,0,0,0,0,0,0};
	
		
	// Working copies for the currently selected category
	public String[][]  currentNames  = new String[0][];
			
    public int[][] currentValues = new int[0][];

    public int[] currentCounts = new int[0];
			 
    
	// Category labels
	public String[] categoryLabels = { "达到等级","杀敌数量", "攻占城池", "获得神兵", "获取财富", "累计消费"};
	
	// Swap working arrays to the selected category
	public final void selectCategory(int category){
		// A category number outside 0 to 5 matches no case and leaves the current arrays as they
		// were.
		switch(category){
			case 0:
				currentNames = levelUpgradeNames;
				currentValues = levelUpgradeValues;
				currentCounts = levelCounts;
				break;
			case 1:
				currentNames = killNames;
				currentValues = killValues;
				currentCounts = killCounts;
				break;
			case 2:
				currentNames = occupyNames;
				currentValues = occupyValues;
				currentCounts = occupyCounts;
				break;
			case 3:
				currentNames = armyNames;
				currentValues = armyValues;
				currentCounts = armyCounts;
				break;
			case 4:
				currentNames = wealthNames;
				currentValues = wealthValues;
				currentCounts = wealthCounts;
				break;
			case 5:
				currentNames = spendNames;
				currentValues = spendValues;
				currentCounts = spendCounts;
				break;
		}
	}
	
}
