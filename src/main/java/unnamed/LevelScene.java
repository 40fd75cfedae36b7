/*
 * The final scene: it fills the screen black with a congratulation line and, once Game reports the
 * level done, switches back to the main menu.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class LevelScene implements Scene{

	public final void release() {
		
	}
	
	public final void loadResources() {
		
	}
	
	public final void update() {
		// The menu fields are set after setGameState, so the menu opens not ready at state 3,
		// sub-state 0, with progress reset.
		if (Game.isLevelDone()) {
			game.setGameState(game.mainMenuState, -1, true, true, true);

			game.mainMenuState.ready = false;
			game.mainMenuState.state = 3;
			game.mainMenuState.subState = 0;
			Game.resetProgress();
			Game.resetProgress();
		}
	}
		
	private int timer;
	
	private MainGame game;
	
	public LevelScene(MainGame game){
		this.game = game;
		this.timer = 0;
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		
		String text = "恭喜，游戏已通关";
		int x = Game.offsetX;
		// With a top anchor this puts the text's top one font height plus 10 pixels above the
		// bottom, leaving a 10 pixel margin.
		int y = Game.screenHeight - GameConfig.fontHeight - 10;
		// 先画描边，再画正文
		g.setColor(16187136);
		// Anchor 17 is TOP | HCENTER, so x is the text's centre; the eight one-pixel offsets
		// around it form the outline.
		g.drawString(text, x - 1, y - 1, 17);
		g.drawString(text, x, y - 1, 17);
		g.drawString(text, x + 1, y - 1, 17);
		g.drawString(text, x - 1, y, 17);
		g.drawString(text, x + 1, y, 17);
		g.drawString(text, x - 1, y + 1, 17);
		g.drawString(text, x, y + 1, 17);
		g.drawString(text, x + 1, y + 1, 17);
		g.setColor(16711680);
		g.drawString(text, x, y, 17);
	    
	}
	public final void load(DataInputStream in) {
	}
	public final void save(RecordFile f) {
	}
	
	
}
