package y.algo;

/**
 * A step of an {@link Algorithm}, as it emits it.
 */
public interface AlgorithmEvent
{
}
