package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class  MapObjects {
     public  MapObject[] objects;
	 GameMap map;
	 GameScene level;
	public final void load(DataInputStream stream,GameScene level) throws IOException{
		this.level = level;
		map = level.mapData;
		// Count is one signed byte, so at most 127 objects; a negative count makes the array
		// allocation throw.
		int j = stream.readByte();
		this.objects = new MapObject[j];
		for(int i = 0 ; i < j ; i ++) {
			MapObject object = null;
			// Type byte 1 means PointInterpolator, any other value means Frame.
			if(stream.readByte()== 1){
                 object = new PointInterpolator();
			}else {
	            object = new Frame();
	        }
			object.load(stream,level);
			this.objects[i] = object;
		}
	}

	/**
	 * Draws the scene at a frame. Tracks with a negative type move the map's view (top-left) while
	 * the frame lies in their range; every sprite takes its position from getPoint. With a map
	 * (mode 1) the map draws the sprites in its layers; without one they are drawn in screen
	 * pixels, floor, sorted and overlay layers in turn.
	 */
	public final void render(Graphics g, int frame) {
		for (int i = 0; i < this.objects.length; i++) {
			MapObject object = this.objects[i];
			if (object.type < 0 && this.level.mode == 1 && frame >= object.startFrame && frame <= object.endFrame) {
				Point point = object.getPoint(frame);
				this.map.setCamera(point.x, point.y);
			}
		}
		Animation2[] sprites = this.level.sprites;
		for (int i = 0; i < sprites.length; i++) {
			Point point = sprites[i].getPoint(frame);
			sprites[i].setPosition(point.x, point.y);
		}
		if (this.level.mode == 1) {
			this.map.render(g, 0, 0, true);
		} else {
			for (int i = 0; i < this.level.objects.length; i++)
				this.level.objects[i].draw(g, 0, 0);
			for (int i = 0; i < this.level.enemies.length; i++)
				this.level.enemies[i].draw(g, 0, 0);
			for (int i = 0; i < this.level.effects.length; i++)
				this.level.effects[i].draw(g, 0, 0);
		}
	}

	/**
	 * Drops the tracks and releases the scene's sprites (those the map already released stay
	 * released).
	 */
	public final void release() {
		Animation2[] sprites = this.level.sprites;
		for (int i = 0; sprites != null && i < sprites.length; i++)
			sprites[i].release();
		for (int i = 0; i < this.objects.length; i++)
			this.objects[i] = null;
		this.objects = null;
		this.map = null;
	}
}
