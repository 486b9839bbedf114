/*
 * Exposes a fixed array of route attribute names and, through a constant set by a static method
 * call, builds local mode, type and traffic tables whose names pair by index with integer codes.
 */
package unnamed;

/**
 * Route attribute names and routing option tables.
 */
public interface RouteOptions {

    final String[] ATTRIBUTES = {
        "tollroad",
        "motorway",
        "boatFerry",
        "railFerry",
        "publicTransport",
        "tunnel",
        "dirtRoad",
        "park",
        "HOVLane",
        "stairs",
        "gatedArea",
        "privateRoad",
        "station",
        "unpaved",
        "fourWheelDrive",
        "noThroughRoad",
        "scenic",
        "unknown"
    };
    /**
     * Evaluated once when the interface is initialized; it runs initialize() and always holds
     * true.
     */
    final static boolean INITIALIZED = initialize();

    /**
     * Builds the mode, type and traffic tables; the tables are not kept.
     */
    static boolean initialize()
    {
// Each name table lines up by index with the code table below it, for example "truck" pairs with
// 3.
final String[] MODES =
{
    "car",
    "pedestrian",
    "publicTransport",
    "truck",
    "bicycle"
};

final int[] modesConst =
{
    0,
    1,
    2,
    3,
    4
};

final String[] TYPES =
{
    "shortest",
    "fastest",
    "fastestNow",
    "directDrive",
    "economic",
    "scenic"
};

final int[] typesConst =
{
    0,
    1,
    2,
    3,
    4,
    5
};

final String[] TRAFFICS =
{
    "enabled",
    "disabled",
    "default"
};

final int[] trafficsConst =
{
    0,
    1,
    2
};
return true;
}
}
