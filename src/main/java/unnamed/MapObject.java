package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class MapObject {
	public int startFrame;
	public int endFrame;
	public byte type;
	public byte flag;
	public int width = 100;
	public int height = 100;
	
	public abstract Point getPoint(int frame);

	/**
	 * Record layout: type byte, flag byte, then startFrame, endFrame, width and height as signed
	 * shorts.
	 */
	public void load(DataInputStream stream,GameScene level) throws IOException{
		this.type = stream.readByte();
		this.flag = stream.readByte();
		this.startFrame = stream.readShort();
		this.endFrame = stream.readShort();
		this.width = stream.readShort();
		this.height = stream.readShort();
	}
}
