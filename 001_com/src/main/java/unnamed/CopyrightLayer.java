package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.norvedex.geo.BoundingBox;
import com.norvedex.geo.GeoException;
import com.norvedex.geo.LatLng;

public final class CopyrightLayer {

	/**
	 * With these defaults a layer that gives no minLevel or maxLevel covers every zoom level.
	 */
	int minLevel = Integer.MIN_VALUE;
	int maxLevel = Integer.MAX_VALUE;
	String label;
	
	Vector boxes;
	
	CopyrightLayer() {}
	
	public final void parse(JsonTokenizer tokenizer) throws GeoException,  IOException {
		
		while (tokenizer.nextToken() != 60) {
			String key = tokenizer.getKey(); 
			if ("minLevel".equals(key)) {
				minLevel = tokenizer.getInt();
			}
			else if ("maxLevel".equals(key)) {
				maxLevel = tokenizer.getInt();
			}
			else if ("label".equals(key)) {
				label = tokenizer.getValue();
			}
			else if ("boxes".equals(key)) {
				// Parse box coordinates
				boxes = new Vector();
								
				// Each box is four numbers, each read after nextExpecting(58), and the box is
				// closed by nextExpecting(60).
				while(tokenizer.nextToken() != 60) {					
						
						tokenizer.nextExpecting(58);
						double minLat = tokenizer.getDouble();
						tokenizer.nextExpecting(58);
						double minLng = tokenizer.getDouble();
						tokenizer.nextExpecting(58);
						double maxLat = tokenizer.getDouble();
						tokenizer.nextExpecting(58);
						double maxLng = tokenizer.getDouble();
						
						LatLng corner1 = new LatLng(minLat, minLng, Float.NaN);
						
						// The first corner takes the larger latitude: min 10, max 20 gives diffLat
						// 10, so corner1 moves to 20 and diffLat becomes -10, putting corner2 at
						// 10. If diffLat is zero or negative, corner1 keeps minLat.
						double diffLat = maxLat - minLat;
						
						if (diffLat > 0) {
							corner1.setLatitude(maxLat);
							diffLat *= -1;
						}
						
						double diffLng = maxLng - minLng;
						LatLng corner2 = new LatLng(corner1.getLatitude() +  diffLat,corner1.getLongitude() + diffLng,  Float.NaN); 
						BoundingBox bbox = new BoundingBox(corner1,corner2);						
						boxes.addElement(bbox);
						
						tokenizer.nextExpecting(60);
					
				}
								
				
			}
		}
		
	}
	
}
