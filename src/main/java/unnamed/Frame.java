package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Frame extends MapObject {
 	private int spriteIndex;
 	private Animation2 animation;
 	public final Point getPoint(int frame) {
 		return this.animation.getPoint(frame);
 	}
 	public final void load(DataInputStream stream,GameScene level) throws IOException{
 		super.load(stream,level);
 		// Signed byte index into level.sprites; it must be within the bounds of that array.
 		this.spriteIndex = stream.readByte();
 		this.animation = level.sprites[this.spriteIndex];
 		
 	}
 }
