package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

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
}
