/*
 * Static helpers that draw a string, or an image region, onto a Graphics; image drawing errors are
 * caught.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {
	public static void drawText(Graphics g,String s,int x,int y,int anchor){
		g.drawString(s, x, y, anchor);
	}
	public static void drawImage(Graphics g,Image image,int x,int y , int x2 ,int y2 , int w, int h, int transform){
		try {
			// A null image draws nothing; otherwise the top-left w by h region goes at x,y with
			// anchor 20 (TOP | LEFT).
			if(image!=null)
				g.drawRegion(image, 0, 0, w, h, transform, x, y, 20);
		} catch (Exception e) {
			if(GameConfig.debug)
				System.out.println("模块有错误！");
		}
	}
}
