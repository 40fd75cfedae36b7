package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void theLoopRunsAndTheMainMenuIsTheCurrentScene() {
		MainGame game = GameHarness.start();
		long first = GameHarness.frame();
		GameHarness.frames(3);
		assertTrue(GameHarness.frame() >= first + 3);
		assertEquals(game.mainMenuState, game.currentState);
	}
}
