package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A phone whose screen is larger than the start map (240x320): the map draws from its top-left
 * corner.
 */
public class LargeScreenTest {

	@Test
	public void theStartMapDrawsOnAScreenLargerThanIt() {
		// 320x480 is wider and taller than the 240x320 start map, so the view has no room to
		// scroll and must stay at 0,0.
		GameHarness.start("320", "480");
		GameHarness.newGame();
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertEquals("kaichangditu.map", GameHarness.mapName());
		// the field draws without an exception, the view pinned to the map's corner
		GameHarness.screenText();
		assertEquals(0, MainGame.instance.battleState.map.viewX);
		assertEquals(0, MainGame.instance.battleState.map.viewY);
	}
}
