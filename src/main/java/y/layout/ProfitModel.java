package y.layout;

/**
 * Rates label candidates for the labeling algorithms.
 */
public interface ProfitModel
{
  /** The profit of the candidate, about 0 to 1; higher is better. */
  double getProfit(LabelCandidate candidate);
}
