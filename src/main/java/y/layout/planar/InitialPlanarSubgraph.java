package y.layout.planar;

import y.base.EdgeList;

/**
 * Finds a planar subgraph of a graph and embeds it: the edges left out are hidden,
 * the reverse of every other edge is created and the rotation, the faces and the
 * outer face of the {@link PlanarInformation} are set.
 */
public interface InitialPlanarSubgraph
{
  /** Hides the edges that do not fit and embeds the rest into the given embedding. */
  void createPlanarization(PlanarInformation planar);

  /** The edges hidden by {@link #createPlanarization}. */
  EdgeList getHiddenEdges();
}
