package y.util;

import y.base.EdgeMap;

/**
 * An EdgeMap whose methods are meant to be overridden. The getters not
 * overridden give null, 0 or false, the setters do nothing.
 */
public class EdgeMapHandler extends NodeMapHandler implements EdgeMap
{
}
