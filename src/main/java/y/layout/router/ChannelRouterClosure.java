/*
 * Declares an empty package-private class in the router package, with no members.
 */
package y.layout.router;

class ChannelRouterClosure {}
