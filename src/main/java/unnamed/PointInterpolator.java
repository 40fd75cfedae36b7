package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Linear interpolation between two points across the range x to y inherited from MapObject.
 */
public final class PointInterpolator extends MapObject {
	
	private Point startPoint;
	private Point endPoint;
	
	public final Point getPoint(int currentX){
		int dx = endPoint.x - startPoint.x;
		int dy = endPoint.y - startPoint.y;
		// The point reaches the end at frame y, e.g. x=10, y=19 gives 9 steps; integer division
		// truncates toward zero.
		int span = y > x ? y - x : 1;
		int offset = currentX - x;
		return new Point(startPoint.x + dx * offset / span, startPoint.y + dy * offset / span);
	}

	public final void load(DataInputStream dis, GameScene scene) throws IOException {
		super.load(dis, scene);
		// Coordinates are read as signed 16-bit values after the base record.
		startPoint = new Point(dis.readShort(), dis.readShort());
		endPoint = new Point(dis.readShort(), dis.readShort());
	}
	
}
