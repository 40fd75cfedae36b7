package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Frame extends MapObject {
 	private int frameIndex;
 	private Animation2 animation;
 	public final Point getPoint(int i) {
 		return this.animation.getPoint(i);
 	}
 	public final void load(DataInputStream stream,GameScene level) throws IOException{
 		super.load(stream,level);
 		// Signed byte index into level.towers; it must be within the bounds of that array.
 		this.frameIndex = stream.readByte();
 		this.animation = level.sprites[this.frameIndex];
 		
 	}
 }
