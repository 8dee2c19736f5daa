package y.base;

/**
 * The general type of a graph, as layout algorithms accept it.
 * {@link Graph} is one.
 */
public interface GraphInterface
{
}
