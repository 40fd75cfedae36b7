package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class MapObject {
	public int x;
	public int y;
	public byte type;
	public byte flag;
	public int width = 100;
	public int height = 100;
	
	public abstract Point getPoint(int i);

	/**
	 * Record layout: type byte, flag byte, then x, y, width and height as signed shorts.
	 */
	public void load(DataInputStream stream,GameScene level) throws IOException{
		this.type = stream.readByte();
		this.flag = stream.readByte();
		this.x = stream.readShort();
		this.y = stream.readShort();
		this.width = stream.readShort();
		this.height = stream.readShort();
	}
}
