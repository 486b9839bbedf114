package com.jalreren.s40.ui;

import com.encoder.jpg.JPGEncoder;
import com.jalreren.s40.Viber;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that lets the user move and scale a frame over an image and crop it.
 */
public class CropScreen extends Canvas{
	
	private Image image = null;
	
	//path to the image to be cropped
	private String path = null; 
	
	/**
	 * Corners run clockwise from top-left: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left;
	 * scaleFrame and updateBorders depend on this order.
	 */
	private Point[] square = new Point[4];
	
	public final int CROP_SIZE = 222;
	
	//height of menu bar
	private final int MENU_BAR_HEIGHT = 49;
	
	//height of title bar 
	private final int TITLE_BAR_HEIGHT = 31; 
	
	public static final int USER_PHOTO_CROP = 0;
	public static final int WALLPAPER_CROP = 1;
	
	/**
	 * Holds USER_PHOTO_CROP or WALLPAPER_CROP; only USER_PHOTO_CROP forces the frame and the
	 * cropped area to be square.
	 */
	private int state = 0;




	


	/**
	 * last pointer position while dragging
	 */
	private Point dragStart = null;
	
	/**
	 * touch radius around a square corner
	 */
	private final int RADIUS = 10;
	/**
	 * minimal distance between opposite sides of the square
	 */
	private final int DELTA = 40;
	/**
	 * color of square 
	 */
	private final int COLOR = 0x3366; 
	
	/**
	 * point number while touching (from 0 to 3)
	 */
	private int touchPointIdx = -1; // if touch inside -> -1
	/**
	 * Set in init(); Point objects created before init() ran would copy 0 here as their right and
	 * bottom limits.
	 */
	private int BOTTOM_BORDER;
	private int RIGHT_BORDER;
	
	private final String FILE_NAME = "userphoto";
	

	/**
	 * beware! it will create square 222 x 222
	 * 
	 * @param path - path to image to be cropped
	 */
	public CropScreen(String path){
		try{
		
		this.path = path;
		init();
		byte[] data = MediaContentHelper.getFileData(path);
		image = Image.createImage(data, 0, data.length);
		}catch (Exception e) {
			Logger.print("CropScreen:" + e.getMessage());
		}
		Logger.print("CropScreen: new");
	}
	
	/**
	 * The frame is set up before the image loads; if loading fails, image stays null, paint draws
	 * the frame alone and crop returns null.
	 */
	public CropScreen(int state, String path){
		try{
			
			this.path = path;
			init();
			byte[] data = MediaContentHelper.getFileData(path);
			image = Image.createImage(data, 0, data.length);
			}catch (Exception e) {
				Logger.print("CropScreen:" + e.getMessage());
			}
		
		this.state = state;
	}
	
	
	// initialize params
	private void init(){
		int c_width = Display.getDisplay(Viber.getInstance()).getCurrent().getWidth();
		// The usable height leaves out the menu and title bars, so the frame is centred in the
		// area between them.
		int c_height = Display.getDisplay(Viber.getInstance()).getCurrent().getHeight() - MENU_BAR_HEIGHT - TITLE_BAR_HEIGHT;
		int s_width = CROP_SIZE;
		RIGHT_BORDER = c_width;
		BOTTOM_BORDER = c_height;
		// The centre is moved down by the title bar height; with a 240x320 screen this gives (120,
		// 151) and a top-left corner at (9, 40).
		Point center = new Point(c_width/2, c_height/2 + TITLE_BAR_HEIGHT);
		int left_x = center.getX() - s_width/2;
		int up_y = center.getY() - s_width/2;
		square[0] = new Point(left_x,up_y);
		square[1] = new Point(left_x + s_width,up_y);
		square[2] = new Point(left_x + s_width,up_y + s_width);
		square[3] = new Point(left_x,up_y + s_width);
		updateBorders();
	}
	// update border points in accordance with size of square
	private void updateBorders(){
		// Each corner is kept at least DELTA pixels from the opposite sides, so the frame can
		// never shrink below 40x40 or turn inside out.
		square[0].setBorders(0, 0, square[1].x-DELTA, square[3].y - DELTA);
		square[1].setBorders(square[0].x + DELTA, 0, RIGHT_BORDER, square[3].y - DELTA );
		square[2].setBorders(square[0].x + DELTA, square[0].y + DELTA, RIGHT_BORDER, BOTTOM_BORDER);
		square[3].setBorders(0, square[0].y+DELTA, square[2].x - DELTA, BOTTOM_BORDER);
	}
	
	
	
	protected void paint(Graphics g) {
		
		
		if(image != null){
			g.drawImage(image, 0,0, 0);
		}
		
		// draw square
		g.setColor(COLOR);
		// draw thick lines
		int bias = 2; // try to draw lines with + - bias
		
		for(int i=0; i < square.length; i++){
			for(int b =-bias; b <= bias; b++){
				// Drawing each edge five times, offset diagonally from -2 to +2, gives a thick
				// outline without a line-width setting.
				g.drawLine(square[i].x + b, square[i].y + b, square[(i+1) % 4].x + b, square[(i+1) % 4].y + b);
			}
		}
	}

	// move square to dx, dy
	private void moveFrame(int dx, int dy){
		for(int i=0; i < square.length; i++){
			square[i].move(dx,dy);
		}
		repaint();
		// Borders are recomputed after every move so the next drag is clamped against the new
		// frame position.
		updateBorders();
	}
	//scale on dragged points
	private void scaleFrame(int dx, int dy){
		
		// If the next corner shares this corner's x, the next corner is on the same vertical edge
		// and takes dy; the previous corner then takes dx. Otherwise the roles swap.
		if(square[(touchPointIdx + 1) % 4].getX() == square[(touchPointIdx)].getX()){
			
			square[(touchPointIdx + 3)% 4].move(0, dy);
			square[(touchPointIdx + 1)% 4].move(dx, 0);
		}
		else{
			square[(touchPointIdx + 1)% 4].move(0, dy);
			square[(touchPointIdx + 3)% 4].move(dx, 0);
		}
		// The dragged corner moves last, within the borders set before this drag.
		square[touchPointIdx].move(dx, dy);
		
		repaint();
		updateBorders();
	}
	// make rect to square.
	private void makeSquare(){
		int w = square[1].x - square[0].x;
		int h = square[3].y - square[0].y;
		if(w == h){
			return; // it is already square
		}
		if(w > h){
			square[3].y = square[0].y + w;
			square[2].y = square[0].y + w;
		}else{
			square[1].x = square[0].x + h;
			square[2].x = square[0].x + h;
		}
	}
	
	// crop rect and return path to croped one
	public String crop(int scaleWidth, int scaleHeight){
		if(image == null) return null;
		Logger.print("CropScreen: Image sizes: " + image.getHeight() + ", w: "+ image.getWidth());
		//calculate rect to crop
		int l = square[0].getX();
		int w = square[1].getX() - l;
		// Negative widths or heights are flipped so getRGB always gets a positive area from the
		// true top-left corner.
		if(w < 0){
			l = square[1].getX();
			w*=-1;
		}
		int t = square[0].getY();
		int h = square[3].getY() - t;
		if(h < 0){
			t = square[3].getY();
			h*=-1;
		}
		
		if(state == USER_PHOTO_CROP){
			// For profile photos the smaller side is used, so the crop is square even if the frame
			// is not.
			int min = (w < h)? w : h;
			w = min;
			h = min;
		}
		
		//crop rect
		int[] data = new int[w*h];
		// getRGB throws if the area lies outside the image, for example when the frame covers a
		// region the image does not reach.
		image.getRGB(data, 0, w, l, t, w, h);
		Image newImage = Image.createRGBImage(data, w, h, false);
		
		
		 String result = null;
		JPGEncoder encoder = new JPGEncoder();
	    //resize only when both scale dimensions are given
	    if((scaleHeight>0) && (scaleWidth>0)){
	    
	    	// Only the larger of the two requested sizes goes to resizeImage.
	    	int size = (scaleHeight > scaleWidth)?scaleHeight:scaleWidth;
	    	byte[] resized = MediaContentHelper.resizeImage(encoder.encode(newImage, 85), size, 85);

	    	result = MediaContentHelper.saveImage(resized, "userphoto", "jpg");
	    }else{
	    	// just save without resize
	    	 result = MediaContentHelper.saveImage(encoder.encode(newImage, 85), "userphoto", "jpg");
	    }
		return result;
	}
	
	protected void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
	}
	protected void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
	}
	protected void pointerDragged(int x, int y) {
		if(dragStart != null){
			int dx = x - dragStart.x;
			int dy = y - dragStart.y;
			// An index of -1 means the touch started away from every corner, so the whole frame
			// moves instead of being resized.
			if(touchPointIdx == -1){
				moveFrame(dx, dy);
			}
			else{
				scaleFrame(dx, dy);
				
			}
			// The drag start moves to the current point so every event applies only the change
			// since the previous one.
			dragStart = new Point(x,y);
		}
		super.pointerDragged(x, y);
	}
	protected void pointerPressed(int x, int y) {
		dragStart = new Point(x, y);
		for(int i=0; i< square.length; i++){
			// The first corner within RADIUS wins; if none matches, touchPointIdx keeps -1 from
			// the last release.
			if(square[i].isInsidePoint(x, y)){
				touchPointIdx = i;
				break;
			}
		}
		super.pointerPressed(x, y);
	}
	protected void pointerReleased(int x, int y) {
		if(dragStart != null){
			int dx = x - dragStart.x;
			int dy = y - dragStart.y;
			if(touchPointIdx == -1){
				moveFrame(dx, dy);
			}
			else{
				scaleFrame(dx, dy);

				//makeSquare only for user_photo
				if(state == USER_PHOTO_CROP){
					makeSquare();
					repaint();
				}
			}
			dragStart = new Point(x,y);
			dragStart = null;
			// Resetting to -1 ensures that a new touch away from the corners moves the frame.
			touchPointIdx = -1;
		}
		super.pointerReleased(x, y);
	}
	
	class Point{
		private int x,y;
		private int lBorder = 0;
		/**
		 * Copies the outer fields at construction time; corners rely on setBorders in
		 * updateBorders for correct limits.
		 */
		private int rBorder = RIGHT_BORDER;
		private int tBorder = 0;
		private int bBorder = BOTTOM_BORDER;
		
		Point(int x,int y){
			this.x = x;
			this.y = y;
		}
		public int getX() {
			return x;
		}
		public void setX(int x) {
			this.x = x;
		}
		public int getY() {
			return y;
		}
		public void setY(int y) {
			this.y = y;
		}
		// move to dx and dy not allow move out of border
		public void move(int dx, int dy){
			x += dx;
			y += dy;
			// Clamping keeps the point strictly inside its limits, one pixel in from each border.
			if(y >= bBorder) y = bBorder - 1;
			if(x >= rBorder) x = rBorder - 1;
			if(y <= tBorder) y = tBorder + 1;
			if(x <= lBorder) x = lBorder + 1;

		}
		// chek if radius contains x,y 
		public boolean isInsidePoint(int tx,int ty){
			boolean res = false;
			// Squared distances are compared so no square root is needed; RADIUS 10 gives a limit
			// of 100.
			if ((((x - tx)*(x - tx))+( (y - ty)*(y - ty))) <= (RADIUS*RADIUS)) res = true;
			return res;
		}
		public void setBorders(int l,int t, int r, int b){
			lBorder = l;
			rBorder = r;
			tBorder = t;
			bBorder = b;
		}
		
	}

	
	
}
