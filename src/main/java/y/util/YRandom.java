package y.util;

import java.util.Random;

/**
 * A random generator with some more methods.
 */
public class YRandom extends Random
{
  public YRandom()
  {
  }

  public YRandom(long seed)
  {
    super(seed);
  }

  /** A random int in [min, max). */
  public int nextInt(int min, int max)
  {
    // max must exceed min, or nextInt throws. Example: nextInt(3, 6) gives 3, 4 or 5.
    return min + nextInt(max - min);
  }

  /**
   * n distinct random ints from [min, max), in random order.
   * With n == max - min the result is a permutation of the range.
   */
  public int[] getUniqueArray(int n, int min, int max)
  {
    // Memory grows with max - min, not with n.
    int[] range = new int[max - min];
    for (int i = 0; i < range.length; i++)
      range[i] = min + i;
    int[] result = new int[n];
    for (int i = 0; i < n; i++) {
      // Swaps a random unpicked element into slot i. n above max - min throws once nothing is
      // left.
      int j = i + nextInt(range.length - i);
      int t = range[j];
      range[j] = range[i];
      range[i] = t;
      result[i] = t;
    }
    return result;
  }
}
