/*
 * Integer rectangle with a half-open point test.
 */
package unnamed;

public final class Rect {
	public int x,y,width,height ;
	public Rect(int x,int y,int width,int height) {
		this.x =x;
		this.y =y;
		this.width = width;
		this.height = height;
	}
	public Rect(){
	}
	public final boolean contains(int xx,int yy){
		int w = this.width;
		int h = this.height;
		// A negative width or height contains nothing.
		if ((w | h) < 0) {
            return false;
        }
        int x = this.x;
        int y = this.y;
        if (xx < x || yy < y) {
            return false;
        }
        // Covers x up to x+width-1; if x+width overflows, the right edge is unbounded. Example: x
        // 10, width 5 holds 10 to 14.
        w += x;
        h += y;
        //    overflow || intersect
        return ((w < x || w > xx) &&
                (h < y || h > yy));
        
	}
}
