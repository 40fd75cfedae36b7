package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Linear interpolation between two points across the frames startFrame to endFrame
 * inherited from MapObject.
 */
public final class PointInterpolator extends MapObject {
	
	private Point startPoint;
	private Point endPoint;
	
	public final Point getPoint(int frame){
		int dx = endPoint.x - startPoint.x;
		int dy = endPoint.y - startPoint.y;
		// The point reaches the end at endFrame, e.g. frames 10 to 19 give 9 steps; integer division
		// truncates toward zero.
		int span = endFrame > startFrame ? endFrame - startFrame : 1;
		int offset = frame - startFrame;
		return new Point(startPoint.x + dx * offset / span, startPoint.y + dy * offset / span);
	}

	public final void load(DataInputStream dis, GameScene scene) throws IOException {
		super.load(dis, scene);
		// Coordinates are read as signed 16-bit values after the base record.
		startPoint = new Point(dis.readShort(), dis.readShort());
		endPoint = new Point(dis.readShort(), dis.readShort());
	}
	
}
