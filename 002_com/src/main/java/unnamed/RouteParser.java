/*
 * Turns a binary route response into a linked Route of segments and maneuvers. buildRoute reads
 * tagged records in a loop: coordinate records fill the current link, link-end records become
 * RouteSegments in a shared list, and maneuver records later merge index ranges of that list into
 * maneuver segments chained to one another. joinSegments orients and trims the saved segments in
 * place toward the start and end positions, using rotateShape and reverse. After the loop,
 * toShapeArray concatenates all segment shapes into the route shape, and buildInstruction produces
 * the text for each maneuver.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.routing.Route;
import com.nokia.maps.routing.RouteManeuver;
import com.nokia.maps.routing.RouteSegment;
import com.nokia.maps.routing.RouteSummary;

import java.io.IOException;
import java.util.Vector;

public final class RouteParser
{
    /**
     * Reads records until a tag of 0 and returns the assembled Route, or null when no link segment
     * was saved; pos0 and pos1 are the requested start and end used to trim the shape.
     */
    public static Route buildRoute(ResponseStream stream, GeoCoordinate pos0, GeoCoordinate pos1) throws IOException
    {
        Route route = new Route();
        
        // shapes holds every saved link segment in stream order, polilines the points of the link
        // being read, and polyline every point of the route.
        Vector shape = new Vector(),
               polyline = new Vector(),
               shapes = new Vector(),
               polilines = new Vector();
        byte b;
        int size;
        boolean finished = false;
        // The fields below carry values from earlier records to the record that ends a link or a
        // maneuver, so their values depend on record order.
        String roadName = null;
        int maneuverTime = -1;
        int firstSegment = -1;
        int lastSegment = -1;
        int totalLen = 0;
        // Segment of the previously built maneuver; it chains each new maneuver to the one before
        // it.
        RouteSegment lastRouteSegment = null;
        byte maneuverType = -1;
        byte direction = -1;
        boolean isSegment = false;
        boolean advanceToNextManeuver = false;
        while(!finished)
        {
            // Every record starts with a tag byte and a little-endian length, which string and
            // skip records use to know how much to read.
            b = stream.readByte();
            size = stream.readShortLE();
            switch(b)
            {
                // Records whose values are not kept are still read so that the stream stays
                // aligned on the next tag.
                case -122:
                    stream.readInt();
                break;

                // close the remaining shape points
                case -116:
                    // This mutates the segments in shapes, so maneuver merges that happen after
                    // this record see reversed or trimmed shapes.
                    joinSegments(shapes, polyline, pos0, pos1);
                break;

                case -115:
                    stream.readInt();
                break;

                case -114:
                    stream.readByte();
                break;

                case -113:
                    // Stored for buildInstruction when the next maneuver is completed.
                    maneuverType = stream.readByte();
                break;

                case -112:
                    // Read as a running distance; every later maneuver takes its distanceFromStart
                    // from the last value read here.
                    totalLen = stream.readInt();
                break;

                case -111:
                    stream.readUtf16String(size);
                break;

                case -110:
                    direction = stream.readByte();
                break;

                case -109:
                    stream.readInt();
                break;

                case -108:
                    stream.readInt();
                break;

                case -107:
                    advanceToNextManeuver = true;
                    // Marks that a maneuver is pending; this and the next record give an inclusive
                    // index range into shapes.
                    firstSegment = stream.readInt();
                break;

                case -106:
                    lastSegment = stream.readInt();
                break;

                case -80:
                    stream.readUtf16String(size);
                break;

                case -79:
                    stream.readUtf16String(size);
                break;

                case -78:
                    stream.readUtf16String(size);
                break;

                case -77:
                    // Becomes the travel time of the next saved link segment and is reset to -1
                    // afterwards.
                    maneuverTime = stream.readInt();
                break;

                case -73:
                    // Skipped by its declared length rather than parsed.
                    stream.skipBytes(size);
                break;

                case -2:
                    // a finished link is saved as a segment
                    if(isSegment)
                    {
                        // Only reached after a tag 23 or 25 record; the maneuver branch below is
                        // skipped for this record even if a maneuver is pending.
                        RouteSegment routeSegment = new RouteSegment();
                        routeSegment.setTravelTime(maneuverTime);
                        GeoCoordinate[] points = new GeoCoordinate[polilines.size()];
                        polilines.copyInto(points);
                        routeSegment.setShape(points);
                        shapes.addElement(routeSegment);

                        // Clearing the state keeps points and time of this link out of the next
                        // one.
                        maneuverTime = -1;
                        isSegment = false;
                        polilines.setSize(0);
                    }
                    /*
                     * advanceToNextManeuver => a new maneuver is established
                     */
                    else if(advanceToNextManeuver)
                    {
                        advanceToNextManeuver = false;

                        RouteManeuver maneuver = new RouteManeuver();
                        // Combines segments firstSegment through lastSegment into one segment
                        // whose first point becomes the maneuver position.
                        RouteSegment mergedSegment = mergeSegments(shapes, firstSegment, lastSegment);
                        firstSegment = -1;
                        lastSegment = -1;

                        /*
                         * setting the maneuver
                         */
                        maneuver.setPosition(mergedSegment.getShape()[0]);
                        maneuver.setTime(totalLen);
                        maneuver.setDirection(direction);

                        //
                        // update routeSegment
                        //
                        if(route.getFirstSegment() == null)
                        {
                            // Only the first completed maneuver sets the route's first segment.
                            route.setFirstSegment(mergedSegment); //route first segment has to be set
                        }

                        if(route.getFirstManeuver() == null)
                        {
                        /*
                         * first maneuver detected
                         */
                            route.setFirstManeuver(maneuver);

                            //set values for the current maneuver
                            maneuver.distanceFromPrevious = 0;
                            // The first maneuver has no predecessor, so its distances are measured
                            // from the route start.
                            maneuver.distanceFromStart = totalLen; //the current maneuver starts here
                        }

                        if(lastRouteSegment != null)
                        {
                            // Links the segment chain and the maneuver chain in the same step.
                            lastRouteSegment.setNextSegment(mergedSegment);

                        /*
                         * A tie between the current maneuver, the previous maneuver and
                         * the current segment have to be established
                         */
                            maneuver.setPreviousManeuver(lastRouteSegment.getManeuver());// set previous maneuver
                            lastRouteSegment.getManeuver().setNextManeuver(maneuver); //set next maneuver
                            maneuver.distanceFromStart = totalLen;
                            // For example, with a previous maneuver at 1200 and totalLen 2000,
                            // distanceFromPrevious and length both become 800.
                            maneuver.distanceFromPrevious = totalLen - lastRouteSegment.getManeuver().distanceFromStart;
                            maneuver.distanceFromStart = totalLen;	//the current maneuver starts here

                        /*
                         * length since the previous maneuver
                         */
                            maneuver.length = maneuver.distanceFromStart - lastRouteSegment.getManeuver().distanceFromStart;
                        }

                    /*
                     *  set instruction for  the new maneuver
                     */
                        maneuver.setInstruction(buildInstruction(roadName, maneuver.length, maneuverType));

                        // Attaching the maneuver here is what lets the next maneuver find its
                        // predecessor through lastRouteSegment.
                        mergedSegment.setManeuver(maneuver);
                        lastRouteSegment = mergedSegment;
                    }
                break;

                case -1:
                break;

                case 0:
                    // Ends the loop; any link or maneuver still pending is not saved.
                    finished = true;
                break;

                case 1:
                    stream.readInt();
                break;

                case 8:
                    // The last road name read is used for every instruction built after it.
                    roadName = stream.readUtf16String(size);
                break;

                case 17:
                    stream.skipBytes(size);
                break;

                case 23:
                    // Tags 23 and 25 both mark that the following end record closes a link.
                    isSegment = true;
                    stream.readInt();
                break;

                case 24:
                    stream.readUtf16String(size);
                break;

                case 25:
                    stream.readInt();
                    isSegment = true;
                break;

                // longitude followed by latitude
                case 26:
                {
                    // Both values are raw little-endian ints times the same scale; longitude is
                    // then shifted by 180 toward the opposite sign, so a non-negative product
                    // loses 180 and a negative one gains 180.
                    float lon = stream.readIntLE() * 8.381903E-008F;
                    if(lon >= 0)
                    {
                        lon += -180;
                    }
                    else
                    {
                        lon += 180;
                    }
                    
                    // Latitude is shifted down by 90, and altitude is unknown, so NaN is stored.
                    double lat = stream.readIntLE() * 8.381903E-008F - 90;
                    GeoCoordinate c = new GeoCoordinate(lat, lon, Float.NaN);
                    // Each point goes both into the whole-route list and into the current link.
                    polyline.addElement(c);
                    polilines.addElement(c);
                }
                break;

                case 108:
                    stream.skipBytes(size);
                break;

                default:
                    // Unknown tags are skipped by length, so new record types do not break
                    // parsing.
                    stream.skipBytes(size);
                break;
            }
        }

        // Returning null here also avoids building a final maneuver with no segments.
        if(shapes.isEmpty())
        {
            return null; // exit if empty shape 
        }

        /*
         * Route summary
         */
        RouteSummary summay = new RouteSummary();
        // The distance is the last running total read from the stream.
        summay.setDistance(totalLen);
        route.setSummary(summay);

        /*
         * Route shape
         */
        route.setShape(toShapeArray(shapes));

        /*
         * last maneuver
         */
        RouteManeuver maneuver = new RouteManeuver();
        // The final maneuver sits on the last point of the concatenated shape.
        maneuver.setPosition(route.getShape()[route.getShape().length - 1]);// the end position of the route
        maneuver.setTime(totalLen);
        maneuver.setInstruction("");
        maneuver.setDirection(direction);

        // lastRouteSegment is non-null here only if the loop completed at least one maneuver.
        maneuver.setPreviousManeuver(lastRouteSegment.getManeuver());// set previous maneuver
        lastRouteSegment.getManeuver().setNextManeuver(maneuver); //set next maneuver
        maneuver.distanceFromStart = totalLen;
        maneuver.distanceFromPrevious = totalLen - lastRouteSegment.getManeuver().distanceFromStart;
        maneuver.distanceFromStart = totalLen;	//the current maneuver starts here

        // A length of -1 makes buildInstruction return the arrival text.
        maneuver.setInstruction(buildInstruction(roadName, -1, 0));

        /*
         * length since the previous maneuver
         */
        maneuver.length = maneuver.distanceFromStart - lastRouteSegment.getManeuver().distanceFromStart;

        return route;
    }
    
    /**
     * Concatenates the shapes of all segments in list order; the first pass sizes the array so the
     * second can fill it without growing.
     */
    private static GeoCoordinate[] toShapeArray(Vector v)
    {
        GeoCoordinate[] gco = null;
        int total = 0;
        for(int i = 0; i < v.size(); i++)
        {
            total += ((RouteSegment)v.elementAt(i)).getShape().length;
        }

        gco = new GeoCoordinate[total];
        total = 0;
        for(int i = 0; i < v.size(); i++)
        {
            RouteSegment rs = (RouteSegment)v.elementAt(i);

            for(int j = 0; j < rs.getShape().length; j++)
            {
                gco[total++] = rs.getShape()[j];
            }
        }

        return gco;
    }
    
    
    /**
     * Maps a maneuver type to a turn word, then formats the road name and distance into an
     * instruction.
     */
    private static String buildInstruction(String roadName, int length, int type)
    {
        String instruction = "";
        String turn = "";

        // Types not listed here leave the turn word empty.
        switch(type)
        {
            case 3:

            case 12:

            case 5:
                turn = "right";
            break;

            case 9:

            case 16:

            case 7:
                turn = "left";
            break;

            case 4:
            {
                turn = "lightRight";
            }

            break;

            case 8:
            {
                turn = "lightLeft";
            }

            break;

            case 21:

            case 22:

            case 23:

            case 13:
                turn = "right";
            break;

            case 17:

            case 15:

            case 19:

            case 18:
                turn = "left";
            break;

            case 2:
                turn = "";
            break;

            case 10:
                turn = "hardLeft";
            break;

            case 11:

            case 20:
                turn = "uTurnLeft";
            break;

            case 0:
                turn = "";
            break;

            case 1:
                turn = "";
            break;

            case 14:
                turn = "";
            break;

        }

        // Only the final maneuver passes a negative length.
        if(length < 0)
        {
            instruction = "You have arrived at your destination.";
        }
        else
        {
            String s = "";
            if(length < 1000)
            {
                s = new StringBuffer().append(length).append(" m").toString();
            }
            else
            {
                // Integer division truncates before the floor, e.g. 2345 becomes 23, then 2.3 km.
                s = new StringBuffer().append(Math.floor(length / 100) / 10).append(" km").toString();
            }

            // For type 5, road "Main St" and length 850 the text is "right Main St. Go for 850
            // m."; a null roadName is appended as the text null.
            instruction = new StringBuffer().append(turn).append(" ").
                                                           append(roadName).
                                                           append(". Go for ").
                                                           append(s).
                                                           append(".").toString();
        }

        return instruction;
    }


    /*
     * merge a collection of segments [segment0, segment1,.....segmenti, .... segmentLen-1]
     * into a single segment having all len and travel time between the first and the last
     */
    private static RouteSegment mergeSegments(Vector v, int first, int last)
    {
        // Sums shape lengths over the inclusive range first so the merged point array is sized
        // once; first and last must be valid indices into v.
        double len = 0.0;
        long time = 0L;
        RouteSegment mergeSegment = new RouteSegment();

        int tlen = 0;

        for(int i = first; i <= last; i++)
        {
            tlen += ((RouteSegment)v.elementAt(i)).getShape().length;
        }

        GeoCoordinate[] shape = new GeoCoordinate[tlen];
        int newidx = 0;
        for(int i = first; i <= last; i++)
        {

            RouteSegment rs = (RouteSegment)v.elementAt(i);
            for(int k = 0; k < rs.getShape().length; k++)
            {
                shape[newidx++] = rs.getShape()[k];
            }
            len += rs.getLength();
            // Absolute values are summed, so travel times of -1 and 30 give 31.
            time += Math.abs(rs.getTravelTime());
        }

        mergeSegment.setShape(shape);
        mergeSegment.setLength(len);
        mergeSegment.setTravelTime(time);

        return mergeSegment;
    }

    /*
     * Utility: reverse the given array
     */
    private static void reverse(Object[] array)
    {
        // Swaps in place, so the caller's array, including one held by a segment, is changed.
        for(int i = 0, j = array.length - 1; i < j; i++, j--)
        {
            Object tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
    }

    /*
     * Utility: this method finds the segment of "coordinates" closest to "constantPoint", returns the points
     * from that segment on as a new array and replaces the origin of that new array with the closest point
     * on that segment
     */
    private static GeoCoordinate[] rotateShape(GeoCoordinate[] coordinates, GeoCoordinate constantPoint)
    {
        // coordinates must hold at least two points; callers check this before calling.
        int startindex = 0;// the index where the origin has to be placed

        PointD pcc = GeoUtils.toWorldPoint(constantPoint);// world coordinate of the constant coordinate		
        // Segment 0 seeds the minimum so the loop can start at index 1.
        PointD pcp = pcc.closestPointOnSegment(GeoUtils.toWorldPoint(coordinates[0]), GeoUtils.toWorldPoint(coordinates[1]));// the first closest point to the constant point		
        double m = pcp.distanceTo(pcc);
        // Only a strictly smaller distance moves the start, so ties keep the earliest segment.
        for(int i = 1; i < coordinates.length - 1; i++)
        {
            PointD cp = pcc.closestPointOnSegment(GeoUtils.toWorldPoint(coordinates[i]), GeoUtils.toWorldPoint(coordinates[i + 1]));//closest point to pcc						

            double md = cp.distanceTo(pcc);//minimum distance 
            if(md < m)
            {
                m = md;
                pcp = cp;
                startindex = i;
            }
        }

        /*
         * A part of the array coordinates rooted into [startindex, coordinates.length-1]has to be saved.
         */
        GeoCoordinate[] cp = new GeoCoordinate[coordinates.length - startindex];

        // Copies the tail starting at the chosen segment's first point; e.g. with four points and
        // segment 2 closest, the result holds points 2 and 3.
        for(int i = 0; i < cp.length; i++)
        {
            cp[i] = coordinates[i + startindex];
        }

        GeoCoordinate wgscord0 = null;
        double lat = 0;
        double lon = 0;
        PointD cpw = pcp;
        double u = cpw.x;
        double e = cpw.y;
        lon = u;

        // The world y value is clamped to the poles at or beyond 0 and 1.
        if(e <= 0)
        {
            lat = 90;
        }
        else if(e >= 1)
        {
            lat = -90;
        }
        else
        {
            // Inverse Mercator from a 0..1 world y to degrees; for example e = 0.5 passes 0 to
            // fastExp and yields latitude 0.
            lat = 57.29577951308232 * (2.0 * GeoUtils.atan(GeoUtils.fastExp(3.141592653589793 * (1 - 2 * e))) - 1.5707963267948966);
        }

        // Algorithm - fmod implementation
        if(lon >= 1.0)
        {
            // Values at or above 1 are clamped rather than wrapped, giving longitude 180.
            lon = 1.0;
        }
        else
        {
            // A negative x wraps to 1 minus its fractional part, e.g. -0.25 gives 0.75, the same
            // as 0.75 itself.
            double d;
            if(lon < 0.0)
            {
                d = -lon;
                u = d - Math.floor(d);
                lon = 1.0 - u;
            }
            else
            {
                d = lon;
                u = d - Math.floor(d);
                lon = u;
            }
        }

        // to Geo
        lon *= 360.0;
        // Maps the 0..1 value onto -180..180 degrees, e.g. 0.75 gives 90.
        lon -= 180.0;
        wgscord0 = new GeoCoordinate(lat, lon, Float.NaN);

        // The first point of the kept tail is replaced by the closest point found, so the shape
        // starts at the projection of constantPoint.
        cp[0] = wgscord0;
        return cp;
    }

    /*
     * This function  join all the shape point into a single shape. 
     */
    private static void joinSegments(Vector shapes, Vector joinShape, GeoCoordinate start, GeoCoordinate end)
    {
        // Reorients segment shapes in place so each continues from the previous one, trims the
        // ends toward start and end, and appends the result to joinShape.
        GeoCoordinate[] coord;
        GeoCoordinate c0, c1;

        /*
         * reverse the shape of the first rs if necessitate
         */
        if(shapes.size() > 1)
        {
            RouteSegment rs0 = (RouteSegment)shapes.elementAt(0);
            RouteSegment rs1 = (RouteSegment)shapes.elementAt(1);

            coord = rs0.getShape();
            GeoCoordinate[] coord1 = rs1.getShape();

            if(coord.length > 1)
            {
                if(coord1.length > 0)
                {
                    double dd00 = coord[0].distanceTo(coord1[0]);
                    double dd01 = coord[0].distanceTo(coord1[coord1.length - 1]);

                    double dd0 = coord[coord.length - 1].distanceTo(coord1[0]);
                    double dd1 = coord[coord.length - 1].distanceTo(coord1[coord1.length - 1]);

                    dd00 = Math.min(dd00, dd01);
                    dd0 = Math.min(dd0, dd1);

                    // If the first segment's start is closer to the next segment than its end is,
                    // the first segment runs backwards and is flipped.
                    if(dd00 < dd0)
                    {
                        reverse(coord);
                    }
                }
            }
        }

        /*
         * reverse rs if necessitate
         */
        for(int i = 1; i < shapes.size(); i++)
        {
            double dd, dd01;
            // Each later segment is flipped when its last point is nearer the previous segment's
            // end than its first point is.
            RouteSegment prevrs = (RouteSegment)shapes.elementAt(i - 1);
            RouteSegment rs = (RouteSegment)shapes.elementAt(i);

            GeoCoordinate[] coordr0 = prevrs.getShape();
            GeoCoordinate[] coordr = rs.getShape();

            if(coordr0.length > 0)
            {
                if(coordr.length > 1)
                {
                    c0 = coordr0[coordr0.length - 1];
                    c1 = coordr[0];
                    dd = c0.distanceTo(c1);
                    c0 = coordr0[coordr0.length - 1];
                    c1 = coordr[coordr.length - 1];
                    dd01 = c0.distanceTo(c1);

                    if(dd > dd01)
                    {
                        reverse(coordr);
                    }
                }
            }
        }


        /*
         * place the origin of the coordinates of the first link to the closest point of the start coordinates
         */
        if(shapes.size() > 0)
        {
            RouteSegment first = (RouteSegment)shapes.elementAt(0);
            GeoCoordinate[] parta0 = first.getShape();
            if(parta0.length > 1)
            {
                // Trims the first segment so it begins at the point nearest the start position.
                first.setShape(rotateShape(parta0, start));
            }

            /*
             * place the end of the last segment to the closest point to the end position
             */
            RouteSegment last = (RouteSegment)shapes.lastElement();
            GeoCoordinate[] parta1 = last.getShape();
            if(parta1.length > 1)
            {
                // Reversing before and after rotateShape applies the same trimming to the tail, so
                // the last segment ends nearest the end position.
                reverse(parta1);
                parta1 = rotateShape(parta1, end);
                reverse(parta1);
            }

            //recompute the last segment
            last.setShape(parta1);
        }

        int i = 0;
        for(i = 0; i < shapes.size(); i++)
        {
            int ee = 0;
            RouteSegment rs = (RouteSegment)shapes.elementAt(i);
            if(i > 0)
            {
                // Segments after the first skip their first point, which repeats the previous
                // segment's last point.
                ee = 1;//start at the index 1
            }

            GeoCoordinate[] part = rs.getShape();
            for(int j = ee; j < part.length; j++)
            {
                // Null entries are left out of the joined shape.
                if(null != part[j])
                {
                    joinShape.addElement(part[j]);
                }
            }
        }

    }

}
